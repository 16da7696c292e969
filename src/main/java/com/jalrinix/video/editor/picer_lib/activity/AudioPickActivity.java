/*
 * Audio picker: lists MediaStore audio, returns picks under ResultPickAudio and, with
 * IsNeedRecorder, offers the sound recorder saving to .m4a.
 */
package com.jalrinix.video.editor.picer_lib.activity;

import android.provider.MediaStore;

import com.jalrinix.video.editor.picer_lib.filter.entity.AudioFile;

public class AudioPickActivity extends BasePickActivity<AudioFile> {
    public AudioPickActivity() {
        super(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "ResultPickAudio", "IsNeedRecorder", MediaStore.Audio.Media.RECORD_SOUND_ACTION, ".m4a", AudioFile::new);
    }
}
