/*
 * A picked audio file; its CREATOR rebuilds AudioFile objects, so a parcelled list comes back as
 * audio.
 */
package com.jalrinix.video.editor.picer_lib.filter.entity;

public class AudioFile extends BaseFile {
    public static final Creator<AudioFile> CREATOR = creator(AudioFile.class, AudioFile::new);

    public AudioFile(String path, String name, long size, long duration) {
        super(path, name, size, duration);
    }
}
