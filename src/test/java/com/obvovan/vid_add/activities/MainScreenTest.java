/*
 * Starts the main screen as a signed-in user with backend values set beforehand. It checks the
 * balance badge and referral count, the online status written to user_tbl, the welcome video ad,
 * the tabs, the drawer rows and the referral share. Ads are found by scanning shown dialogs for a
 * player view, and started screens are read from the application's queue of started activities.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;

/**
 * Every test runs with a 1200dp-tall screen configuration.
 */
@Config(qualifiers = "h1200dp")
public class MainScreenTest extends TestBase {
    private JSONObject user;

    @Before
    public void signedIn() throws Exception {
        user = signIn("Asha", "+919800000001");
    }

    /**
     * The live map the backend holds for this user, so put changes what the screen will load.
     */
    private Map<String, Object> backendUser() throws Exception {
        return Backend.users.get(user.getString("user_id"));
    }

    /**
     * Collects the player view that is the first child of each shown dialog's content; dialogs
     * with other content are skipped.
     */
    public static List<ScplPlayerView> ads() {
        List<ScplPlayerView> ads = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ViewGroup content = d.findViewById(android.R.id.content);
            if (content != null && content.getChildAt(0) instanceof ScplPlayerView)
                ads.add((ScplPlayerView) content.getChildAt(0));
        }
        return ads;
    }

    private String status() throws Exception {
        // String.valueOf turns a missing value into the text "null" rather than throwing.
        return String.valueOf(fbValue(Const.user_tbl, user.getString("user_id"), Const.status));
    }

    @Test
    public void showsUserBalancePresenceAdAndTabs() throws Exception {
        // A balance of 1500 shows as 1.5K, since 1500 / 1000 = 1.5.
        backendUser().put("balance", "1500");
        backendUser().put("ref_count", "3");
        // Stores the login with an image URL so the header has a photo to load.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata,
                "" + user.put("image", Const.imgBaseUrl + "plan_basic.png"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        TextView badge = a.findViewById(R.id.my_balance);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1.5K", badge.getText().toString());
        assertEquals("Referal Count 3", text(a, R.id.txt211));
        assertEquals("Asha", text(a, R.id.txt1));
        waitFor(() -> ProfileScreenTest.photoShows(a.findViewById(R.id.user_icon)));
        // a new user is not verified yet; the first reply may come before the pages are laid out
        // here, so the badge's refresh broadcast asks again
        a.sendBroadcast(new Intent(Const.updateBalance));
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.verify_profile)));
        assertEquals(View.GONE, a.findViewById(R.id.fab2).getVisibility());
        // The status is "1" while the screen runs and "0" after it is destroyed.
        assertEquals("1", status());

        waitFor(() -> ads().size() > 0);
        assertEquals("the backend's video ad plays on the first launch", 1, ads().size());
        // The ad plays the backend's welcome video.
        assertTrue(ads().get(0).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("ad_welcome.mp4"));

        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Selecting tab 2 shows only its own indicator; the other two tabs hide theirs.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
            assertEquals(i == 2 ? View.VISIBLE : View.GONE,
                    tabs.getTabAt(i).getCustomView().findViewById(R.id.imv1).getVisibility());

        c.pause().stop().destroy();
        assertEquals("0", status());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second launch adds no ad: the shown dialogs still hold a single player.
        assertEquals(1, ads().size());
    }

    /** Taps the row of the drawer's menu, which is closed here. */
    private static Intent tapMenu(MainActivity a, int title) {
        // Returns the next activity the application started, or null if the row started none, as
        // with logout, which opens a dialog first.
        tap(a.findViewById(R.id.nav_view), a.getString(title));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity a = start(MainActivity.class);
        // Clears the starts made at launch, so each tapMenu call reads only its own row's start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(ProfileScreen.class.getName(), tapMenu(a, R.string.profile).getComponent().getClassName());
        assertEquals(MembershipActivity.class.getName(), tapMenu(a, R.string.memberships).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapMenu(a, R.string.settings).getComponent().getClassName());
        Intent about = tapMenu(a, R.string.instructions);
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        assertEquals(a.getString(R.string.instructions), about.getStringExtra(Const.title));
        // KYC opens a chooser around a SENDTO mail whose subject carries the user's name.
        Intent mail = tapMenu(a, R.string.kyc).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Asha KYC Documents", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Logout starts nothing until its dialog is answered; after that LoginScreen starts and
        // the main screen finishes.
        assertNull(tapMenu(a, R.string.logout));
        ok();
        assertEquals(LoginScreen.class.getName(), nextStarted());
        assertTrue(a.isFinishing());
    }

    @Test
    public void referNowRegistersTheSharedCode() throws Exception {
        MainActivity a = start(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Sharing registers exactly one code with the sender's id, and the share text ends with
        // that code.
        tap(a, "Share");
        String text = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(1, Backend.refCodes.size());
        Map<String, Object> code = Backend.refCodes.get(0);
        assertEquals(user.getString("user_id"), code.get("sender_id"));
        assertTrue(text, text.endsWith(" " + code.get("ref_code")));
    }
}
