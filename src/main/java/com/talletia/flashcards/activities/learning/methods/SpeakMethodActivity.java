/*
 * Runs a speaking drill that shows a card's translations and then listens through the platform
 * SpeechRecognizer; an answer is accepted when any of the top three recognition results equals one
 * of the card's words, ignoring case. Cards and a weighted, shuffled queue of card indices (order)
 * come either from saved state or from the folders listed in settings, and saveState persists them
 * after each step so a restart resumes at wordIndex. Correct answers and skips both go through
 * nextWord, which rebuilds the queue when it runs out and opens the overview screen when the
 * rebuilt queue is empty. A one-second timer, created in onResume and cancelled in onPause, adds
 * study time while cards remain.
 */
package com.talletia.flashcards.activities.learning.methods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.learning.OverviewActivity;

import app.dialogs.CardSyncer;
import app.dialogs.FolderStore;
import app.dialogs.Logger;
import app.dialogs.ProgressStore;
import app.dialogs.TextToSpeechHelper;
import models.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SpeakMethodActivity extends AppCompatActivity {

    /**
     * Position in order, not in cards; the current card is always cards.get(order.get(wordIndex)).
     */
    private int wordIndex;
    /**
     * True once the current card has been answered wrongly; while set, later results for that card
     * no longer change the counters or statistics.
     */
    private boolean answerShown;
    private int correctCount;
    private int wrongCount;
    private String language;
    /**
     * Session time in milliseconds, saved as "learning_time" and handed to the overview screen;
     * studiedMillis below is the running total for method 2, reloaded from prefs on every resume.
     */
    private long learningTime;
    private long studiedMillis;
    private TextView wordView;
    private TextView answerView;
    private TextView correctView;
    private TextView progressView;
    private CircularProgressBar progressBar;
    private Intent recognitionIntent;
    private Timer timer;
    private TextToSpeechHelper speaker;
    private ArrayList<Card> cards;
    /**
     * Indices into cards; each non-ignored card appears once per unit of its weight (see
     * shuffleOrder), so a card can occur several times.
     */
    private ArrayList<Integer> order;
    private SpeechRecognizer recognizer;
    private CardSyncer tracker;
    private FolderStore wordStore;
    private ProgressStore prefs;
    /**
     * Used here only to check for and request the permission needed before listening.
     */
    private Logger micPermission;
    /**
     * Drives both the mic icon and whether a mic tap starts or stops recognition.
     */
    private boolean listening=false;


    /**
     * A new instance is attached to every recognizer created in startListening; only onError and
     * onResults change state, the other callbacks just log.
     */
    class SpeechResultListener implements RecognitionListener {
        public void onReadyForSpeech(Bundle bundle) {
            Log.d("RecognitionListener", "onReadyForSpeech");
        }
        public void onBeginningOfSpeech() {
            Log.d("RecognitionListener", "onBeginningOfSpeech");
        }
        public void onRmsChanged(float rmsdB) {
            Log.d("RecognitionListener", "onRmsChanged");
        }
        public void onBufferReceived(byte[] bytes) {
            Log.d("RecognitionListener", "onBufferReceived");
        }
        public void onEndOfSpeech() {
            Log.d("RecognitionListener", "onEndofSpeech");
        }
        public void onPartialResults(Bundle bundle) {
            Log.d("RecognitionListener", "onPartialResults");
        }
        public void onEvent(int eventType, Bundle bundle) {
            Log.d("RecognitionListener", "onEvent " + eventType);
        }

        /**
         * Every error path clears the listening flag and resets the icon; a no-match also clears
         * the previously shown answer, network and server errors get a connection message, and any
         * other code is shown by its number.
         */
        public void onError(int error) {
            Toast t;
            if(error == android.speech.SpeechRecognizer.ERROR_NO_MATCH) {
                answerView.setText("");
                t = Toast.makeText(getBaseContext(), R.string.error_no_match, Toast.LENGTH_SHORT);
            }
            else if(error == android.speech.SpeechRecognizer.ERROR_NETWORK  || error == android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT || error == android.speech.SpeechRecognizer.ERROR_SERVER){
                t = Toast.makeText(getBaseContext(), getString(R.string.no_connection_error), Toast.LENGTH_SHORT);
            }else {
                t = Toast.makeText(getBaseContext(), getString(R.string.error) +" id: " + error, Toast.LENGTH_SHORT);
            }
            t.show();
            listening = false;
            updateMicIcon();
            Log.e("RecognitionListener", "error " + error);
        }
        public void onResults(Bundle bundle) {
            // The result list can be null, which is only logged below.
            ArrayList<String> list = bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
            listening = false;
            updateMicIcon();
            // An empty order has no card to check the results against.
            if(order.size()==0) return;
            if (list != null) {
                boolean correct = false;
                // The intent asks for up to five results, but only the first three are compared
                // and saved; with five results the last two are dropped.
                if(list.size()>3){
                    list = new ArrayList<String>(list.subList(0,3));
                }
                // Saved so that loadState can show what was heard again when a session is resumed
                // with the answer visible.
                prefs.saveListSetting("learning_last_speak_results", list);
                ArrayList<String> correctTextList = cards.get(order.get(wordIndex)).getWords();
                // The break leaves only the inner loop, but correct stays true once set. Example:
                // results ["Hello", "yellow"] and words ["hello"] match at i = 0.
                for(int i = 0; i< list.size(); i++) {
                    for(int j = 0; j<correctTextList.size(); j++){
                        if(list.get(i).toLowerCase().equals(correctTextList.get(j).toLowerCase()))
                        {
                            correct = true;
                            break;
                        }
                    }
                }
                if(correct) {
                    // A card answered wrongly and then correctly counts only as wrong, yet the
                    // correct answer still advances to the next card.
                    if(!answerShown){
                        correctCount++;
                        cards.get(order.get(wordIndex)).markCorrect();
                        prefs.recordWordDone(language, 2, true);
                        int n =  prefs.getIntSetting("total_voice_answers",0);
                        prefs.setIntSetting( "total_voice_answers",n+1);
                    }
                    nextWord();
                }
                else {
                    // Each wrong attempt updates the heard and expected texts; only the first one
                    // for a card counts, animates the buttons and reveals them.
                    answerView.setText(wordStore.joinFieldsDisplay(list));
                    answerView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                    correctView.setText(wordStore.joinFieldsDisplay(cards.get(order.get(wordIndex)).getWords()));
                    if(!answerShown){
                        wrongCount++;
                        prefs.recordWordDone(language, 2, false);
                        findViewById(R.id.button_speak).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                        findViewById(R.id.button_skip).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                        correctView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                        answerShown = true;
                        // Makes the answer views and the speak and skip buttons visible now that
                        // answerShown is true.
                        refreshDisplay();
                    }
                }
            }
            else {

                Log.e("RecognitionListener", "Null result");
            }

        }
    }

    /**
     * The guard skips the word and progress update when there are no cards or the queue is empty,
     * but the visibility part below always runs.
     */
    private void refreshDisplay(){
        int visibility;
        if(cards.size()>0 && order.size()>0) {
            wordView.setText(wordStore.joinFieldsDisplay(cards.get(order.get(wordIndex)).getTranslations()));
            int numberLearned = 0;
            for (int i = 0; i < cards.size(); i++) {
                // A card counts as learned when its weight is 0 or it is ignored. Example: 10
                // cards, 3 at weight 0 and 1 ignored give 0.4, shown as 40 %; the int cast
                // truncates, so 1 of 3 shows 33 %.
                if (cards.get(i).getWeight() == 0 || cards.get(i).isIgnored()) {
                    numberLearned++;
                }
            }
            float percent = (float) numberLearned / cards.size();
            progressBar.setProgress((int) (percent * 100));
            progressView.setText((int) (percent * 100)+" %");
        }
        if (answerShown) {
            answerView.setVisibility(View.VISIBLE);
            correctView.setVisibility(View.VISIBLE);
            visibility = View.VISIBLE;
            findViewById(R.id.button_speak).setVisibility(visibility);
        }
        else  {
            // The answer texts become INVISIBLE and keep their space, while the speak and skip
            // buttons become GONE.
            answerView.setVisibility(View.INVISIBLE);
            correctView.setVisibility(View.INVISIBLE);
            visibility = View.GONE;
            findViewById(R.id.button_speak).setVisibility(visibility);
        }
        findViewById(R.id.button_skip).setVisibility(visibility);
    }

    /**
     * This and the two helpers below take a position in order, not an index into cards.
     */
    private String getWordText(int i){
        return wordStore.joinFieldsDisplay(cards.get(order.get(i)).getTranslations());
    }

    private Card getCard(int i){
        return cards.get(order.get(i));
    }

    private void ignoreCard(int i){
        cards.get(order.get(i)).ignore();
    }

    /**
     * Restores the session saved by saveState; if either list is missing, loadFolders starts a
     * fresh session and overwrites the values read above.
     */
    private void loadState(){
        language = prefs.getStringSetting("language","");
        wordIndex = prefs.getIntSetting("actual_word", 0);
        learningTime = prefs.getLongSetting("learning_time", 0);
        correctCount = prefs.getIntSetting("learning_correct", 0);
        wrongCount = prefs.getIntSetting("learning_incorrect", 0);
        answerShown = prefs.getBooleanSetting("learning_isshown", false);
        ArrayList<String> lastAnswer = prefs.getSettingList("learning_last_speak_results");
        cards = wordStore.loadLastCards();
        order = wordStore.loadLastIds();
        if(cards == null || order == null) loadFolders();
        // loadFolders resets answerShown to false, so this branch only runs on restored data.
        if(answerShown){
            answerView.setText(wordStore.joinFieldsDisplay(lastAnswer));
            correctView.setText(wordStore.joinFieldsDisplay(cards.get(order.get(wordIndex)).getWords()));
        }
        refreshDisplay();
    }

    /**
     * Chooses one of four drawables by theme and listening state; a theme other than "light" or
     * "dark" leaves the icon as it is.
     */
    private void updateMicIcon(){
        ImageButton button = findViewById(R.id.button_mic);
        String theme = prefs.getStringSetting("theme", "light");
        switch (theme){
            case "light":
                if(listening){
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_full_light));
                }
                else {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_light));
                }
                break;
            case "dark":
                if(listening){
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_full_dark));
                }
                else {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_dark));
                }
                break;


        }
    }

    //Nahodne usporiada poradie slovicok
    private ArrayList<Integer> shuffleOrder(){
        // Builds a weighted queue. Example: A weight 2, B weight 0, C weight 1 give [0, 0, 2]
        // before shuffling; if every card has weight 0 or is ignored, the result is empty.
        ArrayList<Integer> newOrder = new ArrayList<>();
        for (int i = 0; i< cards.size(); i++) {
            if (!cards.get(i).isIgnored()) {
                for (int j = 0; j < cards.get(i).getWeight(); j++)
                    newOrder.add(i);
            }
        }
        Collections.shuffle(newOrder);
        return newOrder;
    }

    //Prejde na dalsie slovicko
    private void nextWord(){
        // This speaks the current card's words before the index moves on.
        if(prefs.getBooleanSetting("speaker", true)) speakWord();
        wordView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
        // The index moves only after speakWord above, so it is the finished card that gets spoken.
        wordIndex++;
        answerShown = false;
        // At the end of the queue a new one is built from the current weights and ignored flags,
        // so it can be shorter or empty.
        if (wordIndex == order.size()) {
            wordIndex = 0;
            order = shuffleOrder();
        }
        refreshDisplay();
        // Saved before syncing and before the empty check, so the position is persisted even when
        // the session is about to end.
        saveState();
        tracker.sync();
        // 2 identifies the speaking method in the statistics
        prefs.recordCardAnswer(language, 2);
        // An empty queue after the reshuffle means nothing is left to practise; the overview gets
        // the totals, with cards_total being the sum of correct and wrong answers.
        if(order.size()==0){
            Intent intent = new Intent(this, OverviewActivity.class);
            intent.putExtra("learning_method", getString(R.string.method_pronunciation));
            intent.putExtra("time_studied", learningTime);
            intent.putExtra("cards_correct", correctCount);
            intent.putExtra("cards_wrong", wrongCount);
            intent.putExtra("cards_total", correctCount+wrongCount);
            intent.putExtra("words_total", cards.size());
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            // Written after saveState above has reset this flag to false, so the finished state is
            // what stays stored.
            prefs.setBooleanSetting("learning_finished", true);
        }
    }

    /**
     * Replaces the card in the slot the queue position points to; the index stays the same, so
     * every entry in order stays valid.
     */
    private void replaceCard(Card newCard, int i){
        int j = order.get(i);
        cards.remove(j);
        cards.add(j, newCard);
    }

    /**
     * Every save also clears learning_finished; only the end of nextWord sets it back to true
     * afterwards.
     */
    private void saveState(){
        wordStore.saveLastIds(order);
        wordStore.saveLastCards(cards);
        prefs.setStringSetting("language",language);
        prefs.setIntSetting("actual_word",wordIndex);
        prefs.setLongSetting("learning_time",learningTime);
        prefs.setIntSetting("learning_correct",correctCount);
        prefs.setIntSetting("learning_incorrect",wrongCount);
        prefs.setBooleanSetting("learning_isshown",answerShown);
        prefs.setBooleanSetting("learning_finished",false);
    }

    private void showMenuDialog(){
        // With an empty queue there is no current card to show or edit.
        if(order.size()==0) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_learning_speak,null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();
        final TextView textView = dialogView.findViewById(R.id.textview_word);
        final EditText editWord = dialogView.findViewById(R.id.edittext_word);
        ImageButton buttonEdit = dialogView.findViewById(R.id.imagebutton_edit);
        ImageButton buttonOk = dialogView.findViewById(R.id.imagebutton_ok);
        textView.setText(getWordText(wordIndex));
        // The dialog opens in view mode; the edit button swaps the text for an edit field and the
        // OK button swaps back.
        editWord.setVisibility(View.GONE);
        buttonOk.setVisibility(View.GONE);
        CheckBox checkbox_read_word = dialogView.findViewById(R.id.checkbox_read_word);
        checkbox_read_word.setChecked(prefs.getBooleanSetting("speaker",true));
        //Edit button
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textView.setVisibility(View.GONE);
                buttonEdit.setVisibility(View.GONE);
                editWord.setVisibility(View.VISIBLE);
                buttonOk.setVisibility(View.VISIBLE);
                editWord.setText(getWordText(wordIndex));
                editWord.setSelection(editWord.getText().toString().length());
            }
        });
        //Ok button
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Card oldCard = getCard(wordIndex);
                // Translations are split on commas without trimming. Words, folder, language and
                // id are kept, and the learning statistics are copied over.
                Card updatedCard = new Card(oldCard.getWords(), new ArrayList<>(Arrays.asList(editWord.getText().toString().split(","))),oldCard.getFolder(), oldCard.getLanguage(), oldCard.getId());
                updatedCard.setLastLearned(oldCard.getLastLearned());
                updatedCard.setCorrect(oldCard.getCorrect());
                updatedCard.setWrong(oldCard.getWrong());
                // This local list shadows the field and holds the folder's stored cards, not the
                // session's cards.
                ArrayList<Card> cards = wordStore.loadCards(updatedCard.getFolder(), updatedCard.getLanguage());
                for (int j = 0; j< cards.size(); j++){
                    // The stored folder is rewritten only if a card with the same id is found; the
                    // session copy is replaced either way by replaceCard below.
                    if(cards.get(j).getId().equals(updatedCard.getId())){
                        cards.remove(j);
                        cards.add(j, updatedCard);
                        wordStore.saveCards(updatedCard.getFolder(), updatedCard.getLanguage(), cards);
                        break;
                    }
                }
                replaceCard(updatedCard, wordIndex);
                textView.setVisibility(View.VISIBLE);
                buttonEdit.setVisibility(View.VISIBLE);
                editWord.setVisibility(View.GONE);
                buttonOk.setVisibility(View.GONE);
                textView.setText(getWordText(wordIndex));
                refreshDisplay();
                // Persists the edited card in the session list so a restart keeps the new
                // translations.
                saveState();
            }
        });
        //odstrani slovicko z nacitanych
        View buttonIgnore = dialogView.findViewById(R.id.button_ignore);
        buttonIgnore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts non-ignored cards; duplicates in order do not matter here.
                int activeCount = 0;
                for(int i = 0; i< cards.size(); i++){
                    if(!cards.get(i).isIgnored()){
                        activeCount++;
                    }
                }
                // Ignoring is allowed only while more than two cards are active, so at least two
                // always remain. The reshuffle then drops the ignored card from the queue, which
                // starts again at 0.
                if(activeCount>2){
                    ignoreCard(wordIndex);
                    // The ignored card may sit at any positions in the old queue, so the new queue
                    // is built and the position is reset rather than shifting entries.
                    wordIndex = 0;
                    order = shuffleOrder();
                    saveState();
                    refreshDisplay();
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(SpeakMethodActivity.this, R.string.error_cannot_ignore,Toast.LENGTH_SHORT).show();
                }

            }
        });
        View button_read_word = dialogView.findViewById(R.id.button_read_word);
        button_read_word.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the stored speaker setting that nextWord checks, and mirrors it in the
                // checkbox.
                boolean speakerOn = !prefs.getBooleanSetting("speaker",true);
                CheckBox checkbox_read_word = dialogView.findViewById(R.id.checkbox_read_word);
                checkbox_read_word.setChecked(speakerOn);
                prefs.setBooleanSetting("speaker", speakerOn);
            }
        });
        dialog.show();
    }

    /**
     * This speaks the words, not the translations shown. A false result shows error #6, and
     * exceptions are only printed.
     */
    private void speakWord(){
        // Reads the card at the current position, so it must be called before wordIndex changes.
        String word;
        try {
            word = wordStore.joinFieldsDisplay(cards.get(order.get(wordIndex)).getWords());
            boolean ok = speaker.speakText(language, word);
            if (!ok) Toast.makeText(this, getString(R.string.error) + " #6", Toast.LENGTH_SHORT).show();
        } catch (Exception e){e.printStackTrace();}

    }

    /**
     * Without the permission only a request is made and listening stays false.
     */
    private void startListening(){
        if(micPermission.hasPermission()){
            // A previous recognizer is destroyed before a new one is created, so only one session
            // listens at a time.
            if(recognizer != null) recognizer.destroy();
            RecognitionListener listener = new SpeechResultListener();
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(recognitionIntent);
            // Set after startListening; the caller then refreshes the icon through updateMicIcon.
            listening=true;
        }
        else micPermission.requestPermission();
    }

    /**
     * Starts a fresh session from the folders named in "folders_to_load"; a folder that fails to
     * load shows error #1 and is skipped, and a null list leaves cards empty.
     */
    private void loadFolders(){
        ArrayList<String> toLoad = prefs.getSettingList("folders_to_load");
        language = prefs.getStringSetting("language","");
        cards= new ArrayList<>();
        if (toLoad!=null) {
            for (int i = 0; i< toLoad.size(); i++) {
                ArrayList<Card> loaded = wordStore.loadCards(toLoad.get(i),language);
                if(loaded != null) {
                    cards.addAll(loaded);
                }
                else {
                    Toast.makeText(getBaseContext(), getString(R.string.error) + " #1", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Counters and position are reset before the new queue is built and saved, replacing any
        // earlier session.
        wordIndex = 0;
        learningTime = 0;
        correctCount = 0;
        wrongCount = 0;
        answerShown = false;
        order = shuffleOrder();
        saveState();
        refreshDisplay();
    }

    @Override
    public void onBackPressed(){
        // State is saved before leaving so the session can be resumed later.
        saveState();
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    /*
        Metoda volana pri vytvoreni aktivity
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stores are created before setTheme because the theme id is read from prefs, and the
        // theme is applied before setContentView so the layout uses it; a failing theme id falls
        // back to the default.
        super.onCreate(savedInstanceState);
        wordStore = new FolderStore(this);
        prefs = new ProgressStore(this);
        micPermission=new Logger(this);
        speaker = new TextToSpeechHelper(this);
        try{
            setTheme(prefs.getIntSetting("themeID",R.style.GreenLightTheme));
        }
        catch (Exception e){setTheme(R.style.GreenLightTheme);e.printStackTrace();}
        setContentView(R.layout.activity_learn_speak);
        tracker = new CardSyncer(this);
        //Banner
        if(!prefs.getBooleanSetting("ppppppp",false)) {
            final AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout layout = findViewById(R.id.activity_layout);
            layout.addView(banner);
            // The banner stays GONE until the listener's onAdLoaded() callback makes it visible.
            banner.setVisibility(View.GONE);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    banner.setVisibility(View.VISIBLE);
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            banner.loadAd(request);
        }

        //UI elementy
        wordView = findViewById(R.id.textview_word);
        answerView = findViewById(R.id.textview_answer);
        correctView = findViewById(R.id.textview_correct);
        progressView = findViewById(R.id.textview_progress);
        progressBar = findViewById(R.id.progressbar_progress);
        // The load_folders flag is used once: a fresh session is loaded and the flag cleared,
        // otherwise the saved session is restored.
        if(prefs.getBooleanSetting("load_folders",false)) {
            loadFolders();
            prefs.setBooleanSetting("load_folders",false);
        }
        else loadState();
        // Built after the state is loaded because the recognition language comes from the language
        // field set there.
        recognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        recognitionIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognitionIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {//zobrazi dialog s moznostami
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextWord();
            }
        });
        findViewById(R.id.button_speak).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speakWord();
            }
        });
        findViewById(R.id.button_mic).setOnClickListener(new View.OnClickListener() {//spusti spracovanie hlasu
            public void onClick(View v) {
                // With the setting false a tap opens PremiumActivity instead of listening;
                // otherwise it toggles, and stopping destroys the recognizer so no result arrives.
                if(prefs.getBooleanSetting("ppppppp",false)) {
                    if (listening) {
                        recognizer.destroy();
                        listening = false;
                    } else {
                        startListening();
                    }
                    updateMicIcon();
                }
                else {
                    Intent i = new Intent(SpeakMethodActivity.this, PremiumActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine and the recognizer when the activity ends.
        if(speaker != null) speaker.shutdownTts();
        if(recognizer != null) recognizer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops the ticks while paused; onResume creates a new timer each time.
        timer.cancel();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloaded on each resume so ticks continue from the stored total rather than from the
        // value held before the pause.
        studiedMillis = prefs.getTimeSpent(2);
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each tick runs on the UI thread, the same thread that runs the click handlers
                // that change cards and order.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Time is counted only while there are cards and a non-empty queue; each
                        // tick adds one second to both totals and stores the method total.
                        if(cards.size() > 0 && order.size()>0) {
                            studiedMillis+=1000;
                            prefs.recordTimeSpent(language,2,studiedMillis);
                            learningTime+=1000;
                        }
                    }
                });
            }
        }, 0, 1000);//put here time 1000 milliseconds=1 second
        // Brings the icon in line with the current theme and listening state when the screen
        // returns.
        updateMicIcon();
    }


}
