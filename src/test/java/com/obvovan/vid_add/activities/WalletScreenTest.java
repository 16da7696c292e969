/*
 * Tests the wallet screen, which converts coins into local currency and sends withdrawals. user()
 * gives the signed-in user a country and balance in both the backend and the stored login data.
 * ready() waits for the balance text and for the ad settings loader to close, and toast() waits
 * for a given toast. In these tests 250 coins give 12.50 INR and 1000 coins give 50.00, a rate of
 * 20 coins per unit. The tests also cover below-minimum messages, acting before settings arrive,
 * and conversion after a rewarded video.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.backend.Backend;

public class WalletScreenTest extends TestBase {
    /**
     * The same map is written to Const.ldata as JSON, so the screen's stored login agrees with the
     * backend record.
     */
    private Map<String, Object> user(String country, String balance) throws Exception {
        Map<String, Object> u = Backend.users.get(signIn("Asha", "+919800000001").getString("user_id"));
        u.put("country", country);
        u.put("balance", balance);
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, new JSONObject(u).toString());
        return u;
    }

    /** Waits for the balance on screen and for the ad settings request to finish. */
    private static void ready(WalletScreen a, String balance) {
        // Both conditions are needed. The balance can show while the ad settings request is still
        // open, and the buttons depend on those settings.
        waitFor(() -> text(a, R.id.txt3).equals("Balance: " + balance + " Coins") && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void toast(String msg) {
        // Waits rather than reading the toast once, since the toast comes after a backend reply.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void convertsCoinsToRupeesAndRefreshes() throws Exception {
        user(Const.india, "250");
        WalletScreen a = start(WalletScreen.class);
        ready(a, "250");
        assertEquals("0.00 INR", text(a, R.id.txt4));
        assertEquals(a.getString(R.string.convert_to_inr), text(a, R.id.bt1));
        click(a, R.id.bt1);
        // 250 coins at 20 coins per rupee give 12.50 INR. The balance then drops to 0 and the
        // converted amount shows in txt4.
        toast("250 coins converted to 12.50 INR");
        ready(a, "0");
        assertEquals("12.50 INR", text(a, R.id.txt4));
    }

    @Test
    public void withdrawsAtTheMinimum() throws Exception {
        user(Const.india, "1000");
        // Bank details must be saved before a withdrawal can be sent.
        BankDetails b = AccountScreensTest.bank();
        type(b, R.id.et1, "Asha");
        type(b, R.id.et2, "1234");
        type(b, R.id.et3, "IFSC0001");
        type(b, R.id.et4, "Bank");
        tap(b, "Save");
        toast("Bank details saved");
        WalletScreen a = start(WalletScreen.class);
        ready(a, "1000");
        click(a, R.id.bt2);
        // 1000 coins give 50.00 INR, the whole balance, sent as one withdrawal request.
        toast("Withdrawal request of 50.00 INR sent");
        ready(a, "0");
        assertEquals(1, Backend.withdrawals.size());
    }

    @Test
    public void belowTheLimitsOnlyTellsTheMinimum() throws Exception {
        // A USA user gets USD labels. The 99-coin balance is below both the conversion and
        // withdrawal minimums.
        Map<String, Object> u = user("USA", "99");
        WalletScreen a = start(WalletScreen.class);
        ready(a, "99");
        assertEquals("0.00 USD", text(a, R.id.txt4));
        assertEquals(a.getString(R.string.convert_to_usd), text(a, R.id.bt1));
        click(a, R.id.bt1);
        assertEquals(a.getString(R.string.min_conv_msg), ShadowToast.getTextOfLatestToast());
        click(a, R.id.bt2);
        // The withdrawal message adds the minimum amount in the user's currency, here "1.00 USD".
        assertEquals(a.getString(R.string.min_with_msg) + " 1.00 USD", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Neither refused action may change the balance or record a withdrawal.
        assertEquals("99", u.get("balance"));
        assertTrue(Backend.withdrawals.isEmpty());
    }

    @Test
    public void withoutAdSettingsAsksToWait() throws Exception {
        user(Const.india, "250");
        WalletScreen a;
        synchronized (Backend.class) { // the backend answers nothing while this is held
            a = start(WalletScreen.class);
            // The tap happens before the ad settings reply can arrive, so the screen asks the user
            // to wait.
            click(a, R.id.bt1);
        }
        assertEquals(a.getString(R.string.fetch_dt_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertsOnReturnOnlyAfterARewardEarnedOverTheWallet() throws Exception {
        Map<String, Object> u = user(Const.india, "250");
        MySharedPref pref = new MySharedPref();
        // A video_watched flag present when the wallet opens must not convert anything, which the
        // unchanged balance checks below.
        pref.saveData(RuntimeEnvironment.getApplication(), Const.video_watched, "1"); // left by an earlier screen's ad
        ActivityController<WalletScreen> c = Robolectric.buildActivity(WalletScreen.class).setup();
        ready(c.get(), "250");
        assertEquals("250", u.get("balance"));
        pref.saveData(RuntimeEnvironment.getApplication(), Const.video_watched, "1"); // the wallet's own rewarded video
        // Leaving and returning through the full lifecycle is what makes the screen look at the
        // flag again.
        c.pause().stop().restart().start().resume();
        toast("250 coins converted to 12.50 INR");
        // After converting, the flag is reset to "0", so a later return does not convert again.
        assertEquals("0", pref.getData(RuntimeEnvironment.getApplication(), Const.video_watched, ""));
    }
}
