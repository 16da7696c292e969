/*
 * Opens the follow list screen as the last user to sign in and checks which rows it shows for
 * followers and for following. It also checks that the follow button label flips at once while the
 * backend records each change. Follow links are set up by posting followUser to the backend before
 * the screen starts.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

public class FollowScreenTest extends TestBase {
    private String ravi, mira, me;

    /**
     * Asha signs in last and the screen is checked as her, so this order must stay.
     */
    private void users() throws Exception {
        ravi = signIn("Ravi", "+919800000002").getString("user_id");
        mira = signIn("Mira", "+919800000003").getString("user_id");
        me = signIn("Asha", "+919800000001").getString("user_id");
    }

    /**
     * In these tests rtype 0 gives the followers list and 1 the following list. Returns once the
     * expected number of rows is laid out.
     */
    private RecyclerView open(int rtype, int rows) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FollowScreen.class).putExtra(Const.rtype, rtype);
        RecyclerView list = start(FollowScreen.class, i).findViewById(R.id.lv1);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void followersListShowsWhoFollowsMe() throws Exception {
        users();
        post("followUser", "from", ravi, "to", me);
        post("followUser", "from", mira, "to", me);
        // Asha following Mira back leaves the followers list at two rows.
        post("followUser", "from", me, "to", mira);
        RecyclerView list = open(0, 2);
        assertEquals("Ravi", text(list.getChildAt(0), R.id.txt1));
        assertEquals("Mira", text(list.getChildAt(1), R.id.txt1));
        // Followers get no follow toggle.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.follow_bt).getVisibility());

        // a pull the server answers false (the account is gone) still ends
        synchronized (Backend.class) {
            // With Asha removed from the backend's users, the refresh is answered false, and the
            // spinner must still stop.
            Backend.users.remove(me);
        }
        SwipeRefreshLayout swipe = list.getRootView().findViewById(R.id.swipe1);
        // Set by hand, so the wait below proves the listener clears it.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void followingListTogglesFollowThroughBgProcess() throws Exception {
        users();
        post("followUser", "from", me, "to", ravi);
        // Mira following Asha does not show in the following list, so there is one row.
        post("followUser", "from", mira, "to", me);
        RecyclerView list = open(1, 1);
        assertEquals("Ravi", text(list.getChildAt(0), R.id.txt1));
        Button bt = list.getChildAt(0).findViewById(R.id.follow_bt);
        waitFor(() -> bt.getText().toString().equals("Unfollow"));
        assertEquals(View.VISIBLE, bt.getVisibility());

        // The label flips at once, while the backend records the unfollow only after the
        // background work runs.
        bt.performClick();
        assertEquals("Follow", bt.getText().toString());
        runServices();
        waitFor(() -> Backend.follows.size() == 1);

        bt.performClick();
        assertEquals("Unfollow", bt.getText().toString());
        runServices();
        // Each toggle adds one record, and the second one, the refollow, points to Ravi.
        waitFor(() -> Backend.follows.size() == 2);
        assertEquals(ravi, Backend.follows.get(1).get("to"));
    }
}
