/*
 * Wraps a StyledPlayerView that fills this layout and drives one ExoPlayer through play, start,
 * pause and stop. play builds the player if needed and loads the file's video from a Uri resolved
 * against baseUrl. When an audio path exists, play also merges the separate audio source, and the
 * events listener then forces that source's audio group. The same listener shows the
 * ProgressDialog while buffering and forwards state and seek changes to the PlayerListner.
 * Playback speed is kept in playParams so it carries over to a rebuilt player.
 */
package com.jalrinix.video.editor.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.jalrinix.video.editor.dto.SCPLFile;

/**
 * An ExoPlayer view that plays an SCPLFile: its video, and its separate audio track in place of
 * the video's own sound when audioPath is set. The player is made on the first play and released
 * by stopPlayer or when the view leaves its window.
 */
public class ScplPlayerView extends FrameLayout {
    private final StyledPlayerView playerView;
    private ExoPlayer player;
    private PlayerListner playerListner;
    private PlaybackParameters playParams = PlaybackParameters.DEFAULT;
    private ProgressDialog loader;
    /**
     * hasAudio is set by each play and tells onTracksChanged whether to override the audio; mute
     * silences only a file that has no separate audio.
     */
    private boolean hasAudio = false, mute = false;
    /**
     * activity, file and baseUrl are saved by play so the full-screen button can reopen the same
     * file.
     */
    private Activity activity;
    private SCPLFile file;
    private String baseUrl = "";

    private final Player.Listener events = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Any state other than buffering dismisses the loader if it is showing.
            showLoader(state == Player.STATE_BUFFERING);
            if (playerListner != null)
                playerListner.stateUpdate(state, player.isPlaying());
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (playerListner != null)
                playerListner.stateUpdate(player.getPlaybackState(), isPlaying);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK && playerListner != null)
                playerListner.seekUpdate();
        }

        /**
         * MergingMediaSource names the groups of its second source "1:..."; that audio is chosen.
         */
        @Override
        public void onTracksChanged(Tracks tracks) {
            // A group that is already selected is skipped, so a track change after the override
            // does not set it again.
            if (!hasAudio)
                return;
            for (Tracks.Group g : tracks.getGroups()) {
                if (g.getType() == C.TRACK_TYPE_AUDIO && g.getMediaTrackGroup().id.startsWith("1:") && !g.isSelected()) {
                    // Track 0 of that group becomes the audio override, so the player plays it
                    // instead of the video's own sound.
                    player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                            .setOverrideForType(new TrackSelectionOverride(g.getMediaTrackGroup(), 0)).build());
                    return;
                }
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            error.printStackTrace();
            // Hides the loader so a failed load does not leave it on screen.
            showLoader(false);
        }
    };

    public ScplPlayerView(Context context) {
        this(context, null);
    }

    public ScplPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new StyledPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The full-screen button is on by default.
        setShowFullScreen(true);
    }

    /**
     * May be called again on a live player: the existing instance is kept and only its media and
     * settings are replaced.
     */
    void play(Activity activity, SCPLFile file, boolean mute, boolean repeat, String baseUrl, ProgressDialog loader) {
        this.activity = activity;
        this.file = file;
        this.mute = mute;
        this.baseUrl = baseUrl;
        this.loader = loader;
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.addListener(events);
            playerView.setPlayer(player);
        }
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(getContext()));
        MediaSource source = factory.createMediaSource(MediaItem.fromUri(Const.getUri(file.getFilePath(), baseUrl)));
        hasAudio = file.getAudioPath() != null && file.getAudioPath().length() > 0;
        // The two flags align the sources' period offsets and clip both to the shorter duration.
        if (hasAudio)
            source = new MergingMediaSource(true, true, source,
                    factory.createMediaSource(MediaItem.fromUri(Const.getUri(file.getAudioPath(), baseUrl))));
        // Overrides from a previous file name track groups of the old source, so they are cleared
        // before the new source is set.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().clearOverrides().build());
        player.setMediaSource(source);
        // With separate audio the mute flag is ignored and the volume stays at 1.
        player.setVolume(mute && !hasAudio ? 0f : 1f);
        player.setRepeatMode(repeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // Applies a speed that setPlayParams may have stored while there was no player.
        player.setPlaybackParameters(playParams);
        // Playback starts by itself once prepare has loaded enough.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    /**
     * Exceptions from the dialog are printed and not passed on to the player callback that called
     * this.
     */
    private void showLoader(boolean show) {
        try {
            if (loader != null && show)
                loader.show();
            else if (loader != null && loader.isShowing())
                loader.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowControls(boolean show) {
        playerView.setUseController(show);
    }

    /**
     * With the button shown, a tap on it plays the same file on in a full-screen dialog.
     */
    public void setShowFullScreen(boolean show) {
        playerView.setFullscreenButtonClickListener(!show ? null : new StyledPlayerView.FullscreenButtonClickListener() {
            @Override
            public void onFullscreenButtonClick(boolean isFullScreen) {
                if (player == null || activity == null)
                    return;
                // The position is read before pausing and applied to the new player, so the
                // full-screen copy resumes at the same point.
                long position = player.getCurrentPosition();
                pausePlayer();
                Const.loadVideo(activity, file, 0, mute, baseUrl).getPlayer().seekTo(position);
            }
        });
    }

    public void setPlayerListner(PlayerListner playerListner) {
        this.playerListner = playerListner;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Gives the live player's parameters when there is one, else the stored ones.
     */
    public PlaybackParameters getPlayParams() {
        return player != null ? player.getPlaybackParameters() : playParams;
    }

    public void setPlayParams(PlaybackParameters params) {
        playParams = params;
        if (player != null)
            player.setPlaybackParameters(params);
    }

    public void startPlayer() {
        if (player == null)
            return;
        // play alone does not restart a finished item, so an ended player is first sent back to
        // the start.
        if (player.getPlaybackState() == Player.STATE_ENDED)
            player.seekTo(0);
        player.play();
    }

    public void pausePlayer() {
        if (player != null)
            player.pause();
    }

    public void stopPlayer() {
        showLoader(false);
        if (player != null) {
            player.stop();
            // A released player cannot be reused; nulling the field makes the next play build a
            // new one, and startPlayer and pausePlayer do nothing until then.
            player.release();
            playerView.setPlayer(null);
            player = null;
        }
    }

    /**
     * Views laid over the player hand their touches on here; a tap shows or hides the controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return playerView.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the view is removed; a later play builds a new one.
        stopPlayer();
    }
}
