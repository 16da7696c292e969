/*
 * Tests that the signed-in user's video list shows only their own uploads. Three videos are added,
 * two owned by the user and one by someone else. Tapping a card opens a dialog whose first content
 * child is the player, and the test checks the media URL loaded into it.
 */
package com.obvovan.vid_add.activities;

import static com.obvovan.vid_add.fragments.HomeTest.addVideo;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrinix.video.editor.other.ScplPlayerView;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyVideosTest extends TestBase {
    @Test
    public void listsOwnVideosAndPlaysTheTappedOneFullScreen() throws Exception {
        String me = signIn("Asha", "+919800000001").getString("user_id");
        addVideo("100", me);
        addVideo("101", "someone-else");
        addVideo("102", me);
        // Only videos "100" and "102" belong to the user, so the adapter must hold exactly two
        // items once it exists.
        MyVideos a = start(MyVideos.class);
        RecyclerView lv = a.findViewById(R.id.lv1);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getItemCount());
        // A pull whose request fails stops the spinner.
        pullWhileDown(a.findViewById(R.id.swipe1));
        // Position 1 plays video "100", the first one added, so "102" is listed ahead of it.
        item(lv, 1).findViewById(R.id.card1).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ScplPlayerView player = (ScplPlayerView) content.getChildAt(0);
        // The player's media URI is the image base URL followed by "v" and the video id with
        // ".mp4".
        assertEquals(Const.imgBaseUrl + "v100.mp4", player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
