package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends TestBase {

    /** Clicks the view that shows the text, as the user taps a button that has no id. */
    static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void introWalksThreePagesThenLogin() {
        SplashScreen1 a = start(SplashScreen1.class);
        String[] titles = {"Earn Money By Watching Videos", "Share With Your Friends & Get Rewards", "Find New Friends"};
        int[] imgs = {R.drawable.vac1, R.drawable.vac2, R.drawable.vac3};
        for (int page = 0; page < 3; page++) {
            assertEquals(titles[page], text(a, R.id.txt1));
            assertTrue(text(a, R.id.txt2).length() > 0);
            assertEquals(imgs[page], shadowOf(((ImageView) a.findViewById(R.id.imv1)).getDrawable()).getCreatedFromResId());
            assertEquals(a.getString(page == 2 ? R.string.finish : R.string.next), text(a, R.id.bt1));
            assertNull(nextStarted());
            click(a, R.id.bt1);
        }
        assertEquals(LoginScreen.class.getName(), nextStarted());
        assertTrue(a.isFinishing());

        SplashScreen1 b = start(SplashScreen1.class);
        click(b, R.id.t0);
        assertEquals(LoginScreen.class.getName(), nextStarted());
        assertTrue(b.isFinishing());
    }

    /** Enters the number on LoginScreen, taps send and returns the code screen it opens. */
    private LoginScreen1 sendCode(LoginScreen login, String number) {
        type(login, R.id.et1, number);
        clickText(login, login.getString(R.string.login_send));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginScreen1.class.getName(), next[0].getComponent().getClassName());
        return start(LoginScreen1.class, next[0]);
    }

    private static void typeCode(LoginScreen1 a, String code) {
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < code.length(); i++) {
            type(a, boxes[i], code.substring(i, i + 1));
            assertTrue(a.findViewById(boxes[Math.min(i + 1, 5)]).isFocused());
        }
    }

    private String signInAs(String number) {
        LoginScreen1 code = sendCode(start(LoginScreen.class), number);
        assertEquals("+91" + number, text(code, R.id.txt2));
        typeCode(code, PhoneAuthProvider.lastSentCode());
        clickText(code, code.getString(R.string.next));
        String[] next = new String[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals("+91" + number, new MySharedPref().getData(code, Const.mob_details, ""));
        return next[0];
    }

    @Test
    public void knownMobileSignsInToMainScreen() throws Exception {
        JSONObject user = signIn("Asha", "+919800000001");
        assertEquals(MainActivity.class.getName(), signInAs("9800000001"));
        JSONObject ldata = new JSONObject(new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.ldata, ""));
        assertEquals(user.getString("user_id"), ldata.getString("user_id"));
    }

    @Test
    public void unknownMobileGoesToSignup() {
        assertEquals(SignupScreen.class.getName(), signInAs("9800000002"));
        assertEquals("", new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.ldata, ""));
    }

    @Test
    public void emptyBoxStopsAndWrongCodeSendsAgain() {
        LoginScreen login = start(LoginScreen.class);
        LoginScreen1 code = sendCode(login, "9800000003");
        String sent = PhoneAuthProvider.lastSentCode();
        String wrong = sent.substring(0, 5) + (sent.charAt(5) == '0' ? "1" : "0");
        typeCode(code, wrong.substring(0, 5));
        clickText(code, code.getString(R.string.next));
        String msg = code.getString(R.string.plz_enter) + " " + code.getString(R.string.veryfication_code);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(msg, ((EditText) code.findViewById(R.id.et6)).getError().toString());
        assertFalse(code.isFinishing());

        typeCode(code, wrong);
        clickText(code, code.getString(R.string.next));
        assertTrue(code.isFinishing());
        // LoginScreen hears Const.resendCode, sends a new code and opens the code screen again.
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginScreen1.class.getName(), again[0].getComponent().getClassName());
        assertNotEquals(code.getIntent().getStringExtra("verificationId"), again[0].getStringExtra("verificationId"));
    }
}
