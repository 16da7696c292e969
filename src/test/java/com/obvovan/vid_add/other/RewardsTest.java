package com.obvovan.vid_add.other;

import static com.obvovan.vid_add.fragments.HomeTest.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;

public class RewardsTest extends TestBase {
    private static List<String> types() {
        List<String> l = new ArrayList<>();
        synchronized (Backend.class) {
            for (Map<String, Object> t : Backend.transactions) l.add((String) t.get("tad_type"));
        }
        return l;
    }

    private static ExoPlayer adPlayer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ViewGroup content = d.findViewById(android.R.id.content);
            if (d.isShowing() && content != null && content.getChildAt(0) instanceof ScplPlayerView)
                return ((ScplPlayerView) content.getChildAt(0)).getPlayer();
        }
        return null;
    }

    @Test
    public void dailyRewardOncePerDayRefreshesTheBadge() throws Exception {
        signIn("Asha", "+919800000001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        runServices();
        waitFor(() -> types().contains("3"));
        TextView badge = c.get().findViewById(R.id.my_balance);
        waitFor(() -> "20".equals(badge.getText().toString()));
        c.pause().resume();
        runServices();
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
        ExoPlayer[] ad = new ExoPlayer[1];
        waitFor(() -> (ad[0] = adPlayer()) != null && ad[0].getPlaybackState() == Player.STATE_READY);
        assertEquals(Const.imgBaseUrl + "ad_welcome.mp4", ad[0].getCurrentMediaItem().localConfiguration.uri.toString());
        assertFalse(types().contains("5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ad[0].getDuration() + 1000));
        waitFor(() -> {
            runServices();
            return types().contains("5");
        });
        waitFor(() -> adPlayer() == null);
    }
}
