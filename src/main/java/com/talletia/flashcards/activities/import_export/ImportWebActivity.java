/*
 * Downloads a tree of dictionary lists from a fixed server through DownloadService, caches each
 * level to app-private files, and lets the user import chosen folders of cards. updateNetworkViews
 * starts the chain with the localization list, and each DownloadResultReceiver callback parses one
 * level, caches it with saveObject and requests the next. pendingDownloads counts the outstanding
 * requests so the spinners are filled only after the last word list arrives. The localization
 * spinner, language spinner and folder list then read the cache back with loadObject, and the
 * import button copies the cached cards into FolderStore and registers languages in ProgressStore.
 * downloadRun and the server error layout decide whether a late result is still acted on.
 */
package com.talletia.flashcards.activities.import_export;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.HelpActivity;
import com.talletia.flashcards.services.DownloadService;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.folders.FolderImportAdapter;
import items.FolderInfo;
import models.Card;
import models.Folder;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.IdGenerator;
import app.dialogs.ProgressStore;

public class ImportWebActivity extends AppCompatActivity {

    private FolderStore database;
    private ProgressStore preferences;

    private Spinner localizationSpinner;
    private Spinner languageSpinner;
    private ArrayAdapter<String> localizationAdapter;
    private ArrayAdapter<String> languageAdapter;
    private FolderImportAdapter folderAdapter;
    private ListView folderListView;
    public TextView importButton;

    /**
     * Codes in the same order as the localization spinner's entries, so a spinner position indexes
     * this list directly.
     */
    private ArrayList<String> localizationCodes = new ArrayList<>();
    /**
     * Language codes kept at the same positions as the names shown in the language spinner;
     * refilled on each localization selection.
     */
    private ArrayList<String> languageCodes = new ArrayList<>();

    /**
     * The most recently parsed folder list; only the folder-list result writes it.
     */
    private ArrayList<FolderInfo> folderList;

    // Number of list downloads still awaited before the spinners can be filled
    private int pendingDownloads = 0;

    // Counts the refreshes; a receiver ignores its result once a later refresh has started
    private int downloadRun = 0;

    /**
     * Starts a fresh download run when a network is reported. Bumping downloadRun orphans the
     * receivers of any earlier run, and the counter and localization codes are reset because the
     * new run rebuilds them from scratch. Request id 1 fetches the localization list, the root of
     * the chain. Without a network only the retry controls are shown. Both branches hide the list,
     * the import button and the server error layout, so a retry always begins with the error state
     * cleared, which the receiver requires before it handles anything.
     */
    private void updateNetworkViews(){
        if(isNetworkAvailable()){
            downloadRun++;
            pendingDownloads = 0;
            localizationCodes.clear();

            Intent intent = new Intent(ImportWebActivity.this, DownloadService.class);

            intent.putExtra("url", "http://downloads.example/dictionary/downloads.txt");
            // Each request gets its own receiver built now, so the receiver captures the current
            // downloadRun; the Handler delivers results on the looper of the thread that created
            // it.
            intent.putExtra("receiver", new DownloadResultReceiver(new Handler()));
            intent.putExtra("id", 1);

            startService(intent);

            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            findViewById(R.id.network_layout).setVisibility(View.GONE);
            findViewById(R.id.button_refresh_2).setVisibility(View.GONE);

        }else{
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            findViewById(R.id.network_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.button_refresh_2).setVisibility(View.VISIBLE);

        }

        folderListView.setVisibility(View.INVISIBLE);
        importButton.setEnabled(false);
        importButton.setVisibility(View.GONE);
        findViewById(R.id.layout_spinnerbar).setVisibility(View.GONE);
        findViewById(R.id.divide_line).setVisibility(View.GONE);
        findViewById(R.id.layout_server_error).setVisibility(View.GONE);

    }

    /**
     * Requests one folder's word list (id 4). The URL is the language path followed directly by
     * the folder's third folder-list field, and the receiver reads the localization, language and
     * folder back from the result to build the cache key.
     */
    private void downloadWordList(String loc, String lang, String folder, String id){
        Intent intent = new Intent(ImportWebActivity.this, DownloadService.class);

        intent.putExtra("url", "http://downloads.example/dictionary/" + loc + "/" + lang + id);
        intent.putExtra("receiver", new DownloadResultReceiver(new Handler()));
        intent.putExtra("id", 4);

        intent.putExtra("localization", loc);
        intent.putExtra("language", lang);
        intent.putExtra("folder", folder);

        startService(intent);

    }

    /**
     * Requests the folder list (id 3) for one localization and language code.
     */
    private void downloadFolderList(String loc, String lang){
        Intent intent = new Intent(ImportWebActivity.this, DownloadService.class);

        intent.putExtra("url", "http://downloads.example/dictionary/" + loc + "/" + lang + "/a_list.txt");
        intent.putExtra("receiver", new DownloadResultReceiver(new Handler()));
        intent.putExtra("id", 3);

        intent.putExtra("localization", loc);
        intent.putExtra("language", lang);
        intent.putExtra("folder", "");

        startService(intent);

    }

    /**
     * Requests the language list (id 2) of one localization; for this id the receiver uses only
     * the localization from the result.
     */
    private void downloadLanguageList(String loc){
        Intent intent = new Intent(ImportWebActivity.this, DownloadService.class);

        intent.putExtra("url", "http://downloads.example/dictionary/" + loc + "/languages.txt");
        intent.putExtra("receiver", new DownloadResultReceiver(new Handler()));
        intent.putExtra("id", 2);

        intent.putExtra("localization", loc);
        intent.putExtra("language", "");
        intent.putExtra("folder", "");

        startService(intent);

    }

    /**
     * Handles every callback of the download chain. run is fixed when the receiver is constructed,
     * so results from a run that a later refresh has superseded fail the first check and are
     * dropped.
     */
    private class DownloadResultReceiver extends ResultReceiver {
        private final int run = downloadRun;

        public DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            super.onReceiveResult(resultCode, resultData);
            // Once the server error layout is visible, every further result of the run is ignored
            // until updateNetworkViews hides it again, so one failure stops the whole chain.
            if(run == downloadRun && findViewById(R.id.layout_server_error).getVisibility() == View.GONE) {

                // Download failed
                if (resultCode == 8330) {
                    // The toast is prefixed with the request id, which tells which level failed: 1
                    // localization list, 2 language list, 3 folder list, 4 word list.
                    switch (resultData.getInt("id", 0)){

                        case 1:
                            Toast.makeText(getBaseContext(), "#1 " + getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            Toast.makeText(getBaseContext(), "#2 " + getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;

                        case 3:
                            Toast.makeText(getBaseContext(), "#3 " + getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;

                        case 4:
                            Toast.makeText(getBaseContext(), "#4 " + getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;

                    }

                    // Making the error layout visible here is what blocks later callbacks through
                    // the check above; the refresh button is shown as the way to start over.
                    findViewById(R.id.layout_server_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    findViewById(R.id.button_refresh_2).setVisibility(View.VISIBLE);

                }

                // Download progress
                if (resultCode == 8310) {
                    int id = resultData.getInt("id", 0);
                    int progress = resultData.getInt("progress", 0);

                }

                // Download finished
                if (resultCode == 8320) {
                    int id = resultData.getInt("id", 0);
                    String loc = resultData.getString("localization");
                    String lang = resultData.getString("language");
                    String folder = resultData.getString("folder");

                    // Each list arrives flat, and its layout depends on the request id, as the
                    // cases below read it.
                    ArrayList<String> data = resultData.getStringArrayList("list");

                    if(data != null){
                        switch (id){
                            // Localization list: one code per entry. One language-list request is
                            // started per code, and each counts as one pending download, so two
                            // codes leave pendingDownloads at 2. The list is also cached as
                            // list.info, which later feeds the localization spinner.
                            case 1:
                                for(int i = 0; i < data.size(); i++){
                                    downloadLanguageList(data.get(i));

                                }

                                localizationCodes.addAll(data);

                                saveObject("list.info", data);

                                pendingDownloads += data.size();
                                break;

                            // Language list: alternating display name and language code, e.g.
                            // [name, code, name, code]. One folder-list request is started per
                            // pair. The counter gains the number of pairs and loses one for this
                            // finished request, so three languages move it from 2 to 4. The raw
                            // pair list is cached for the localization spinner's listener.
                            case 2:
                                ArrayList<String> languages = new ArrayList<>();

                                for(int i = 0; i < data.size(); i+=2){
                                    languages.add(data.get(i));

                                    downloadFolderList(loc, data.get(i+1));

                                }

                                saveObject(loc + "\\list.info", data);

                                pendingDownloads += languages.size();
                                pendingDownloads--;

                                break;

                            // Folder list: triples, each becoming a FolderInfo whose first field
                            // is the folder name and whose third field completes the word-list
                            // URL. One word-list request is started per triple, and the counter
                            // gains the triple count minus this request. The FolderInfo list is
                            // cached per localization and language for the language spinner's
                            // listener.
                            case 3:
                                ArrayList<String> folders = new ArrayList<>();

                                folderList = new ArrayList<>();

                                for(int i = 0; i < data.size(); i+=3){
                                    folders.add(data.get(i));

                                    folderList.add(new FolderInfo(data.get(i), data.get(i+1), data.get(i+2)));

                                    downloadWordList(loc, lang, data.get(i), data.get(i+2));

                                }

                                saveObject(loc + "\\" + lang + "\\list.info", folderList);

                                pendingDownloads += folders.size();
                                pendingDownloads--;

                                break;

                            // Word list: alternating entries for the two sides of a card, each
                            // side split on comma-space into several terms, e.g. "a, b" becomes
                            // [a, b]. The cards are cached under the folder name, which the import
                            // button later loads.
                            case 4:
                                try{
                                ArrayList<Card> cards = new ArrayList<>();

                                for(int i = 0; i < data.size(); i+=2){

                                    ArrayList<String> languageA = new ArrayList(Arrays.asList(data.get(i).split(", ")));
                                    ArrayList<String> languageB = new ArrayList(Arrays.asList(data.get(i+1).split(", ")));

                                    cards.add(new Card(languageA, languageB, folder, lang, IdGenerator.generateId()));

                                }

                                saveObject(loc + "\\" + lang + "\\" + folder, cards);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // The counter holds the number of requests still outstanding in
                                // the run, and only word-list results can bring it to zero. With 2
                                // localizations, 3 languages each and 4 folders each, it goes to
                                // 2, then 2 + 2×2 = 6, then 6 + 6×3 = 24, and the 24th word list
                                // brings it back to 0.
                                pendingDownloads--;

                                if(pendingDownloads == 0) {
                                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                                    findViewById(R.id.layout_spinnerbar).setVisibility(View.VISIBLE);
                                    findViewById(R.id.divide_line).setVisibility(View.VISIBLE);

                                    folderListView.setVisibility(View.VISIBLE);
                                    importButton.setVisibility(View.VISIBLE);

                                    // The spinner is filled from the cached list.info, whose order
                                    // matches localizationCodes because both come from the same
                                    // result. Setting the adapter normally triggers a selection
                                    // that fills the language spinner, which in turn fills the
                                    // folder list.
                                    localizationAdapter = new ArrayAdapter<>(ImportWebActivity.this, android.R.layout.simple_list_item_1, (ArrayList<String>) loadObject("list.info"));
                                    localizationAdapter.setDropDownViewResource(R.layout.spinner_item);
                                    localizationSpinner.setAdapter(localizationAdapter);

                                }

                                break;

                        }

                    }else {
                        // A finished download with no list shows an error but leaves the counter
                        // and the error layout unchanged.
                        Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    }

                }

            }

        }
    }

    /**
     * Any exception from the connectivity query counts as no network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        try{
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        }catch (Exception e){
            e.printStackTrace();

        }

        return false;

    }

    /**
     * Reads one serialized object from a cache file, and any failure, including a missing file,
     * yields null. Names are flat file names: the backslashes joining localization, language and
     * folder are ordinary characters in the name, which keeps it acceptable to openFileInput.
     */
    public Object loadObject(String fileName) {
        try {
            FileInputStream fis = openFileInput("cache\\" + fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object object = ois.readObject();

            ois.close();
            fis.close();

            return object;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;

    }

    /**
     * Writes one object under the same naming as loadObject. MODE_PRIVATE replaces any earlier
     * content of the file, and any failure returns false.
     */
    public boolean saveObject(String fileName, Object object) {
        try {
            FileOutputStream fos = openFileOutput("cache\\" + fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(object);

            oos.close();
            fos.close();

            System.out.println("FILE SAVED: " + "cache\\" + fileName);

        }catch (Exception e){
            e.printStackTrace();

            return false;

        }

        return true;

    }

    @Override
    public void onBackPressed() {
        // The exit animation is set right after finish so that it applies to this activity's
        // closing transition.
        finish();

        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new ProgressStore(this);

        // The theme must be set before setContentView inflates the layout; if reading the setting
        // fails, the default theme is used.
        try{
            setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));

        }catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();

        }

        setContentView(R.layout.activity_import_web);

        final boolean premium = preferences.getBooleanSetting("ppppppp", false);

        // The banner is added hidden and made visible only once an ad has loaded, so an empty slot
        // takes no space.
        if(!premium) {
            final AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(getResources().getString(R.string.admob_banner_id));

            LinearLayout layout = findViewById(R.id.activity_layout);
            layout.addView(banner);

            banner.setVisibility(View.GONE);

            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    banner.setVisibility(View.VISIBLE);
                }

            });

            banner.loadAd(new AdRequest.Builder().build());

        }

        database = new FolderStore(this);
        new FlashcardDialogs(this);

        localizationSpinner = findViewById(R.id.spinner_localization);
        localizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected position indexes localizationCodes. The cached pair list for that
                // code is split into display names for the spinner and codes stored in
                // languageCodes at matching positions.
                String loc = localizationCodes.get(localizationSpinner.getSelectedItemPosition());

                ArrayList<String> data = (ArrayList<String>) loadObject(loc + "\\list.info");

                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> codes = new ArrayList<>();

                for(int i = 0; i < data.size(); i+=2){
                    names.add(data.get(i));
                    codes.add(data.get(i+1));

                }

                languageCodes.clear();
                languageCodes.addAll(codes);

                languageAdapter = new ArrayAdapter<>(ImportWebActivity.this, android.R.layout.simple_list_item_1, names);
                languageAdapter.setDropDownViewResource(R.layout.spinner_item);
                languageSpinner.setAdapter(languageAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        languageSpinner = findViewById(R.id.spinner_language);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both codes are looked up by position, so this depends on languageCodes having
                // been refilled by the localization listener first. Any failure, such as a missing
                // cache file, shows a generic error toast.
                try{
                    String loc = localizationCodes.get(localizationSpinner.getSelectedItemPosition());
                    String lang = languageCodes.get(languageSpinner.getSelectedItemPosition());

                    ArrayList<FolderInfo> list = (ArrayList<FolderInfo>) loadObject(loc + "\\" + lang + "\\list.info");

                    folderAdapter = new FolderImportAdapter(list, ImportWebActivity.this);

                    folderListView.setAdapter(folderAdapter);
                    // The button is enabled only if the new adapter already reports selected
                    // positions.
                    importButton.setEnabled(folderAdapter.getSelectedPositions().size() > 0);

                }catch (Exception e){
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        // folderListView and importButton must be assigned before updateNetworkViews runs at the
        // end of onCreate, because it changes both.
        folderListView = findViewById(R.id.folders);

        importButton = findViewById(R.id.button_import);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Each selected folder name is the key of a card file cached by a word-list
                    // download for the current localization and language.
                    ArrayList<String> folders = folderAdapter.getSelectedNames();

                    int foldersImported = 0;
                    int wordsImported = 0;

                    if(folders.size() > 0){
                        for(int i = 0; i < folders.size(); i++){

                            String loc = localizationCodes.get(localizationSpinner.getSelectedItemPosition());
                            String lang = languageCodes.get(languageSpinner.getSelectedItemPosition());

                            String folderName = folders.get(i);

                            ArrayList<Card> cards = (ArrayList<Card>) loadObject(loc + "\\" + lang + "\\" + folderName);

                            ArrayList<String> languageListNames = preferences.getSettingList("language_list");
                            ArrayList<String> languageListID = preferences.getSettingList("language_id_list");

                            // Language names and ids are kept as parallel settings; if either list
                            // is missing, both start again empty.
                            if(languageListNames == null || languageListID == null){
                                languageListNames = new ArrayList<>();
                                languageListID = new ArrayList<>();

                            }

                            // A language code not yet registered gets a display name: the bundled
                            // resource name when the code is among the bundled ids, otherwise a
                            // generic numbered label. The local languageCodes inside this block
                            // shadows the field.
                            if(!languageListID.contains(lang)){
                                ArrayList<String> languageNames = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.main_languages)));
                                ArrayList<String> languageCodes = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.main_languages_id)));

                                if(languageCodes.contains(lang)){
                                    languageListNames.add(languageNames.get(languageCodes.indexOf(lang)));

                                }else{
                                    String languageString = getString(R.string.language);

                                    int j = 0;

                                    // Finds the smallest free number starting at 1, e.g. with
                                    // "Language 1" and "Language 2" taken, j ends at 3.
                                    do{
                                        j++;

                                    }while(languageListNames.contains(languageString + " " + j));

                                    languageListNames.add(languageString + " " + j);

                                }

                                languageListID.add(lang);

                                preferences.saveListSetting("language_list", languageListNames);
                                preferences.saveListSetting("language_id_list", languageListID);

                            }

                            // A folder is imported only when FolderStore returns a folder list for
                            // the language. With null, the folder is skipped without a message and
                            // ends up in the failed count.
                            ArrayList<Folder> folderList = database.loadFolders(lang);

                            if(folderList != null){
                                boolean containsFolder = false;

                                for(int j = 0; j < folderList.size(); j++){
                                    if(folderList.get(j).getName().equals(folderName)){
                                        containsFolder = true;

                                        break;

                                    }

                                }

                                // A folder whose name already exists is never overwritten, and the
                                // user gets a toast instead. The folder list is saved before its
                                // cards, and the counters rise only if both saves return without
                                // an exception.
                                if(!containsFolder){
                                    try{
                                        folderList.add(new Folder(folderName, lang, false, "", -1, System.currentTimeMillis()));

                                        database.saveFolders(lang, folderList);
                                        database.saveCards(folderName, lang, cards);

                                        foldersImported++;
                                        wordsImported += cards.size();

                                    }catch (Exception e){
                                        e.printStackTrace();

                                    }

                                }else{
                                    Toast.makeText(getBaseContext(), folderName + " " + getResources().getString(R.string.already_exists), Toast.LENGTH_SHORT).show();

                                }

                            }

                        }

                    }

                    // The dialog derives the failed count as selected minus imported, e.g. 5
                    // selected and 3 imported shows 2, covering duplicates as well as skipped or
                    // failing folders.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_import_result, null);

                    Dialog dialog = new AlertDialog.Builder(ImportWebActivity.this)
                            .setView(dialogView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            })
                            .create();

                    ((TextView) dialogView.findViewById(R.id.folders_imported)).setText(foldersImported + "");
                    ((TextView) dialogView.findViewById(R.id.words_imported)).setText(wordsImported + "");
                    ((TextView) dialogView.findViewById(R.id.folders_failed)).setText((folders.size() - foldersImported) + "");
                    dialog.show();

                    // The button state is recomputed from the adapter's current selection after
                    // the import.
                    importButton.setEnabled(folderAdapter.getSelectedPositions().size() > 0);

                }catch (Exception e){
                    // Any exception, e.g. no adapter yet or a missing card cache, ends the whole
                    // import with one failure toast; folders saved before it stay saved.
                    Toast.makeText(getBaseContext(), R.string.import_fail, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();

                }

            }

        });

        // Both refresh buttons restart the whole download chain from the localization list.
        findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNetworkViews();

            }

        });

        findViewById(R.id.button_refresh_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNetworkViews();

            }

        });

        findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ImportWebActivity.this, HelpActivity.class);
                // HelpActivity receives a string resource id, not the text itself.
                i.putExtra("message_id", R.string.help_import_web);
                startActivity(i);

                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);

            }

        });

        // The first download run starts as soon as the screen and its listeners are set up.
        updateNetworkViews();

    }

}
