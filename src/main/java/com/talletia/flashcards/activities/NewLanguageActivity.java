package com.talletia.flashcards.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.dictionary.R;

import models.Card;
import models.Folder;
import app.dialogs.FolderStore;
import app.dialogs.IdGenerator;
import app.dialogs.ProgressStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class NewLanguageActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private ProgressStore preferences;
	private FolderStore wordStore;
	
	
	/**
	 * Shows a dialog which allows to add our own language
	 */
	private void showAddLanguageDialog () {
		View dialogView = getLayoutInflater()
			.inflate (R.layout.dialog_language, null);
		
		//We create and display the layout dialog
		AlertDialog.Builder builder = new AlertDialog.Builder (this)
			.setView (dialogView)
			.setPositiveButton (R.string.add, null)
			.setNegativeButton (R.string.cancel, null);
		AlertDialog dialog = builder.create ();
		dialog.show ();
		
		
		
		EditText languageInput = dialogView.findViewById (R.id.edittext_language);
		EditText idInput = dialogView.findViewById (R.id.edittext_language_id);
		
		//The button to add the language is disabled by default
		Button button = dialog.getButton (DialogInterface.BUTTON_POSITIVE);
		button.setEnabled (false);
		//When we click on the button to add the language we check that all the conditions
		//are satisfied
		button.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				if (addLanguage(languageInput.getText ().toString(), idInput.getText ().toString())) {
					openFoldersScreen();
					dialog.cancel();
				} else {
					//The language already exists
					Toast.makeText (getBaseContext(), R.string.language_exists, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dialog.getButton (DialogInterface.BUTTON_NEGATIVE)
			.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					dialog.dismiss ();
				}
			});
		
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {}

			/**
			 * We only enable the button when the input fits our purpose
			 */
			@Override
			public void afterTextChanged (Editable s) {
				button.setEnabled(
					(languageInput.getText ().toString ().length () > 0) &&
					(languageInput.getText ().toString ().length () < 32) &&
					(idInput.getText ().toString ().length () >= 2) &&
					(idInput.getText ().toString ().length () <= 3));
			}
		};
		
		languageInput.addTextChangedListener (textWatcher);
		idInput.addTextChangedListener (textWatcher);
	}
	
	
	/**
	 * Opens the Folders activity
	 */
	private void openFoldersScreen() {
		startActivity(new Intent(getBaseContext(), FoldersActivity.class));
		overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
		finish();
	}
	
	
	private void loadLanguageWords(String languageId) {
		try {
			BufferedReader readerNativeWords = new BufferedReader(
				new InputStreamReader(getAssets().open(preferences.getStringSetting("native_language","") + ".txt")));

			BufferedReader readerLanguageWords = new BufferedReader(
				new InputStreamReader(getAssets().open(languageId + ".txt")));

			String line;
			
			ArrayList<String> languageWords = new ArrayList<String>();
			ArrayList<String> nativeWords = new ArrayList<String>();

			while ((line = readerNativeWords.readLine()) != null)
				nativeWords.add(line);

			while ((line = readerLanguageWords.readLine()) != null)
				languageWords.add(line);
			
			
			readerNativeWords.close();
			readerLanguageWords.close();
			
			if (nativeWords.size() == languageWords.size()) {
				
				String currentFolderName = "";

				//In this loop, folders and cards are added to their respective array lists and saved, in
				//order to later save them locally
				
				ArrayList<Folder> folders = wordStore.loadFolders(languageId);
				ArrayList<Card> cards = null;
				
				for (int i = 0; i < nativeWords.size(); i++) {
					
					if (i == 0) {
						currentFolderName = nativeWords.get(i);
						folders.add (new Folder(currentFolderName, languageId, false, "", -1, System.currentTimeMillis()));
					} else {
						//A blank previous line means that this line is the name of a new folder
						if (!nativeWords.get(i - 1).equals("")) {
							if (!nativeWords.get(i).equals("")) {

								if (cards == null)
									cards = new ArrayList<Card>();

								cards.add (new Card(
									new ArrayList<String>(Arrays.asList(languageWords.get (i).split(", "))),
									new ArrayList<String>(Arrays.asList(nativeWords.get (i).split(", "))),
									currentFolderName, languageId, IdGenerator.generateId()));

								if (i == nativeWords.size() - 1)
									wordStore.saveCards(currentFolderName, languageId, cards);
							}
						} else {
							
							//This line is a folder name, so we save the cards of the previous folder
							
							wordStore.saveCards(currentFolderName, languageId, cards);
							cards = null;
							currentFolderName = nativeWords.get(i);
							folders.add(new Folder(nativeWords.get(i),
								languageId, false, "", -1, System.currentTimeMillis()));
						}
					}
				}
				
				//We store the folders of this language for further use
				wordStore.saveFolders(languageId, folders);
			} else {
				Toast.makeText(getBaseContext(), "UNEXPECTED ASSETS FILES ERROR", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private boolean addLanguage(String language, String languageId) {
		ArrayList<String> languages = preferences.getSettingList("language_list");
		ArrayList<String> languagesId = preferences.getSettingList("language_id_list");
		
		if (languages == null || languagesId == null) {
			languages = new ArrayList<String>();
			languagesId = new ArrayList<String>();
		}

		if (languagesId.contains(languageId)) {
			return false;
		} else {
			languages.add(language);
			languagesId.add(languageId);
		}

		//We save the preferences
		preferences.saveListSetting("language_list", languages);
		preferences.saveListSetting("language_id_list", languagesId);
		wordStore.saveFolders(languageId, new ArrayList<Folder>());

		//We load the words of the language from the assets folder
		loadLanguageWords(languageId);

		return true;
	}
	
	
	@Override
	public void onBackPressed() {

		ArrayList<String> languages = preferences.getSettingList("language_list");
		ArrayList<String> languagesId = preferences.getSettingList("language_id_list");

		if (languages == null || languagesId == null) {
			languages = new ArrayList<String>();
			languagesId = new ArrayList<String>();
		}

		if (languagesId.size() != 0) {
			startActivity(new Intent(getBaseContext(), FoldersActivity.class));
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
		} else {
			finish();
			overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
		}
	}
	

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		
		preferences = new ProgressStore (this);
		wordStore = new FolderStore (this);
		
		try {
			setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme (R.style.GreenLightTheme);
			e.printStackTrace ();
		}
		
		setContentView (R.layout.activity_new_language);
		
		
		
		final ListView listView =
			(ListView) findViewById(R.id.listView);

		//We load the languages which can be added
		final String[] languageNames = getResources().getStringArray(R.array.main_languages);
		final String[] languagesId = getResources().getStringArray(R.array.main_languages_id);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, languageNames);

		arrayAdapter.setDropDownViewResource(R.layout.spinner_item);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

					//If the user wants to select another language which is not in the list -other language option-
					//we show the dialog
					if (languagesId[which].equals("xx"))
						showAddLanguageDialog();
					else {
						//We try to add the selected language, if successful we open the FoldersActivity,
						//else we show a Toast
						if (addLanguage(languageNames[which], languagesId[which])) {
							openFoldersScreen();
						} else {
							Toast.makeText(getBaseContext(), R.string.language_exists, Toast.LENGTH_SHORT).show();
						}
					}
				}


			});

		listView.setAdapter(arrayAdapter);
		
		
	}

}
