package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.backend.Backend;

public class TransTest extends TestBase {
    private static String text(RecyclerView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** What a completed pull does: the spinner shows and the layout calls its listener. */
    private static void pull(SwipeRefreshLayout s) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the spinner's end animation doesn't run here
        f.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    @Test
    public void listsTheUsersRecordsNewestFirstAndRefreshesOnPull() throws Exception {
        post("addBalance", "user_id", signIn("Ben", "+919800000002").getString("user_id"), "ad_type", "3");
        String id = signIn("Asha", "+919800000001").getString("user_id");
        post("addBalance", "user_id", id, "ad_type", "3");
        post("addBalance", "user_id", id, "ad_type", "0");
        Trans a = start(Trans.class);
        RecyclerView lv = a.findViewById(R.id.lv1);
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals(a.getString(R.string.intestrial), text(lv, 0, R.id.txt1));
        assertEquals("5 Coins", text(lv, 0, R.id.txt2));
        assertEquals(Backend.transactions.get(2).get("tran_dtatetime"), text(lv, 0, R.id.txt3));
        assertEquals(a.getString(R.string.daily_reward), text(lv, 1, R.id.txt1));
        assertEquals("20 Coins", text(lv, 1, R.id.txt2));

        post("addBalance", "user_id", id, "ad_type", "1");
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe1);
        pull(swipe);
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals(a.getString(R.string.rew_vid), text(lv, 0, R.id.txt1));
        assertEquals("10 Coins", text(lv, 0, R.id.txt2));
        assertFalse(swipe.isRefreshing());
    }
}
