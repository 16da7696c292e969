/*
 * Checks reward transactions as the stub Backend records them, by their tad_type values. A resume
 * credits the daily reward, type "3", at most once per stored day, and the balance badge
 * refreshes. A backend video ad played to its end credits type "5" and then releases its player.
 */
package com.obvovan.vid_add.other;

import static com.obvovan.vid_add.activities.MainScreenTest.ads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;

public class RewardsTest extends TestBase {
    /**
     * Copies the types while holding the Backend.class monitor, so the list is read inside that
     * lock.
     */
    private static List<String> types() {
        List<String> l = new ArrayList<>();
        synchronized (Backend.class) {
            for (Map<String, Object> t : Backend.transactions) l.add((String) t.get("tad_type"));
        }
        return l;
    }

    @Test
    public void dailyRewardOncePerDayRefreshesTheBadge() throws Exception {
        signIn("Asha", "+919800000001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        runServices();
        // The first setup credits one daily reward, and the badge shows 20.
        waitFor(() -> types().contains("3"));
        TextView badge = c.get().findViewById(R.id.my_balance);
        waitFor(() -> "20".equals(badge.getText().toString()));
        // A second resume on the same day adds no credit; the count of two at the end proves it.
        c.pause().resume();
        runServices();
        // Storing a value other than today's under "daily_reward" lets the next resume credit
        // again, raising the badge from 20 to 40.
        new MySharedPref().saveData(c.get(), "daily_reward", "an earlier day");
        c.pause().resume();
        runServices();
        waitFor(() -> "40".equals(badge.getText().toString()));
        assertEquals(2, types().stream().filter("3"::equals).count());
    }

    @Test
    public void backendVideoAdPlayedToItsEndCreditsWatching() throws Exception {
        signIn("Asha", "+919800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The ad must be loaded and ready before the clock moves, or the duration is unknown.
        waitFor(() -> !ads().isEmpty() && ads().get(0).getPlayer().getPlaybackState() == Player.STATE_READY);
        ExoPlayer ad = ads().get(0).getPlayer();
        assertFalse(types().contains("5"));
        // The main looper is moved one second past the ad's duration, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ad.getDuration() + 1000));
        // Services run on every poll, because the watch credit is sent from background work.
        waitFor(() -> {
            runServices();
            return types().contains("5");
        });
        // After the credit, the ad view drops its player.
        waitFor(() -> ads().get(0).getPlayer() == null);
    }
}
