package com.jalrinix.video.editor.picer_lib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalrinix.video.editor.R;

import java.io.File;

/**
 * Plays the part of a local audio or video file between two times given in seconds. An end that
 * is not after the start plays to the end of the file.
 */
public class PlayerActivity extends AppCompatActivity {
    private ExoPlayer player;

    /**
     * Callers pass the application context, so the screen starts in a new task.
     */
    public static Intent getStartIntent(Context context, String path, long fromSec, long toSec) {
        return new Intent(context, PlayerActivity.class)
                .putExtra("path", path)
                .putExtra("fromSec", fromSec)
                .putExtra("toSec", toSec)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_player);
        long fromSec = getIntent().getLongExtra("fromSec", 0);
        long toSec = getIntent().getLongExtra("toSec", 0);
        MediaItem.ClippingConfiguration.Builder clip = new MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(fromSec * 1000);
        if (toSec > fromSec)
            clip.setEndPositionMs(toSec * 1000);
        player = new ExoPlayer.Builder(this).build();
        ((StyledPlayerView) findViewById(R.id.picker_player)).setPlayer(player);
        player.setMediaItem(new MediaItem.Builder()
                .setUri(Uri.fromFile(new File(getIntent().getStringExtra("path"))))
                .setClippingConfiguration(clip.build())
                .build());
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
