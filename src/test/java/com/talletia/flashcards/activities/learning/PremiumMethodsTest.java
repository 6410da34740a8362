/*
 * Robolectric tests of buying premium and of the methods that need it. Purchases run through
 * PremiumActivity, with BillingClient's static approval switch deciding whether they go through;
 * the switch is reset after each test, and RECORD_AUDIO is granted before each one. Speech input
 * comes from the shadow recognizer: hear taps the microphone and delivers one result to the latest
 * recognizer, and language() reads the language that recognizer was asked for. Speech output is
 * read back from the latest TextToSpeech shadow. Most tests skip the purchase and set the
 * "ppppppp" setting directly, the same flag a purchase sets.
 */
package com.talletia.flashcards.activities.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.learning.methods.ClassicMethodActivity;
import com.talletia.flashcards.activities.learning.methods.DictateMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SpeakMethodActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying premium, and what it opens: listening in Classic, the Pronunciation and Dictate methods.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumMethodsTest extends LearningTestBase {

    @Before
    public void grantMicrophone() {
        // The microphone tests below rely on this permission already being held when the mic is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeStore() {
        // The switch is static, so without this reset an approval would carry over into later
        // tests in the same run.
        BillingClient.setPurchasesApproved(false);
    }

    private PremiumActivity buy() {
        PremiumActivity a = start(PremiumActivity.class);
        // Runs whatever the screen posts after it starts, before the purchase button is tapped.
        idle(0);
        click(a, R.id.button_premium);
        // Runs the purchase's outcome before the caller checks the screen and the settings.
        idle(0);
        return a;
    }

    @Test
    public void buyingPremiumUnlocksIt() {
        BillingClient.setPurchasesApproved(true);
        // An approved purchase finishes the screen and sets the flag.
        assertTrue(buy().isFinishing());
        assertTrue(prefs.getBooleanSetting("ppppppp", false));
    }

    @Test
    public void anUnpaidPurchaseEndsWithoutPremium() {
        // Without approval the screen stays open, and a dialog reports the cancelled purchase.
        assertFalse(buy().isFinishing());
        assertFalse(prefs.getBooleanSetting("ppppppp", false));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("User canceled"));
    }

    /** The recognizer's answer to the last tap on the microphone. */
    private static void hear(Activity a, String text) {
        click(a, R.id.button_mic);
        Bundle results = new Bundle();
        // A single candidate, which the screen takes as what was heard.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list(text));
        // The recognizer created by the tap above is the latest one, so the result goes to it.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle(0);
    }

    private static String language() {
        // Reads EXTRA_LANGUAGE from the last intent the latest recognizer was started with.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    @Test
    public void classicMicrophoneSendsTheUnpaidToPremiumAndListensInTheLearnedLanguage() {
        newSession(0, "Animals");
        ClassicMethodActivity a = start(ClassicMethodActivity.class);
        click(a, R.id.button_mic);
        // Without premium, the first mic tap opens PremiumActivity instead of listening.
        assertEquals(PremiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        BillingClient.setPurchasesApproved(true);
        // The same Classic screen is used after the purchase, so its mic checks premium at tap
        // time, not only at start.
        buy();
        String word = word(text(a, R.id.textview_word));
        hear(a, word);
        assertEquals("de", language());
        // What was heard is put into the answer field; it is not checked until enter is pressed.
        assertEquals(word, text(a, R.id.edittext_answer));
        // Dictating the answer counts as one voice answer even before it is entered.
        assertEquals(1, prefs.getIntSetting("total_voice_answers", 0));
        click(a, R.id.button_enter);
        assertEquals(1, answers(0, true));
    }

    @Test
    public void pronunciationSessionOfSpokenAnswersEndsInItsSummary() {
        prefs.setBooleanSetting("ppppppp", true);
        // Method 2 is Pronunciation, shown by the "Pronunciation" summary below.
        newSession(2, "Animals");
        SpeakMethodActivity a = start(SpeakMethodActivity.class);
        click(a, R.id.button_mic);
        // A network error from the recognizer is reported as a toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(a.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        boolean missed = false;
        while (!a.isFinishing()) {
            String word = word(text(a, R.id.textview_word));
            if (!missed) {
                // A wrong answer shows what was heard and the right word, and offers skip.
                hear(a, "Fisch");
                // textview_answer shows what was heard, and textview_correct shows the expected
                // German word.
                assertEquals("Fisch", text(a, R.id.textview_answer));
                assertEquals(word, text(a, R.id.textview_correct));
                assertEquals(View.VISIBLE, a.findViewById(R.id.button_skip).getVisibility());
                missed = true;
            }
            hear(a, word);
            assertEquals("de", language());
            // The word learned is read aloud.
            assertEquals(word, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
            // Lets the timer tick once per card, as in Classic.
            tick();
        }
        assertEquals(5, answers(2, true));
        assertEquals(1, answers(2, false));
        // Here the missed card is not asked again: 5 right + 1 wrong = 6 answers for 5 words.
        assertEquals(6, prefs.getCardCount(2));
        // Six results were heard but the voice-answer total is 5.
        assertEquals(5, prefs.getIntSetting("total_voice_answers", 0));
        assertTrue(prefs.getTimeSpent(2) >= 1000);
        assertSummary(a, "Pronunciation", "5", "1", 6, 5);
    }

    @Test
    public void pronunciationMenuEditsAndIgnores() {
        prefs.setBooleanSetting("ppppppp", true);
        newSession(2, "Animals");
        SpeakMethodActivity a = start(SpeakMethodActivity.class);
        // false because the shown side is the translation.
        editAndIgnore(a, index(text(a, R.id.textview_word)), false);
    }

    @Test
    public void dictateSessionOfHeardWordsEndsInItsSummary() {
        // Speak's time today must not be added to Dictate's.
        prefs.recordTimeSpent("de", 2, 3600000);
        // Premium is set directly rather than bought.
        prefs.setBooleanSetting("ppppppp", true);
        newSession(4, "Animals");
        DictateMethodActivity a = start(DictateMethodActivity.class);
        // The TextToSpeech instance made at start is kept and read on every pass.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        EditText answer = a.findViewById(R.id.edittext_answer);
        boolean missed = false;
        // Each round starts and ends with two seconds of looper time, and the word's reading is
        // only available after it.
        for (idle(2000); !a.isFinishing(); idle(2000)) {
            assertEquals(View.VISIBLE, answer.getVisibility());
            // What was read aloud is the German side of the card, and it is the expected answer.
            String heard = tts.getLastSpokenText();
            if (!missed) {
                // A wrong answer replays the word; help shows it as the hint and counts as wrong.
                answer.setText("Fisch");
                click(a, R.id.button_enter);
                assertEquals(a.getString(R.string.heared_incorrect), text(a, R.id.textview_info));
                // Two more seconds pass between the wrong answer and the help tap.
                idle(2000);
                click(a, R.id.button_help);
                // Help puts the word that was read into the answer field's hint.
                assertEquals(heard, answer.getHint().toString());
                missed = true;
            }
            answer.setText(heard);
            click(a, R.id.button_enter);
            tick();
        }
        assertEquals(6, answers(4, true));
        assertEquals(1, answers(4, false));
        // As in Classic, the missed card adds asks: 6 right + 1 wrong = 7.
        assertEquals(7, prefs.getCardCount(4));
        assertTrue(prefs.getTimeSpent(4) >= 1000 && prefs.getTimeSpent(4) < 3600000);
        assertSummary(a, "Dictate", "6", "1", 7, 5);
    }

    @Test
    public void dictateMenuEditsAndIgnores() {
        prefs.setBooleanSetting("ppppppp", true);
        newSession(4, "Animals");
        DictateMethodActivity a = start(DictateMethodActivity.class);
        idle(2000);
        String heard = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // true because Dictate reads the German side, and the edit therefore lands in getWords().
        editAndIgnore(a, index(heard), true);
    }

    @Test
    public void ignoringACardLateInAPassStartsTheNewOrderAtItsFirstEntry() {
        prefs.setBooleanSetting("ppppppp", true);
        // Two right answers leave Pronunciation at position 2 of 5; the rebuilt order holds 2.
        newSession(2, "Animals");
        // Two spoken right answers follow before the ignore.
        SpeakMethodActivity speak = start(SpeakMethodActivity.class);
        hear(speak, word(text(speak, R.id.textview_word)));
        hear(speak, word(text(speak, R.id.textview_word)));
        click(speak, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ignore).performClick();
        assertEquals(ANIMALS[store.loadLastIds().get(0)][1], text(speak, R.id.textview_word));

        // The same in Dictate: the word read next is the first of the new order.
        newSession(4, "Animals");
        // Dictate needs two seconds before each word is read, so each round idles first.
        DictateMethodActivity dictate = start(DictateMethodActivity.class);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        EditText answer = dictate.findViewById(R.id.edittext_answer);
        for (int i = 0; i < 2; i++) {
            idle(2000);
            answer.setText(tts.getLastSpokenText());
            click(dictate, R.id.button_enter);
        }
        idle(2000);
        click(dictate, R.id.button_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ignore).performClick();
        idle(2000);
        // The word read after the ignore is column 0 of the first entry of the new order.
        assertEquals(ANIMALS[store.loadLastIds().get(0)][0], tts.getLastSpokenText());
    }

    @Test
    public void dictateChecksARightAnswerOnce() {
        prefs.setBooleanSetting("ppppppp", true);
        newSession(4, "Animals");
        DictateMethodActivity a = start(DictateMethodActivity.class);
        idle(2000);
        EditText answer = a.findViewById(R.id.edittext_answer);
        answer.setText(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A second enter right after the first checks nothing more.
        click(a, R.id.button_enter);
        click(a, R.id.button_enter);
        idle(2000);
        assertEquals(1, answers(4, true));
        // The card position moved by one only, and only one right answer was recorded.
        assertEquals(1, prefs.getIntSetting("actual_word", 0));
    }

    @Test
    public void sessionsWithoutCardsNeitherCheckAnswersNorOpenTheCardMenu() {
        prefs.setBooleanSetting("ppppppp", true);
        folder("Empty", 0);
        // Pronunciation on a folder with no cards.
        newSession(2, "Empty");
        SpeakMethodActivity speak = start(SpeakMethodActivity.class);
        hear(speak, "Hund");
        click(speak, R.id.button_menu);
        newSession(4, "Empty");
        DictateMethodActivity dictate = start(DictateMethodActivity.class);
        idle(2000);
        ((EditText) dictate.findViewById(R.id.edittext_answer)).setText("Hund");
        click(dictate, R.id.button_enter);
        click(dictate, R.id.button_help);
        click(dictate, R.id.button_menu);
        // No answer from hearing, entering or help is recorded in either method.
        assertEquals(0, answers(2, true) + answers(4, true) + answers(4, false));
        // No dialog opened at all in this test, so neither menu tap opened one.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
