/*
 * Tests the video and audio pickers against a fake media index. place() stores the files in a
 * static field and registers the Media provider under the "media" authority. Picker queries then
 * get one row per placed file plus one row whose file does not exist. Each test must call place()
 * before it opens a picker. The video test checks the listing, the one-file limit and the pick's
 * return to MainEditor. The audio test checks that a recording comes back through FileList.
 */
package com.jalrinix.video.editor.picer_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.activities.EditorTestBase;
import com.jalrinix.video.editor.activities.FileList;
import com.jalrinix.video.editor.activities.FileListTest;
import com.jalrinix.video.editor.activities.MainEditor;
import com.jalrinix.video.editor.picer_lib.activity.AudioPickActivity;
import com.jalrinix.video.editor.picer_lib.activity.VideoPickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PickersTest extends EditorTestBase {
    /**
     * Static because Robolectric creates the provider itself; the provider reads the files set by
     * the latest place() call.
     */
    static File[] files;

    /** The device's media index: a row for each placed file, and one whose file is gone. */
    public static class Media extends ContentProvider {
        /**
         * Ignores the selection and sort. Each row has four values, so MatrixCursor accepts them
         * only when the picker asks for exactly four columns, filled in the order given.
         */
        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            for (File f : files)
                c.addRow(new Object[]{f.getPath(), f.getName(), f.length(), 4000L});
            // This row points at a path with no file. The video test sees two rows out of three,
            // so the picker skips it.
            c.addRow(new Object[]{"/sdcard/gone.mp4", "gone.mp4", 1L, 1L});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void place(File... placed) {
        files = placed;
        // Registers the provider under "media", the authority of MediaStore URIs, so the pickers'
        // queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void videoPickerListsDeviceFilesAndEditorPlaysThePick() throws Exception {
        place(clip("a.mp4"), clip("b.mp4"));
        ActivityController<MainEditor> ed = Robolectric.buildActivity(MainEditor.class).setup();
        VideoPickActivity pick = open(ed.get(), VideoPickActivity.class).get();
        GridView grid = pick.findViewById(R.id.picker_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Picks row 1 first; the pick of row 0 then goes past the limit of one file and shows the
        // toast.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("You can pick up to 1 files.", ShadowToast.getTextOfLatestToast());
        tap(pick, "Done");
        answer(ed, pick);
        waitFor(() -> player(ed.get()) != null);
        // Row 1 is b.mp4, the only pick kept.
        assertEquals(Uri.fromFile(files[1]), playing(ed.get()));
    }

    /** The only test that captures: FileProvider keeps its roots across tests. */
    @Test
    public void recordedAudioIsReturnedThroughTheFileList() throws Exception {
        // With no files placed, only the row with no file remains, so the grid is empty.
        place();
        ActivityController<FileList> fl = FileListTest.list("audio");
        fl.get().findViewById(R.id.fab2).performClick();
        AudioPickActivity pick = open(fl.get(), AudioPickActivity.class).get();
        assertEquals(0, ((GridView) pick.findViewById(R.id.picker_grid)).getAdapter().getCount());
        tap(pick, "Record");
        // The recorder is not run; its intent is read from the queue, and a result is fed back by
        // hand.
        Intent rec = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, rec.getAction());
        File voice = clip("voice.m4a");
        shadowOf(pick).receiveResult(rec, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(voice)));
        answer(fl, pick);
        // FileList hands the recorded file's path back under "result".
        assertEquals(voice.getPath(), shadowOf(fl.get()).getResultIntent().getStringExtra("result"));
    }
}
