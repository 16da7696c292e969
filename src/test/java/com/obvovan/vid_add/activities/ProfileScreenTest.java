package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.ImagePickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.backend.Backend;

public class ProfileScreenTest extends TestBase {
    private JSONObject user;

    /** The value now stored in the Firebase Database stand-in at the path. */
    static Object fb(String path) {
        Object[] value = new Object[1];
        ValueEventListener l = new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }

            public void onCancelled(DatabaseError e) { }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ref.addValueEventListener(l);
        shadowOf(Looper.getMainLooper()).idle();
        ref.removeEventListener(l);
        return value[0];
    }

    /** Clicks the button or list row showing the text. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Glide has put the photo from its URL into the view, cut round to the view's size. */
    static boolean photoShows(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && v.getWidth() > 0
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == v.getWidth();
    }

    static String missing(Activity a, int field) {
        return a.getString(R.string.plz_enter) + " " + a.getString(field);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String ldata(String key) throws Exception {
        return new JSONObject(new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.ldata, "")).getString(key);
    }

    @Before
    public void signedIn() throws Exception {
        user = signIn("Asha", "+919800000001");
    }

    @Test
    public void savingUpdatesBackendAndLogin() throws Exception {
        ProfileScreen a = start(ProfileScreen.class);
        assertEquals("+919800000001", ((EditText) a.findViewById(R.id.et1)).getText().toString());
        assertEquals("asha@mail.com", ((EditText) a.findViewById(R.id.et3)).getText().toString());
        type(a, R.id.et2, "Asha Rao");
        type(a, R.id.et4, "Hello there");
        tap(a, "Save");
        String[] next = new String[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0]);
        assertTrue(a.isFinishing());
        assertEquals("Asha Rao", Backend.users.get(user.getString("user_id")).get("name"));
        assertEquals("Hello there", ldata("address"));
        assertEquals("Asha Rao", ldata("name"));
    }

    @Test
    public void validationsStopInOrder() throws Exception {
        ProfileScreen a = start(ProfileScreen.class);
        type(a, R.id.et2, "");
        type(a, R.id.et3, "not-an-email");
        tap(a, "Save");
        assertEquals(missing(a, R.string.full_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et2, "Asha");
        tap(a, "Save");
        assertEquals(a.getString(R.string.plz_enter_valid) + " " + a.getString(R.string.email), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et3, "asha@mail.com");
        type(a, R.id.et4, " ");
        tap(a, "Save");
        assertEquals(missing(a, R.string.about), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        assertEquals("Asha", Backend.users.get(user.getString("user_id")).get("name"));
    }

    @Test
    public void pickedPhotoIsUploadedAndKeptOnSave() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ProfileScreen a = start(ProfileScreen.class);
        tap(a, "Change Photo");
        ArrayList<ImageFile> picked = new ArrayList<>();
        picked.add(new ImageFile(pic.getAbsolutePath(), "pic.png", pic.length(), 0));
        shadowOf(a).receiveResult(new Intent(a, ImagePickActivity.class), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickImage", picked));
        String images = Const.user_tbl + "/" + user.getString("user_id") + "/" + Const.images;
        waitFor(() -> fb(images) != null);
        String url = (String) fb(images);
        assertEquals(Const.server + "storage/files/pic.png", url);
        assertTrue(Backend.storage.containsKey("files/pic.png"));
        assertEquals(url, ldata("image"));
        assertEquals(a.getString(R.string.uploading) + " 100%",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        waitFor(() -> photoShows(a.findViewById(R.id.imv)));

        // saving the other fields afterwards keeps the photo
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(a, "Save");
        waitFor(() -> nextStarted() != null);
        assertEquals(url, ldata("image"));
    }
}
