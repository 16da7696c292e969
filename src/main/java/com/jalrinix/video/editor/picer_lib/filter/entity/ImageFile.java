/*
 * An image entry of BaseFile, whose CREATOR is built by the creator helper from this class and its
 * four-value constructor.
 */
package com.jalrinix.video.editor.picer_lib.filter.entity;

public class ImageFile extends BaseFile {
    public static final Creator<ImageFile> CREATOR = creator(ImageFile.class, ImageFile::new);

    public ImageFile(String path, String name, long size, long duration) {
        super(path, name, size, duration);
    }
}
