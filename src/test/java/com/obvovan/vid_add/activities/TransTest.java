/*
 * Tests the transactions list reached from the main screen's navigation drawer. It shows only the
 * signed-in user's records, newest first, with a label and coin amount per ad type, and adds new
 * records on a pull to refresh. With no stored login it asks nothing and closes its loader.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

public class TransTest extends TestBase {
    @Test
    public void listsTheUsersRecordsNewestFirstAndRefreshesOnPull() throws Exception {
        // Ben's record is added first so the list must leave out another user's rows.
        post("addBalance", "user_id", signIn("Ben", "+919800000002").getString("user_id"), "ad_type", "3");
        String id = signIn("Asha", "+919800000001").getString("user_id");
        post("addBalance", "user_id", id, "ad_type", "3");
        post("addBalance", "user_id", id, "ad_type", "0");
        Trans a = open(main().findViewById(R.id.nav_view), "Transactions", Trans.class);
        RecyclerView lv = a.findViewById(R.id.lv1);
        // Asha has two records, ad_type "3" then "0", so two rows are expected, with the later one
        // on top.
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals(a.getString(R.string.intestrial), text(lv.getChildAt(0), R.id.txt1));
        assertEquals("5 Coins", text(lv.getChildAt(0), R.id.txt2));
        // Backend.transactions index 2 is Asha's ad_type "0" record, the third one added, shown as
        // intestrial for 5 coins.
        assertEquals(Backend.transactions.get(2).get("tran_dtatetime"), text(lv.getChildAt(0), R.id.txt3));
        assertEquals(a.getString(R.string.daily_reward), text(lv.getChildAt(1), R.id.txt1));
        // ad_type "3" shows as daily reward for 20 coins.
        assertEquals("20 Coins", text(lv.getChildAt(1), R.id.txt2));

        post("addBalance", "user_id", id, "ad_type", "1");
        // what a completed pull does (the spinner's end animation doesn't run here): it shows and calls the listener
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe1);
        // The spinner is turned on first so the test can check that the screen turns it off once
        // the reload finishes.
        swipe.setRefreshing(true);
        // Calls the refresh listener stored in SwipeRefreshLayout's private mListener field, as
        // the completed pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> lv.getChildCount() == 3);
        // The new ad_type "1" record, a rewarded video worth 10 coins, is now the newest and sits
        // on top.
        assertEquals(a.getString(R.string.rew_vid), text(lv.getChildAt(0), R.id.txt1));
        assertEquals("10 Coins", text(lv.getChildAt(0), R.id.txt2));
        assertFalse(swipe.isRefreshing());

        // Without stored login data nothing is asked, and the loader closes.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, "");
        start(Trans.class);
        // The screen opened without login data leaves its loader dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
