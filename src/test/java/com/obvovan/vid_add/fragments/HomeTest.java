/*
 * Checks the Home video feed in MainActivity against the stub Backend. Videos are seeded into
 * Backend.videos with addVideo before the activity starts. The tests cover pages of ten rows with
 * loading more and top and bottom pulls, inline playback of one row at a time with view counts,
 * own rows versus others' rows with ads, delete and chat, re-creation of the page, and an upload
 * from the video picker.
 */
package com.obvovan.vid_add.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.jalrinix.video.editor.picer_lib.activity.VideoPickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.VideoFile;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.adapters.MainAdp;
import com.obvovan.vid_add.other.Const;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.Backend;

public class HomeTest extends TestBase {
    /** A video row as an upload leaves it in the backend's store. */
    public static void addVideo(String id, String userId) {
        // File and banner names come from the id: id "100" gives "v100.mp4" and "b100.png"; views
        // starts as the string "0", which later checks compare with "1".
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("video_id", id);
        v.put("vid_user_id", userId);
        v.put("video_file", "v" + id + ".mp4");
        v.put("video_banner", "b" + id + ".png");
        v.put("views", "0");
        Backend.videos.add(v);
    }

    /**
     * FriendsTest.fragment also searches child managers, so this finds Home even when a pager
     * holds it.
     */
    static View home(MainActivity a) {
        return FriendsTest.fragment(a, Home.class).getView();
    }

    static RecyclerView list(MainActivity a) {
        return home(a).findViewById(R.id.lv1);
    }

    static View row(MainActivity a, int pos) {
        return item(list(a), pos);
    }

    private String other, me;

    /**
     * Ravi is signed in through FriendsTest.user and Asha last through signIn. Ids count up from
     * 100, others' videos first: feed(1, 1) gives Ravi video 100 and Asha video 101.
     */
    private MainActivity feed(int others, int mine) throws Exception {
        other = FriendsTest.user("Ravi", "+919800000002");
        me = signIn("Asha", "+919800000001").getString("user_id");
        int id = 100;
        for (int i = 0; i < others; i++) addVideo("" + id++, other);
        for (int i = 0; i < mine; i++) addVideo("" + id++, me);
        MainActivity a = start(MainActivity.class);
        waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    @Test
    public void feedShowsPagesAndAlert() throws Exception {
        MainActivity a = feed(12, 0);
        // Only the first ten of twelve are shown until fab3 loads the rest.
        assertEquals(10, list(a).getAdapter().getItemCount());
        waitFor(() -> home(a).findViewById(R.id.alert_msg).getVisibility() == View.VISIBLE);
        click(a, R.id.fab3);
        assertEquals(12, list(a).getAdapter().getItemCount());
        addVideo("200", other);
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(home(a).findViewById(R.id.swipe1), "mListener");
        // A bottom pull at this point leaves the count at 12; the top pull then starts over with
        // ten rows and the newly added "200" first, after which a bottom pull brings all 13.
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(12, list(a).getAdapter().getItemCount());
        swipe.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        assertEquals("200", ((MainAdp) list(a).getAdapter()).getL1().getJSONObject(0).getString("video_id"));
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(13, list(a).getAdapter().getItemCount());

        // The system recreates a screen holding the feed (rotation, process restart): the restored feed loads again.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Home is built with its activity constructor on a plain host; recreate() makes the system
        // restore it, and the restored list must load its first ten rows again.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Home(host.get())).commitNow();
        RecyclerView restored = FriendsTest.fragment(host.recreate().get(), Home.class).getView().findViewById(R.id.lv1);
        waitFor(() -> restored.getAdapter() != null);
        assertEquals(10, restored.getAdapter().getItemCount());
    }

    @Test
    public void rowPlaysInlineOneAtATimeAndCountsAView() throws Exception {
        MainActivity a = feed(2, 0);
        // A tap swaps the row's thumbnail (imv) for the player; tapping row 1 puts row 0's
        // thumbnail back.
        row(a, 0).findViewById(R.id.card1).performClick();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.andExoPlayerView).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.imv).getVisibility());
        row(a, 1).findViewById(R.id.card1).performClick();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.imv).getVisibility());
        ScplPlayerView player = row(a, 1).findViewById(R.id.andExoPlayerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Row 1 holds video 100, the first one added, so the player's URI is imgBaseUrl +
        // "v100.mp4".
        assertEquals(Const.imgBaseUrl + "v100.mp4", player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        runServices();
        // Each inline play counts one view in the backend, so both videos reach "1" once services
        // run.
        waitFor(() -> "1".equals(Backend.videos.get(0).get("views")) && "1".equals(Backend.videos.get(1).get("views")));

        // Without stored login data the rows still get their handlers: a tap plays inline.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, "");
        // This second activity starts with empty login data and must still give its rows the play
        // handler.
        MainActivity b = start(MainActivity.class);
        waitFor(() -> list(b).getAdapter() != null);
        row(b, 0).findViewById(R.id.card1).performClick();
        assertEquals(View.VISIBLE, row(b, 0).findViewById(R.id.andExoPlayerView).getVisibility());
    }

    @Test
    public void ownRowDeletesOthersOpenChatAndOddRowsCarryAds() throws Exception {
        // With feed(1, 1), Asha's video 101 is row 0 and Ravi's 100 is row 1; only the other
        // user's odd-position row shows the delete icon hidden, the chat icon visible and an ad.
        MainActivity a = feed(1, 1);
        View mine = row(a, 0), theirs = row(a, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.del_icon).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.chat_icon).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.del_icon).getVisibility());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.chat_icon).getVisibility());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.adView).getVisibility());
        // A click on the feed's ad credits type 2.
        ((AdView) theirs.findViewById(R.id.adView)).getAdListener().onAdClicked();
        // The ad click's credit reaches the backend only after services run, as a transaction with
        // tad_type "2".
        runServices();
        waitFor(() -> Backend.transactions.stream().anyMatch(t -> "2".equals(t.get("tad_type"))));
        // The chat icon opens a screen carrying Ravi's id under "userId".
        theirs.findViewById(R.id.chat_icon).performClick();
        Intent profile = started();
        assertEquals(other, profile.getStringExtra("userId"));
        // ok() confirms the delete dialog; the row leaves the list first, and the backend record
        // goes once services run.
        mine.findViewById(R.id.del_icon).performClick();
        ok();
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        runServices();
        waitFor(() -> Backend.videos.size() == 1);

        // A reload that shows own videos in the rows leaves the earlier rows' user listeners nothing to act on.
        Backend.videos.clear();
        addVideo("300", me);
        addVideo("301", me);
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(home(a).findViewById(R.id.swipe1), "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        // Row 1 is bound before Ravi's name changes, so that user listener from the earlier rows
        // fires while both rows show Asha's videos; the chat icons must stay hidden.
        row(a, 1);
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(other).child(Const.name).setValue("Ravi K");
        waitFor(() -> true);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.chat_icon).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.chat_icon).getVisibility());
    }

    @Test
    public void uploadSendsVideoAndThumbnailThenReloads() throws Exception {
        String me = signIn("Asha", "+919800000001").getString("user_id");
        // The backend user is marked verified and permissions are granted before fab2 is tapped.
        Backend.users.get(me).put("verified", "1");
        grantPermissions();
        MainActivity a = start(MainActivity.class);
        waitFor(() -> list(a).getAdapter() != null);
        home(a).findViewById(R.id.fab2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoPickActivity.class.getName(), pick.getComponent().getClassName());
        File clip = new File(a.getCacheDir(), "clip.mp4");
        // The clip's bytes are never decoded; they only have to reach the upload store unchanged.
        byte[] bytes = "not decoded here".getBytes();
        Files.write(clip.toPath(), bytes);
        // The shadow retriever gets a 16×16 frame for the clip's path at 1,000,000 µs, one second
        // in.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        ArrayList<VideoFile> picked = new ArrayList<>();
        picked.add(new VideoFile(clip.getPath(), "clip.mp4", bytes.length, 1000));
        // The picker result carries the chosen file under "ResultPickVideo".
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", picked));
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        assertEquals("Video uploaded", ShadowToast.getTextOfLatestToast());
        Map<String, Object> v = Backend.videos.get(0);
        assertEquals(me, v.get("vid_user_id"));
        assertArrayEquals(bytes, Backend.uploads.get((String) v.get("video_file")));
        // The stored video names the signed-in user, its file bytes match the clip, and its banner
        // name ends in "clip.jpg".
        assertTrue(((String) v.get("video_banner")).endsWith("clip.jpg"));
    }
}
