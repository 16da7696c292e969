package com.obvovan.vid_add;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Shared set-up of the job tests: the backend stand-in, clean stores, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    static {
        // Before Const loads, so its URLs point at this JVM's backend stand-in.
        System.setProperty("vidadd.server", Backend.start(0));
    }

    @Before
    public void cleanStores() throws Exception {
        // FileProvider keeps the roots it first read, with that test's data folder, for the whole run.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Backend.reset();
        FirebaseDatabase.resetForTests();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // A device creates the manifest's init provider at start; Robolectric doesn't.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obvovan.vid_add.firebaseinitprovider");
        }
    }

    /** Runs the main looper (and real time for the backend's threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the backend stand-in as the app does and returns its JSON reply. */
    public static JSONObject post(String name, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Const.baseUrl + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Signs a user up on the backend and stores the login, as SignupScreen does. */
    public static JSONObject signIn(String name, String mobile) throws Exception {
        JSONObject user = post("singup", "name", name, "email", name.toLowerCase() + "@mail.com",
                "mobile", mobile, "age", "25", "gender", Const.male, "country", Const.india)
                .getJSONObject(Const.user_data);
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, user.toString());
        return user;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The class name of the next activity the app started, or null. */
    public static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
