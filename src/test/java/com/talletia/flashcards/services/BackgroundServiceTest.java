/*
 * Runs BackgroundService synchronously with a task_id extra and a ResultReceiver, and records each
 * result code the service sends. Task 0 is checked against a card file in an older layout, and an
 * unknown task is checked against its error code.
 */
package com.talletia.flashcards.services;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Folder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final ArrayList<Integer> codes = new ArrayList<>();
    /**
     * With a null handler, send calls onReceiveResult on the sending thread, so codes is filled
     * before run returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
        }
    };

    private void run(int task) {
        Intent intent = new Intent().putExtra("task_id", task).putExtra("receiver", receiver);
        // handleIntent calls onHandleIntent on the test thread instead of a worker thread.
        Robolectric.buildIntentService(BackgroundService.class, intent).create().handleIntent();
    }

    @Test
    public void task0RewritesEveryFolderFile() {
        Context context = RuntimeEnvironment.getApplication();
        FolderStore store = new FolderStore(context);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("en");
        new ProgressStore(context).saveListSetting("language_list", ids);
        new ProgressStore(context).saveListSetting("language_id_list", ids);
        // An older card file: no notes for the two words and empty padding lines.
        store.writeFile("en\\Old.folder", "1\ndog;hound\npes\n\n\n\n7\n\n\n");
        ArrayList<Folder> folders = new ArrayList<>();
        folders.add(new Folder("Old", "en", false, "", -1, 0));
        store.saveFolders("en", folders);

        run(0);

        String[] lines = store.readFileText("en\\Old.folder").split("\n");
        assertEquals("$;$", lines[3]);
        assertEquals("7", lines[6]);
        assertEquals("free line", lines[8]);
        // Task 0 sends exactly two results, and only the code of the last one is pinned.
        assertEquals(2, codes.size());
        assertEquals(99320, (int) codes.get(1));
    }

    @Test
    public void unknownTaskReportsAnError() {
        run(5);
        // The error code arrives as the first and only recorded result.
        assertEquals(99330, (int) codes.get(0));
    }
}
