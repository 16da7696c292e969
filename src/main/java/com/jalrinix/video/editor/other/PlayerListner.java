package com.jalrinix.video.editor.other;

/**
 * Events of a ScplPlayerView: state is one of the Player.STATE_* values.
 */
public interface PlayerListner {
    void stateUpdate(int state, boolean isPlaying);

    void seekUpdate();
}
