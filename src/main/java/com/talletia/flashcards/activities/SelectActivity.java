/*
 * Lets the user pick one or more folders of a chosen language and then acts on them according to
 * the "type" extra. Type 0 checks that the picked folders hold enough cards and starts the
 * learning screen chosen in settings. Types 2 and 3 copy or move the cards given by savedFolder,
 * fromLanguage and savedIds into the picked folders. The language spinner sets selectedLanguage
 * and rebuilds the folder list through refreshList, which also runs on every resume, and the
 * select button always acts on the adapter that refreshList built last. Theme, ad flag and
 * language lists come from ProgressStore, while folders and cards come from FolderStore.
 */
package com.talletia.flashcards.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.learning.methods.CardsMethodActivity;
import com.talletia.flashcards.activities.learning.methods.ClassicMethodActivity;
import com.talletia.flashcards.activities.learning.methods.DictateMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SelectionMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SpeakMethodActivity;

import app.folders.SelectFolderAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import items.FolderItem;
import models.Card;
import models.Folder;

import java.util.ArrayList;

public class SelectActivity extends AppCompatActivity
{

    private ListView listView;
    private LinearLayout emptyLayout;
    public TextView selectButton;
    private Spinner languageSpinner;
    private ProgressStore prefs;
    private FolderStore database;

    private ArrayList<FolderItem> folders;
    private ArrayList<String> languageNames;
    private ArrayList<String> languageIds;
    private ArrayAdapter languageAdapter;

    private SelectFolderAdapter adapter;
    /**
     * Chooses the button's action and the title: 0 learns, 2 copies, 3 moves; any other value
     * keeps the layout's title and gives a button click that does nothing.
     */
    private int type;
    /**
     * fromLanguage is the source language of the cards being copied or moved; selectedLanguage is
     * the id under the spinner and stays null until the spinner listener first runs.
     */
    private String fromLanguage, selectedLanguage;
    private String savedFolder;
    /**
     * savedFolder and savedIds name the source folder and its cards for a copy or move; both are
     * null when the intent has no extras.
     */
    private ArrayList<Integer> savedIds;

    @Override
    public void onBackPressed() {
        // The transition is overridden right after finish so the exit animation applies to this
        // close; the same pair follows every finish and startActivity below.
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // prefs is built before setContentView because the theme has to be set before the layout
        // is inflated to take effect.
        prefs = new ProgressStore(this);
        // A stored theme id that throws falls back to the green light theme instead of aborting
        // creation.
        try{
            setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));
        }catch (Exception e)
        {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }
        setContentView(R.layout.activity_select);

        database = new FolderStore(this);

        // Users without this stored flag get a banner appended to the root layout; it stays GONE
        // until an ad loads, so a failed request leaves no empty space.
        final boolean premiumUser = prefs.getBooleanSetting("ppppppp", false);
        if(!premiumUser) {
            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout layout = (LinearLayout) findViewById(R.id.activity_layout);
            layout.addView(mAdView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Without extras the screen runs in learning mode (type 0) with no copy source.
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null)
        {
            type = bundle.getInt("type",0);
            fromLanguage = bundle.getString("fromLanguage");
            savedFolder = bundle.getString("savedFolder");
            savedIds = bundle.getIntegerArrayList("savedArray");
        }else {
            type = 0;
            fromLanguage = null;
            savedFolder = null;
            savedIds = null;
        }

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.listView);

        languageNames = prefs.getSettingList("language_list");
        languageIds = prefs.getSettingList("language_id_list");

        // Both lists are required because the spinner shows the names and maps the selected
        // position into languageIds, so the two lists must match in length and order.
        if(languageNames == null || languageIds == null)
        {
            finish();
            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        languageAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, languageNames);
        languageAdapter.setDropDownViewResource(R.layout.spinner_item);
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 in the names maps to languageIds.get(1); the list is then rebuilt so
                // only folders of that language can be picked.
                selectedLanguage = languageIds.get(languageSpinner.getSelectedItemPosition());
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        selectButton = (TextView) findViewById(R.id.button_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                ArrayList<Card> cardList;
                switch(type)
                {
                    // Case 3 passes true and reports "moved", case 2 passes false and reports
                    // "copied"; in both cases the screen closes whether or not moveCards
                    // succeeded.
                    case 3:
                        toast = database.moveCards(savedFolder, fromLanguage, adapter.getSelectedNames(), selectedLanguage, savedIds, true)?
                                Toast.makeText(getBaseContext(), R.string.moved, Toast.LENGTH_SHORT):
                                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                        break;

                    case 2:
                        toast = database.moveCards(savedFolder, fromLanguage, adapter.getSelectedNames(), selectedLanguage, savedIds, false)?
                                Toast.makeText(getBaseContext(), R.string.copied, Toast.LENGTH_SHORT):
                                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                        break;

                    case 0:
                        // Cards of every selected folder are pooled only to count them; a folder
                        // whose load returns null adds nothing.
                        ArrayList<String> names = new ArrayList<>(adapter.getSelectedNames());
                        ArrayList<Card> checkCardList = new ArrayList<>();

                        for(int i = 0; i < names.size(); i++)
                        {
                            cardList = database.loadCards(names.get(i), selectedLanguage);
                            if(cardList!= null)
                            {
                                checkCardList.addAll(cardList);
                            }
                        }

                        // At least five cards are needed across all picked folders: 2 + 2 cards
                        // gives 4 and shows too_few_words, while 3 + 3 gives 6 and continues.
                        if(checkCardList.size() == 0)
                        {
                            FlashcardDialogs flashcardDialogs = new FlashcardDialogs(SelectActivity.this);
                            flashcardDialogs.showErrorDialog(getString(R.string.folders_empty));
                        }else if(checkCardList.size() < 5)
                        {
                            FlashcardDialogs flashcardDialogs = new FlashcardDialogs(SelectActivity.this);
                            flashcardDialogs.showErrorDialog(getString(R.string.too_few_words));
                        }else
                        {
                            // No intent extras are sent; the chosen folders, the load flag and the
                            // language are passed only through these settings.
                            prefs.saveListSetting("folders_to_load", adapter.getSelectedNames());
                            prefs.setBooleanSetting("load_folders", true);
                            prefs.setStringSetting("language", selectedLanguage);
                            Intent intent = null;
                            // The stored index picks the screen: 0 classic, 1 cards, 2 speak, 3
                            // selection, 4 dictate; a missing value (-1) or any other number shows
                            // an error and leaves intent null.
                            switch(prefs.getIntSetting("ńext_learning_method",-1))
                            {
                                case 0 :
                                    intent = new Intent(SelectActivity.this, ClassicMethodActivity.class);
                                    break;

                                case 1 :
                                    intent = new Intent(SelectActivity.this, CardsMethodActivity.class);
                                    break;

                                case 2 :
                                    intent = new Intent(SelectActivity.this, SpeakMethodActivity.class);
                                    break;

                                case 3 :
                                    intent = new Intent(SelectActivity.this, SelectionMethodActivity.class);
                                    break;

                                case 4 :
                                    intent = new Intent(SelectActivity.this, DictateMethodActivity.class);
                                    break;

                                default:
                                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            }

                            // The index is copied to learning_method only when a screen is
                            // actually started.
                            if(intent != null) {
                                prefs.setIntSetting("learning_method", prefs.getIntSetting("ńext_learning_method",-1));
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                                finish();
                            }else Toast.makeText(getBaseContext(), getString(R.string.error) +" #IntentNull", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        // Title and button label follow type; for type 0 the button keeps the text from the
        // layout.
        TextView title = (TextView) findViewById(R.id.textview_title);
        switch(type)
        {
            case 0 :
                title.setText(R.string.select_folders_learn);
                break;

            case 2 :
                title.setText(R.string.select_folders);
                selectButton.setText(R.string.paste);
                break;

            case 3:
                title.setText(R.string.select_folders);
                selectButton.setText(R.string.move_to);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing on every resume brings in folders that changed while this screen was hidden.
        refreshList();
    }


    public void refreshList()
    {
        // A new item list and a new adapter replace the old ones, so selections held by the
        // previous adapter are not carried over.
        folders = new ArrayList<>();
        // selectedLanguage is still null if the spinner listener has not run yet, and that null is
        // passed to loadFolders; a null result is handled as no folders.
        ArrayList<Folder> storedFolders = database.loadFolders(selectedLanguage);
        if (storedFolders != null) {
            for (int i = 0; i < storedFolders.size(); i++) {
                folders.add(new FolderItem(storedFolders.get(i).getName(), selectedLanguage));
            }
        }

        adapter = new SelectFolderAdapter(folders, SelectActivity.this);
        listView.setAdapter(adapter);
        invalidateOptionsMenu();
        // The empty view shows for an empty list, which includes the case where loadFolders
        // returned null.
        if (folders.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else emptyLayout.setVisibility(View.INVISIBLE);

        // The button starts disabled unless the freshly built adapter already reports selected
        // ids.
        selectButton.setEnabled(adapter.getSelectedIds().size() > 0);

    }
}
