package com.obvovan.vid_add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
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
    public void cleanStores() {
        // FileProvider keeps the roots it first read, with that test's data folder, for the whole run.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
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

    /** Starts the main screen and waits until its balance check is answered, so that check's toast can't land later. */
    public static MainActivity main() {
        MainActivity a = start(MainActivity.class);
        waitFor(() -> !text(a, R.id.txt211).isEmpty());
        return a;
    }

    /** Taps the row with this title below the root and starts the screen it opens, as the system does. */
    public static <T extends Activity> T open(View root, String title, Class<T> cls) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(root, title);
        Intent next = started();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The class name of the next activity the app started, or null. */
    public static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /** Waits for the next activity the app starts. */
    public static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Clicks the shown button or list row with this text below the root, as the user taps it. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            View f = child.getVisibility() == View.VISIBLE ? find(child, text) : null;
            if (f != null) return f;
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The list's row at the position, laid out as the screen shows it. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the BgProcess work the app started, as the system would. */
    public static void runServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildIntentService(BgProcess.class, i).create().handleIntent();
    }

    /** Reads a Firebase location through a value listener. */
    public static Object fbValue(String... path) {
        Object[] v = {null, false};
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(String.join("/", path));
        ValueEventListener l = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
                v[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        };
        ref.addValueEventListener(l);
        waitFor(() -> (boolean) v[1]);
        ref.removeEventListener(l);
        return v[0];
    }

    /** The storage, camera, microphone and phone permissions the app asks for, given. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** A pull to refresh while the backend can't be reached: waits until the spinner stops. */
    public static void pullWhileDown(SwipeRefreshLayout swipe) {
        String api = Const.baseUrl;
        Const.baseUrl = Const.server + "down/";
        try {
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            Const.baseUrl = api;
        }
    }
}
