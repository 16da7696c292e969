package com.jalrinix.video.editor.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.exoplayer2.ExoPlayer;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.jalrinix.video.editor.picer_lib.filter.entity.VideoFile;
import com.obvovan.vid_add.TestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The editor's screens on the device: permissions held, media lengths read from the real files. */
public abstract class EditorTestBase extends TestBase {
    @Before
    public void device() {
        grantPermissions();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo((int) durMs(
                new File(ReflectionHelpers.<String>getField(ds, "dataSource").replace("file://", ""))), 0));
    }

    /** Length in ms of an MP4's first track or of an ADTS AAC file. */
    public static long durMs(File f) {
        try {
            Track t = f.getName().endsWith(".aac") ? new AACTrackImpl(new FileDataSourceImpl(f))
                    : MovieCreator.build(f.getPath()).getTracks().get(0);
            return t.getDuration() * 1000 / t.getTrackMetaData().getTimescale();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The 4 s test clip (H.264 + AAC, a key frame a second), copied onto the device storage. */
    public static File clip(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        f.getParentFile().mkdirs();
        try (InputStream in = EditorTestBase.class.getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /** Builds the screen that the activity started for a result. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(from).peekNextStartedActivityForResult().intent).setup();
    }

    /** Hands the finished screen's result back to its caller, which pauses and resumes around it. */
    public static void answer(ActivityController<?> from, Activity to) {
        answer(from, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    public static void answer(ActivityController<?> from, int code, Intent result) {
        ShadowActivity.IntentForResult started;
        do // screens opened from the application context are listed too, without a request code
            started = shadowOf(from.get()).getNextStartedActivityForResult();
        while (started.requestCode < 0);
        from.pause();
        shadowOf(from.get()).receiveResult(started.intent, code, result);
        from.resume();
    }

    /** Answers the video picker that MainEditor opens at start with the clip; it plays. */
    public static MainEditor pick(ActivityController<MainEditor> ed, File vid) {
        ArrayList<VideoFile> list = new ArrayList<>();
        list.add(new VideoFile(vid.getPath(), vid.getName(), vid.length(), 4000));
        answer(ed, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", list));
        waitFor(() -> player(ed.get()) != null);
        return ed.get();
    }

    public static ExoPlayer player(Activity a) {
        return ((ScplPlayerView) a.findViewById(R.id.mPlayerView)).getPlayer();
    }

    public static Uri playing(Activity a) {
        return player(a).getCurrentMediaItem().localConfiguration.uri;
    }

    public static SCPLFile saved(Activity a) {
        return new SCPLFile().getObjectFromString(shadowOf(a).getResultIntent().getStringExtra(Const.data));
    }
}
