/*
 * Drives the start flow under Robolectric and opens each declared screen, and also supplies the
 * open and route helpers that Launch uses. route advances the main looper by 600 ms so the splash
 * screen's delayed step runs, then reads the intent it started. open loads the class an intent
 * names and builds that activity through its lifecycle with the intent attached. The first test
 * follows a first start through the welcome and native-language screens to home, then a second
 * start. The second test seeds stored data and opens each of the 29 manifest activities.
 */
package com.talletia.flashcards.activities.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Card;
import models.Folder;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the screen an intent names, as Android would, and returns it. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // Class.forName gives Class<?>, so this cast is unchecked; an intent with no component,
        // such as an implicit one, fails here with a NullPointerException from getComponent.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the screen's views exist
        // and are shown before a test clicks them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the splash screen's timer run out and returns the screen it routes to. */
    static Intent route(Activity splash) {
        // Only 600 ms of looper time passes; if the splash waits longer than that, nothing has
        // started yet and the next line returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // getNextStartedActivity removes the intent it returns, so a later call gives the next
        // started intent or null.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughWelcomeAndNativeLanguageThenLaterStartsGoStraightHomeAndBackLeaves() throws Exception {
        Intent next = route(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity welcome = open(next);
        welcome.findViewById(R.id.button_start).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NativeLanguageActivity.class.getName(), next.getComponent().getClassName());
        Activity nativeLanguage = open(next);
        ListView languages = nativeLanguage.findViewById(R.id.listView);
        // The row index must match the index read from native_languages_id below, because the
        // stored setting is compared with that array entry.
        shadowOf(languages).performItemClick(1);
        next = shadowOf(nativeLanguage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String chosen = nativeLanguage.getResources().getStringArray(R.array.native_languages_id)[1];
        assertEquals(chosen, new ProgressStore(nativeLanguage).getStringSetting("native_language", ""));
        open(next);

        // This second splash run must skip welcome and go straight to home now that a native
        // language is stored.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next = route(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = open(next);

        // Back from home leaves the app: the splash screen keeps no place in the history.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The flag comes from the manifest's activity info and is nonzero only when the splash
        // entry declares noHistory.
        assertNotEquals(0, pm.getActivityInfo(splash.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyScreenOpensFromItsStartIntent() throws Exception {
        // One language, one folder and one card are stored, so screens that load language, folder
        // or card data find something.
        ProgressStore settings = new ProgressStore(RuntimeEnvironment.getApplication());
        settings.setStringSetting("native_language", "en");
        settings.saveListSetting("language_list", new ArrayList<>(Arrays.asList("German")));
        settings.saveListSetting("language_id_list", new ArrayList<>(Arrays.asList("de")));
        FolderStore folders = new FolderStore(RuntimeEnvironment.getApplication());
        folders.saveFolders("de", new ArrayList<>(Arrays.asList(new Folder("Animals", "de", false, "", -1, 0))));
        folders.saveCards("Animals", "de", new ArrayList<>(Arrays.asList(new Card(
                new ArrayList<>(Arrays.asList("Hund")), new ArrayList<>(Arrays.asList("dog")), "Animals", "de", null))));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] screens = pm.getPackageInfo("com.talletia.dictionary", PackageManager.GET_ACTIVITIES).activities;
        // The count pins the manifest: adding or removing a screen fails this line until the
        // number is changed.
        assertEquals(29, screens.length);
        for (ActivityInfo screen : screens) {
            // Every screen gets the same extras; folder and language match the seeded Animals
            // folder in de, and message_id is a real string resource.
            Intent intent = new Intent().setClassName("com.talletia.dictionary", screen.name)
                    .putExtra("folder", "Animals").putExtra("language", "de").putExtra("type", 0)
                    .putExtra("fromLanguage", "de").putExtra("savedFolder", "Animals")
                    .putIntegerArrayListExtra("savedArray", new ArrayList<>(Arrays.asList(0)))
                    .putExtra("prefs", "reminder+").putExtra("message_id", R.string.help_import_text)
                    .putExtra("learning_method", "Classic").putExtra("file", "settings.list").putExtra("action", 0);
            // A failure in a screen's lifecycle escapes open and fails the test directly; the
            // screen name is only the message for a null result.
            assertNotNull(screen.name, open(intent));
        }
    }
}
