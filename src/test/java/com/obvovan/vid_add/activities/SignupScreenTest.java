package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
        a = start(SignupScreen.class);
    }

    private void submit(String name, String email, String age) {
        SignInTest.type(a, R.id.et2, name);
        SignInTest.type(a, R.id.et3, email);
        SignInTest.type(a, R.id.et21, age);
        SignInTest.clickText(a, a.getString(R.string.next));
    }

    private void assertStopsAt(int field, int prefix, int label) {
        String msg = a.getString(prefix) + " " + a.getString(label);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(msg, ((EditText) a.findViewById(field)).getError().toString());
        assertTrue(Backend.users.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void eachMissingFieldStopsWithItsMessage() {
        assertEquals("+919800000005", ((EditText) a.findViewById(R.id.et1)).getText().toString());
        submit("", "asha@mail.com", "25");
        assertStopsAt(R.id.et2, R.string.plz_enter, R.string.full_name);
        submit("Asha", "asha@mail", "25");
        assertStopsAt(R.id.et3, R.string.plz_enter_valid, R.string.email);
        submit("Asha", "asha@mail.com", "");
        assertStopsAt(R.id.et21, R.string.plz_enter, R.string.age);
    }

    @Test
    public void fullFormCreatesUserAndPushesIt() throws Exception {
        submit("Asha", "asha@mail.com", "25");
        String[] next = new String[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0]);
        Map<String, Object> user = Backend.users.values().iterator().next();
        assertEquals("+919800000005", user.get("mobile"));
        assertEquals(Const.male, user.get("gender"));
        JSONObject ldata = new JSONObject(new MySharedPref().getData(a, Const.ldata, ""));
        assertEquals(user.get("user_id"), ldata.getString("user_id"));

        // The system runs the service that SignupScreen started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BgProcess.class, service).create().startCommand(0, 1);
        Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(ldata.getString("user_id"))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitFor(() -> stored[0] instanceof Map && ((Map<?, ?>) stored[0]).containsKey(Const.datetime));
        Map<?, ?> pushed = (Map<?, ?>) stored[0];
        assertEquals("Asha", pushed.get("name"));
        assertEquals("+919800000005", pushed.get("mobile"));
    }
}
