/*
 * Image picker: MediaStore images, result key ResultPickImage, camera capture to a .jpg with
 * IsNeedCamera; no durations shown.
 */
package com.jalrinix.video.editor.picer_lib.activity;

import android.provider.MediaStore;

import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;

public class ImagePickActivity extends BasePickActivity<ImageFile> {
    public ImagePickActivity() {
        super(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "ResultPickImage", "IsNeedCamera", MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", ImageFile::new);
    }
}
