/*
 * Single-method callback that signals an error without passing any detail.
 */
package com.jalrinix.video.editor.globalInterfaces;

public interface ExoPlayerCallBack {

    void onError();
};
