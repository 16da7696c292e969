/*
 * Robolectric tests of MainEditor, built on the EditorTestBase helpers. Each test picks the test
 * clip, applies edits through buttons, tabs, dialogs and child screens, then taps "Save" and reads
 * back the SCPLFile that saved() parses from the result intent. Child screens are chained with
 * open(), which builds the screen just started for a result, and answer(), which passes a finished
 * screen's result back to its caller. The caller is paused and resumed around that hand-back.
 */
package com.jalrinix.video.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.Backend;

public class EditorTest extends EditorTestBase {
    @Test
    public void exampleReturnsTheEditedFileAfterPreview() throws Exception {
        File vid = clip("clip.mp4");
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        ActivityController<MainEditor> ed = open(test.get(), MainEditor.class);
        assertEquals(Uri.fromFile(vid), playing(pick(ed, vid)));
        tap(ed.get(), "Save");
        // The editor's result goes back to TestActivity, which then plays the returned file.
        answer(test, ed.get());
        assertEquals(Uri.fromFile(vid), playing(test.get()));
        // Turning the screen keeps the edited file, and opens no second editor.
        test.recreate();
        // A null here means recreate() did not start MainEditor a second time.
        assertNull(shadowOf(test.get()).peekNextStartedActivityForResult());
        assertEquals(Uri.fromFile(vid), playing(test.get()));
        tap(test.get(), "Done");
        // With no edits made, the saved SCPLFile still points at the original clip path.
        assertEquals(vid.getPath(), saved(test.get()).getFilePath());
    }

    @Test
    public void textOverlayIsShownAndSaved() throws Exception {
        MainEditor a = pick(Robolectric.buildActivity(MainEditor.class).setup(), clip("clip.mp4"));
        // Back closes the text editor and shows the controls again.
        tap(a, "Text");
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.text_rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.controls).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.center_touch).getVisibility());
        tap(a, "Text");
        EditText et1 = a.findViewById(R.id.et1);
        et1.setText("Hi ");
        // The cursor sits after "Hi ", so the emoji chosen next is inserted at the end of the
        // text.
        et1.setSelection(3);
        // The emoji PopupWindow is a private field, so it is read by reflection.
        PopupWindow emoji = ReflectionHelpers.getField(a, "popup");
        ((GridView) emoji.getContentView().findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
        tap(a, "Colour");
        ((Spinner) a.findViewById(R.id.sp1)).setSelection(3);
        ((SeekBar) a.findViewById(R.id.op_seek)).setProgress(5);
        tap(a, "Done");

        assertEquals(View.VISIBLE, a.findViewById(R.id.text_view_rl).getVisibility());
        // The text is "Hi " followed by the surrogate pair of the first grid emoji.
        assertEquals("Hi \uD83D\uDE00", ((TextView) a.findViewById(R.id.et2)).getText().toString());
        View bg = a.findViewById(R.id.txt_bg1);
        assertEquals(0.5f, bg.getAlpha(), 0.001f);
        int[] rules = ((RelativeLayout.LayoutParams) a.findViewById(R.id.et_rl).getLayoutParams()).getRules();
        // The product is non-zero only if both ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT are set, so
        // position 3 anchors the text at the top right.
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP] * rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, rules[RelativeLayout.CENTER_VERTICAL]);

        tap(a, "Save");
        SCPLFile out = saved(a);
        // The message is stored as Base64 (flag 0, DEFAULT) of the UTF-8 bytes.
        assertEquals("Hi \uD83D\uDE00", new String(Base64.decode(out.getText_msg(), 0), "UTF-8"));
        // The background colour is stored as a resource id, so it is resolved with getColor before
        // comparing.
        assertEquals(((ColorDrawable) bg.getBackground()).getColor(), a.getColor(out.getText_bg_color()));
        assertEquals(3, out.getText_position());
        assertEquals(0.5f, out.getTxtAlpha(), 0.001f);
    }

    @Test
    public void speedVolumeFilterAndThemeAreSavedAndClearResets() throws Exception {
        ActivityController<MainEditor> ed = Robolectric.buildActivity(MainEditor.class).setup();
        MainEditor a = pick(ed, clip("clip.mp4"));
        TabLayout tabs = a.findViewById(R.id.tabs);

        // Tab 1 opens a dialog. Its seek bar at 3 and its sixth tab produce speed 3.0 and volume
        // "3" in the save.
        tabs.getTabAt(1).select();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sk1)).setProgress(3);
        ((TabLayout) d.findViewById(R.id.tabs1)).getTabAt(5).select();
        assertEquals(3f, player(a).getPlaybackParameters().speed, 0.001f);

        // The filter is already on the device, so FileList returns it at once; its opacity is stored.
        File filter = new File(DnTask.getMyDir(Const.videoPath), "warm.png");
        // The file's bytes come from the stub backend's uploads.
        Files.write(filter.toPath(), Backend.uploads.get("files/warm.png"));
        tabs.getTabAt(3).select();
        FileList fl = FileListTest.waitForList(open(a, FileList.class));
        ((SeekBar) fl.findViewById(R.id.sk1)).setProgress(7);
        FileListTest.row(fl, 0).performClick();
        answer(ed, fl);

        tabs.getTabAt(4).select();
        // The theme screen is answered directly with the same file path; the saved theme opacity
        // comes out as 0.4 without being set here.
        answer(ed, Activity.RESULT_OK, new Intent().putExtra("result", filter.getPath()));

        tap(a, "Save");
        SCPLFile out = saved(a);
        assertEquals("3.0", out.getSpeed());
        assertEquals("3", out.getVolume());
        assertEquals("false", out.getMute());
        assertEquals(filter.getPath(), out.getFilterPath());
        assertEquals(0.7f, out.getFileterAlpha(), 0.001f);
        assertEquals(filter.getPath(), out.getThemePath());
        assertEquals(0.4f, out.getThemeAlpha(), 0.001f);
        // With no text overlay, the message is saved as an empty string.
        assertEquals("", out.getText_msg());

        // Clear restores speed 1 and empties both the filter path and the theme path.
        tap(a, "Clear");
        assertEquals(1f, player(a).getPlaybackParameters().speed, 0.001f);
        tap(a, "Save");
        // An empty concatenation means both paths are empty.
        assertEquals("", saved(a).getFilterPath() + saved(a).getThemePath());
        assertEquals("1.0", saved(a).getSpeed());
    }
}
