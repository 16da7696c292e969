/*
 * Video picker: MediaStore videos with durations, result key ResultPickVideo, camera recording to
 * an .mp4 with IsNeedCamera.
 */
package com.jalrinix.video.editor.picer_lib.activity;

import android.provider.MediaStore;

import com.jalrinix.video.editor.picer_lib.filter.entity.VideoFile;

public class VideoPickActivity extends BasePickActivity<VideoFile> {
    public VideoPickActivity() {
        super(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "ResultPickVideo", "IsNeedCamera", MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", VideoFile::new);
    }
}
