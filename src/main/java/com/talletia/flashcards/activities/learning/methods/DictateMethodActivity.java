/*
 * Runs a dictation drill: the current card's words are spoken by text-to-speech and the user types
 * what they heard. A string state drives each round. resetAnswer moves "loading" or "next" to
 * "listen", and playFeedback shows a message and speaks after a delay. waitForSpeech then polls
 * until speaking stops, and showAnswerField either reveals the input ("waiting") or, after a
 * correct answer, calls advanceCard. The cards list, the weighted shuffled order of indices into
 * it, the position and the counters are shared by all handlers, and saveProgress persists them so
 * loadProgress can resume. While resumed, a timer adds one second per tick to the study time.
 */
package com.talletia.flashcards.activities.learning.methods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

import models.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DictateMethodActivity extends AppCompatActivity {

	private FolderStore cardStore;
	private TextToSpeechHelper speaker;
	private ProgressStore settings;

	private TextView infoText;
	private EditText answerField;
	private String language;

	private Timer timer;

	/**
	 * Both are restored from settings on resume; correctCount only grows for answers given without
	 * a hint, and incorrectCount grows on each hint.
	 */
	private int correctCount, incorrectCount;

	private ArrayList<Card> cards;
	/**
	 * Indices into cards, with each non-ignored card repeated getWeight() times, so a position p
	 * maps to cards.get(order.get(p)).
	 */
	private ArrayList<Integer> order;

	/**
	 * studyTime is restored from "learning_time" and reported to the overview; sessionTime is
	 * reloaded from getTimeSpent on every resume.
	 */
	private long studyTime, sessionTime;
	/**
	 * A position in order, not an index into cards.
	 */
	private int currentIndex;

	// possible states: loading, listen, waiting, correct, next, again
	private String state = null;

	private CardSyncer interstitial;

	/**
	 * Always clears the input, but only starts a new listen round from "loading" or "next"; in
	 * other states, such as after an edit while "waiting", nothing is replayed.
	 */
	private void resetAnswer() {
		answerField.setText("");

		if( state.equals("loading") || state.equals("next") ) {
			state = "listen";

			playFeedback();
		}
	}

	private void checkAnswer() {
		// An empty order has no card to check against.
		if( order.size() == 0 )
			return;

		String answer = answerField.getText().toString();
		ArrayList<String> answers = new ArrayList<>();

		// Every entry is an accepted spelling; an exact match with any one of them counts.
		ArrayList<String> possibleAnswers = getCard(currentIndex).getWords();
		boolean correct = false;

		// With "ignore_case" on (the default), the input and every candidate are lowercased, so
		// "Haus" matches "haus"; otherwise the card's list is compared as is.
		if( settings.getBooleanSetting("ignore_case", true) ) {
			answer = answer.toLowerCase();

			for(int i = 0; i < possibleAnswers.size(); i++)
				answers.add(possibleAnswers.get(i).toLowerCase());
		} else
			answers = possibleAnswers;

		for(int i = 0; i < answers.size(); i++)
			if( answer.equals(answers.get(i)) ) {
				// A non-empty hint means showHint already counted this card as wrong, so a correct
				// answer after a hint advances without marking it correct.
				if( answerField.getHint().equals("") ) {
					getCard(currentIndex).markCorrect();
					correctCount++;

					settings.recordWordDone(language, 4, true);
				}

				// "correct" makes playFeedback replay the word, after which showAnswerField
				// advances to the next card.
				state = "correct";
				correct = true;

				playFeedback();

				break;
			}

		// Wrong input is cleared and the word replayed; "again" leads back to "waiting" through
		// showAnswerField.
		if( !correct ) {
			answerField.setText("");
			state = "again";

			playFeedback();
		}
	}

	/**
	 * Runs once speech has ended; the delay is 250 ms after "listen" or "correct" and 200 ms after
	 * "again".
	 */
	private void showAnswerField() {
		long wait = -1;
		if( state.equals("listen") )
			wait = 250;
		if( state.equals("correct") )
			wait = 250;
		if( state.equals("again") )
			wait = 200;

		new CountDownTimer(wait, 50) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if( state.equals("listen") || state.equals("again") ) {
					state = "waiting";
					infoText.setText(R.string.what_did_you_hear);

					answerField.setVisibility(View.VISIBLE);
				}

				if( state.equals("correct") ) {
					// "next" lets the resetAnswer inside advanceCard start the listen round for
					// the new card.
					state = "next";

					advanceCard();
					answerField.setText("");
				}
			}
		}.start();
	}

	/**
	 * Joins all accepted words of the card at this order position into one display string.
	 */
	private String getWord(int id) {
		return cardStore.joinFieldsDisplay(cards.get(order.get(id)).getWords());
	}

	private Card getCard(int id) {
		return cards.get(order.get(id));
	}

	/**
	 * Each press picks one accepted word at random as the hint, empties the field and counts
	 * another wrong answer, so two presses on one card add two to incorrectCount.
	 */
	private void showHint() {
		if( order.size() == 0 )
			return;

		ArrayList<String> words = getCard(currentIndex).getWords();
		int hintIndex = new Random().nextInt( words.size() );

		answerField.setText("");
		answerField.setHint( words.get(hintIndex) );

		getCard(currentIndex).markIncorrect();

		incorrectCount++;

		settings.recordWordDone(language, 4, false);
	}

	/**
	 * Only flags the card; it stays in order until buildOrder runs again.
	 */
	private void markIgnored(int id) {
		cards.get( order.get(id) ).ignore();
	}

	/**
	 * Resumes the saved session; if the saved cards or order are missing it falls back to
	 * loadFolders, which resets everything.
	 */
	private void loadProgress() {
		language = settings.getStringSetting("language", "");

		currentIndex = settings.getIntSetting("actual_word", 0);
		studyTime = settings.getLongSetting("learning_time", 0);
		correctCount = settings.getIntSetting("learning_correct", 0);
		incorrectCount = settings.getIntSetting("learning_incorrect", 0);

		cards = cardStore.loadLastCards();
		order = cardStore.loadLastIds();

		if( cards == null || order == null ) {
			loadFolders();
		}

		// After loadFolders the state is already "listen", so this call then only clears the text
		// and does not replay.
		resetAnswer();
	}

	/**
	 * Example: weights 2 and 1 with the second card ignored give [0, 0]; a weight of 0 or less
	 * leaves a card out, and if no card qualifies the order is empty.
	 */
	private ArrayList<Integer> buildOrder() {
		ArrayList<Integer> order = new ArrayList<>();

		// build order
		for(int i = 0; i < cards.size(); i++)
			if( !cards.get(i).isIgnored() )
				for(int c = 0; c < cards.get(i).getWeight(); c++)
					order.add(i);

		// randomize order
		Collections.shuffle(order);

		return order;
	}

	private void advanceCard() {
		currentIndex++;

		// At the end of a round a new shuffled order is built from current weights and ignore
		// flags, and the position restarts at 0.
		if( currentIndex == order.size() ) {

			currentIndex = 0;
			order = buildOrder();

		}

		resetAnswer();
		saveProgress();

		// Clearing the hint lets the next card's correct answer be counted again.
		answerField.setHint("");
		answerField.setVisibility(View.INVISIBLE);

		settings.recordCardAnswer(language, 4);

		// Check the amount of cards to study.
		if( order.size() == 0 ) {

			Intent intent = new Intent(DictateMethodActivity.this, OverviewActivity.class);
			intent.putExtra("learning_method", getString(R.string.method_dictate));
			intent.putExtra("time_studied", studyTime);
			intent.putExtra("cards_correct", correctCount);
			intent.putExtra("cards_wrong", incorrectCount);
			intent.putExtra("cards_total", correctCount + incorrectCount);
			intent.putExtra("words_total", cards.size());

			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);

			// Set after the saveProgress call above wrote false, so the finished flag is the one
			// that stays.
			settings.setBooleanSetting("learning_finished", true);

		}

		interstitial.sync();
	}

	/**
	 * Replaces the card in place at the same index in cards, so every order entry pointing to it
	 * now sees the new card.
	 */
	private void replaceCard(Card card, int id) {
		int cardIndex = order.get(id);

		cards.remove(cardIndex);
		cards.add(cardIndex, card);
	}

	/**
	 * Every save clears "learning_finished"; only advanceCard sets it back to true afterwards.
	 */
	private void saveProgress() {
		cardStore.saveLastIds(order);
		cardStore.saveLastCards(cards);

		settings.setStringSetting("language", language);
		settings.setIntSetting("actual_word", currentIndex);
		settings.setLongSetting("learning_time", studyTime);
		settings.setIntSetting("learning_correct", correctCount);
		settings.setIntSetting("learning_incorrect", incorrectCount);

		settings.setBooleanSetting("learning_finished", false);
	}

	/**
	 * Offers showing or editing the current words, ignoring the card, and toggling
	 * case-insensitive checking.
	 */
	private void showEditDialog() {
		if( order.size() == 0 )
			return;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_learning_dictate, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(dialogView)
			.create();

		final TextView wordText = dialogView.findViewById(R.id.textview_word);
		final EditText wordEdit = dialogView.findViewById(R.id.edittext_word);
		final ImageButton editButton = dialogView.findViewById(R.id.imagebutton_edit);
		final ImageButton okButton = dialogView.findViewById(R.id.imagebutton_ok);

		wordText.setText( getWord(currentIndex) );

		wordEdit.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);

		CheckBox ignoreCaseBox = dialogView.findViewById(R.id.checkbox_ignore_case);
		ignoreCaseBox.setChecked( settings.getBooleanSetting("ignore_case", true) );

		editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					wordText.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					wordEdit.setVisibility(View.VISIBLE);
					okButton.setVisibility(View.VISIBLE);

					wordEdit.setText( getWord(currentIndex) );
					wordEdit.setSelection(wordEdit.getText().toString().length());
				}
			});

		okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Card oldCard = getCard(currentIndex);

					// Commas split the text into accepted words, e.g. "color,colour" gives two;
					// spaces next to commas stay part of the words. Translations, folder,
					// language, id and statistics carry over.
					Card card = new Card(
						new ArrayList<String>(Arrays.asList( wordEdit.getText().toString().split(",") )),
						oldCard.getTranslations(),
						oldCard.getFolder(),
						oldCard.getLanguage(),
						oldCard.getId()
					);

					card.setCorrect( oldCard.getCorrect() );
					card.setWrong( oldCard.getWrong() );
					card.setLastLearned( oldCard.getLastLearned() );

					// The stored folder is updated by matching card id; it is only saved when a
					// match is found.
					ArrayList<Card> folder = cardStore.loadCards(card.getFolder(), card.getLanguage());

					for(int i = 0; i < folder.size(); i++) {
						if( folder.get(i).getId().equals(card.getId()) ) {
							folder.remove(i);
							folder.add(i, card);
							cardStore.saveCards(card.getFolder(), card.getLanguage(), folder);

							break;
						}
					}

					replaceCard(card, currentIndex);

					wordText.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
					wordEdit.setVisibility(View.GONE);
					okButton.setVisibility(View.GONE);

					wordText.setText( getWord(currentIndex) );

					resetAnswer();
					saveProgress();
				}
			});

		dialogView.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Ignoring is allowed only while more than two cards are not ignored, so at
					// least two remain to study.
					int cardsAvailable = 0;
					for(int i = 0; i < cards.size(); i++)
						if( !cards.get(i).isIgnored() )
							cardsAvailable++;

					if( cardsAvailable > 2 ) {
						markIgnored(currentIndex);

						// The order is rebuilt and reshuffled without the ignored card, and starts
						// again at 0.
						currentIndex = 0;
						order = buildOrder();

						saveProgress();

						// "next" makes resetAnswer start a fresh listen round for the first card
						// of the new order.
						state = "next";
						resetAnswer();

						dialog.dismiss();
					} else
						Toast.makeText(DictateMethodActivity.this, R.string.error_cannot_ignore, Toast.LENGTH_SHORT).show();
				}
			});

		dialogView.findViewById(R.id.button_ignore_case).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Toggles the stored flag and mirrors it in the checkbox; checkAnswer reads
					// the flag on each check.
					boolean value = !settings.getBooleanSetting("ignore_case", true);

					CheckBox box = dialogView.findViewById(R.id.checkbox_ignore_case);
					box.setChecked(value);

					settings.setBooleanSetting("ignore_case", value);
				}
			});

		dialog.show();
	}

	/**
	 * Speaks the current card's joined words in the session language; a false return shows an
	 * error toast, and any exception, such as one from an empty order, is only printed.
	 */
	private void speakWord() {
		try {
			String text = cardStore.joinFieldsDisplay(cards.get(order.get(currentIndex)).getWords());

			if( !speaker.speakText(language, text) ) {
				Toast.makeText(this, getString(R.string.error) + " #6", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fresh session from the folders in "folders_to_load" for the session language; a
	 * folder that loads as null shows a toast and is skipped.
	 */
	private void loadFolders() {
		ArrayList<String> folders = settings.getSettingList("folders_to_load");
		language = settings.getStringSetting("language", "");

		cards = new ArrayList<>();

		if( folders != null ) {
			for(int i = 0; i < folders.size(); i++) {
				ArrayList<Card> folderCards = cardStore.loadCards(folders.get(i), language);

				if( folderCards != null )
					cards.addAll(folderCards);
				else
					Toast.makeText(getBaseContext(), getString(R.string.error) + " #1", Toast.LENGTH_SHORT).show();
			}
		}

		// Counters and position reset before the order is built and saved, then resetAnswer starts
		// the first round.
		currentIndex = 0;
		studyTime = 0;
		correctCount = 0;
		incorrectCount = 0;
		order = buildOrder();

		saveProgress();

		resetAnswer();
	}

	/**
	 * Shows the message for the state, then waits before speaking: 750 ms for "listen", 500 ms for
	 * "correct", 200 ms for "again".
	 */
	private void playFeedback() {
		long wait = -1;

		if( state.equals("listen") ) {
			wait = 750;
			infoText.setText(R.string.listen);
		}

		if( state.equals("correct") ) {
			wait = 500;
			infoText.setText(R.string.heared_correct);
		}

		if( state.equals("again") ) {
			wait = 200;
			infoText.setText(R.string.heared_incorrect);
		}

		new CountDownTimer(wait, 50) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				speakWord();
				waitForSpeech();
			}
		}.start();
	}

	/**
	 * Re-checks every 50 ms with a new timer until the speaker stops, then hands over to
	 * showAnswerField.
	 */
	private void waitForSpeech() {
		new CountDownTimer(50, 50) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if( speaker.isSpeaking() )
					waitForSpeech();
				else
					showAnswerField();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Saving before finishing lets loadProgress resume at the same card next time.
		saveProgress();

		finish();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cardStore = new FolderStore(this);
		settings = new ProgressStore(this);
		speaker = new TextToSpeechHelper(this);

		try {
			// A failure to apply the stored theme falls back to the default theme; the theme is
			// set before setContentView.
			setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch(Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}

		setContentView(R.layout.activity_learn_dictate);
		interstitial = new CardSyncer(this);

		if( !settings.getBooleanSetting("ppppppp", false) ) {
			final AdView banner = new AdView(this);
			banner.setAdSize(AdSize.BANNER);

			banner.setAdUnitId(getResources().getString(R.string.admob_banner_id));

			LinearLayout layout = findViewById(R.id.activity_layout);
			layout.addView(banner);

			// The banner stays hidden until its listener's onAdLoaded() makes it visible.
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

		infoText = findViewById(R.id.textview_info);
		answerField = findViewById(R.id.edittext_answer);

		answerField.setHint("");
		// "loading" lets the first resetAnswer start the listen round.
		state = "loading";

		answerField.setVisibility(View.INVISIBLE);
		infoText.setText(R.string.loading);

		// The flag is cleared after a fresh load, so the next launch resumes the saved session.
		if( settings.getBooleanSetting("load_folders", false) ) {
			loadFolders();

			settings.setBooleanSetting("load_folders", false);
		} else
			loadProgress();

		findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showEditDialog();
				}
			});

		findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Answers are only checked while the input is shown in the "waiting" state,
					// so a correct answer is not checked again while its feedback plays.
					if( answerField.getVisibility() == View.VISIBLE && state.equals("waiting") )
						checkAnswer();
				}
			});

		findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Shows one accepted word as a hint and counts the card as wrong.
					showHint();
				}
			});

		findViewById(R.id.button_speak).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Replays the word without changing the state.
					speakWord();
				}
			});
	}

	@Override
	protected void onDestroy() {
		if( speaker != null )
			speaker.shutdownTts();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops time counting while the activity is not visible; onResume creates a new timer.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		sessionTime = settings.getTimeSpent(4);
		timer = new Timer();
		// The first tick runs at once (delay 0), then every 1000 ms; each tick is posted to the UI
		// thread, where the other handlers also read these fields.
		timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					DictateMethodActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Time is counted only while there are cards and a non-empty
								// order.
								if( cards.size() > 0 && order.size() > 0 ) {

									sessionTime += 1000;
									settings.recordTimeSpent(language, 4, sessionTime);

									studyTime += 1000;

								}
							}
						});
				}
			}, 0, 1000);
	}
}
