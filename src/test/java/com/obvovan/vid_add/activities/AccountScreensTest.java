/*
 * Tests the account screens for a user signed in before each test. The screens covered are the
 * Settings rows, About pages chosen by title, referral codes, and bank details whose fields depend
 * on the stored country. Change Password and Video Details are covered too. Most checks read the
 * toast that a Submit or Save shows. reply() clears the old toast first, so it returns only the
 * backend's answer to that tap.
 */
package com.obvovan.vid_add.activities;

import static com.obvovan.vid_add.activities.ProfileScreenTest.missing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@Config(qualifiers = "h1200dp")
public class AccountScreensTest extends TestBase {
    /**
     * Kept so that a test can change the stored country and save the login again.
     */
    private JSONObject user;

    @Before
    public void signedIn() throws Exception {
        user = signIn("Asha", "+919800000001");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the backend's answer, shown as a toast. */
    private static String reply(Activity a, String button) {
        // Without this reset, a toast left over from an earlier tap would end the wait at once.
        ShadowToast.reset();
        tap(a, button);
        waitFor(() -> toast() != null);
        return toast();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingsActivity a = start(SettingsActivity.class);
        // Rows with a second value must pass it as the rtype extra: following gives 1 and follower
        // gives 0.
        int[][] expected = {{R.string.profile}, {R.string.my_videos}, {R.string.following, 1}, {R.string.follower, 0},
                {R.string.about_us}, {R.string.privacy_policy}};
        // Lists, in the same order as the rows above, the screen each row must open.
        Class<?>[] screens = {ProfileScreen.class, MyVideos.class, FollowScreen.class, FollowScreen.class, About.class, About.class};
        for (int k = 0; k < expected.length; k++) {
            String title = a.getString(expected[k][0]);
            tap(a, title);
            Intent next = started();
            assertEquals(title, screens[k].getName(), next.getComponent().getClassName());
            if (expected[k].length > 1) assertEquals(expected[k][1], next.getIntExtra(Const.rtype, -1));
            // Both About rows reuse one screen, which is told apart by the title extra.
            if (screens[k] == About.class) assertEquals(title, next.getStringExtra(Const.title));
        }
    }

    private About about(String title) {
        About a = start(About.class, new Intent(RuntimeEnvironment.getApplication(), About.class).putExtra(Const.title, title));
        // pb1 is hidden once the page has been loaded.
        waitFor(() -> a.findViewById(R.id.pb1).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void aboutShowsThePageOfItsTitle() {
        // A title with a leading space and lower case still finds the page, and is shown as
        // "Instructions".
        About a = about(" instructions");
        assertEquals("Instructions", text(a, R.id.title_txt));
        String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Upload a video with the camera button"));
        // An unknown title is shown unchanged.
        assertEquals("No such page", text(about("No such page"), R.id.title_txt));
    }

    @Test
    public void referralCodeIsAcceptedOnce() throws Exception {
        JSONObject friend = post("singup", "name", "Ravi", "email", "ravi@mail.com", "mobile", "+919800000002")
                .getJSONObject(Const.user_data);
        // Registers code 123456 as the friend's referral code on the backend.
        post("refNow", "sender_id", friend.getString("user_id"), "ref_code", "123456");
        CodeScreen a = open(main().findViewById(R.id.nav_view), "Enter Referral Code", CodeScreen.class);
        tap(a, "Submit");
        // An empty field is refused before anything is sent.
        assertEquals(missing(a, R.string.ref_code), toast());
        type(a, R.id.et1, "123456");
        assertEquals("Referral code accepted", reply(a, "Submit"));
        // The field is cleared only on success; after a failure it keeps the entered code.
        assertEquals("", text(a, R.id.et1));
        // The code's owner has one accepted referral.
        assertEquals("1", Backend.users.get(friend.getString("user_id")).get("ref_count"));
        type(a, R.id.et1, "123456");
        assertEquals("This code has already been used", reply(a, "Submit"));
        type(a, R.id.et1, "999999");
        assertEquals("Invalid referral code", reply(a, "Submit"));
        assertEquals("999999", text(a, R.id.et1));
    }

    /** Opens Bank Details from its Settings row and waits until the stored details are loaded. */
    static BankDetails bank() {
        BankDetails a = open(start(SettingsActivity.class).getWindow().getDecorView(), "Bank Details", BankDetails.class);
        // Waits until the loading dialog closes, which means the stored details have been read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void bankDetailsInIndiaNeedTheBankFieldsAndUpdateOneRecord() {
        BankDetails a = bank();
        // For an Indian user, all four bank fields are shown.
        for (int id : new int[]{R.id.et1, R.id.et2, R.id.et3, R.id.et4})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        type(a, R.id.et1, "Asha");
        type(a, R.id.et2, "00112233");
        tap(a, "Save");
        // Name and account number alone are not enough; the IFSC code is asked for next.
        assertEquals(missing(a, R.string.ifsc), toast());
        type(a, R.id.et3, "SBIN0000001");
        type(a, R.id.et4, "SBI");
        assertEquals("Bank details saved", reply(a, "Save"));
        assertTrue(a.isFinishing());

        BankDetails b = bank();
        assertEquals("SBIN0000001", text(b, R.id.et3));
        type(b, R.id.et2, "99887766");
        // put returns the old value. Changing the stored id makes the backend refuse the save,
        // which shows that the app sends the bank_id it loaded.
        Object id = Backend.banks.get(0).put("bank_id", "other");
        assertEquals("the loaded bank_id is sent", "Unknown bank record", reply(b, "Save"));
        // Restores the id, so the same save must now succeed.
        Backend.banks.get(0).put("bank_id", id);
        assertEquals("Bank details saved", reply(b, "Save"));
        // A second save updates the one record instead of adding a new one.
        assertEquals(1, Backend.banks.size());
        assertEquals("99887766", Backend.banks.get(0).get("acc_no"));
    }

    @Test
    public void bankDetailsElsewhereNeedOnlyPaypal() throws Exception {
        // Stores the login again with country set to Canada, so the screen shows only the PayPal
        // field.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, "" + user.put("country", "Canada"));
        BankDetails a = bank();
        assertEquals(View.GONE, a.findViewById(R.id.et1).getVisibility());
        tap(a, "Save");
        assertEquals(missing(a, R.string.paypal_id), toast());
        type(a, R.id.et5, "asha@paypal.example");
        assertEquals("Bank details saved", reply(a, "Save"));
        assertEquals("asha@paypal.example", Backend.banks.get(0).get("paypal_id"));
    }

    @Test
    public void changePasswordChecksFieldsThenTheServer() {
        ChangePassword a = start(ChangePassword.class);
        tap(a, "Submit");
        assertEquals(missing(a, R.string.old_pass), toast());
        type(a, R.id.et2, "none");
        type(a, R.id.et3, "secret1");
        type(a, R.id.et4, "secret2");
        tap(a, "Submit");
        // The two new passwords differ, so the screen refuses before sending.
        assertEquals(a.getString(R.string.plz_ent_same_pass), toast());
        type(a, R.id.et4, "secret1");
        // Success closes the screen.
        assertEquals("Password changed", reply(a, "Submit"));
        assertTrue(a.isFinishing());

        ChangePassword b = start(ChangePassword.class);
        type(b, R.id.et2, "wrong");
        type(b, R.id.et3, "secret3");
        type(b, R.id.et4, "secret3");
        // After a wrong old password, the screen stays open.
        assertEquals("Old password is wrong", reply(b, "Submit"));
        assertFalse(b.isFinishing());
    }

    @Test
    public void videoDetailsGoesBack() {
        VidDetails a = start(VidDetails.class);
        tap(a, "Back");
        assertTrue(a.isFinishing());
    }
}
