/*
 * Robolectric tests of VideoFrameEditor. The editor is reached from MainEditor with a clip, or
 * started directly with a clip path. The video is cut through a range dialog, and the part
 * PlayerActivity plays is checked. Music is picked through FileList, and the tests check the audio
 * and video paths the editor hands back to MainEditor. The helpers rely on the newest dialog from
 * ShadowDialog and on the queue of started activities, so each must run right after the tap that
 * opens its dialog or activity.
 */
package com.jalrinix.video.editor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;
import com.jalrinix.video.editor.other.MultiSlider;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.jalrinix.video.editor.picer_lib.activity.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.Backend;

public class VideoFrameEditorTest extends EditorTestBase {
    /**
     * Returns -1 while the lv1 list has no adapter yet, so waitFor can poll before the editor has
     * built its frame strip.
     */
    static int strip(Activity fe) {
        RecyclerView.Adapter<?> adp = ((RecyclerView) fe.findViewById(R.id.lv1)).getAdapter();
        return adp == null ? -1 : adp.getItemCount();
    }

    /** Opens a range dialog with the button and drags its thumbs to from..to on a 0..max scale. */
    static Dialog range(Activity fe, String button, int max, int from, int to) {
        tap(fe, button);
        Dialog d = ShadowDialog.getLatestDialog();
        MultiSlider s = d.findViewById(R.id.sk1);
        // The slider needs a size before it can take touches. The maths below assumes value v sits
        // at 10 + 1000*v/max pixels across a 1020-pixel width.
        s.layout(0, 0, 1020, 60);
        // Each thumb gets a down at its current spot, then a move and an up at its target. The
        // upper thumb (index 1) goes first, then the lower one.
        for (int i = 1; i >= 0; i--) {
            // Worked example with max 4, from 1 and to 3: thumb 0 targets 10 + 1000*1/4 = 260 px,
            // and thumb 1 targets 10 + 1000*3/4 = 760 px.
            float x = 10 + 1000f * s.getThumb(i).getValue() / max, at = 10 + 1000f * (i == 0 ? from : to) / max;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
                s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : at, 30, 0));
        }
        return d;
    }

    /** The file that the PlayerActivity just started plays, after checking the part it plays. */
    static File played(int from, int to) {
        // Takes the intent the editor has just started and runs PlayerActivity on it.
        Intent in = started();
        ActivityController<PlayerActivity> p = Robolectric.buildActivity(PlayerActivity.class, in).setup();
        MediaItem item = ((StyledPlayerView) p.get().findViewById(R.id.picker_player)).getPlayer().getCurrentMediaItem();
        // Positions are in ms. When to is not above from, the end must be unclipped. For example,
        // played(1, 3) expects "1000..3000", and played(0, 0) expects "0.." followed by
        // C.TIME_END_OF_SOURCE.
        assertEquals(from * 1000 + ".." + (to > from ? to * 1000 : C.TIME_END_OF_SOURCE),
                item.clippingConfiguration.startPositionMs + ".." + item.clippingConfiguration.endPositionMs);
        // Destroys the player activity before returning, once its media item has been read.
        p.destroy();
        return new File(item.localConfiguration.uri.getPath());
    }

    /** Picks the server's 5 s audio through the music button and FileList. */
    static void music(ActivityController<VideoFrameEditor> fe) {
        // fab2 is the music button. The FileList it starts is run here, and its second row (index
        // 1) is chosen.
        fe.get().findViewById(R.id.fab2).performClick();
        ActivityController<FileList> fl = open(fe.get(), FileList.class);
        FileListTest.choose(FileListTest.waitForList(fl), 1);
        // Sends FileList's result back to the editor, as the system would.
        answer(fe, fl.get());
    }

    @Test
    public void cutVideoAndMusicGoBackToTheEditor() throws Exception {
        // a folder name with a dot, as in an app's data folder
        File vid = clip("my.clips/clip.mp4");
        // Adds one frame at each of 1, 2 and 3 s, so the strip for the full clip shows three
        // items.
        for (int s = 1; s <= 3; s++)
            ShadowMediaMetadataRetriever.addFrame(vid.getPath(), s * 1000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ActivityController<MainEditor> ed = Robolectric.buildActivity(MainEditor.class).setup();
        pick(ed, vid);
        ((TabLayout) ed.get().findViewById(R.id.tabs)).getTabAt(0).select();
        ActivityController<VideoFrameEditor> fe = open(ed.get(), VideoFrameEditor.class);
        // The strip is built off the main thread, so the test polls until all three frames show.
        waitFor(() -> strip(fe.get()) == 3);

        // Closing the range dialog keeps the range, which PlayVid plays.
        range(fe.get(), "Cut Video", 4, 1, 3).findViewById(R.id.close_bt).performClick();
        tap(fe.get(), "Play Video");
        // The cancelled 1..3 range still applies to the unmodified file.
        assertEquals(vid, played(1, 3));
        // Done with 0..3 on a 4-unit scale makes a new, cut file. Its strip drops to two frames.
        range(fe.get(), "Cut Video", 4, 0, 3).findViewById(R.id.done).performClick();
        waitFor(() -> strip(fe.get()) == 2);
        tap(fe.get(), "Play Video");
        // The cut file plays whole, so no clipping is expected; its length must be 3000 ms give or
        // take 50.
        File cutVid = played(0, 0);
        assertEquals(3000, durMs(cutVid), 50);
        // Preview before any music is chosen plays the video.
        tap(fe.get(), "Preview");
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview dialog's content view holds the player as its first child.
        ScplPlayerView pv = (ScplPlayerView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Uri.fromFile(cutVid), pv.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        preview.dismiss();

        music(fe);
        File song = new File(DnTask.getMyDir(Const.videoPath), "silence_5s.aac");
        // The visualizer's bytes field fills in asynchronously once the download of the song is
        // done.
        waitFor(() -> ReflectionHelpers.getField(fe.get().findViewById(R.id.visualizer), "bytes") != null);
        assertArrayEquals(Files.readAllBytes(song.toPath()), ReflectionHelpers.getField(fe.get().findViewById(R.id.visualizer), "bytes"));

        ((CheckBox) fe.get().findViewById(R.id.remove_audio)).setChecked(true);
        tap(fe.get(), "Save");
        // 4.99 s of audio is cut to the video's 3 s.
        Intent res = shadowOf(fe.get()).getResultIntent();
        // The result carries the cut audio's path under "audio" and the cut video's path under
        // "video".
        File aac = new File(res.getStringExtra("audio"));
        assertEquals(3000, durMs(aac), 150);
        assertEquals(cutVid.getPath(), res.getStringExtra("video"));

        // Sends the editor's result on to MainEditor, which must then play the cut video and save
        // both paths.
        answer(ed, fe.get());
        assertEquals(Uri.fromFile(cutVid), playing(ed.get()));
        tap(ed.get(), "Save");
        assertEquals(aac.getPath(), saved(ed.get()).getAudioPath());
        assertEquals("true", saved(ed.get()).getMute());
    }

    @Test
    public void audioCutShorterThanTheVideoIsRefused() throws Exception {
        // Starts the editor directly with the clip path, skipping MainEditor.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoFrameEditor.class).putExtra(Const.path, clip("clip.mp4").getPath());
        ActivityController<VideoFrameEditor> fe = Robolectric.buildActivity(VideoFrameEditor.class, in).setup();
        // Already on the device, so FileList returns it at once.
        Files.write(new File(DnTask.getMyDir(Const.videoPath), "silence_5s.aac").toPath(), Backend.uploads.get("files/silence_5s.aac"));
        music(fe);
        // Cuts the audio to 0..2 of a 4-unit scale, so it becomes shorter than the clip.
        range(fe.get(), "Cut Audio", 4, 0, 2).findViewById(R.id.done).performClick();
        tap(fe.get(), "Play Audio");
        assertEquals(2000, durMs(played(0, 0)), 150);
        tap(fe.get(), "Save");
        // Saving is refused with this toast, and the editor stays open.
        assertEquals("Audio duration should not be less then video", ShadowToast.getTextOfLatestToast());
        assertFalse(fe.get().isFinishing());
    }
}
