/*
 * Tests for the membership screen. They sign in, fill the stub backend and open the screen through
 * plans(), which waits until both plan rows are laid out. The first test reads a plan row and
 * checks that tapping another plan opens the payment page and records an unpaid payment without
 * granting a membership. The second test stores a purchase just inside one month and then just
 * outside it. The tick icon read by tick() shows which plan the screen treats as held.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.backend.Backend;

public class MembershipActivityTest extends TestBase {
    /**
     * Starts a fresh MembershipActivity and waits until the list holds two child views, so row
     * indexes 0 and 1 can be read at once. The test counts on exactly two plans.
     */
    private static RecyclerView plans() {
        RecyclerView lv = start(MembershipActivity.class).findViewById(R.id.lv1);
        waitFor(() -> lv.getChildCount() == 2);
        return lv;
    }

    /**
     * Returns the visibility of the tick icon in the given row. It is VISIBLE for the plan the
     * screen treats as held and GONE otherwise.
     */
    private static int tick(RecyclerView lv, int row) {
        return lv.getChildAt(row).findViewById(R.id.right_icon).getVisibility();
    }

    @Test
    public void listsPlansAndOpensTheUnpaidPaymentPage() throws Exception {
        signIn("Asha", "+919800000001");
        RecyclerView lv = plans();
        assertEquals("Basic", text(lv.getChildAt(0), R.id.txt1));
        assertEquals("199 Inr.", text(lv.getChildAt(0), R.id.txt2));
        assertEquals(View.GONE, tick(lv, 0));
        // A pull whose request fails stops the spinner.
        pullWhileDown((SwipeRefreshLayout) lv.getParent());
        // Taps the second plan. Its price appears in the URL checked below as amount=499.
        lv.getChildAt(1).findViewById(R.id.rl1).performClick();
        Intent next = started();
        assertEquals(WebPageAc.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra(Const.url);
        // The payment URL is the image base URL with its "uploads/" part replaced by "pay?". It
        // must carry the plan's amount as a query parameter.
        assertTrue(url, url.startsWith(Const.imgBaseUrl.replace("uploads/", "pay?")) && url.contains("amount=499"));
        // Opening WebPageAc with that same intent shows whether its WebView loads the URL
        // unchanged.
        WebView page = start(WebPageAc.class, next).findViewById(R.id.lv1);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Tapping a plan only creates a payment record marked unpaid. No membership exists until
        // payment is made.
        assertEquals("unpaid", Backend.payments.get(0).get("status"));
        assertTrue(Backend.memberships.isEmpty());
    }

    @Test
    public void ticksTheHeldPlanForOneMonth() throws Exception {
        String id = signIn("Asha", "+919800000001").getString("user_id");
        // Locale.US keeps the digits ASCII whatever the default locale is. UTC matches the
        // calendar below, so the stored time is UTC wall time.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Sets the purchase time to now minus one month plus one hour. The one-month span
        // therefore still has an hour left, and plan 1 counts as held.
        Calendar bought = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        bought.add(Calendar.MONTH, -1);
        bought.add(Calendar.HOUR, 1);
        Map<String, Object> mem = new HashMap<>();
        mem.put("pur_user_id", id);
        mem.put("pur_mem_id", Backend.plans.get(1).get("mem_id"));
        mem.put("datetime", f.format(bought.getTime()));
        Backend.memberships.add(mem);
        RecyclerView lv = plans();
        assertEquals(View.GONE, tick(lv, 0));
        assertEquals(View.VISIBLE, tick(lv, 1));

        // Moves the purchase back two hours, to now minus one month minus one hour. The month has
        // then ended an hour ago, so a freshly opened screen must drop the tick.
        bought.add(Calendar.HOUR, -2);
        mem.put("datetime", f.format(bought.getTime()));
        assertEquals(View.GONE, tick(plans(), 1));
    }
}
