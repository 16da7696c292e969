/*
 * A video entry of BaseFile, whose CREATOR is built by the creator helper from this class and its
 * four-value constructor.
 */
package com.jalrinix.video.editor.picer_lib.filter.entity;

public class VideoFile extends BaseFile {
    public static final Creator<VideoFile> CREATOR = creator(VideoFile.class, VideoFile::new);

    public VideoFile(String path, String name, long size, long duration) {
        super(path, name, size, duration);
    }
}
