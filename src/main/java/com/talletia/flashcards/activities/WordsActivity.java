/*
 * Shows the cards of one folder and language as a list, with a floating button that opens the word
 * dialog and a popup menu for sorting, selecting, copying, moving and deleting cards. The folder
 * and language arrive as intent extras in onCreate and are kept for the life of the screen.
 * refreshList runs on every resume and after each sort choice: it has FolderStore sort and reload
 * the cards, then builds a new adapter over them. The popup menu's entries depend on the adapter's
 * selected positions, and those same positions are what the copy, move and delete actions pass on.
 * The theme and the sort order are kept in ProgressStore settings.
 */
package com.talletia.flashcards.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talletia.dictionary.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import app.folders.WordListAdapter;
import models.Card;

import java.util.ArrayList;

public class WordsActivity extends AppCompatActivity {
    private String folder;
    private String language;
    /**
     * Replaced by a new list on each refreshList; select all and deselect all change the selection
     * flags on these same Card objects.
     */
    private ArrayList<Card> words;

    private FolderStore wordStore;
    private ProgressStore settings;

    private ListView listView;
    private FloatingActionButton addButton;
    private ImageButton menuButton;
    private LinearLayout emptyLayout;
    public WordListAdapter adapter;
    /**
     * Index of the first visible row, saved before the adapter is replaced so the list can come
     * back to about the same place.
     */
    private int scrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new ProgressStore(this);
        try {
            // The stored theme id is applied before setContentView so the layout inflates with it;
            // any exception here falls back to the green light theme.
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e) {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }
        setContentView(R.layout.activity_words);

        // Missing extras leave folder and language as empty strings rather than null, so the title
        // and the store lookups always get a string.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            folder = b.getString("folder", "");
            language = b.getString("language", "");
        } else {
            folder = "";
            language = "";
        }
        
        TextView textView = findViewById(R.id.textview_language);
        // Maps the language id to its display name by position: the id's index in language_id_list
        // picks the entry at the same index in language_list, so an id at index 2 shows the third
        // name.
        textView.setText(settings.getSettingList("language_list").get(settings.getSettingList("language_id_list").indexOf(language)));
        ((TextView)findViewById(R.id.textview_foldername)).setText(folder);
        wordStore = new FolderStore(this);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.INVISIBLE);

        // The banner is built and added to the layout only while this boolean setting is false,
        // which is also its default.
        if (!settings.getBooleanSetting("ppppppp", false)) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout layout = findViewById(R.id.activity_layout);
            layout.addView(mAdView);
            // The banner stays hidden until an ad has loaded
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

        listView = findViewById(R.id.listView);
        addButton = findViewById(R.id.floatingBtn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlashcardDialogs dialogs = new FlashcardDialogs(WordsActivity.this);
                dialogs.showWordDialog(folder, language, -1);
            }
        });
        menuButton = findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        // Tapping the language title closes the screen with the same exit animation as the back
        // button.
        findViewById(R.id.textview_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made while this screen was hidden show up in the
        // list.
        refreshList();
    }
    public void refreshList() {
        // Read from the old adapter before it is replaced; setSelection below restores it on the
        // new one.
        scrollPosition = listView.getFirstVisiblePosition();
        // The store sorts first and the cards are loaded afterwards, so the list order follows
        // words_sort, which defaults to 1 and is set to 1 through 4 by the menu.
        wordStore.sortCards(folder, language, settings.getIntSetting("words_sort", 1));
        words = wordStore.loadCards(folder, language);
        // A null result from the store is treated as an empty folder, which also makes the empty
        // layout visible below.
        if (words == null)
            words = new ArrayList<>();
        adapter = new WordListAdapter(words, WordsActivity.this);
        listView.setAdapter(adapter);
        listView.setSelection(scrollPosition);
        emptyLayout.setVisibility(words.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        invalidateOptionsMenu();
        menuButton.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {
        // While any card is selected, back reloads the list from the store instead of leaving; the
        // screen closes only when nothing is selected.
        if (adapter.getSelectedPositions().size() > 0)
            refreshList();
        else {
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
        }
    }
    public String getFolder() {
        return folder;
    }
    public String getLanguage() {
        return language;
    }
    public void showMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(WordsActivity.this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_words, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        // With no adapter yet, both the main and the word groups are removed.
        if (adapter == null) {
            menu.removeGroup(R.id.group_main);
            menu.removeGroup(R.id.group_word);
        }
        else {
            // With fewer cards selected than exist, only select all stays, so 3 of 5 selected
            // drops deselect all; with every card selected only deselect all stays. An empty list
            // gives 0 selected out of 0, which fails the first test, so the whole main group is
            // removed.
            if (adapter.getSelectedPositions().size() < words.size())
                menu.removeItem(R.id.action_deselect_all);
            else if (words.size() == 0)
                menu.removeGroup(R.id.group_main);
            else
                menu.removeItem(R.id.action_select_all);

            // The word group is kept only while at least one card is selected.
            if (adapter.getSelectedPositions().size() == 0) {
                menu.removeGroup(R.id.group_word);
            }

        }

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.sort_word:
                        settings.setIntSetting("words_sort", 1);
                        refreshList();
                        return true;
                    case R.id.sort_word2:
                        settings.setIntSetting("words_sort", 2);
                        refreshList();
                        return true;
                    case R.id.sort_translation:
                        settings.setIntSetting("words_sort", 3);
                        refreshList();
                        return true;
                    case R.id.sort_translation2:
                        settings.setIntSetting("words_sort", 4);
                        refreshList();
                        return true;
                    case R.id.action_select_all:
                        // The flags are set directly on the Card objects in the list that was
                        // passed to the adapter, so notifyDataSetChanged redraws them without a
                        // reload.
                        for (int i = 0; i < words.size(); i++) {
                            words.get(i).setSelected(true);
                        }
                        adapter.notifyDataSetChanged();
                        invalidateOptionsMenu();
                        return true;
                    case R.id.action_deselect_all:
                        for (int i = 0; i < words.size(); i++) {
                            words.get(i).setSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                        invalidateOptionsMenu();
                        return true;
                    case R.id.action_copy:
                        Intent intent = new Intent(WordsActivity.this, SelectActivity.class);
                        // Copy sends type 2 and move below sends type 3 to SelectActivity, each
                        // with the source language, the folder and the selected positions.
                        intent.putExtra("type", 2);
                        intent.putExtra("fromLanguage", language);
                        intent.putExtra("savedFolder", folder);
                        intent.putIntegerArrayListExtra("savedArray", adapter.getSelectedPositions());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                        return true;
                    case R.id.action_move:
                        intent = new Intent(WordsActivity.this, SelectActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("fromLanguage", language);
                        intent.putExtra("savedFolder", folder);
                        intent.putIntegerArrayListExtra("savedArray", adapter.getSelectedPositions());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                        return true;
                    case R.id.action_delete:
                        FlashcardDialogs dialogs = new FlashcardDialogs(WordsActivity.this);
                        // No return follows, so this case falls through to default, which returns
                        // true.
                        dialogs.confirmDeleteWord(folder, language, adapter.getSelectedPositions());
                    default:
                        return true;
                }
            }
        });
    }
}
