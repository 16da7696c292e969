/*
 * Tests where the splash screen sends the user. Without stored login it goes to the intro, and
 * after signIn it goes to the main screen.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertEquals;

import com.obvovan.vid_add.TestBase;

import org.junit.Test;

public class SplashScreenTest extends TestBase {
    private String routeAfterPause() {
        // Starts the splash screen and returns the class of the activity it launches next.
        start(SplashScreen.class);
        return started().getComponent().getClassName();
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
