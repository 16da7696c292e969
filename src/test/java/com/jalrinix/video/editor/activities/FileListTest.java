/*
 * Robolectric tests of FileList, which lists the stub backend's files of the type given in the
 * "file_type" extra. Choosing a row whose file is not on the device asks for confirmation,
 * downloads the file with a progress dialog, and finishes with the local path in the "result"
 * extra. A failed download shows a toast and leaves the screen open. For themes, the screen shows
 * a grid and stores the seek bar's opacity in MySharedPref at once. fab2 opens an image picker
 * whose choice is returned as the result.
 */
package com.jalrinix.video.editor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.backend.Backend;

public class FileListTest extends EditorTestBase {
    public static ActivityController<FileList> list(String type) {
        // The screen is started from the application context, not from an activity.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FileList.class).putExtra("file_type", type);
        ActivityController<FileList> fl = Robolectric.buildActivity(FileList.class, in).setup();
        waitForList(fl);
        return fl;
    }

    /** Waits for the server's list to be shown. */
    static FileList waitForList(ActivityController<FileList> fl) {
        // The adapter is set only once the server's list has been shown, so its presence marks the
        // list as loaded.
        waitFor(() -> rows(fl.get()).getAdapter() != null);
        return fl.get();
    }

    static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.lv1);
    }

    /** The clickable row at this position, laid out as the screen shows it. */
    static View row(Activity a, int position) {
        // rl1 is the row's view that takes the click.
        return item(rows(a), position).findViewById(R.id.rl1);
    }

    /** Taps the row and, when the file is not on the device yet, agrees to download it. */
    static void choose(FileList fl, int position) {
        row(fl, position).performClick();
        waitFor(() -> true);
        // A row whose file is already present finishes the screen at once; otherwise ok() confirms
        // the download.
        if (!fl.isFinishing())
            ok();
        // The screen finishes only after the download completes and the result is set.
        waitFor(fl::isFinishing);
    }

    @Test
    public void searchedAudioIsDownloadedWithProgressAndReturned() throws Exception {
        FileList fl = list("audio").get();
        // The server holds two audio files.
        assertEquals(2, rows(fl).getAdapter().getItemCount());
        // A file the server doesn't have is reported; no file is left or returned.
        Backend.uploads.remove("files/silence_2s.aac");
        row(fl, 0).performClick();
        waitFor(() -> true);
        // The confirmation is accepted for a file the server no longer has.
        ok();
        // The server's 404 message reaches the user as a toast.
        waitFor(() -> ShadowToast.showedToast("Server returned HTTP 404 Not Found"));
        assertFalse(fl.isFinishing());
        // The failed download leaves no partial file in the download folder.
        assertFalse(new File(DnTask.getMyDir(Const.videoPath), "silence_2s.aac").exists());
        ((EditText) fl.findViewById(R.id.et1)).setText("5 s");
        assertEquals(1, rows(fl).getAdapter().getItemCount());
        assertEquals("Silence 5 s", ((TextView) row(fl, 0).findViewById(R.id.tv_audio_title)).getText().toString());

        choose(fl, 0);
        // The last message of the progress dialog shows the finished download.
        assertEquals("Downloading 100%", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        File got = new File(shadowOf(fl).getResultIntent().getStringExtra("result"));
        assertEquals("silence_5s.aac", got.getName());
        // The returned file holds exactly the backend's bytes.
        assertArrayEquals(Backend.uploads.get("files/silence_5s.aac"), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void themeGridStoresOpacityAndCameraReturnsPickedImage() {
        // A stored theme opacity of "6" presets the seek bar.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), "theme", "6");
        ActivityController<FileList> ctl = list("theme");
        FileList fl = ctl.get();
        // Themes are shown in a three-column grid.
        assertEquals(3, ((GridLayoutManager) rows(fl).getLayoutManager()).getSpanCount());
        SeekBar sk = fl.findViewById(R.id.sk1);
        assertEquals(6, sk.getProgress());
        sk.setProgress(2);
        // Moving the seek bar saves the value under "theme" immediately.
        assertEquals("2", new MySharedPref().getData(fl, "theme", ""));
        // The filter value is left as it was: either absent or "4".
        assertEquals("4", new MySharedPref().getData(fl, "filter", "4"));

        fl.findViewById(R.id.fab2).performClick();
        Intent pick = shadowOf(fl).peekNextStartedActivityForResult().intent;
        // Only the short class name is compared, with any package prefix stripped.
        assertEquals("ImagePickActivity", pick.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        ArrayList<ImageFile> images = new ArrayList<>();
        images.add(new ImageFile("/sdcard/DCIM/me.jpg", "me.jpg", 10, 0));
        // The picked image's path is returned as the result without a download.
        answer(ctl, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickImage", images));
        assertEquals("/sdcard/DCIM/me.jpg", shadowOf(fl).getResultIntent().getStringExtra("result"));
    }
}
