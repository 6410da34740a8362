/*
 * Turns typed text into flashcard folders for the language chosen in the spinner and saves them
 * through FolderStore. A line starting with "/" opens a folder, and each pair of lines after it
 * becomes one card: a word line followed by a translation line. The import button calls
 * importText, which returns the number of folders saved, and a dialog reports that count or an
 * error. The language name and ID lists come from settings as parallel lists, so a spinner
 * position picks the ID at the same index.
 */
package com.talletia.flashcards.activities.import_export;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.HelpActivity;

import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.IdGenerator;
import app.dialogs.ProgressStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import models.Card;
import models.Folder;

import java.util.ArrayList;
import java.util.Arrays;

public class ImportTextActivity extends AppCompatActivity
{

    private TextView importButton;

    private EditText textInput;

    private ProgressStore prefs;

    private FolderStore database;

    private FlashcardDialogs messenger;

    private Spinner languageSpinner;

    private String languageId;

    private ArrayAdapter languageAdapter;

    private ArrayList<String> languageNames;
    private ArrayList<String> languageIds;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        prefs = new ProgressStore(this);

        try
        {   setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));  }
        catch (Exception e)
        {   setTheme(R.style.GreenLightTheme);  e.printStackTrace();    }


        setContentView(R.layout.activity_import_text);

        //ADS
        if(!prefs.getBooleanSetting("ppppppp", false))
        {
            final AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout parentLayout = findViewById(R.id.activity_layout);
            parentLayout.addView(banner);
            banner.setVisibility(View.GONE);

            banner.setAdListener(new AdListener()
            {   @Override public void onAdLoaded()
            {   banner.setVisibility(View.VISIBLE); }
            });

            final AdRequest adRequest = new AdRequest.Builder().build();

            banner.loadAd(adRequest);
        }

        database = new FolderStore(this);
        messenger = new FlashcardDialogs(this);

        textInput = findViewById(R.id.text);

        importButton = findViewById(R.id.button_import);
        // Only the TextWatcher enables the button. The sample text is set before the watcher is
        // attached, so the button stays disabled until the user edits the text.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener()
        {   @Override  public void onClick(final View v)
        {   final int numImported = importText(textInput.getText().toString());
            // The count is of folders, not cards. The success message has "XXX" replaced by that
            // count, so 2 folders gives "2" in its place, while 0 shows the failure dialog.
            if(numImported != 0)
                messenger.showSuccessDialog(getString(R.string.import_success).replace("XXX", "" + numImported));
            else
                messenger.showErrorDialog(getString(R.string.import_fail));
        }
        });

        findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener()
        {   @Override  public void onClick(final View v)
        {   final Intent intent = new Intent(ImportTextActivity.this, HelpActivity.class);
            // HelpActivity receives the string resource ID of the import help text, not the text
            // itself.
            intent.putExtra("message_id", R.string.help_import_text);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        }
        });

        textInput.setText("/Folder name\nword\nits translation\nanother word\nanother translation");
        textInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {   }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {   }
            @Override
            public void afterTextChanged(Editable editable)
            {   importButton.setEnabled(textInput.getText().toString().length() > 0);    }
        });

        languageNames = prefs.getSettingList("language_list");
        languageIds = prefs.getSettingList("language_id_list");

        // When either list is missing from settings, the screen closes with an error toast. The
        // return skips the spinner setup, which would otherwise read index 0 of a null list.
        if(languageNames == null || languageIds == null)
        { finish(); Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show(); return; }

        languageId = languageIds.get(0);

        languageAdapter = new ArrayAdapter(ImportTextActivity.this, R.layout.spinner_item, languageNames);
        languageAdapter.setDropDownViewResource(R.layout.spinner_item);

        languageSpinner = findViewById(R.id.spinner_language);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Uses the spinner's selected position as an index into languageIds, which relies
                // on it being parallel to languageNames.
                languageId = languageIds.get(languageSpinner.getSelectedItemPosition());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {   }
        });



    }

    @Override public void onBackPressed()
    {   finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);    }


    private int importText(final String textToImport)
    {
        int numImported = 0;

        try
        {
            // Existing folders of the language are loaded first so that new names are checked
            // against them. Each new Folder is appended to this same list before it is saved.
            final ArrayList<Folder> newFolders = database.loadFolders(languageId);
            // String.split drops trailing empty strings, so blank lines at the end of the text do
            // not count as card lines.
            final ArrayList<String> lines = new ArrayList<>(Arrays.asList(textToImport.split(System.lineSeparator())));
            ArrayList<Card> newCards = null;
            // each new folder is preceded by a forward slash
            String newFolderName = null;
            // for each line of the text file
            for (int i = 0; i < lines.size(); i++)
            {
                // true if the last line is reached
                final boolean endOfFile = i == lines.size() - 1;
                final String thisLineText = lines.get(i);
                final String nextLineText;
                if (!endOfFile)
                    nextLineText = lines.get(i + 1);
                else
                    nextLineText = null;
                // Any line starting with "/" is a header, even in a translation slot. For "/A",
                // "w", "/B" the check on "w" reads "/B" as its translation and skips it, so no
                // folder B is created.
                if (thisLineText.startsWith("/"))
                {
                    // store the previous folder
                    if (newFolderName != null)
                    {
                        // The whole folder list is saved each time, followed by the cards under
                        // the final, possibly numbered, name. Two headers in a row therefore save
                        // an empty folder.
                        newFolders.add(new Folder(newFolderName, languageId, false, "-", -1, System.currentTimeMillis()));
                        database.saveFolders(languageId, newFolders);
                        database.saveCards(newFolderName, languageId, newCards);
                        numImported++;
                    }
                    // load next folder data
                    final String folderName = thisLineText.substring(1);
                    newCards = new ArrayList<>();
                    newFolderName = "" + folderName;
                    // Name numbering: if "Verbs" exists, the name becomes "Verbs (2)", and if that
                    // also exists, "Verbs (3)". Setting d to -1 restarts the scan so every
                    // candidate is checked against all folders, including ones added earlier in
                    // this import.
                    int nameSuffix = 2;
                    // number the name until no existing folder uses it
                    for (int d = 0; d < newFolders.size(); d++)
                    {
                        if (newFolders.get(d).getName().equals(newFolderName))
                        {
                            newFolderName = folderName + " (" + nameSuffix + ")";
                            nameSuffix++;
                            d = -1;
                        }
                    }
                } else
                {
                    if (newFolderName == null || endOfFile)
                    {
                        // Card lines before any "/" header stop the import, and nothing is saved. A
                        // last word line without its translation line is left out.
                        break;
                    }
                    // Each side splits on ", " into a list, so "run, sprint" gives two entries. A
                    // comma with no following space does not split.
                    final Card cardToStore = new Card(new ArrayList<>(Arrays.asList(thisLineText.split(", "))),
                            new ArrayList<>(Arrays.asList(nextLineText.split(", "))), newFolderName, languageId, IdGenerator.generateId());
                    newCards.add(cardToStore);

                    // skip over next translation line since already read ahead
                    i++;

                }
            }
            // store the last folder
            if(newFolderName != null)
            {
                // Runs after a normal end or a break at the last line. A card line before any
                // header leaves newFolderName null, and then nothing is saved.
                newFolders.add(new Folder(newFolderName, languageId, false, "-", -1, System.currentTimeMillis()));
                database.saveFolders(languageId, newFolders);
                database.saveCards(newFolderName, languageId, newCards);
                numImported++;
            }
        }
        catch (Exception e)
        {   e.printStackTrace();    }

        return numImported;
    }

}
