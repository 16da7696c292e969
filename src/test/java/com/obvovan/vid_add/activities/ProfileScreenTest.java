/*
 * Tests for the profile editing screen with a user signed in before each test. They cover how a
 * save updates the backend record and the stored login JSON, and the order in which field checks
 * stop a save. They also cover a picked photo being uploaded, written to the user's Firebase
 * record and login data, and surviving a later save. photoShows, missing and ldata are static
 * helpers that other test classes also call.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.Backend;

public class ProfileScreenTest extends TestBase {
    /**
     * Signed-in user's JSON as returned by signIn. It supplies the user_id used to look up backend
     * and Firebase records.
     */
    private JSONObject user;

    /** Glide has put the photo from its URL into the view, cut round to the view's size. */
    static boolean photoShows(ImageView v) {
        // The width check means the bitmap was sized to the laid-out view. A zero-width view would
        // match a zero-width bitmap, which is why width must be greater than zero.
        return v.getDrawable() instanceof BitmapDrawable && v.getWidth() > 0
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == v.getWidth();
    }

    /**
     * Builds the "please enter" message for a field, the R.string.plz_enter text, a space, then
     * the field's label. Several screens use this form for toasts and field errors.
     */
    static String missing(Activity a, int field) {
        return a.getString(R.string.plz_enter) + " " + a.getString(field);
    }

    static String ldata(String key) throws Exception {
        // Reads the login JSON stored under Const.ldata and returns one key. It throws if nothing
        // is stored, since an empty string is not valid JSON, or if the key is absent.
        return new JSONObject(new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.ldata, "")).getString(key);
    }

    @Before
    public void signedIn() throws Exception {
        user = signIn("Asha", "+919800000001");
    }

    @Test
    public void savingUpdatesBackendAndLogin() throws Exception {
        ActivityController<ProfileScreen> c = Robolectric.buildActivity(ProfileScreen.class).setup();
        ProfileScreen a = c.get();
        assertEquals("+919800000001", text(a, R.id.et1));
        // The phone and email fields are filled in from the signed-in user's data when the screen
        // opens.
        assertEquals("asha@mail.com", text(a, R.id.et3));
        type(a, R.id.et2, "Asha Rao");
        type(a, R.id.et4, "Hello there");
        tap(a, "Save");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("Asha Rao", Backend.users.get(user.getString("user_id")).get("name"));
        // Text typed into et4 is stored in the login data as "address", not under a field named
        // for "about".
        assertEquals("Hello there", ldata("address"));
        assertEquals("Asha Rao", ldata("name"));

        // closed, the screen no longer follows the user's record
        c.pause().stop().destroy();
        // After destroy, changing the user's images value in Firebase and letting queued work run
        // makes any listener still attached to the closed screen act inside this test.
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(user.getString("user_id")).child(Const.images).setValue(Const.server + "storage/files/new.png");
        waitFor(() -> true);
    }

    @Test
    public void validationsStopInOrder() throws Exception {
        // Each save below fixes one earlier problem. This shows the checks run name, then email,
        // then about, and that only the first failing one is reported.
        ProfileScreen a = start(ProfileScreen.class);
        type(a, R.id.et2, "");
        type(a, R.id.et3, "not-an-email");
        tap(a, "Save");
        assertEquals(missing(a, R.string.full_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et2, "Asha");
        tap(a, "Save");
        assertEquals(a.getString(R.string.plz_enter_valid) + " " + a.getString(R.string.email), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et3, "asha@mail.com");
        // A single space counts as empty for the about field.
        type(a, R.id.et4, " ");
        tap(a, "Save");
        assertEquals(missing(a, R.string.about), ShadowToast.getTextOfLatestToast());
        // No rejected save may open another screen or change the backend name.
        assertEquals(null, nextStarted());
        assertEquals("Asha", Backend.users.get(user.getString("user_id")).get("name"));
    }

    @Test
    public void pickedPhotoIsUploadedAndKeptOnSave() throws Exception {
        // Permissions are granted first so that "Change Photo" can go straight to picking a file.
        grantPermissions();
        ProfileScreen a = start(ProfileScreen.class);
        tap(a, "Change Photo");
        File picked = ChatScreenTest.pick(a, "pic.png");
        // Firebase path of the user's photo URL, user table / user id / images. Its value appears
        // once the upload finishes.
        String images = Const.user_tbl + "/" + user.getString("user_id") + "/" + Const.images;
        waitFor(() -> fbValue(images) != null);
        String url = (String) fbValue(images);
        // The upload keeps the picked file's name, stored under "files/" in backend storage and
        // served from the server's "storage/files/" path.
        assertEquals(Const.server + "storage/files/pic.png", url);
        assertTrue(Backend.storage.containsKey("files/pic.png"));
        assertEquals(url, ldata("image"));
        // The progress dialog's last text shows the upload reached 100%.
        assertEquals(a.getString(R.string.uploading) + " 100%",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        waitFor(() -> photoShows(a.findViewById(R.id.imv)));
        // the user's own file stays
        assertTrue(picked.exists());

        // saving the other fields afterwards keeps the photo
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(a, "Save");
        started();
        // Saving after the upload must not overwrite the stored image URL with an older value.
        assertEquals(url, ldata("image"));
    }
}
