/*
 * Runs a multiple-choice study session: a card's question side is shown and the learner picks the
 * matching counterpart from up to four choices. Cards come either from the saved session or
 * freshly from the folders listed in settings. wordIndexes holds the shuffled rotation of card
 * positions, and currentIndex walks through it. Each click goes through checkAnswer; a correct
 * pick goes on to revealAnswer and, after a 400 ms pause, to nextQuestion, which advances, saves
 * state and ends the session in OverviewActivity after 50 correct answers or when no card is left.
 * Short-lived timers animate the progress bars, and a per-second timer running between onResume
 * and onPause adds up study time.
 */
package com.talletia.flashcards.activities.learning.methods;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.learning.OverviewActivity;

import app.dialogs.CardSyncer;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import app.dialogs.TextToSpeechHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import models.Card;

/**
 * saveState writes and loadState reads the same setting keys, so a field that must survive a
 * relaunch needs a matching line in both.
 */
public class SelectionMethodActivity extends AppCompatActivity {
    /**
     * Set once the correct choice is clicked; every choice listener then ignores further clicks
     * until showQuestion clears it for the next question.
     */
    private boolean answered = false;
    /**
     * Wrong picks on the current question. With four slots it can reach at most 3, because a wrong
     * choice's listener is removed after one click; checkAnswer scores a later correct pick only
     * while this is below 3.
     */
    private int wrongAttempts = 0;
    /**
     * Questions answered correctly this session, counted in revealAnswer; it drives the total
     * progress bar (out of 50) and the session end in nextQuestion.
     */
    private int doneCount = 0;

    private TextToSpeechHelper speaker;

    private FrameLayout choiceFrame1;
    private FrameLayout choiceFrame2;
    private FrameLayout choiceFrame3;
    private FrameLayout choiceFrame4;
    private TextView choiceText1;
    private TextView choiceText2;
    private TextView choiceText3;
    private TextView choiceText4;
    private TextView choiceAnswerText1;
    private TextView choiceAnswerText2;
    private TextView choiceAnswerText3;
    private TextView choiceAnswerText4;
    private TextView wordText;
    private NumberProgressBar totalProgress;
    private NumberProgressBar statsProgress;
    private TextView successText;

    private ProgressStore prefs;
    private CardSyncer feedbackHelper;
    private FolderStore dataStore;

    /**
     * Position in wordIndexes, not in cards; getWordText, getOppositeText, getCard and ignoreCard
     * all map it through wordIndexes.
     */
    private int currentIndex; // Slovo teď
    /**
     * Indexed by position in cards: how often each card has filled a distractor slot in
     * pickChoices. It is rebuilt as all zeros whenever the cards are loaded, and it is not saved.
     */
    private int[] timesShown;
    private int correctCount;
    private int incorrectCount;
    private int learningType;

    /**
     * timeSpent starts from the stored total for this method and is written back each second;
     * studyTime counts only this session and is reported to OverviewActivity.
     */
    private long timeSpent;
    private long studyTime;
    private ArrayList<Card> cards;
    /**
     * Holds positions in cards, shuffled by buildWordIndexes; ignored cards and cards with a
     * weight below 1 are left out.
     */
    private ArrayList<Integer> wordIndexes; // Pouze náhodná slova
    private Timer timer;
    private String language;

    /**
     * Redraws the four choice slots for the card at currentIndex. It shows the question and choice
     * texts with the show animation, hides the lower answer texts, fills the slots from
     * pickChoices in random order and installs fresh click listeners. It runs for each new
     * question and after an edit, ignore or swap. With no cards or an empty rotation, only the
     * visibility and animation steps run.
     */
    private void showQuestion() {
        // Slovo
        wordText.setVisibility(View.VISIBLE);
        choiceText1.setVisibility(View.VISIBLE);
        choiceText2.setVisibility(View.VISIBLE);
        choiceText3.setVisibility(View.VISIBLE);
        choiceText4.setVisibility(View.VISIBLE);

        choiceAnswerText1.setVisibility(View.GONE);
        choiceAnswerText2.setVisibility(View.GONE);
        choiceAnswerText3.setVisibility(View.GONE);
        choiceAnswerText4.setVisibility(View.GONE);

        wordText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
        choiceText1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
        choiceText2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
        choiceText3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
        choiceText4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));


        // Pokud existuje slovo, na které se učí
        if (cards.size() > 0 && wordIndexes.size() > 0) {
            // Restarts the bar animation so the bars move towards the restored or updated counts.
            startProgressUpdates();

            // Vynulování
            wrongAttempts = 0;
            // Clearing answered lets the new listeners below act; restarting wrongAttempts makes
            // the scoring limit in checkAnswer apply per question.
            answered = false;

            // Text
            wordText.setText(getWordText(currentIndex));

            // Volby
            int[] choices = pickChoices(); // vrátí 4 indexy z cards, vždy včetně správné odpovědi
            // Promícháme je, aby nebylo poznat pozici správné odpovědi
            ArrayList<Integer> shuffled = new ArrayList<>();
            // The values are copied into a list because Collections.shuffle works on lists, not on
            // int arrays.
            for (int value : choices) {
                shuffled.add(value);
            }
            Collections.shuffle(shuffled);

            // A slot left empty (-1) by pickChoices hides its choice.
            choiceFrame1.setVisibility(shuffled.get(0) == -1 ? View.GONE : View.VISIBLE);
            choiceFrame2.setVisibility(shuffled.get(1) == -1 ? View.GONE : View.VISIBLE);
            choiceFrame3.setVisibility(shuffled.get(2) == -1 ? View.GONE : View.VISIBLE);
            choiceFrame4.setVisibility(shuffled.get(3) == -1 ? View.GONE : View.VISIBLE);
            choiceText1.setText(getChoiceText(shuffled.get(0)));
            choiceText2.setText(getChoiceText(shuffled.get(1)));
            choiceText3.setText(getChoiceText(shuffled.get(2)));
            choiceText4.setText(getChoiceText(shuffled.get(3)));
            choiceAnswerText1.setText(getAnswerText(shuffled.get(0)));
            choiceAnswerText2.setText(getAnswerText(shuffled.get(1)));
            choiceAnswerText3.setText(getAnswerText(shuffled.get(2)));
            choiceAnswerText4.setText(getAnswerText(shuffled.get(3)));

            // Barva
            TextView textView = new TextView(this);
            // A plain new TextView supplies the theme's default text colours, undoing the green or
            // red left from the previous question.
            ColorStateList colorOriginal = textView.getTextColors();
            choiceText1.setTextColor(colorOriginal);
            choiceText2.setTextColor(colorOriginal);
            choiceText3.setTextColor(colorOriginal);
            choiceText4.setTextColor(colorOriginal);

            // Kliknutí
            choiceFrame1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The choice is judged by its displayed text, so any card whose joined text
                    // equals the expected one counts as correct.
                    if (!answered) {
                        if (checkAnswer(choiceText1.getText().toString())) {
                            answered = true;
                            revealAnswer(choiceText1, choiceAnswerText1);
                            choiceText1.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else {
                            // Removing the listener makes a wrong choice count only once; its red
                            // colour and revealed translation stay until showQuestion redraws the
                            // slot.
                            choiceFrame1.setOnClickListener(null);
                            choiceText1.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                            // Zobrazí překlad zvolené možnosti
                            choiceAnswerText1.setVisibility(View.VISIBLE);
                            choiceAnswerText1.startAnimation(AnimationUtils.loadAnimation(SelectionMethodActivity.this, R.anim.show));
                        }
                        // Restarted after both outcomes so the stats bar follows the changed
                        // correct and incorrect counts.
                        startProgressUpdates();
                    }
                }
            });

            choiceFrame2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!answered) {
                        if (checkAnswer(choiceText2.getText().toString())) {
                            answered = true;
                            revealAnswer(choiceText2, choiceAnswerText2);
                            choiceText2.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else {
                            choiceFrame2.setOnClickListener(null);
                            choiceText2.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                            // Zobrazí překlad zvolené možnosti
                            choiceAnswerText2.setVisibility(View.VISIBLE);
                            choiceAnswerText2.startAnimation(AnimationUtils.loadAnimation(SelectionMethodActivity.this, R.anim.show));
                        }
                        startProgressUpdates();
                    }
                }
            });

            choiceFrame3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!answered) {
                        if (checkAnswer(choiceText3.getText().toString())) {
                            answered = true;
                            revealAnswer(choiceText3, choiceAnswerText3);
                            choiceText3.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else {
                            choiceFrame3.setOnClickListener(null);
                            choiceText3.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                            // Zobrazí překlad zvolené možnosti
                            choiceAnswerText3.setVisibility(View.VISIBLE);
                            choiceAnswerText3.startAnimation(AnimationUtils.loadAnimation(SelectionMethodActivity.this, R.anim.show));
                        }
                        startProgressUpdates();
                    }
                }
            });

            choiceFrame4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!answered) {
                        if (checkAnswer(choiceText4.getText().toString())) {
                            answered = true;
                            revealAnswer(choiceText4, choiceAnswerText4);
                            choiceText4.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else {
                            choiceFrame4.setOnClickListener(null);
                            choiceText4.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                            // Zobrazí překlad zvolené možnosti
                            choiceAnswerText4.setVisibility(View.VISIBLE);
                            choiceAnswerText4.startAnimation(AnimationUtils.loadAnimation(SelectionMethodActivity.this, R.anim.show));
                        }
                        startProgressUpdates();
                    }
                }
            });
        }
    }

    /**
     * Each call starts a new Timer that moves each bar one step per tick towards its target and
     * cancels itself once both targets are reached. With a bar maximum of 100, the period is 1000
     * / 100 = 10 ms, so a full sweep takes about a second. Calls made in quick succession can
     * leave several such timers running at once.
     */
    private void startProgressUpdates() {
        Timer progressTimer = new Timer();

        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Total target is doneCount out of 50, scaled to the bar: 10 done with a
                        // maximum of 100 gives (10 / 50) * 100 = 20.
                        int progressMainTarget = (int)(((float)doneCount / 50) * totalProgress.getMax());
                        int progressMainDifference = progressMainTarget - totalProgress.getProgress();
                        // Stats target is the share of correct answers. Before any answer both
                        // counts are 0, so the float division gives NaN, which the int cast turns
                        // into 0.
                        int progressStatsTarget = (int)(((float)correctCount / (correctCount + incorrectCount)) * statsProgress.getMax());
                        int progressStatsDifference = progressStatsTarget - statsProgress.getProgress();

                        // The stats bar stays hidden while it sits at 0 with nothing to move
                        // towards, as at the start of a session.
                        statsProgress.setVisibility((statsProgress.getProgress() == 0 && progressStatsDifference == 0) ? View.GONE : View.VISIBLE);

                        // Steps one unit per tick in either direction, so the bars also move down,
                        // for example when the correct share falls.
                        if (progressMainDifference != 0) {
                            totalProgress.setProgress(totalProgress.getProgress() + (progressMainDifference > 0 ? 1 : -1));
                        }
                        if (progressStatsDifference != 0) {
                            statsProgress.setProgress(statsProgress.getProgress() + (progressStatsDifference > 0 ? 1 : -1));
                        }
                        // The stats bar reaching its target refreshes the percentage text; the
                        // timer stops once both bars have reached theirs.
                        if (progressStatsDifference == 0) {
                            successText.setText((int)(((float)correctCount / (correctCount + incorrectCount)) * 100) + " %");
                            if (progressMainDifference == 0)
                                progressTimer.cancel(); // Zastaví timer
                        }
                    }
                });
            }
        }, 0, 1000 / (totalProgress.getMax()));
    }

    /**
     * Scores a clicked choice against the current question and reports whether it was right. A
     * wrong pick always counts as incorrect for both the card and the session. A right one is
     * scored only if fewer than 3 wrong picks came first. Either result goes to
     * prefs.recordWordDone with the same 3 used by the other progress calls.
     */
    private boolean checkAnswer(String answer) {
        // An empty list has no question to answer.
        if (wordIndexes.size() == 0) return false;
        // Runs for every scored click, right or wrong, before the card is marked.
        feedbackHelper.sync();
        // The expected text is the card's counterpart side as joined by dataStore, the same form
        // getChoiceText put on the button.
        if (answer.equals(getOppositeText(currentIndex))) {
            if (wrongAttempts < 3) {
                getCard(currentIndex).markCorrect();
                correctCount++;
                prefs.recordWordDone(language, 3, true);
            }
            return true;
        } else {
            wrongAttempts++;
            getCard(currentIndex).markIncorrect();
            incorrectCount++;
            prefs.recordWordDone(language, 3, false);
            return false;
        }
    }

    /**
     * Question-side text for the rotation entry at index: translations in learning type 0, words
     * in type 1. Any other type gives null.
     */
    private String getWordText(int index) {
        switch (learningType) {
            case 0:
                return dataStore.joinFieldsDisplay(cards.get(wordIndexes.get(index)).getTranslations());
            case 1:
                return dataStore.joinFieldsDisplay(cards.get(wordIndexes.get(index)).getWords());
            default:
                return null;
        }
    }

    /**
     * Unlike getWordText, index here is a position in cards, as produced by pickChoices, and -1
     * for an empty slot gives null. It returns that card's question side, which is shown under a
     * choice as its translation.
     */
    private String getAnswerText(int index) {
        if (index == -1) return null;
        switch (learningType) {
            case 0:
                return dataStore.joinFieldsDisplay(cards.get(index).getTranslations());
            case 1:
                return dataStore.joinFieldsDisplay(cards.get(index).getWords());
            default:
                return null;
        }
    }

    /**
     * Counterpart of getWordText for the same rotation entry; a correct choice shows this text,
     * and checkAnswer compares against it.
     */
    private String getOppositeText(int index) {
        switch (learningType) {
            case 0:
                return dataStore.joinFieldsDisplay(cards.get(wordIndexes.get(index)).getWords());
            case 1:
                return dataStore.joinFieldsDisplay(cards.get(wordIndexes.get(index)).getTranslations());
            default:
                return null;
        }
    }

    /**
     * Choice text for a position in cards, on the same side as getOppositeText, so the correct
     * card's button text equals the expected answer; -1 gives null.
     */
    private String getChoiceText(int index) {
        if (index == -1) return null;
        switch (learningType) {
            case 0:
                return dataStore.joinFieldsDisplay(cards.get(index).getWords());
            case 1:
                return dataStore.joinFieldsDisplay(cards.get(index).getTranslations());
            default:
                return null;
        }
    }

    /**
     * Both this helper and ignoreCard take a rotation position and reach the card through
     * wordIndexes.
     */
    private Card getCard(int index) {
        return cards.get(wordIndexes.get(index));
    }

    private void ignoreCard(int index) {
        cards.get(wordIndexes.get(index)).ignore();
    }

    /**
     * Restores a session from the settings and the last saved cards and rotation, then shows the
     * question at the saved position. If either saved list is missing, loadFolders builds a fresh
     * session instead, and the question is then shown a second time by the call below.
     */
    private void loadState(){
        learningType = prefs.getIntSetting("learning_type", 0);
        language = prefs.getStringSetting("language", "");
        currentIndex = prefs.getIntSetting("actual_word", 0);
        studyTime = prefs.getLongSetting("learning_time", 0);
        correctCount = prefs.getIntSetting("learning_correct", 0);
        incorrectCount = prefs.getIntSetting("learning_incorrect", 0);
        doneCount = prefs.getIntSetting("learning_done", 0);

        cards = dataStore.loadLastCards();
        wordIndexes = dataStore.loadLastIds();

        if (cards == null || wordIndexes == null){
            loadFolders();
        }

        // timesShown is not saved, so distractor balancing starts over with each load.
        timesShown = new int[cards.size()];

        showQuestion();
    }

    /**
     * Returns four positions in cards for the choice slots: the correct card first, then
     * distractors picked in rounds so that the cards shown least often come first. Round r takes,
     * in order, every card whose timesShown equals r and that is not already in a slot. With 5
     * fresh cards and the correct card at position 2, slot 0 gets 2 and round 0 fills 0, 1 and 3
     * (2 is skipped), leaving timesShown as [1, 1, 0, 1, 0]. Slots left unfilled stay -1.
     */
    private int[] pickChoices() {
        long start = System.currentTimeMillis();

        int[] result = new int[4];
        int correctIndex = wordIndexes.get(currentIndex);
        int idx = 0;
        // The last slot that can be filled: with fewer than four cards, one per card.
        int last = Math.min(3, timesShown.length - 1);

        // Výchozí stav -1 = neobsazeno
        for (int i = 0; i < 4; i++) {
            result[i] = -1;
        }
        // The correct card does not raise its own timesShown; only placements as a distractor are
        // counted.
        result[idx++] = correctIndex;

        // Postupné doplňování v kolech
        int round = 0;
        // With fewer than four cards the loop ends once every card has a slot, and leaves -1 in
        // the empty slots.
        while (true) {
            // Slots fill from the left, so a card already present is found before the first empty
            // slot, and the inner break skips it.
            for (int i = 0; i < timesShown.length; i++) {
                if (timesShown[i] == round) {
                    for (int j = 0; j < 4; j++) {
                        if (result[j] == -1) {
                            result[j] = i;
                            timesShown[i]++;
                            break;
                        } else if (result[j] == i) {
                            break;
                        } else if (System.currentTimeMillis() - start > 2000) { // 2 sekundy
                            Toast.makeText(this, getString(R.string.error) + " #LoopTimeOut1", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                if (result[last] != -1) {
                    break;
                } else if (System.currentTimeMillis() - start > 2000) { // 2 sekundy
                    Toast.makeText(this, getString(R.string.error) + " #LoopTimeOut2", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // Jakmile máme 4, přestaneme
            if (result[last] != -1) {
                break;
            } else {
                // Přejdi na další kolo
                round++;
            }
            if (System.currentTimeMillis() - start > 2000) { // 2 sekundy
                Toast.makeText(this, getString(R.string.error) + " #LoopTimeOut3", Toast.LENGTH_SHORT).show();
                break;
            }
        }

        return result;
    }

    /**
     * Builds a fresh, shuffled rotation of every card position whose card is not ignored. The
     * Math.min with 1 adds each such card at most once: a weight of 1 or more adds it once, and a
     * weight of 0 or less leaves it out.
     */
    private ArrayList<Integer> buildWordIndexes() {
        /// Všechny karty co nejsou 'Zapamatované'...
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            if (!cards.get(i).isIgnored()) {
                for (int j = 0; j < Math.min(cards.get(i).getWeight(), 1); j++) {
                    indexes.add(i);
                }
            }
        }
        Collections.shuffle(indexes);
        return indexes;
    }

    /**
     * Moves to the next rotation entry after a correct answer, rebuilding and reshuffling the
     * rotation when it runs out. It then saves and ends the session once 50 questions are done or
     * nothing is left to study.
     */
    private void nextQuestion() {
        // Speaks the card just answered, before currentIndex moves on; both settings must be true.
        if (prefs.getBooleanSetting("speaker", true) && prefs.getBooleanSetting("ppppppp", false)) {
            speakWord();
        }

        currentIndex++;

        // Konec procházení
        if (currentIndex == wordIndexes.size()){
            // Each pass gets a fresh shuffle, which also drops cards ignored since the last build.
            currentIndex = 0;
            wordIndexes = buildWordIndexes();
        }

        // The next question is drawn and state is saved before the end check, so a finished
        // session is stored at its final position.
        showQuestion();
        saveState();

        prefs.recordCardAnswer(language, 3);

        if (doneCount >= 50 || wordIndexes.size() == 0) {
            Intent intent = new Intent(this, OverviewActivity.class);
            intent.putExtra("learning_method", getString(R.string.method_selection));
            intent.putExtra("time_studied", studyTime);
            intent.putExtra("cards_correct", correctCount);
            intent.putExtra("cards_wrong", incorrectCount);
            intent.putExtra("cards_total", correctCount + incorrectCount);
            intent.putExtra("words_total", cards.size());
            startActivity(intent);
            finish();
            // Animace
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            // Set after saveState, which always writes false, so true is what stays stored for a
            // finished session.
            prefs.setBooleanSetting("learning_finished", true);
        }
    }

    /**
     * Handles a correct pick: counts it, fades out every other visible text while the chosen
     * choice and its translation stay, then calls nextQuestion after a 400 ms pause.
     */
    private void revealAnswer(final View choiceView, final View answerView) {
        doneCount++;

        startProgressUpdates();

        final View[] allViews = {
                choiceText1,
                choiceText2,
                choiceText3,
                choiceText4,
                choiceAnswerText1,
                choiceAnswerText2,
                choiceAnswerText3,
                choiceAnswerText4
        };

        // One animation instance is shared by all the faded views; when it ends, the listener
        // hides every view except the chosen pair, including views that were already gone.
        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                for (int i = 0; i < allViews.length; i++) {
                    if (allViews[i] != choiceView && allViews[i] != answerView) {
                        allViews[i].setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        for (int i = 0; i < allViews.length; i++) {
            if (allViews[i] != choiceView && allViews[i] != answerView && allViews[i].getVisibility() == View.VISIBLE) {
                allViews[i].startAnimation(hideAnimation);
            }
        }

        /// Pauza mezi otázkami...
        new CountDownTimer(400, 10) {
            public void onTick(long millisUntilFinished) {}

            // Ticks are ignored; only the end of the 400 ms wait matters.
            public void onFinish() {
                nextQuestion();
            }
        }.start();
    }

    /**
     * Replaces, in place, the card at the position the rotation entry points to, so every stored
     * position in wordIndexes still refers to the same slot.
     */
    private void replaceCard(Card card, int index) {
        int position = wordIndexes.get(index);
        cards.remove(position);
        cards.add(position, card);
    }

    /**
     * Persists the rotation, the cards with their marks and the session counters under the setting
     * keys read by loadState, and marks the session as unfinished.
     */
    private void saveState(){
        dataStore.saveLastIds(wordIndexes);
        dataStore.saveLastCards(cards);

        prefs.setIntSetting("learning_type", learningType);
        prefs.setStringSetting("language", language);
        prefs.setIntSetting("actual_word", currentIndex);
        prefs.setLongSetting("learning_time", studyTime);
        prefs.setIntSetting("learning_correct", correctCount);
        prefs.setIntSetting("learning_incorrect", incorrectCount);
        prefs.setIntSetting("learning_done", doneCount);
        prefs.setBooleanSetting("learning_finished", false);
    }

    /**
     * Opens the in-session menu for the current question: edit its question text, ignore the card,
     * toggle speaking, or swap the question side. Nothing opens while the rotation is empty.
     */
    private void showMenuDialog(){
        if (wordIndexes.size() == 0) return;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_learning_selection, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        final TextView textWord = view.findViewById(R.id.textview_word);
        final EditText editWord = view.findViewById(R.id.edittext_word);
        final ImageButton editButton = view.findViewById(R.id.imagebutton_edit);
        final ImageButton okButton = view.findViewById(R.id.imagebutton_ok);
        final CheckBox checkRead = view.findViewById(R.id.checkbox_read_word);

        textWord.setText(getWordText(currentIndex));
        editWord.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        checkRead.setChecked(prefs.getBooleanSetting("speaker", true));

        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textWord.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                editWord.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                editWord.setText(getWordText(currentIndex));
                editWord.setSelection(editWord.getText().toString().length());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Card oldCard = getCard(currentIndex);
                // The edit replaces the side shown as the question, and the other side is kept. In
                // type 0 the words stay and the translations become the edit split at commas, so
                // "dog,hound" gives ["dog", "hound"] with any spaces kept. Statistics and id carry
                // over from the old card.
                Card newCard = new Card(learningType == 0 ? oldCard.getWords() : new ArrayList<>(Arrays.asList(editWord.getText().toString().split(","))),
                        learningType == 1 ? oldCard.getTranslations() : new ArrayList<>(Arrays.asList(editWord.getText().toString().split(","))),
                        oldCard.getFolder(),
                        oldCard.getLanguage(),
                        oldCard.getId());
                newCard.setLastLearned(oldCard.getLastLearned());
                newCard.setCorrect(oldCard.getCorrect());
                newCard.setWrong(oldCard.getWrong());

                // The card's folder file is reloaded and the entry with the same id is replaced,
                // so the edit persists outside the session; if no id matches, nothing is written.
                ArrayList<Card> cards = dataStore.loadCards(newCard.getFolder(), newCard.getLanguage());
                for (int i = 0; i < cards.size(); i++){
                    if (cards.get(i).getId().equals(newCard.getId())) {
                        cards.remove(i);
                        cards.add(i, newCard);
                        dataStore.saveCards(newCard.getFolder(), newCard.getLanguage(), cards);
                        break;
                    }
                }

                // The session's in-memory copy is replaced too, after which the question is
                // redrawn and state saved.
                replaceCard(newCard, currentIndex);
                textWord.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editWord.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                textWord.setText(getWordText(currentIndex));

                showQuestion();

                saveState();
            }
        });

        view.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Jestli zbývá více než 2 slovíčka...
                int cardsToStudy = 0;
                // Counts cards not yet ignored; ignoring is allowed only while more than 2 remain,
                // so at least 2 stay to study.
                for (int i = 0; i < cards.size(); i++){
                    if (!cards.get(i).isIgnored())
                        cardsToStudy++;
                }
                if (cardsToStudy > 2){
                    // ...tak ho můžeme přeskočit (uložit další indexy apod.)...
                    ignoreCard(currentIndex);
                    // The list is rebuilt so the ignored card, now marked learned, drops out of
                    // the rotation, and starts again at 0.
                    currentIndex = 0;
                    wordIndexes = buildWordIndexes();

                    saveState();
                    showQuestion();

                    dialog.dismiss();
                } else {
                    Toast.makeText(SelectionMethodActivity.this, R.string.error_cannot_ignore, Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.button_read_word).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads and flips the stored setting rather than the checkbox, so the checkbox
                // only mirrors it.
                boolean newState = !prefs.getBooleanSetting("speaker", true);
                ((CheckBox)view.findViewById(R.id.checkbox_read_word)).setChecked(newState);
                prefs.setBooleanSetting("speaker", newState);
            }
        });

        view.findViewById(R.id.button_swap).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips between type 0 and type 1, which swaps the side every text helper returns;
                // the saved state and the redrawn question pick up the change.
                learningType = learningType == 1 ? 0 : 1;
                wordText.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                saveState();
                showQuestion();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reads the card's words aloud in the session language: in type 0 they are the answer side, in
     * type 1 the question side. A failed call shows error #6; exceptions are only printed.
     */
    private void speakWord() {
        try {
            String text = (learningType == 0) ? getOppositeText(currentIndex) : getWordText(currentIndex);

            boolean success = speaker.speakText(language, text);
            if (!success) {
                Toast.makeText(this, getString(R.string.error) + " #6", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh session from the folders listed under folders_to_load in the current
     * language; a folder whose load returns null shows error #1 and is skipped. Every counter
     * except doneCount is reset, the rotation is rebuilt, and the new state is saved before the
     * first question shows.
     */
    private void loadFolders(){
        ArrayList<String> files = prefs.getSettingList("folders_to_load");
        language = prefs.getStringSetting("language", "");
        cards = new ArrayList<>();

        if (files != null){
            for (int i = 0; i < files.size(); i++){
                ArrayList<Card> loadedCards = dataStore.loadCards(files.get(i), language);
                if (loadedCards != null){
                    cards.addAll(loadedCards);
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.error) + " #1", Toast.LENGTH_SHORT).show();
                }
            }
        }

        currentIndex = 0;
        studyTime = 0;
        correctCount = 0;
        incorrectCount = 0;
        wordIndexes = buildWordIndexes();
        // Sized after the cards are gathered, with one counter per card.
        timesShown = new int[cards.size()];

        saveState();

        showQuestion();
    }

    /**
     * Saves before leaving so that loadState can resume the session later.
     */
    @Override
    public void onBackPressed() {
        saveState();
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = new FolderStore(this);
        prefs = new ProgressStore(this);
        speaker = new TextToSpeechHelper(this);

        // Nastavení motivu
        try {
            // The theme must be set before setContentView so that it applies to the inflated
            // layout; if setting the stored theme id throws, the green light theme is used
            // instead.
            setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e) {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_learn_selection);

        feedbackHelper = new CardSyncer(this);

        // Přidání reklamního banneru
        if (!prefs.getBooleanSetting("ppppppp", false)) {
            // A banner is added only when ppppppp is false, and it goes at the end of the activity
            // layout.
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            ((LinearLayout) findViewById(R.id.activity_layout)).addView(adView);
            // The banner stays hidden until the listener's onAdLoaded() callback makes it visible.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        successText = findViewById(R.id.textview_success);

        wordText = findViewById(R.id.textview_word);
        choiceText1 = findViewById(R.id.textview_1);
        choiceText2 = findViewById(R.id.textview_2);
        choiceText3 = findViewById(R.id.textview_3);
        choiceText4 = findViewById(R.id.textview_4);
        choiceAnswerText1 = findViewById(R.id.textview_1_lower);
        choiceAnswerText2 = findViewById(R.id.textview_2_lower);
        choiceAnswerText3 = findViewById(R.id.textview_3_lower);
        choiceAnswerText4 = findViewById(R.id.textview_4_lower);

        choiceFrame1 = findViewById(R.id.frame_1);
        choiceFrame2 = findViewById(R.id.frame_2);
        choiceFrame3 = findViewById(R.id.frame_3);
        choiceFrame4 = findViewById(R.id.frame_4);

        // Tlačítko menu
        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMenuDialog();
            }
        });

        totalProgress = findViewById(R.id.progressbar_total);
        statsProgress = findViewById(R.id.progressbar_stats);

        // load_folders is consumed once: it is cleared after a fresh load, so later launches
        // resume the saved session.
        if (prefs.getBooleanSetting("load_folders", false)) {
            loadFolders();
            prefs.setBooleanSetting("load_folders", false);
        } else {
            loadState();
        }
    }
    @Override
    protected void onDestroy() {
        // Uvolnění TTS při zničení aktivity
        if (speaker != null) {
            // Releases the text-to-speech helper created in onCreate.
            speaker.shutdownTts();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the per-second study timer started in onResume, so no time is counted while
        // paused.
        timer.cancel();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so the running total continues from the stored value.
        timeSpent = prefs.getTimeSpent(3);

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Time counts only while there is a question; each tick adds 1000 ms to
                        // both totals and stores the running total.
                        if (cards.size() > 0 && wordIndexes.size() > 0) {
                            timeSpent += 1000;
                            prefs.recordTimeSpent(language, 3, timeSpent);
                            studyTime += 1000;
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
