/*
 * Developer screen with five tappable frames. Two of them list local data files for editing, two
 * list user backups from Firestore collections, and one lists pending whitelist requests.
 * Firestore queries run asynchronously, and their success callbacks build the follow-up dialogs.
 * Those dialogs reach back into this activity's settings, folderStore, backupCollection and dialog
 * helpers through package-private members. Both stores are created in onCreate and must exist
 * before any frame is tapped. Deletes and restores report their outcome through FlashcardDialogs
 * success or error dialogs.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import java.util.ArrayList;

import models.Folder;

public class DevMainActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Local settings store; it also supplies the theme id and the language lists, and a backup
     * restore writes to it.
     */
    ProgressStore settings;
    FolderStore folderStore;
    /**
     * Collection name of the latest backup query. loadBackupUsers sets it and BackupRemoveListener
     * reads it, so a delete targets the same collection the list came from.
     */
    String backupCollection;

    /**
     * Starts an async query ordered by email; UserBackupQueryCallback fills the empty lists and
     * then shows the selection dialog.
     */
    private void loadBackupUsers(String collection){
        backupCollection = collection;
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        // The five lists are parallel: position i in each describes the same backup document and
        // matches row i of the dialog.
        ArrayList<String> backup_settings = new ArrayList<>();
        ArrayList<String> backup_folders = new ArrayList<>();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(collection)
            .orderBy("email")
            .get().addOnSuccessListener(new UserBackupQueryCallback(this, ids, labels, emails, backup_settings, backup_folders))
        ;
    }

    /**
     * Queries the whitelist collection ordered by user, and the callback keeps only unaccepted
     * requests. The db instance is passed along so the accept step writes through the same
     * Firestore handle.
     */
    private void showWhitelistRequests(){
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> users = new ArrayList<>();
        ArrayList<Long> time_accepted = new ArrayList<>();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("old_app_white_list")
            .orderBy("user")
            .get().addOnSuccessListener(new WhitelistRequestQueryCallback(this, ids, users, time_accepted, db))
        ;
    }

    private void showBackupRemoveError(String error){
        FlashcardDialogs dialogs = new FlashcardDialogs(this);
        dialogs.showErrorDialog(getString(R.string.dialog_backup_remove_failed_message) + " " + error);
    }

    private void showBackupRemoveSuccess(){
        FlashcardDialogs dialogs = new FlashcardDialogs(this);
        dialogs.showSuccessDialog(getString(R.string.dialog_backup_remove_successful_message));
    }

    /**
     * Package-visible so BackupRestoreListener can report the outcome; the error text follows the
     * localized prefix after one space.
     */
    final void showBackupRestoreError(String error){
        FlashcardDialogs dialogs = new FlashcardDialogs(this);
        dialogs.showErrorDialog(getString(R.string.dialog_backup_restore_failed_message) + " " + error);
    }

    final void showBackupRestoreSuccess(){
        FlashcardDialogs dialogs = new FlashcardDialogs(this);
        dialogs.showSuccessDialog(getString(R.string.dialog_backup_restore_successful_message));
    }

    /**
     * Opens DevFileEditActivity with the relative file name in the "file" extra, such as
     * settings.list or a language path built in showLanguageFilesDialog.
     */
    private void openFileEditor(String name){
        Intent intent = new Intent(this, DevFileEditActivity.class);
        intent.putExtra("file", name);
        startActivity(intent);
    }

    /**
     * Deletes one document asynchronously, so the outcome arrives later through the listeners and
     * callers get no result. Backup removal and whitelist removal both use it, and both report
     * with the backup-remove messages.
     */
    final void deleteDocument(String collection, String document_id){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(collection)
            .document(document_id).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showBackupRemoveSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Concatenating with an empty string turns the exception into its toString
                        // text, which gives the class name plus the message.
                        showBackupRemoveError(""+ e);
                    }
                })
        ;
    }

    /**
     * Builds two parallel lists, one display title and one file name per entry, so the tapped row
     * index selects the matching file.
     */
    private void showAppFilesDialog(){
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();

        // Each pass picks one fixed entry by i; for example, i = 1 gives the title TIME_OLD and
        // the file time.list. The bound 5 matches the number of cases, and a larger bound would
        // add rows with an empty title.
        for (int i=0; i<5; i++){
            String title = "";
            String name = "";
            switch (i){
                case 0:
                    title = "SETTINGS";
                    name = "settings";
                    break;
                case 1:
                    title = "TIME_OLD";
                    name = "time";
                    break;
                case 2:
                    title = "CARDS_OLD";
                    name = "cards";
                    break;
                case 3:
                    title = "WORDS_OLD";
                    name = "words";
                    break;
                case 4:
                    title = "ANSWERS_OLD";
                    name = "answers";
                    break;
            }
            items.add(title);
            // Every name gets the .list suffix here rather than inside the switch.
            files.add(name + ".list");
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_selectable_list_item
        );
        arrayAdapter.addAll(items);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        // With setAdapter, tapping a row calls the listener with that row's position and closes
        // the dialog.
        builder.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFileEditor(files.get(which));
                    }
                }
        );
        builder.show();
    }

    /**
     * Lists each language followed by its folders, with a file path for every row so the tapped
     * index opens the right file.
     */
    private void showLanguageFilesDialog(){
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();

        ArrayList<String> lang = settings.getSettingList("language_list");
        ArrayList<String> lang_id = settings.getSettingList("language_id_list");

        // Both lists are treated as missing if either is null, which gives an empty dialog.
        // lang_id is indexed by the same i as lang, so the two lists must be the same length.
        if (lang == null || lang_id == null){
            lang = new ArrayList<>();
            lang_id = new ArrayList<>();
        }

        String language, languageId;
        for (int i=0; i < lang.size(); i++){
            language = lang.get(i);
            languageId = lang_id.get(i);
            items.add(language);
            // Paths are joined with a backslash: for language id x1 and folder Verbs, the language
            // row opens x1\folders.list and the row ->Verbs opens x1\Verbs.folder.
            files.add(languageId + "\\folders.list");

            // Each language's folders are loaded synchronously from the local store while the list
            // is being built.
            ArrayList<Folder> folders = folderStore.loadFolders(languageId);
            for (int j=0; j<folders.size(); j++){
                String folder_name = folders.get(j).getName();
                items.add("->" + folder_name);
                files.add(languageId + "\\" + folder_name + ".folder");
            }
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_selectable_list_item
        );
        arrayAdapter.addAll(items);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFileEditor(files.get(which));
                    }
                }
        );
        builder.show();
    }

    @Override
    public void onBackPressed(){
        // Calling overridePendingTransition right after finish applies the custom exit animation
        // to this close.
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stores are created before setTheme because the theme id is read from settings.
        settings = new ProgressStore(this);
        folderStore = new FolderStore(this);

        // If reading the saved theme fails, GreenLightTheme is used instead. Both setTheme calls
        // run before setContentView, so the layout inflates with the chosen theme.
        try {
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e) {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_dev_main);

        View frame = findViewById(R.id.frame_app_files);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppFilesDialog();
            }
        });

        frame = findViewById(R.id.frame_languages_files);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageFilesDialog();
            }
        });

        // The user backup frame and the user report frame share one flow and differ only in the
        // collection name, which loadBackupUsers stores for later removal.
        frame = findViewById(R.id.frame_user_backups);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackupUsers("users");
            }
        });

        frame = findViewById(R.id.frame_user_reports);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackupUsers("report_from_users");
            }
        });

        frame = findViewById(R.id.frame_user_whitelist);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhitelistRequests();
            }
        });
    }
}
