package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;

import com.obvovan.vid_add.TestBase;

import org.junit.Test;

public class SplashScreenTest extends TestBase {
    private String routeAfterPause() {
        start(SplashScreen.class);
        String[] next = new String[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void withoutLoginGoesToIntro() {
        assertEquals(SplashScreen1.class.getName(), routeAfterPause());
    }

    @Test
    public void withStoredLoginGoesToMainScreen() throws Exception {
        signIn("Asha", "+919800000001");
        assertEquals(MainActivity.class.getName(), routeAfterPause());
    }
}
