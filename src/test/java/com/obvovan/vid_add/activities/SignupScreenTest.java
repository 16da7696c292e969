/*
 * Tests for the signup form shown after a verified number has no account. Before each test the
 * stored mobile number and country are set and the screen is opened. submit fills name, email and
 * age and taps next, and assertStopsAt checks the message shown for the first invalid field and
 * that nothing was created. The full-form test follows the new user from the backend into the
 * stored login data and, once the started service runs, into Firebase.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.backend.Backend;

public class SignupScreenTest extends TestBase {
    private SignupScreen a;

    @Before
    public void openForm() {
        // What LoginScreen and LoginScreen1 stored for a verified number without an account.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.mob_details, "+919800000005");
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.my_country, Const.india);
        // The screen is started after the preferences are written, because it reads the mobile
        // number as it opens.
        a = start(SignupScreen.class);
    }

    private void submit(String name, String email, String age) {
        type(a, R.id.et2, name);
        type(a, R.id.et3, email);
        // et21 holds the age, which is sent and stored as text, as "25" shows below.
        type(a, R.id.et21, age);
        tap(a, a.getString(R.string.next));
    }

    /**
     * The message is the prefix string, a space, then the field label. It must appear as a toast
     * and as the field's error, with no user created and no screen opened.
     */
    private void assertStopsAt(int field, int prefix, int label) {
        String msg = a.getString(prefix) + " " + a.getString(label);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(msg, ((EditText) a.findViewById(field)).getError().toString());
        assertTrue(Backend.users.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void eachMissingFieldStopsWithItsMessage() {
        // The mobile field is pre-filled from Const.mob_details.
        assertEquals("+919800000005", ((EditText) a.findViewById(R.id.et1)).getText().toString());
        submit("", "asha@mail.com", "25");
        assertStopsAt(R.id.et2, R.string.plz_enter, R.string.full_name);
        // "asha@mail" has no dot after the "@" part, and the form rejects it as an invalid email.
        submit("Asha", "asha@mail", "25");
        assertStopsAt(R.id.et3, R.string.plz_enter_valid, R.string.email);
        submit("Asha", "asha@mail.com", "");
        assertStopsAt(R.id.et21, R.string.plz_enter, R.string.age);
    }

    @Test
    public void fullFormCreatesUserAndPushesIt() throws Exception {
        submit("Asha", "asha@mail.com", "25");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        Map<String, Object> user = Backend.users.values().iterator().next();
        assertEquals("+919800000005", user.get("mobile"));
        // No gender is picked in the form, yet the created user has Const.male.
        assertEquals(Const.male, user.get("gender"));
        String id = ProfileScreenTest.ldata("user_id");
        assertEquals(user.get("user_id"), id);

        // The system runs the service that SignupScreen started.
        runServices();
        // One-element array so the wait lambda can keep the record it read. The wait ends only
        // once the pushed record includes Const.datetime, so the fields checked below are read
        // from a complete write.
        Map<?, ?>[] pushed = new Map<?, ?>[1];
        waitFor(() -> (pushed[0] = (Map<?, ?>) fbValue(Const.user_tbl, id)) != null && pushed[0].containsKey(Const.datetime));
        assertEquals(id, pushed[0].get(Const.userId));
        assertEquals("Asha", pushed[0].get("name"));
        assertEquals("+919800000005", pushed[0].get("mobile"));
        assertEquals("25", pushed[0].get("age"));
        assertEquals(Const.male, pushed[0].get("gender"));
        // No address yet: the default about text.
        assertEquals(a.getString(R.string.hello_chat_msg), pushed[0].get("about"));
    }
}
