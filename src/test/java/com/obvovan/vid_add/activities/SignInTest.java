/*
 * Tests for sign-in: the three-page intro, sending and entering the phone code, and where a
 * verified number leads. sendCode drives LoginScreen into the code screen, typeCode fills the six
 * digit boxes one at a time and checks focus moves on, and signInAs chains them with the last code
 * the stub provider sent. The tests cover a known number reaching the main screen, an unknown one
 * reaching signup, a failed account lookup, an incomplete code and a wrong code that triggers a
 * resend.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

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

    @Test
    public void introWalksThreePagesThenLogin() {
        SplashScreen1 a = start(SplashScreen1.class);
        String[] titles = {"Earn Money By Watching Videos", "Share With Your Friends & Get Rewards", "Find New Friends"};
        int[] imgs = {R.drawable.vac1, R.drawable.vac2, R.drawable.vac3};
        // Each page is checked before its button is tapped. Only the third page's button reads
        // "finish", and no screen may open until that last tap.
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

        // A second run taps t0 on the first page. That also leads to LoginScreen and closes the
        // intro.
        SplashScreen1 b = start(SplashScreen1.class);
        click(b, R.id.t0);
        assertEquals(LoginScreen.class.getName(), nextStarted());
        assertTrue(b.isFinishing());
    }

    /** Enters the number on LoginScreen, taps send and returns the code screen it opens. */
    private LoginScreen1 sendCode(LoginScreen login, String number) {
        type(login, R.id.et1, number);
        tap(login, login.getString(R.string.login_send));
        // Sending the code must open LoginScreen1. That intent is then used to start the code
        // screen with its extras.
        Intent next = started();
        assertEquals(LoginScreen1.class.getName(), next.getComponent().getClassName());
        return start(LoginScreen1.class, next);
    }

    private static void typeCode(LoginScreen1 a, String code) {
        // One box per digit. A code longer than six characters would run past this array.
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < code.length(); i++) {
            type(a, boxes[i], code.substring(i, i + 1));
            // After each digit focus must move to the next box. Math.min keeps index 5 for the
            // last digit, so the sixth box keeps focus.
            assertTrue(a.findViewById(boxes[Math.min(i + 1, 5)]).isFocused());
        }
    }

    private String signInAs(String number) {
        LoginScreen1 code = sendCode(start(LoginScreen.class), number);
        // The code screen shows the number with "+91" put in front, and the same form is saved
        // under Const.mob_details.
        assertEquals("+91" + number, text(code, R.id.txt2));
        typeCode(code, PhoneAuthProvider.lastSentCode());
        tap(code, code.getString(R.string.next));
        // Returns the class of the screen opened after the code is accepted, so callers can tell a
        // known user from a new one.
        String next = started().getComponent().getClassName();
        assertEquals("+91" + number, new MySharedPref().getData(code, Const.mob_details, ""));
        return next;
    }

    @Test
    public void knownMobileSignsInToMainScreen() throws Exception {
        JSONObject user = signIn("Asha", "+919800000001");
        assertEquals(MainActivity.class.getName(), signInAs("9800000001"));
        assertEquals(user.getString("user_id"), ProfileScreenTest.ldata("user_id"));

        // A lookup that fails says so and keeps the code screen, not taking the user for a new one.
        LoginScreen1 code = sendCode(start(LoginScreen.class), "9800000001");
        typeCode(code, PhoneAuthProvider.lastSentCode());
        // Const.baseUrl is a static value shared across tests. Pointing it at "down/" makes the
        // account lookup fail, and the finally block puts it back even if waiting throws.
        String api = Const.baseUrl;
        Const.baseUrl = Const.server + "down/";
        try {
            // Resets toasts so an earlier toast cannot satisfy the wait. The wait ends on either a
            // toast or the screen closing.
            ShadowToast.reset();
            tap(code, code.getString(R.string.next));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || code.isFinishing());
        } finally {
            Const.baseUrl = api;
        }
        assertEquals(code.getString(R.string.login_check_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void unknownMobileGoesToSignup() {
        assertEquals(SignupScreen.class.getName(), signInAs("9800000002"));
        // An unknown number saves no login data, so Const.ldata stays at its empty default.
        assertEquals("", new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.ldata, ""));
    }

    @Test
    public void emptyBoxStopsAndWrongCodeSendsAgain() {
        LoginScreen login = start(LoginScreen.class);
        LoginScreen1 code = sendCode(login, "9800000003");
        String sent = PhoneAuthProvider.lastSentCode();
        // Makes a code that differs from the sent one only in the last digit, switching it to "1"
        // if it was "0" and to "0" otherwise. For example "123450" becomes "123451" and "123456"
        // becomes "123450".
        String wrong = sent.substring(0, 5) + (sent.charAt(5) == '0' ? "1" : "0");
        // Only five digits are typed, leaving the sixth box empty. The error must appear both as a
        // toast and on et6.
        typeCode(code, wrong.substring(0, 5));
        tap(code, code.getString(R.string.next));
        String msg = ProfileScreenTest.missing(code, R.string.veryfication_code);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(msg, ((EditText) code.findViewById(R.id.et6)).getError().toString());
        assertFalse(code.isFinishing());

        // Typing the full wrong code fills all six boxes. Submitting it closes this code screen
        // rather than showing an error.
        typeCode(code, wrong);
        tap(code, code.getString(R.string.next));
        assertTrue(code.isFinishing());
        // LoginScreen hears Const.resendCode, sends a new code and opens the code screen again.
        Intent again = started();
        assertEquals(LoginScreen1.class.getName(), again.getComponent().getClassName());
        // The new code screen carries a verificationId different from the closed one, which shows
        // a new code was requested.
        assertNotEquals(code.getIntent().getStringExtra("verificationId"), again.getStringExtra("verificationId"));
    }
}
