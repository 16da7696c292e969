/*
 * Tests the profile screen for another user and its friend request button. profile() opens the
 * screen for a user id, keeps the controller in shown so a test can close it, and waits for the
 * name to appear. The tests check that a request is sent once as a pending like and the button
 * then hides. They also check that an existing like hides it, and that a used-up daily count ends
 * in a dialog leading to the membership screen.
 */
package com.obvovan.vid_add.activities;

import static com.obvovan.vid_add.fragments.FriendsTest.assertPush;
import static com.obvovan.vid_add.fragments.FriendsTest.like;
import static com.obvovan.vid_add.fragments.FriendsTest.onlyLike;
import static com.obvovan.vid_add.fragments.FriendsTest.user;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

public class UserProfileTest extends TestBase {

    /**
     * Controller of the last screen opened by profile(). The first test uses it to close the
     * screen.
     */
    private ActivityController<UserProfile> shown;

    private Activity profile(String userId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra(Const.userId, userId);
        shown = Robolectric.buildActivity(UserProfile.class, i).setup();
        Activity a = shown.get();
        // Waits until the name is loaded, so checks run against filled-in fields.
        waitFor(() -> text(a, R.id.txt1).length() > 0);
        return a;
    }

    @Test
    public void profileShowsTheUserAndSendsARequestOnce() throws Exception {
        String bob = user("Bob", "+919800000002");
        String ann = user("Ann", "+919800000001");
        Activity a = profile(bob);
        assertEquals("Bob", text(a, R.id.txt1));
        // With no about text set, txt4 shows the default hello_chat_msg text.
        assertEquals(a.getString(R.string.hello_chat_msg), text(a, R.id.txt4));

        click(a, R.id.bt1);
        // Confirms the dialog that opens after tapping the request button, before the push and
        // like are checked.
        ok();
        assertPush(0, bob, 3);
        Map<?, ?> like = onlyLike(bob);
        // The single like on Bob comes from Ann, the user created last, with Const.pending as its
        // status.
        assertEquals(Arrays.asList(ann, Const.pending), Arrays.asList(like.get("user_id1"), like.get(Const.like_status)));
        // once a like exists the button is gone
        assertEquals(View.GONE, profile(bob).findViewById(R.id.bt1).getVisibility());

        // closed, the screen no longer follows Bob's record
        shown.pause().stop().destroy();
        // Changing Bob's status in Firebase after destroy, then letting queued work run, makes any
        // listener still on the closed screen act inside this test.
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(bob).child(Const.status).setValue("1");
        waitFor(() -> true);
    }

    @Test
    public void theButtonHidesForALikeToMeAndTheDailyCountEndsInTheMembershipDialog() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        like(bob, user("Ann", "+919800000001"));
        assertEquals(View.GONE, profile(bob).findViewById(R.id.bt1).getVisibility());

        // Sets the stored count for today's local date, keyed by Const.like plus that date, to
        // "0". The next request is then refused.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.like + Const.getLocalTime1(Const.getUtcTime()), "0");
        click(profile(cid), R.id.bt1);
        assertEquals("Your daily free requests has finished", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        // Confirming the refusal dialog opens the membership screen.
        assertEquals(MembershipActivity.class.getName(), nextStarted());
    }
}
