/*
 * Runs maintenance work off the main thread, chosen by the "task_id" extra, and reports back
 * through the ResultReceiver passed as "receiver". Task 0 rewrites the cards of every folder in
 * each saved translation language, sending a progress result after each folder and a completion
 * result at the end. Any other id, including a missing one (-1), gets an error result with a
 * message. The fields are reassigned at the start of every request.
 */
package com.talletia.flashcards.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;

import models.Folder;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

public class BackgroundService extends IntentService {
    private FolderStore wordDatabase;
    private ProgressStore preferences;
    private ResultReceiver resultReceiver;

    public BackgroundService() {
        super("BackgroundService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        wordDatabase = new FolderStore(this.getBaseContext());
        preferences = new ProgressStore(this.getBaseContext());
        resultReceiver = intent.getParcelableExtra("receiver");

        int task_id = intent.getIntExtra("task_id", -1);
        if(task_id == 0) {
            ArrayList<String> translated_languages = preferences.getSettingList("language_list");
            ArrayList<String> translated_languages_id = preferences.getSettingList("language_id_list");
            long number_of_folders = 0;
            long done = 0;
            // If either list is missing, both are replaced by empty lists, so the loops do nothing
            // and only the completion result is sent.
            if(translated_languages == null || translated_languages_id == null) {
                translated_languages = new ArrayList<>();
                translated_languages_id = new ArrayList<>();
            }
            // A first pass counts all folders so every progress result can carry a fixed total;
            // e.g. languages with 3 and 2 folders give all = 5, while done climbs from 1 to 5.
            for(int i = 0; i < translated_languages.size(); ++i) {
                ArrayList<Folder> folders = wordDatabase.loadFolders(translated_languages_id.get(i));
                number_of_folders += folders.size();
            }
            for(int i = 0; i < translated_languages.size(); ++i) {
                ArrayList<Folder> folders = wordDatabase.loadFolders(translated_languages_id.get(i));
                for(int j = 0; j < folders.size(); ++j) {
                    Folder folder = folders.get(j);
                    // Rewrite every folder's cards with the current storage format
                    wordDatabase.saveCards(folder.getName(), folder.getLanguageId(), wordDatabase.loadCards(folder.getName(), folder.getLanguageId()));
                    ++done;
                    Bundle bundle = new Bundle();
                    bundle.putInt("task_id", task_id);
                    bundle.putLong("done", done);
                    bundle.putLong("all", number_of_folders);
                    resultReceiver.send(99310, bundle);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("task_id", task_id);
            resultReceiver.send(99320, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("task_id", task_id);
            bundle.putString("error_message", "No task defined!");
            resultReceiver.send(99330, bundle);
        }
    }
}
