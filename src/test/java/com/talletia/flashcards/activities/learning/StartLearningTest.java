/*
 * Robolectric tests of starting a session: a tap on SelectModeActivity opens SelectActivity, where
 * a folder is chosen and the method screen is started. They check the settings each step stores,
 * that premium methods send unpaid users to PremiumActivity, and that folders with no cards or
 * fewer than five are refused with an error dialog. The last test leaves a Classic session and
 * resumes it from MainActivity's continue button. The helpers read the next started activity,
 * click a folder row built from the list's adapter, and read the latest dialog's error text.
 */
package com.talletia.flashcards.activities.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.SelectActivity;
import com.talletia.flashcards.activities.learning.methods.ClassicMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SelectionMethodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a method and folders to learn, and continuing the session left. */
@RunWith(RobolectricTestRunner.class)
public class StartLearningTest extends LearningTestBase {

    private static String opened(Activity a) {
        // Reading consumes the next started intent from the shadow, so it can be read only once
        // per start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a method on SelectModeActivity and opens the folder screen it starts. */
    private SelectActivity chooseMethod(int method) {
        SelectModeActivity mode = start(SelectModeActivity.class);
        // method is the id of the frame to tap, not a method number.
        click(mode, method);
        Intent next = shadowOf(mode).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        // Every method tap starts SelectActivity with type 0.
        assertEquals(0, next.getIntExtra("type", -1));
        SelectActivity select = start(SelectActivity.class, next);
        ((Spinner) select.findViewById(R.id.spinner_language)).setSelection(0);
        // Position 0 is "German", the only stored language, and idling lets the folder list follow
        // the selection.
        idle(0);
        return select;
    }

    private static void tapFolder(SelectActivity select, int position) {
        ListView folders = select.findViewById(R.id.listView);
        // The row is built from the adapter and its layout clicked, rather than a row laid out on
        // screen.
        folders.getAdapter().getView(position, null, folders).findViewById(R.id.layout).performClick();
    }

    private static String error() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_error)).getText().toString();
    }

    @Test
    public void aMethodAndAFolderChosenStartANewSession() {
        SelectActivity select = chooseMethod(R.id.frame_mode_selection);
        // The tap stores 3 under "ńext_learning_method" before any folder is chosen.
        assertEquals(3, prefs.getIntSetting("ńext_learning_method", -1));
        tapFolder(select, 0);
        click(select, R.id.button_select);
        assertEquals(SelectionMethodActivity.class.getName(), opened(select));
        assertEquals(list("Animals"), prefs.getSettingList("folders_to_load"));
        assertTrue(prefs.getBooleanSetting("load_folders", false));
        assertEquals("de", prefs.getStringSetting("language", ""));
        // These four settings match what newSession stores for a Selection session on "Animals".
        assertEquals(3, prefs.getIntSetting("learning_method", -1));
    }

    @Test
    public void premiumMethodsSendTheUnpaidToPremium() {
        SelectModeActivity mode = start(SelectModeActivity.class);
        click(mode, R.id.frame_mode_pronunciation);
        assertEquals(PremiumActivity.class.getName(), opened(mode));
        assertFalse(mode.isFinishing());
        // An unpaid tap stores no method, so the default of -1 comes back.
        assertEquals(-1, prefs.getIntSetting("ńext_learning_method", -1));
        prefs.setBooleanSetting("ppppppp", true);
        click(mode, R.id.frame_mode_dictate);
        assertEquals(SelectActivity.class.getName(), opened(mode));
        // With the flag set, Dictate goes on to SelectActivity and stores 4.
        assertEquals(4, prefs.getIntSetting("ńext_learning_method", -1));
    }

    @Test
    public void foldersWithoutCardsOrWithFewerThanFiveAreRefused() {
        folder("Few", 3);
        folder("Empty", 0);
        SelectActivity select = chooseMethod(R.id.frame_mode_classic);
        // Rows follow the order folder() added them: Animals 0, Few 1, Empty 2.
        tapFolder(select, 2);
        click(select, R.id.button_select);
        assertEquals(select.getString(R.string.folders_empty), error());
        tapFolder(select, 1);
        click(select, R.id.button_select);
        // Three cards are below the floor of five, so "Few" gets the too-few error.
        assertEquals(select.getString(R.string.too_few_words), error());
        assertNull(shadowOf(select).getNextStartedActivity());
        // Neither refusal starts a screen or closes SelectActivity.
        assertFalse(select.isFinishing());
    }

    @Test
    public void continueResumesTheSessionLeft() {
        newSession(0, "Animals");
        ClassicMethodActivity a = start(ClassicMethodActivity.class);
        EditText answer = a.findViewById(R.id.edittext_answer);
        answer.setText(word(text(a, R.id.textview_word)));
        click(a, R.id.button_enter);
        String next = text(a, R.id.textview_word);
        // Leaving by back keeps the session, so MainActivity offers to continue it.
        a.onBackPressed();

        MainActivity home = start(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_learn_continue).getVisibility());
        click(home, R.id.button_learn_continue);
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassicMethodActivity.class.getName(), resume.getComponent().getClassName());
        ClassicMethodActivity again = start(ClassicMethodActivity.class, resume);
        // The resumed screen shows the card that was next when the session was left.
        assertEquals(next, text(again, R.id.textview_word));
        ((EditText) again.findViewById(R.id.edittext_answer)).setText(word(next));
        click(again, R.id.button_enter);
        again.onBackPressed();
        assertEquals(2, prefs.getIntSetting("learning_correct", 0));
        // Both counters carry across the two screens: one right answer each gives 2.
        assertEquals(2, prefs.getIntSetting("actual_word", 0));
    }
}
