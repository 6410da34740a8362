/*
 * Checks two things the splash route does with stored settings. First, a themeID the test sets to
 * an arbitrary number, paired with theme dark, must be replaced by GreenLightTheme and light.
 * Second, app_first_start must be written as nonzero on the first route and left unchanged by a
 * second splash run.
 */
package com.talletia.flashcards.activities.start;

import static org.junit.Assert.*;

import com.talletia.dictionary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialogs.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final ProgressStore prefs = new ProgressStore(RuntimeEnvironment.getApplication());

    @Test
    public void aBadThemeIsResetAndTheFirstStartIsKept() {
        prefs.setIntSetting("themeID", 12345);
        prefs.setStringSetting("theme", "dark");
        prefs.setStringSetting("native_language", "en");

        StartTest.route(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(R.style.GreenLightTheme, prefs.getIntSetting("themeID", 0));
        assertEquals("light", prefs.getStringSetting("theme", ""));
        long firstStart = prefs.getLongSetting("app_first_start", 0);
        assertNotEquals(0, firstStart);

        StartTest.route(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(firstStart, prefs.getLongSetting("app_first_start", 0));
    }
}
