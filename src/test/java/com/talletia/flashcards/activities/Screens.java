/*
 * Static helpers for the screen tests: they seed the stores through ProgressStore and FolderStore,
 * read them back as plain strings for assertions, and drive Robolectric's paused main looper. The
 * seeding helpers are called with languages first and folders after, and click and dialog both
 * idle the looper so that posted UI work has run before the caller reads any view.
 */
package com.talletia.flashcards.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.FolderStore;
import app.dialogs.IdGenerator;
import app.dialogs.ProgressStore;
import models.Card;
import models.Folder;

/** Stored data, taps and dialog lookups shared by the screen tests. */
public final class Screens {

    /** Stores the languages, given as name, id pairs. */
    public static void languages(Context c, String... namesAndIds) {
        // Arguments are read two at a time, so names and ids stay aligned by position; an odd
        // count makes the last step read past the end and throws ArrayIndexOutOfBoundsException.
        ArrayList<String> names = new ArrayList<>(), ids = new ArrayList<>();
        for (int i = 0; i < namesAndIds.length; i += 2) {
            names.add(namesAndIds[i]);
            ids.add(namesAndIds[i + 1]);
        }
        // The two lists go under separate keys and have the same length, so index i of one matches
        // index i of the other.
        new ProgressStore(c).saveListSetting("language_list", names);
        new ProgressStore(c).saveListSetting("language_id_list", ids);
    }

    /** Appends a folder to the language, with cards given as word, translation pairs. */
    public static void folder(Context c, String lang, String name, String... pairs) {
        FolderStore store = new FolderStore(c);
        // The existing folders are loaded first, so the new folder is appended to the list rather
        // than replacing it.
        ArrayList<Folder> folders = store.loadFolders(lang);
        folders.add(new Folder(name, lang, false, "", -1, 1000));
        ArrayList<Card> cards = new ArrayList<>();
        // Each word and each translation becomes a one-element list, and every card gets a fresh
        // id from IdGenerator.
        for (int i = 0; i < pairs.length; i += 2)
            cards.add(new Card(list(pairs[i]), list(pairs[i + 1]), name, lang, IdGenerator.generateId()));
        // The cards are saved before the folder list that names their folder.
        store.saveCards(name, lang, cards);
        store.saveFolders(lang, folders);
    }

    public static ArrayList<String> folderNames(Context c, String lang) {
        return new FolderStore(c).getFolderNames(lang);
    }

    /** The folder's stored cards as "words=translations". */
    public static ArrayList<String> cards(Context c, String lang, String folder) {
        ArrayList<String> out = new ArrayList<>();
        for (Card card : new FolderStore(c).loadCards(folder, lang))
            out.add(String.join(", ", card.getWords()) + "=" + String.join(", ", card.getTranslations()));
        return out;
    }

    public static ArrayList<String> setting(Context c, String name) {
        return new ProgressStore(c).getSettingList(name);
    }

    public static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static void idle() {
        // Runs every task already queued on the main looper, so posted UI work finishes before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** The dialog shown last, once pending work has run. */
    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static Button button(Dialog d, int which) {
        // Both the platform AlertDialog and the AppCompat one are handled; any other Dialog type
        // fails the cast with ClassCastException.
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    public static String text(TextView v) {
        return v.getText().toString();
    }

    public static void type(TextView v, String text) {
        v.setText(text);
    }
}
