/*
 * Robolectric tests that run the Classic, Cards and Selection screens through their views. Each
 * test first stores a session with newSession and only then starts the screen, so the screen finds
 * the method, folder and language already set when it is set up. Session tests loop until the
 * screen finishes, give one wrong answer on the way, check the records and counts kept in prefs,
 * and end in assertSummary. Menu tests use the latest dialog to edit, ignore and swap, and check
 * the folder file and the stored order in store. The private helpers at the end answer or ignore
 * one card each.
 */
package com.talletia.flashcards.activities.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.learning.methods.CardsMethodActivity;
import com.talletia.flashcards.activities.learning.methods.ClassicMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SelectionMethodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The methods open to every user: Classic, Cards and Selection, each run to its summary. */
@RunWith(RobolectricTestRunner.class)
public class MethodsTest extends LearningTestBase {

    @Test
    public void classicSessionOfTypedAnswersEndsInItsSummary() {
        // Method 0 is Classic, as the summary's "Classic" at the end confirms.
        newSession(0, "Animals");
        ClassicMethodActivity a = start(ClassicMethodActivity.class);
        EditText answer = a.findViewById(R.id.edittext_answer);
        boolean missed = false;
        // missed covers the whole session, so only the first card shown gets the wrong answer.
        while (!a.isFinishing()) {
            String shown = text(a, R.id.textview_word);
            if (!missed) {
                // A wrong answer is cleared and a solution shows as the hint, with the word info.
                answer.setText("Fisch");
                click(a, R.id.button_enter);
                // word() finds the shown translation in ANIMALS and returns its German side, e.g.
                // "dog" gives "Hund".
                assertEquals(word(shown), answer.getHint().toString());
                assertEquals(View.VISIBLE, a.findViewById(R.id.button_word_info).getVisibility());
                missed = true;
            }
            answer.setText(word(shown));
            // The right answer is entered with the keyboard's done action rather than
            // button_enter, so both ways of entering are covered.
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Each pass lets the one-second timer post a tick, and the time-spent check below
            // rests on these ticks.
            tick();
        }
        // The missed card is asked twice more; without premium nothing is read aloud.
        assertEquals(6, answers(0, true));
        // The card count holds every answer, right or wrong: 6 + 1 = 7.
        assertEquals(1, answers(0, false));
        assertEquals(7, prefs.getCardCount(0));
        assertTrue(prefs.getTimeSpent(0) >= 1000);
        assertNull(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // Five distinct words are counted for seven answers, because the missed card was asked
        // more than once.
        assertSummary(a, "Classic", "6", "1", 7, 5);
    }

    @Test
    public void classicMenuEditsIgnoresAndSwaps() {
        // "Few" holds only Hund, Katze and Maus, so at most one card can be ignored before the
        // two-card floor is reached.
        folder("Few", 3);
        newSession(0, "Few");
        ClassicMethodActivity a = start(ClassicMethodActivity.class);
        // Before a swap the screen shows the translation side, which is why the edit below lands
        // in getTranslations().
        int shown = index(text(a, R.id.textview_word));
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.imagebutton_edit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_word)).setText("hound");
        ShadowDialog.getLatestDialog().findViewById(R.id.imagebutton_ok).performClick();
        assertEquals(list("hound"), store.loadCards("Few", "de").get(shown).getTranslations());
        // The edit reaches the card on screen at once, without moving to another card.
        assertEquals("hound", text(a, R.id.textview_word));

        // Three active cards: one may be ignored, then two are left and ignoring is refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ignore).performClick();
        // The same dialog stays open after the edit, so its ignore button acts on the edited card.
        assertFalse(store.loadLastIds().contains(shown));
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ignore).performClick();
        assertEquals(a.getString(R.string.error_cannot_ignore), ShadowToast.getTextOfLatestToast());
        // The refused ignore leaves both remaining entries in the stored order.
        assertEquals(2, store.loadLastIds().size());

        ShadowDialog.getLatestDialog().findViewById(R.id.button_swap).performClick();
        // After the swap the shown text is column 0 of ANIMALS, the German word, and learning_type
        // is stored as 1.
        assertEquals(ANIMALS[index(text(a, R.id.textview_word))][0], text(a, R.id.textview_word));
        assertEquals(1, prefs.getIntSetting("learning_type", 0));
    }

    @Test
    public void cardsSessionFlipsStepsAndFinishesFromTheMenu() {
        newSession(1, "Animals");
        CardsMethodActivity a = start(CardsMethodActivity.class);
        TextView back = a.findViewById(R.id.textview_2);
        // The back side stays hidden until the first next.
        assertEquals(View.GONE, back.getVisibility());
        click(a, R.id.button_next);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(word(text(a, R.id.textview_1)), back.getText().toString());
        // The second next goes on to another card, while the first only turned the card over.
        click(a, R.id.button_next);
        String second = text(a, R.id.textview_1);
        click(a, R.id.button_right);
        click(a, R.id.button_left);
        // right followed by left comes back to the same card.
        assertEquals(second, text(a, R.id.textview_1));
        tick();
        assertEquals(3, prefs.getCardCount(1));
        assertTrue(prefs.getTimeSpent(1) >= 1000);

        // false because textview_1 shows the translation side before a swap.
        editAndIgnore(a, index(second), false);
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_swap).performClick();
        assertEquals(1, prefs.getIntSetting("learning_type", 0));
        assertEquals(ANIMALS[index(text(a, R.id.textview_1))][0], text(a, R.id.textview_1));
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_finish).performClick();
        // Finishing from the menu clears the stored order, so loadLastIds() gives null.
        assertNull(store.loadLastIds());
        // Cards records no right or wrong, so both are shown as "-", and the total is the card
        // count of 3 checked above.
        assertSummary(a, "Cards", "-", "-", 3, 5);
    }

    @Test
    public void selectionSessionOfChosenAnswersEndsInItsSummary() {
        // Speak's time today, and Selection's in another language, must not be added to Selection's.
        prefs.recordTimeSpent("de", 2, 3600000);
        // Both hour-long entries sit well above the under-one-hour bound checked on Selection's
        // own time below.
        prefs.recordTimeSpent("fr", 3, 3600000);
        newSession(3, "Animals");
        SelectionMethodActivity a = start(SelectionMethodActivity.class);
        // frames are what gets tapped; choices hold each choice's German word; lower holds a
        // translation that is shown only after a wrong tap.
        int[] frames = {R.id.frame_1, R.id.frame_2, R.id.frame_3, R.id.frame_4};
        int[] choices = {R.id.textview_1, R.id.textview_2, R.id.textview_3, R.id.textview_4};
        int[] lower = {R.id.textview_1_lower, R.id.textview_2_lower, R.id.textview_3_lower, R.id.textview_4_lower};
        boolean missed = false;
        while (!a.isFinishing()) {
            String expected = word(text(a, R.id.textview_word));
            for (int i = 0; i < 4; i++) {
                boolean right = text(a, choices[i]).equals(expected);
                // Before the miss this taps only a wrong choice (right false equals missed false);
                // after it, only the right one.
                if (right == missed) {
                    click(a, frames[i]);
                    if (!right) {
                        // A wrong choice shows its translation.
                        assertEquals(View.VISIBLE, a.findViewById(lower[i]).getVisibility());
                        assertEquals(ANIMALS[index(text(a, choices[i]))][1], text(a, lower[i]));
                        missed = true;
                        // Setting i to -1 restarts the scan at 0, so the right choice is found
                        // even when it came before the wrong one. Example: with [right, wrong,
                        // ...], i=0 is skipped, i=1 is tapped wrong, the scan restarts, and i=0 is
                        // then tapped and breaks.
                        i = -1;
                    } else break;
                }
            }
            tick();
            // Runs the same 500 ms that chooseRight waits after each choice, before the finishing
            // check.
            idle(500);
        }
        assertEquals(6, answers(3, true));
        assertEquals(1, answers(3, false));
        // Unlike Classic, the card count here is 6 while 7 answers were recorded.
        assertEquals(6, prefs.getCardCount(3));
        assertTrue(prefs.getTimeSpent(3) >= 1000 && prefs.getTimeSpent(3) < 3600000);
        assertSummary(a, "Selection", "6", "1", 7, 5);
    }

    @Test
    public void selectionMenuEditsIgnoresAndSwaps() {
        newSession(3, "Animals");
        SelectionMethodActivity a = start(SelectionMethodActivity.class);
        editAndIgnore(a, index(text(a, R.id.textview_word)), false);
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_swap).performClick();
        // The swap shows the German side here too.
        assertEquals(ANIMALS[index(text(a, R.id.textview_word))][0], text(a, R.id.textview_word));
    }

    /** Answers the shown question of a Selection screen with its right choice. */
    private static void chooseRight(SelectionMethodActivity a) {
        String expected = word(text(a, R.id.textview_word));
        int[] frames = {R.id.frame_1, R.id.frame_2, R.id.frame_3, R.id.frame_4};
        int[] choices = {R.id.textview_1, R.id.textview_2, R.id.textview_3, R.id.textview_4};
        for (int i = 0; i < 4; i++)
            if (text(a, choices[i]).equals(expected)) {
                click(a, frames[i]);
                break;
            }
        // Runs half a second of posted work after the tap, so the next call sees the following
        // question.
        idle(500);
    }

    /** Types the right answer to Classic's shown word and enters it. */
    private static void answerRight(ClassicMethodActivity a) {
        ((EditText) a.findViewById(R.id.edittext_answer)).setText(word(text(a, R.id.textview_word)));
        // click also runs the main looper, so the next card is showing when this returns.
        click(a, R.id.button_enter);
    }

    private static void ignoreShown(Activity a) {
        click(a, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ignore).performClick();
        // The dialog's button is clicked directly, outside click(), so the looper is run here.
        idle(0);
    }

    /** A new Classic session: the given number of right answers, then the shown card is ignored. */
    private ClassicMethodActivity classicIgnoringAfter(int rightAnswers) {
        // Each call starts a fresh session on "Animals", whatever the earlier state was.
        newSession(0, "Animals");
        ClassicMethodActivity a = start(ClassicMethodActivity.class);
        for (int i = 0; i < rightAnswers; i++) answerRight(a);
        ignoreShown(a);
        return a;
    }

    @Test
    public void ignoringACardLateInAPassStartsTheNewOrderAtItsFirstEntry() {
        // Two right answers leave Classic at position 2 of 5; the rebuilt order holds 2 entries.
        ClassicMethodActivity classic = classicIgnoringAfter(2);
        // The first entry of the rebuilt order is shown at once, on the translation side.
        assertEquals(ANIMALS[store.loadLastIds().get(0)][1], text(classic, R.id.textview_word));
        while (!classic.isFinishing()) answerRight(classic);
        // The two answers given before the ignore, plus one for each of the rebuilt order's two
        // entries, make 4.
        assertEquals(4, answers(0, true));

        // Cards at the last of 5 entries; the rebuilt order holds 4.
        newSession(1, "Animals");
        // Cards is started on a new session, replacing Classic's stored one.
        CardsMethodActivity cards = start(CardsMethodActivity.class);
        for (int i = 0; i < 4; i++) click(cards, R.id.button_right);
        ignoreShown(cards);
        assertEquals(ANIMALS[store.loadLastIds().get(0)][1], text(cards, R.id.textview_1));

        // Selection at position 2 of 5; the rebuilt list holds 2.
        newSession(3, "Animals");
        // Two right choices follow, matching Classic's position 2.
        SelectionMethodActivity selection = start(SelectionMethodActivity.class);
        chooseRight(selection);
        chooseRight(selection);
        ignoreShown(selection);
        assertEquals(ANIMALS[store.loadLastIds().get(0)][1], text(selection, R.id.textview_word));
    }

    @Test
    public void aSessionWithNothingLeftToAskNeitherChecksAnswersNorOpensTheCardMenu() {
        // Classic: four right answers, then the last card with repetitions left is ignored.
        ClassicMethodActivity classic = classicIgnoringAfter(4);
        // After four right answers and one ignore, nothing is left in the stored order.
        assertTrue(store.loadLastIds().isEmpty());
        ((EditText) classic.findViewById(R.id.edittext_answer)).setText("Hund");
        // Entering an answer with nothing left adds no record: the count stays at the 4 given
        // before.
        click(classic, R.id.button_enter);
        assertEquals(4, answers(0, true));
        click(classic, R.id.button_menu);

        // The same in Selection.
        newSession(3, "Animals");
        // Four right choices and one ignore leave Selection with an empty order, as with Classic.
        SelectionMethodActivity selection = start(SelectionMethodActivity.class);
        for (int i = 0; i < 4; i++) chooseRight(selection);
        ignoreShown(selection);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(selection, R.id.frame_1);
        click(selection, R.id.button_menu);
        // The tap on frame_1 added nothing to the four answers given earlier.
        assertEquals(4, answers(3, true) + answers(3, false));

        // Cards of a folder without cards.
        folder("Empty", 0);
        // An empty folder is stored and listed like any other, with a count of 0.
        newSession(1, "Empty");
        click(start(CardsMethodActivity.class), R.id.button_menu);
        // The latest dialog is still the one from Selection's ignore, so neither menu tap after it
        // opened a new dialog.
        assertEquals(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void selectionOfFewerThanFourCardsOffersOneChoicePerCard() {
        folder("Few", 3);
        newSession(3, "Few");
        SelectionMethodActivity a = start(SelectionMethodActivity.class);
        // No choice is left to the two-second limit.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Counts the answer frames left visible; with three cards the fourth stays hidden.
        int shown = 0;
        for (int frame : new int[] {R.id.frame_1, R.id.frame_2, R.id.frame_3, R.id.frame_4})
            if (a.findViewById(frame).getVisibility() == View.VISIBLE) shown++;
        assertEquals(3, shown);
        chooseRight(a);
        // The first right choice is recorded like in a full session.
        assertEquals(1, answers(3, true));
    }
}
