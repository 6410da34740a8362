/*
 * Runs a flashcard session in which each press of next either reveals the back of the current card
 * or moves on to the next card. The session is a list of cards plus a weighted, shuffled list of
 * indexes into it; actualWord points into that order and showingBoth says whether the back is
 * visible. Presses and card menu changes are written back through saveState, so a later start can
 * resume through loadState, or rebuild from the chosen folders when the load_folders flag is set
 * or nothing was saved. A timer running between onResume and onPause adds study time, and the
 * finish button clears the saved session and opens OverviewActivity with the totals.
 */
package com.talletia.flashcards.activities.learning.methods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.CardSyncer;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.Logger;
import app.dialogs.ProgressStore;
import app.dialogs.TextToSpeechHelper;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.learning.OverviewActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import models.Card;

public class CardsMethodActivity extends AppCompatActivity {

    private FolderStore wordStore;
    private ProgressStore preferences;
    private TextToSpeechHelper speechHelper;

    private Timer timer;
    private TextView textView1;
    private TextView textView2;
    private CardSyncer interstitial;

    /**
     * False while only the front is shown; nextCard flips it after each press.
     */
    private boolean showingBoth;

    /**
     * Position in cardOrder, not in cards; nextCard wraps it to 0 when it reaches
     * cardOrder.size().
     */
    private int actualWord;
    /**
     * Running total read from getTimeSpent(1) on resume and handed to recordTimeSpent every
     * second.
     */
    private long timeMillis;

    /**
     * Time and card presses of this session only; loadFolders resets both and the finish button
     * sends them to the overview.
     */
    private long learningTime;
    private int totalCards;

    /**
     * Indexes into cards, one entry per unit of weight, so one card can appear several times.
     */
    private ArrayList<Integer> cardOrder;
    private ArrayList<Card> cards;

    /**
     * 0 shows the translations first and the words on the back; 1 is the reverse.
     */
    private int learningType;
    private String language;

    /**
     * Does nothing on an empty session, so the views keep their old text; a learningType other
     * than 0 or 1 also leaves the text unchanged.
     */
    private void updateCardView() {
        if (cards.size() <= 0 || cardOrder.size() <= 0)
            return;

        if(showingBoth) {
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
        }else {
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.GONE);
        }

        switch (learningType) {
            case 0:
                textView1.setText(wordStore.joinFieldsDisplay(cards.get(cardOrder.get(actualWord)).getTranslations()));
                textView2.setText(wordStore.joinFieldsDisplay(cards.get(cardOrder.get(actualWord)).getWords()));
                break;

            case 1:
                textView1.setText(wordStore.joinFieldsDisplay(cards.get(cardOrder.get(actualWord)).getWords()));
                textView2.setText(wordStore.joinFieldsDisplay(cards.get(cardOrder.get(actualWord)).getTranslations()));
                break;
        }
    }

    /**
     * Returns the front text of the card at a position in cardOrder, matching what updateCardView
     * puts in textView1, or null for any other learningType.
     */
    private String getWordText(int word) {
        switch (learningType) {
            case 0:
                return wordStore.joinFieldsDisplay(cards.get(cardOrder.get(word)).getTranslations());
            case 1:
                return wordStore.joinFieldsDisplay(cards.get(cardOrder.get(word)).getWords());
        }
        return null;
    }

    private Card getCard(int word) {
        return cards.get(cardOrder.get(word));
    }

    private void ignoreWord(int id) {
        cards.get(cardOrder.get(id)).ignore();
    }

    /**
     * Restores a saved session; if either stored list is missing, a fresh session is built from
     * the folders, which also resets the type, position and counters to 0.
     */
    private void loadState() {
        learningType = preferences.getIntSetting("learning_type", 0);
        language = preferences.getStringSetting("language", "");
        actualWord = preferences.getIntSetting("actual_word", 0);

        learningTime = preferences.getLongSetting("learning_time", 0);
        totalCards = preferences.getIntSetting("total_cards", 0);

        cards = wordStore.loadLastCards();
        cardOrder = wordStore.loadLastIds();

        if (cards == null || cardOrder == null)
            loadFolders();

        updateCardView();
    }

    // Each card appears as often as its weight
    private ArrayList<Integer> buildShuffledOrder() {
        // For example, with weights 2 and 1 and a third card ignored, the list is [0, 0, 1] before
        // shuffling; a weight of 0 or less adds nothing, and if every card is ignored the order is
        // empty.
        ArrayList<Integer> cardIds = new ArrayList<>();

        for (int i = 0; i < cards.size(); i++) {
            if (!cards.get(i).isIgnored()) {

                for (int j = 0; j < cards.get(i).getWeight(); j++)
                    cardIds.add(i);
            }
        }
        Collections.shuffle(cardIds);
        return cardIds;
    }

    /**
     * One press either reveals the back (showingBoth false) or moves on and hides the back again
     * (showingBoth true), animating only the view that changes. For example, with an order of 3
     * entries and actualWord at 2 while both sides show, the press makes it 3, which equals the
     * size, so it wraps to 0 under a freshly shuffled order.
     */
    private void nextCard() {
        TextView textView;

        if (showingBoth) {
            actualWord++;
            totalCards++;

            if (actualWord == cardOrder.size()) {
                actualWord = 0;
                cardOrder = buildShuffledOrder();
            }
            // Counted once per card moved to, not once per reveal.
            preferences.recordCardAnswer(language, 1);

            // Speech always reads the words side, so it plays when the words become visible: on
            // the new card's front for type 1, or on the reveal for type 0.
            if (learningType == 1 && preferences.getBooleanSetting("speaker", true) && preferences.getBooleanSetting("ppppppp", false))
                speakWord();

            textView = textView1;
        } else {
            if (learningType == 0 && preferences.getBooleanSetting("speaker", true) && preferences.getBooleanSetting("ppppppp", false))
                speakWord();

            textView = textView2;
        }

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.show);
        textView.startAnimation(animation);

        showingBoth = !showingBoth;

        updateCardView();
        // Saving after every press lets a restart resume at the exact card and side.
        saveState();

        interstitial.sync();
    }

    /**
     * Swaps the card in cards at the index that cardOrder points to, so every duplicate entry of
     * that card in the order now shows the new one.
     */
    private void replaceCard(Card card, int word) {
        int pos = cardOrder.get(word);
        cards.remove(pos);
        cards.add(pos, card);
    }

    /**
     * Writes the whole session; learning_finished is reset to false on each save and is set to
     * true only by the finish button.
     */
    private void saveState() {
        wordStore.saveLastIds(cardOrder);
        wordStore.saveLastCards(cards);

        preferences.setIntSetting("learning_type", learningType);
        preferences.setStringSetting("language", language);
        preferences.setIntSetting("actual_word", actualWord);

        preferences.setLongSetting("learning_time", learningTime);
        preferences.setIntSetting("total_cards", totalCards);
        preferences.setBooleanSetting("learning_finished", false);
    }

    private void showCardMenu() {
        // Without a card to show there is no card menu.
        if (cards.size() <= 0 || cardOrder.size() <= 0)
            return;

        LayoutInflater inflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_learning_cards, null);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        final TextView wordView = view.findViewById(R.id.textview_word);
        final EditText editWord = view.findViewById(R.id.edittext_word);
        final ImageButton editButton = view.findViewById(R.id.imagebutton_edit);
        final ImageButton okButton = view.findViewById(R.id.imagebutton_ok);

        // The dialog shows and edits the front side of the current card.
        wordView.setText(getWordText(actualWord));

        editWord.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        ((CheckBox)view.findViewById(R.id.checkbox_read_word)).setChecked(preferences.getBooleanSetting("speaker", true));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordView.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);

                editWord.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);

                editWord.setText(getWordText(actualWord));
                editWord.setSelection(editWord.getText().toString().length());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the card with the edited side split on commas without trimming, so "a,
                // b" gives "a" and " b"; for types 0 and 1 the other side is kept, and the id,
                // folder, language, last-learned time and answer counts are carried over.
                Card card = getCard(actualWord);

                ArrayList<String> sourceWords;
                ArrayList<String> targetWords;

                Card newCard;
                if (learningType == 0) {
                    sourceWords = card.getWords();

                    targetWords = new ArrayList<>(Arrays.asList(
                            editWord.getText().toString().split(",")));

                    newCard = new Card(sourceWords, targetWords, card.getFolder(), card.getLanguage(), card.getId());
                } else {
                    sourceWords = new ArrayList<>(Arrays.asList(
                            editWord.getText().toString().split(",")));

                    targetWords = learningType == 1 ? card.getTranslations()
                            : new ArrayList<>(Arrays.asList(editWord.getText().toString().split(",")));

                    newCard = new Card(sourceWords, targetWords, card.getFolder(), card.getLanguage(), card.getId());
                }

                newCard.setLastLearned(card.getLastLearned());
                newCard.setCorrect(card.getCorrect());
                newCard.setWrong(card.getWrong());

                // The stored folder copy with the same id is replaced and saved as well, so the
                // edit outlives the session; if no id matches, the folder is not saved.
                ArrayList<Card> allCards = wordStore.loadCards(newCard.getFolder(), newCard.getLanguage());
                for (int i = 0; i < allCards.size(); i++) {
                    if (allCards.get(i).getId().equals(newCard.getId())) {
                        allCards.remove(i);
                        allCards.add(i, newCard);

                        wordStore.saveCards(newCard.getFolder(), newCard.getLanguage(), allCards);
                        break;
                    }
                }

                // The session copy is replaced too, so the card view shows the edit at once.
                replaceCard(newCard, actualWord);

                wordView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);

                editWord.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);

                wordView.setText(getWordText(actualWord));

                updateCardView();
                saveState();
            }
        });
        view.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring is allowed only while more than 2 cards are active, so at least 2
                // remain: with 3 active the card is ignored, and with 2 a toast is shown.
                int wordsLeft = 0;
                for (int i = 0; i < cards.size(); i++)
                    if (!cards.get(i).isIgnored())
                        wordsLeft++;

                if (wordsLeft > 2) {
                    ignoreWord(actualWord);
                    // The order is rebuilt so that every entry of the ignored card drops out, and
                    // starts again at 0 as it does at the end of the order.
                    actualWord = 0;
                    cardOrder = buildShuffledOrder();
                    saveState();
                    updateCardView();
                    dialog.dismiss();
                } else {
                    Toast.makeText(CardsMethodActivity.this, R.string.error_cannot_ignore, Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.button_read_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored speaker setting and mirrors it in the checkbox; nextCard reads
                // the setting again on each press.
                boolean checked = !preferences.getBooleanSetting("speaker", true);
                ((CheckBox)view.findViewById(R.id.checkbox_read_word)).setChecked(checked);
                preferences.setBooleanSetting("speaker", checked);
            }
        });
        view.findViewById(R.id.button_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which side is the front for this and later cards; any type other than 1
                // becomes 1.
                learningType = learningType == 1 ? 0 : 1;
                textView1.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                textView2.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));

                saveState();
                updateCardView();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the saved lists makes the next loadState rebuild from the folders
                // instead of resuming this session.
                wordStore.saveLastIds(null);
                wordStore.saveLastCards(null);

                Intent overview = new Intent(CardsMethodActivity.this, OverviewActivity.class);

                overview.putExtra("learning_method", getString(R.string.method_cards));
                overview.putExtra("time_studied", learningTime);
                // words_total counts every card in the session, ignored ones included; no correct
                // or wrong counts are sent, and OverviewActivity shows them as dashes for this
                // method.
                overview.putExtra("words_total", cards.size());
                overview.putExtra("cards_total", totalCards);

                startActivity(overview);

                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);

                preferences.setBooleanSetting("learning_finished", true);
            }
        });

        dialog.show();
    }

    /**
     * Reads the words side of the current card in the session language; a false result shows error
     * #6, and any exception is only printed.
     */
    private void speakWord() {
        try {
            String text = wordStore.joinFieldsDisplay(cards.get(cardOrder.get(actualWord)).getWords());

            if (!speechHelper.speakText(language, text))
                Toast.makeText(this, getString(R.string.error) + " #6", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new session from every folder in folders_to_load for the stored language; a folder
     * that fails to load shows error #1 and is skipped, and a null folder list gives an empty
     * session.
     */
    private void loadFolders() {
        ArrayList<String> folders = preferences.getSettingList("folders_to_load");
        language = preferences.getStringSetting("language", "");

        cards = new ArrayList<>();

        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                ArrayList<Card> loaded = wordStore.loadCards(folders.get(i), language);

                if (loaded != null)
                    cards.addAll(loaded);
                else
                    Toast.makeText(getBaseContext(), getString(R.string.error) + " #1", Toast.LENGTH_SHORT).show();
            }
        }

        learningType = 0;
        actualWord = 0;

        learningTime = 0;
        totalCards = 0;

        cardOrder = buildShuffledOrder();

        saveState();
        updateCardView();
    }

    @Override
    public void onBackPressed() {
        // Back saves first so the session can be resumed later.
        saveState();
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wordStore = new FolderStore(this);
        preferences = new ProgressStore(this);
        new Logger(this);
        speechHelper = new TextToSpeechHelper(this);
        new FlashcardDialogs(this);

        try {
            setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_learn_cards);

        interstitial = new CardSyncer(this);

        if (!preferences.getBooleanSetting("ppppppp", false)) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

            LinearLayout layout = (LinearLayout) findViewById(R.id.activity_layout);
            layout.addView(adView);

            adView.setVisibility(View.GONE);

            // The banner is only shown once an ad has arrived
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        textView1 = findViewById(R.id.textview_1);
        textView2 = findViewById(R.id.textview_2);

        // load_folders asks for a fresh session once; it is cleared right away so later starts
        // resume instead.
        if (preferences.getBooleanSetting("load_folders", false)) {
            loadFolders();
            preferences.setBooleanSetting("load_folders", false);
        } else
            loadState();

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextCard();
            }
        });

        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCardMenu();
            }
        });

        findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step back two so that nextCard lands on the previous card
                if (actualWord != 0)
                    actualWord -= 2;
                else
                    return;

                // With showingBoth forced true, nextCard adds one back, so from 5 the position
                // goes to 3 and then to 4. From 1 it goes to -1 and then 0, and at 0 the press
                // does nothing.
                showingBoth = true;

                nextCard();
            }
        });

        findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing showingBoth true makes the press skip the reveal and move straight to
                // the next card.
                showingBoth = true;

                nextCard();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the text-to-speech engine.
        if (speechHelper != null)
            speechHelper.shutdownTts();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops counting time while the screen is not in the foreground.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        timeMillis = preferences.getTimeSpent(1);

        // A new Timer on every resume, since a cancelled one cannot schedule again; the task runs
        // every 1000 ms, starting at once.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the UI thread so the counters change on the same thread as the button
                // handlers; with no cards, no time is counted.
                CardsMethodActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cards.size() <= 0 || cardOrder.size() <= 0)
                            return;
                        timeMillis += 1000;
                        preferences.recordTimeSpent(language, 1, timeMillis);
                        learningTime += 1000;
                    }
                });
            }
        }, 0, 1000);
    }
}
