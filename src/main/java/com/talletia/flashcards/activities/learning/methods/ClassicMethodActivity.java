/*
 * Runs a typed-answer flashcard drill. Cards come from the selected folders or are restored from
 * the last session, and they play in a shuffled order where each non-ignored card appears as many
 * times as its weight. Each answer goes through checkAnswer, which compares it with the card's
 * words or translations, marks the card and updates the stats; nextWord then advances, reshuffles
 * at the end of a pass, credits daily challenges and persists state through saveLearningState.
 * Every method shares the fields cards, cardOrder, wordIndex and learningType: cardOrder holds
 * indices into cards, and wordIndex indexes cardOrder. A menu dialog edits, ignores or flips the
 * current card, a mic button fills the answer by speech recognition, and a one-second timer counts
 * study time while the activity is resumed.
 */
package com.talletia.flashcards.activities.learning.methods;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.learning.OverviewActivity;

import app.dialogs.CardSyncer;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.Logger;
import app.dialogs.ProgressStore;
import app.dialogs.TextToSpeechHelper;

import models.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ClassicMethodActivity extends AppCompatActivity {

	private EditText answerInput;
	private TextView wordView;
	private TextView cardsView;
	private TextView successView;

	private NumberProgressBar progressBar;
	private TextView wordInfoButton;

	/**
	 * Helpers created in onCreate. preferences holds both settings and the persisted session
	 * state; database holds card lists and the last session's cards and order.
	 */
	private FolderStore database;
	private ProgressStore preferences;
	/**
	 * Only its hasPermission and requestPermission calls are used here.
	 */
	private Logger microphonePermission;
	private CardSyncer cardSyncer;
	private TextToSpeechHelper speaker;

	/**
	 * Session cards. An edited card is replaced in the same slot, so positions stored in cardOrder
	 * stay valid.
	 */
	private ArrayList<Card> cards;
	/**
	 * Indices into cards, one entry per remaining repetition, shuffled; a card with weight 3
	 * appears three times.
	 */
	private ArrayList<Integer> cardOrder;
	/**
	 * 0 shows translations and expects words, 1 shows words and expects translations; the menu's
	 * swap button toggles it.
	 */
	private int learningType;
	private String language;
	/**
	 * Position in cardOrder of the card on screen, persisted as actual_word.
	 */
	private int wordIndex;
	/**
	 * Milliseconds studied this session, increased by the timer and passed to the overview as
	 * time_studied.
	 */
	private long learningTime;
	private int correctCount;
	private int incorrectCount;

	private SpeechRecognizer speechRecognizer;
	private Intent recognizerIntent;
	/**
	 * Set from startListening until a result, an error or a manual stop; it selects the filled mic
	 * icon.
	 */
	private boolean listening = false;

	/**
	 * The timer is recreated on each resume and cancelled on pause.
	 */
	private Timer timer;
	/**
	 * Reloaded from preferences.getTimeSpent(0) on each resume and increased by 1000 per tick.
	 */
	private long elapsedMillis;

	/**
	 * Updates the progress UI: hides the word info button, refreshes the word display, clears the answer hint and updates the progress bar and percentage.
	 */
	private void refreshProgress() {
		wordInfoButton.setVisibility(View.GONE);

		// Skips an empty deck or empty order, where getWordText would index past the end.
		if (cards.size() > 0 && cardOrder.size() > 0) {
			wordView.setText(getWordText(wordIndex));
			// Clearing the hint also re-arms first-attempt scoring in checkAnswer, which tests for
			// an empty hint.
			answerInput.setHint("");
			// Shows the value of getCardCount(0) against a fixed 100.
			cardsView.setText(preferences.getCardCount(0) + "/100");

			// A card counts as known once its weight is 0 or it is ignored. For example, 3 of 12
			// known gives 0.25, so with a bar maximum of 100 the bar is set to 25 and the label
			// reads "25 %".
			int known = 0;
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).getWeight() == 0 || cards.get(i).isIgnored())
					known++;
			}

			float percentage = (float) known / (float) cards.size();

			progressBar.setProgress((int) (progressBar.getMax() * percentage));
			successView.setText((int) (progressBar.getMax() * percentage) + " %");
		}
	}

	/**
	 * Validates the current answer against the expected values, advances to the next word on correct answer, or shows a hint on incorrect answer.
	 */
	private void checkAnswer() {
		// An empty order has no card to check against.
		if (cardOrder.size() == 0)
			return;

		String answer = answerInput.getText().toString();
		ArrayList<String> solutions;
		// Direction 0 expects the card's words; any other value expects its translations.
		if (learningType == 0) {
			solutions = getCurrentCard(wordIndex).getWords();
		} else {
			solutions = getCurrentCard(wordIndex).getTranslations();
		}

		// Comparison uses candidates, while solutions keeps the original case for the hint shown
		// after a miss.
		ArrayList<String> candidates = solutions;
		// With ignore_case on, both sides are lower-cased, so "Haus" matches "haus". Matching is
		// otherwise exact, so an extra space fails.
		if (preferences.getBooleanSetting("ignore_case", true)) {
			answer = answer.toLowerCase();

			ArrayList<String> solutionsLowerCase = new ArrayList<>();
			for (int i = 0; i < solutions.size(); i++)
				solutionsLowerCase.add(solutions.get(i).toLowerCase());
			candidates = solutionsLowerCase;
		}

		boolean correct = false;

		for (int i = 0; i < candidates.size(); i++) {
			if (answer.equals(candidates.get(i))) {
				correct = true;
				break;
			}
		}

		if (correct) {
			// An empty hint means no wrong attempt has been made on this card yet. Only such first
			// attempts are scored, so a correct retype after a miss counts for nothing.
			if (answerInput.getHint().equals("")) {
				cards.get(cardOrder.get(wordIndex)).markCorrect();
				correctCount++;
				preferences.recordWordDone(language, 0, true);
			}

			// When shown, the association panel replaces the main card until the enter button is
			// pressed again. nextWord still runs at once, so the panel describes the card just
			// answered while the next word is already loaded behind it.
			String association = getCurrentCard(wordIndex).getAssociation();
			if (preferences.getBooleanSetting("show_association", true) && !association.equals("")) {
				TextView associationWord = findViewById(R.id.textview_association_word);
				// In both directions this resolves to the card's words.
				associationWord.setText(learningType == 0 ? getAnswerText(wordIndex) : getWordText(wordIndex));

				TextView associationText = findViewById(R.id.textview_association);
				associationText.setText(association);

				findViewById(R.id.card_main).setVisibility(View.GONE);
				findViewById(R.id.card_association).setVisibility(View.VISIBLE);
			}
			nextWord();
		} else {
			// Only the first miss on a card is scored and reveals the word info button; later
			// misses just pick a new hint.
			if (answerInput.getHint().equals("")) {
				cards.get(cardOrder.get(wordIndex)).markIncorrect();
				incorrectCount++;
				preferences.recordWordDone(language, 0, false);
				wordInfoButton.setVisibility(View.VISIBLE);
			}
			answerInput.setText("");
			// One accepted answer, chosen at random, becomes the hint; the now non-empty hint
			// marks the card as missed for later attempts. nextInt throws if solutions is empty.
			answerInput.setHint(solutions.get(new Random().nextInt(solutions.size())));
		}

		// Runs after every check, correct or not.
		cardSyncer.sync();
	}

	/**
	 * Returns the word text for the given index depending on current learning direction.
	 *
	 * @param i index into cardOrder
	 * @return formatted word string, or null for unknown learning type
	 */
	private String getWordText(int i) {
		if (learningType == 0) {
			return database.joinFieldsDisplay(cards.get(cardOrder.get(i)).getTranslations());
		} else if (learningType == 1) {
			return database.joinFieldsDisplay(cards.get(cardOrder.get(i)).getWords());
		}

		return null;
	}

	/**
	 * Returns the answer text for the given index depending on current learning direction.
	 *
	 * @param i index into cardOrder
	 * @return formatted answer string, or null for unknown learning type
	 */
	private String getAnswerText(int i) {
		if (learningType == 0) {
			return database.joinFieldsDisplay(cards.get(cardOrder.get(i)).getWords());
		} else if (learningType == 1) {
			return database.joinFieldsDisplay(cards.get(cardOrder.get(i)).getTranslations());
		}

		return null;
	}

	/**
	 * Returns the Card object at the given cardOrder position.
	 *
	 * @param i index into cardOrder
	 * @return the card at that position
	 */
	private Card getCurrentCard(int i) {
		return cards.get(cardOrder.get(i));
	}

	/**
	 * Marks the card at the given cardOrder position as ignored.
	 *
	 * @param i index into cardOrder
	 */
	private void ignoreCard(int i) {
		cards.get(cardOrder.get(i)).ignore();
	}

	/**
	 * Restores persisted learning state from preferences (index, type, timer, counts) and reloads cards/ordering if missing.
	 */
	private void loadLearningState() {
		learningType = preferences.getIntSetting("learning_type", 0);
		language = preferences.getStringSetting("language", "");

		wordIndex = preferences.getIntSetting("actual_word", 0);
		learningTime = preferences.getLongSetting("learning_time", 0);
		correctCount = preferences.getIntSetting("learning_correct", 0);
		incorrectCount = preferences.getIntSetting("learning_incorrect", 0);

		// If either stored list is missing, the session starts over from the selected folders,
		// which also resets direction, index, time and counts.
		cards = database.loadLastCards();
		cardOrder = database.loadLastIds();

		if (cards == null || cardOrder == null) {
			loadFolders();
		}

		refreshProgress();
	}

	/**
	 * Updates the microphone button icon to reflect the current theme and listening state.
	 */
	private void updateMicIcon() {
		ImageButton micButton = findViewById(R.id.button_mic);

		// Themes other than light and dark leave the icon unchanged.
		switch (preferences.getStringSetting("theme", "light")) {
			case "light":
				micButton.setImageDrawable(
						listening
								? this.getResources().getDrawable(R.drawable.ic_mic_full_light)
								: this.getResources().getDrawable(R.drawable.ic_mic_light)
				);
				break;
			case "dark":
				micButton.setImageDrawable(
						listening
								? this.getResources().getDrawable(R.drawable.ic_mic_full_dark)
								: this.getResources().getDrawable(R.drawable.ic_mic_dark)
				);
				break;
		}
	}

	/**
	 * Builds a shuffled list of the indices of non-ignored cards, each repeated by its repetition count.
	 *
	 * @return shuffled ArrayList of card indexes
	 */
	private ArrayList<Integer> buildShuffledOrder() {
		ArrayList<Integer> order = new ArrayList<>();

		// Weights 2, 0 and 1 with none ignored give [0, 0, 2] before shuffling. Weight-0 cards
		// contribute nothing, so the result is empty once every card is known or ignored.
		for (int i = 0; i < cards.size(); i++) {
			for (int j = 0; j < cards.get(i).getWeight(); j++) {
				if (!cards.get(i).isIgnored())
					order.add(i);
			}
		}

		// Each call gives a new permutation, so every pass gets a fresh order.
		Collections.shuffle(order);

		return order;
	}

	/**
	 * Handles moving to the next word: speaks current item if enabled, advances index with wrap-around,
	 * progresses challenges if triggered, persists state and shows overview when finished.
	 */
	private void nextWord() {
		// The card just answered is read aloud only when both speaker and ppppppp are set.
		if (preferences.getBooleanSetting("speaker", true) && preferences.getBooleanSetting("ppppppp", false))
			speakWord();
		answerInput.setText("");
		// An empty hint readies the first-attempt check for the next card.
		answerInput.setHint("");

		wordView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));

		// At the end of a pass, the order is rebuilt from the cards' current weights and ignore
		// flags.
		wordIndex++;
		if (wordIndex == cardOrder.size()) {
			wordIndex = 0;
			cardOrder = buildShuffledOrder();
		}

		// Counts one answered card toward the value that getCardCount(0) returns.
		preferences.recordCardAnswer(language, 0);

		// Daily challenge slot 4 completes once that count reaches 250. Each slot flips from "0"
		// to "1" only once and shows a toast.
		if (preferences.getCardCount(0) >= 250) {
			int challenge = preferences.getDailyChallengeIndex();

			if (challenge == 4) {
				ArrayList<String> dailyChallenges = preferences.getSettingList("daily_challenges");
				if (dailyChallenges.get(challenge).equals("0")) {
					dailyChallenges.set(challenge, "1");
					Toast.makeText(getBaseContext(), getString(R.string.challenge_complete) + " " + getString(R.string.daily_challenge), Toast.LENGTH_LONG).show();
					preferences.saveListSetting("daily_challenges", dailyChallenges);
				}
			}
		}
		// The order is empty here only when the rebuild above found no repetitions left; slot 0
		// completes if the deck has at least 25 cards.
		if (cardOrder.size() == 0 && cards.size() >= 25) {
			int challenge = preferences.getDailyChallengeIndex();

			if (challenge == 0) {
				ArrayList<String> dailyChallenges = preferences.getSettingList("daily_challenges");
				if (dailyChallenges.get(challenge).equals("0")) {
					dailyChallenges.set(challenge, "1");
					Toast.makeText(getBaseContext(), getString(R.string.challenge_complete) + " " + getString(R.string.daily_challenge), Toast.LENGTH_LONG).show();
					preferences.saveListSetting("daily_challenges", dailyChallenges);
				}
			}
		}

		// State is saved before the finish check so the final index and counts persist.
		// saveLearningState sets learning_finished to false, and the block below then sets it to
		// true.
		refreshProgress();
		saveLearningState();

		// An empty order means every card is known or ignored. The overview receives time in
		// milliseconds, and cards_total is the sum of scored correct and incorrect first attempts.
		if (cardOrder.size() == 0) {
			Intent overviewActivity = new Intent(this, OverviewActivity.class);
			overviewActivity.putExtra("learning_method", getString(R.string.method_classic));

			overviewActivity.putExtra("time_studied", learningTime);
			overviewActivity.putExtra("cards_correct", correctCount);
			overviewActivity.putExtra("cards_wrong", incorrectCount);
			overviewActivity.putExtra("cards_total", correctCount + incorrectCount);
			overviewActivity.putExtra("words_total", cards.size());

			startActivity(overviewActivity);
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);

			preferences.setBooleanSetting("learning_finished", true);
		}
	}

	/**
	 * Replaces the card referenced by position index in cardOrder with the given card (after editing).
	 *
	 * @param card  replacement card
	 * @param index index into cardOrder being remapped
	 */
	private void replaceCard(Card card, int index) {
		// The new card takes the old one's slot in cards, so every entry in cardOrder that pointed
		// to it still does.
		int cardIndex = cardOrder.get(index);

		cards.remove(cardIndex);
		cards.add(cardIndex, card);
	}

	/**
	 * Persists current learning state to storage: card ordering, progress, stats, and finished flag.
	 */
	private void saveLearningState() {
		// Order and cards are saved together; loadLearningState needs both to resume.
		database.saveLastIds(cardOrder);
		database.saveLastCards(cards);

		preferences.setIntSetting("learning_type", learningType);
		preferences.setStringSetting("language", language);
		preferences.setIntSetting("actual_word", wordIndex);
		preferences.setLongSetting("learning_time", learningTime);
		preferences.setIntSetting("learning_correct", correctCount);
		preferences.setIntSetting("learning_incorrect", incorrectCount);
		// Any save marks the session unfinished; nextWord sets the flag to true after its final
		// save.
		preferences.setBooleanSetting("learning_finished", false);
	}

	/**
	 * Shows a dialog to edit the current word, toggle options (speaker, ignore case, show association),
	 * ignore the card, or swap translation direction.
	 */
	private void showMenuDialog() {
		// Without a current card there is nothing to show or edit.
		if (cardOrder.size() == 0)
			return;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_learning_classic, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();

		TextView wordText = layout.findViewById(R.id.textview_word);
		final EditText wordEdit = layout.findViewById(R.id.edittext_word);

		ImageButton editButton = layout.findViewById(R.id.imagebutton_edit);
		ImageButton okButton = layout.findViewById(R.id.imagebutton_ok);

		wordText.setText(getWordText(wordIndex));
		wordEdit.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);

		final CheckBox checkBox_read = layout.findViewById(R.id.checkbox_read_word);
		CheckBox checkBox_ignoreCase = layout.findViewById(R.id.checkbox_ignore_case);
		CheckBox checkBox_showAssociation = layout.findViewById(R.id.checkbox_show_association);

		checkBox_read.setChecked(preferences.getBooleanSetting("speaker", true));
		checkBox_ignoreCase.setChecked(preferences.getBooleanSetting("ignore_case", true));
		checkBox_showAssociation.setChecked(preferences.getBooleanSetting("show_association", true));

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wordText.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				wordEdit.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);

				wordEdit.setText(getWordText(wordIndex));
				wordEdit.setSelection(wordEdit.getText().toString().length());
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Card oldCard = getCurrentCard(wordIndex);

				Card newCard;
				// The edited text replaces the side on screen: translations in direction 0, words
				// in direction 1. It is split on commas without trimming, so "a, b" becomes "a"
				// and " b".
				if (learningType == 0)
					newCard = new Card(oldCard.getWords(), new ArrayList<>(Arrays.asList(wordEdit.getText().toString().split(","))), oldCard.getFolder(), oldCard.getLanguage(), oldCard.getId());
				else
					newCard = new Card(new ArrayList<>(Arrays.asList(wordEdit.getText().toString().split(","))), oldCard.getTranslations(), oldCard.getFolder(), oldCard.getLanguage(), oldCard.getId());

				// Notes and association are copied over; id, folder and language keep the card
				// matched to its stored entry.
				newCard.setWordNotes(oldCard.getWordNotes());
				newCard.setTranslationNotes(oldCard.getTranslationNotes());
				newCard.setAssociation(oldCard.getAssociation());

				// The stored folder is updated by matching id, keeping its position. If no id
				// matches, nothing is written to the folder, but the session copy is still
				// replaced below.
				ArrayList<Card> folder = database.loadCards(newCard.getFolder(), newCard.getLanguage());

				for (int i = 0; i < folder.size(); i++) {
					if (folder.get(i).getId().equals(newCard.getId())) {
						folder.remove(i);
						folder.add(i, newCard);

						database.saveCards(newCard.getFolder(), newCard.getLanguage(), folder);
						break;
					}
				}

				replaceCard(newCard, wordIndex);

				wordText.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				wordEdit.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);

				wordText.setText(getWordText(wordIndex));
				refreshProgress();
				saveLearningState();
			}
		});

		layout.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignoring is allowed only while more than two cards are enabled, so at least two
				// stay in play.
				int enabledCount = 0;

				for (int i = 0; i < cards.size(); i++) {
					if (!cards.get(i).isIgnored())
						enabledCount++;
				}

				if (enabledCount > 2) {
					ignoreCard(wordIndex);

					answerInput.setText("");
					// The order is rebuilt so the ignored card's remaining entries drop out, and a
					// new pass starts at 0.
					wordIndex = 0;
					cardOrder = buildShuffledOrder();
					saveLearningState();
					refreshProgress();

					dialog.dismiss();
				} else Toast.makeText(ClassicMethodActivity.this, R.string.error_cannot_ignore, Toast.LENGTH_SHORT).show();
			}
		});
		// Each of these row buttons flips the stored setting and mirrors it in its checkbox; the
		// checkboxes are set from preferences only when the dialog opens.
		layout.findViewById(R.id.button_read_word).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean option = !preferences.getBooleanSetting("speaker", true);

				((CheckBox) layout.findViewById(R.id.checkbox_read_word)).setChecked(option);
				preferences.setBooleanSetting("speaker", option);
			}
		});
		layout.findViewById(R.id.button_ignore_case).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean option = !preferences.getBooleanSetting("ignore_case", true);

				((CheckBox) layout.findViewById(R.id.checkbox_ignore_case)).setChecked(option);
				preferences.setBooleanSetting("ignore_case", option);
			}
		});
		layout.findViewById(R.id.button_show_association).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean option = !preferences.getBooleanSetting("show_association", true);

				((CheckBox) layout.findViewById(R.id.checkbox_show_association)).setChecked(option);
				preferences.setBooleanSetting("show_association", option);
			}
		});
		layout.findViewById(R.id.button_swap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles between 0 and 1. Index and order are kept, so the same card is shown
				// from its other side.
				learningType = learningType == 1 ? 0 : 1;
				wordView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
				saveLearningState();
				refreshProgress();

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Speaks the current word or its answer text using TTS depending on current learning direction.
	 */
	private void speakWord() {
		try {
			// In both directions this picks the card's words, spoken in the session language; a
			// false return from speakText shows error #6.
			String text = learningType == 0 ? getAnswerText(wordIndex) : getWordText(wordIndex);
			if (!speaker.speakText(language, text))
				Toast.makeText(ClassicMethodActivity.this, this.getString(R.string.error) + " #6", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts voice recognition to capture spoken input into the answer field, or requests the microphone permission if it is missing.
	 */
	private void startListening() {
		if (microphonePermission.hasPermission()) {
			// Any previous recognizer is destroyed first, so only one listens at a time.
			if (speechRecognizer != null)
				speechRecognizer.destroy();

			SpeechListener speechListener = new SpeechListener();
			speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
			speechRecognizer.setRecognitionListener(speechListener);
			// recognizerIntent is built in onCreate, which must have run first; results arrive in
			// SpeechListener.
			speechRecognizer.startListening(recognizerIntent);
			listening = true;
		} else microphonePermission.requestPermission();
	}

	/**
	 * Loads selected folders and cards based on stored folder list and language, initializes ordering, state and UI.
	 */
	private void loadFolders() {
		ArrayList<String> foldersToLoad = preferences.getSettingList("folders_to_load");
		language = preferences.getStringSetting("language", "");

		cards = new ArrayList<>();
		// A null folder list yields an empty deck. A folder that fails to load shows error #1 and
		// is skipped.
		if (foldersToLoad != null) {
			ArrayList<Card> folderCards;

			for (int n = 0; n < foldersToLoad.size(); n++) {
				folderCards = database.loadCards(foldersToLoad.get(n), language);

				if (folderCards != null)
					cards.addAll(folderCards);
				else Toast.makeText(getBaseContext(), getString(R.string.error) + " #1", Toast.LENGTH_SHORT).show();
			}
		}
		// Starts a fresh session: direction 0, first position, zero time and zero counts.
		learningType = 0;
		wordIndex = 0;

		learningTime = 0;

		correctCount = 0;
		incorrectCount = 0;

		cardOrder = buildShuffledOrder();
		saveLearningState();
		refreshProgress();
	}

	@Override
	public void onBackPressed() {
		// Saving here keeps the session resumable through loadLearningState.
		saveLearningState();

		finish();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stores are created before setTheme so the saved theme id can be read, and setTheme
		// runs before setContentView so the theme applies to the layout.
		database = new FolderStore(this);
		preferences = new ProgressStore(this);
		microphonePermission = new Logger(this);
		speaker = new TextToSpeechHelper(this);
		new FlashcardDialogs(this);

		try {
			setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}

		setContentView(R.layout.activity_learn_classic);

		cardSyncer = new CardSyncer(this);

		// Without ppppppp, a banner ad is appended to the activity layout and stays hidden until
		// an ad loads.
		if (!preferences.getBooleanSetting("ppppppp", false)) {
			final AdView bannerView = new AdView(this);
			bannerView.setAdSize(AdSize.BANNER);
			bannerView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

			LinearLayout layout = findViewById(R.id.activity_layout);
			layout.addView(bannerView);
			bannerView.setVisibility(View.GONE);
			bannerView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					bannerView.setVisibility(View.VISIBLE);
				}
			});
			bannerView.loadAd(new AdRequest.Builder().build());
		}

		wordView = findViewById(R.id.textview_word);
		answerInput = findViewById(R.id.edittext_answer);
		cardsView = findViewById(R.id.textview_cards);
		successView = findViewById(R.id.textview_success);
		progressBar = findViewById(R.id.progressbar);

		wordInfoButton = findViewById(R.id.button_word_info);

		wordView.setText("");
		answerInput.setText("");

		answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					checkAnswer();

				// Returning false keeps the default handling of the Done action.
				return false;
			}
		});

		// load_folders requests a new session from the selected folders and is cleared once used;
		// otherwise the previous session resumes.
		if (preferences.getBooleanSetting("load_folders", false)) {
			loadFolders();

			preferences.setBooleanSetting("load_folders", false);
		} else loadLearningState();

		recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Uses the session language set by the loading step above, so this must follow it.
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());

		findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenuDialog();
			}
		});
		findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The enter button first dismisses the association panel; only while that panel is
				// hidden does it check the answer.
				if (findViewById(R.id.card_association).getVisibility() != View.VISIBLE) {
					checkAnswer();
				} else {
					findViewById(R.id.card_main).setVisibility(View.VISIBLE);
					findViewById(R.id.card_association).setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.button_mic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Voice input needs ppppppp; otherwise the button opens PremiumActivity.
				if (preferences.getBooleanSetting("ppppppp", false)) {
					if (listening) {
						speechRecognizer.destroy();
						listening = false;
					} else startListening();

					updateMicIcon();
				} else {
					Intent premiumActivity = new Intent(ClassicMethodActivity.this, PremiumActivity.class);
					startActivity(premiumActivity);
				}
			}
		});

		wordInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_word_info, null);
				final AlertDialog dialog = new AlertDialog.Builder(ClassicMethodActivity.this).setView(layout).create();

				dialog.show();

				// Lists all words and translations of the current card, with non-empty notes in
				// brackets. For example, words "run" and "sprint" with a note "verb" on the first
				// give "run [verb], sprint". The notes lists are indexed in step with the word
				// lists, so they must be at least as long.
				Card card = cards.get(cardOrder.get(wordIndex));

				TextView wordText = dialog.findViewById(R.id.textview_word);
				String wordString = "";

				for (int i = 0; i < card.getWords().size(); i++) {
					if (i == 0)
						wordString = card.getWords().get(i);
					else
						wordString = wordString + ", " + card.getWords().get(i);
					if (!card.getWordNotes().get(i).equals(""))
						wordString = wordString + " <font color='red'>" + "[<i>" + card.getWordNotes().get(i) + "</i>]" + "</font>";
				}

				// Html.fromHtml turns the font and italic tags into styled text.
				wordText.setText(Html.fromHtml(wordString), TextView.BufferType.SPANNABLE);

				TextView translationText = dialog.findViewById(R.id.textview_translation);
				String translationString = "";

				for (int i = 0; i < card.getTranslations().size(); i++) {
					if (i == 0)
						translationString = card.getTranslations().get(i);
					else
						translationString = translationString + ", " + card.getTranslations().get(i);
					if (!card.getTranslationNotes().get(i).equals(""))
						translationString = translationString + " <font color='blue'>" + "[<i>" + card.getTranslationNotes().get(i) + "</i>]" + "</font>";
				}

				translationText.setText(Html.fromHtml(translationString), TextView.BufferType.SPANNABLE);

				boolean noAssociation = card.getAssociation().equals("");
				TextView associationText = dialog.findViewById(R.id.textview_association);

				if (noAssociation) associationText.setVisibility(View.GONE);
				else associationText.setText(card.getAssociation());
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases text-to-speech and any recognizer tied to this activity.
		if (speaker != null)
			speaker.shutdownTts();
		if (speechRecognizer != null)
			speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the study-time timer; onResume creates a new one.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every second while a card is in play, 1000 ms is added both to the per-method total
		// stored by recordTimeSpent and to this session's learningTime. The work is posted to the
		// UI thread, where the other fields are used.
		elapsedMillis = preferences.getTimeSpent(0);
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ClassicMethodActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (cards.size() > 0 && cardOrder.size() > 0) {
							elapsedMillis += 1000;
							preferences.recordTimeSpent(language, 0, elapsedMillis);

							learningTime += 1000;
						}
					}
				});
			}
		}, 0, 1000);

		updateMicIcon();

		// A resume always returns to the main card view.
		findViewById(R.id.card_main).setVisibility(View.VISIBLE);
		findViewById(R.id.card_association).setVisibility(View.GONE);
	}

	/**
	 * Callbacks for SpeechRecognizer events: handles result to fill the answer, logs errors and state changes.
	 */
	class SpeechListener implements RecognitionListener {
		@Override
		public void onBeginningOfSpeech() {
			Log.d("RecognitionListener", "onBeginningOfSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d("RecognitionListener", "onBufferReceived");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d("RecognitionListener", "onEndofSpeech");
		}

		@Override
		public void onError(int error) {
			// ERROR_NO_MATCH gets its own message and any other error shows error #4; either way
			// listening ends and the icon resets.
			if (error == SpeechRecognizer.ERROR_NO_MATCH)
				Toast.makeText(getBaseContext(), R.string.error_no_match, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getBaseContext(), getString(R.string.error) + " #4", Toast.LENGTH_SHORT).show();

			listening = false;
			updateMicIcon();

			Log.e("RecognitionListener", "error " + error);
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d("RecognitionListener", "onEvent " + eventType);
		}

		@Override
		public void onPartialResults(Bundle results) {
			Log.d("RecognitionListener", "onPartialResults");
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d("RecognitionListener", "onReadyForSpeech");
		}

		@Override
		public void onResults(Bundle results) {
			// Only the top result of up to five fills the answer. It is not checked until the user
			// confirms, and total_voice_answers counts each filled result.
			ArrayList<String> strlist = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			listening = false;
			updateMicIcon();

			if (strlist != null) {
				Log.e("RecognitionListener", "Result: " + strlist.get(0));
				answerInput.setText(strlist.get(0));
				answerInput.setSelection(strlist.get(0).length());

				preferences.setIntSetting("total_voice_answers", preferences.getIntSetting("total_voice_answers", 0) + 1);
			} else
				Log.e("RecognitionListener", "Null result");
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			Log.d("RecognitionListener", "onRmsChanged");
		}
	}
}
