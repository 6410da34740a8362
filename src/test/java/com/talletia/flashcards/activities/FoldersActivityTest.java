/*
 * Drives the folders screen with two stored languages: German ("de"), with folders "b" and "A",
 * and French ("fr"), with none. Each test checks results both on screen and in storage. It covers
 * listing and sorting; renaming, re-identifying and deleting a language; creating, renaming,
 * duplicating and deleting a folder; sharing a folder as a Firestore document; and importing a
 * shared folder by code. Helpers open dialogs by clicking the shown views and return the dialog
 * that opens, so every step takes a user's click path. The @After method signs out and deletes the
 * share documents recorded in shareCodes.
 */
package com.talletia.flashcards.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.import_export.ImportDriveActivity;
import com.talletia.flashcards.activities.import_export.ImportTextActivity;
import com.talletia.flashcards.activities.import_export.ImportWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Folder;

@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes of the share documents a test wrote; each one is deleted after the test, so later
     * tests see no leftover shares.
     */
    private final ArrayList<String> shareCodes = new ArrayList<>();
    private FoldersActivity activity;

    @Before
    public void storeTwoLanguages() {
        languages(app, "German", "de", "French", "fr");
        folder(app, "de", "b", "Hund", "dog");
        folder(app, "de", "A", "Katze", "cat", "Pferd", "horse");
        activity = Robolectric.buildActivity(FoldersActivity.class).setup().get();
    }

    @After
    public void resetStandIns() {
        FirebaseAuth.getInstance().signOut();
        for (String code : shareCodes) share(code).delete();
    }

    private static DocumentReference share(String code) {
        return FirebaseFirestore.getInstance().collection("share").document(code);
    }

    /**
     * Builds the adapter's row view for a language index and folder position; it reflects the
     * adapter's current data, so it is read again after each refresh.
     */
    private View row(int language, int position) {
        return activity.adapters.get(language).getView(position, null, null);
    }

    private Dialog languageInfo(int language) {
        ViewGroup content = activity.findViewById(R.id.layout_content);
        // The first language's header is child 0 of the content layout and the second's is child
        // 2, the one checked as French below.
        click(content.getChildAt(language == 0 ? 0 : 2).findViewById(R.id.button_settings));
        return dialog();
    }

    private Dialog folderInfo(int position) {
        click(row(0, position).findViewById(R.id.button_folder));
        return dialog();
    }

    /**
     * Opens the import chooser with the floating button, clicks the given option and returns
     * whatever dialog that opens.
     */
    private Dialog importChoice(int button) {
        click(activity.findViewById(R.id.fab_import));
        click(dialog().findViewById(button));
        return dialog();
    }

    @Test
    public void browseShowsEachLanguageWithItsFoldersSortedByName() {
        ViewGroup content = activity.findViewById(R.id.layout_content);
        assertEquals("German", text(content.getChildAt(0).findViewById(R.id.textview_title)));
        // "A" is listed before "b" in the default order, and its word count is its two cards.
        assertEquals("A", text(row(0, 0).findViewById(R.id.text)));
        assertEquals("Words: 2", text(row(0, 0).findViewById(R.id.text_number)));
        assertEquals(list("A", "b"), folderNames(app, "de"));
        // Folder lists are stored under the language id, not under the display name.
        assertFalse(new File(app.getFilesDir(), "German\\folders.list").exists());
        assertEquals("French", text(content.getChildAt(2).findViewById(R.id.textview_title)));
        assertEquals(5, content.getChildCount()); // French shows its "no folders" row

        // Tapping a row opens the word list, with the folder name and the language id as extras.
        click(row(0, 0).findViewById(R.id.layout));
        Intent words = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("A", words.getStringExtra("folder"));
        assertEquals("de", words.getStringExtra("language"));
    }

    @Test
    public void renamingALanguageKeepsItsFoldersAndChangingItsIdMovesThem() {
        Dialog info = languageInfo(0);
        assertEquals("de", text(info.findViewById(R.id.textview_id)));
        assertEquals("Folders: 2", text(info.findViewById(R.id.textview_folders)));
        click(info.findViewById(R.id.button_edit));
        Dialog edit = dialog();
        type(edit.findViewById(R.id.edittext_language), "Deutsch");
        // Renaming keeps the id, so the folders stay under "de" and only language_list changes.
        click(button(edit, BUTTON_POSITIVE));

        assertEquals(list("Deutsch", "French"), setting(app, "language_list"));
        assertEquals(list("A", "b"), folderNames(app, "de"));
        // After saving, the info dialog is shown again with the new name.
        info = dialog();
        assertEquals("Deutsch", text(info.findViewById(R.id.textview_title)));

        click(info.findViewById(R.id.button_edit));
        edit = dialog();
        type(edit.findViewById(R.id.edittext_language_id), "ger");
        // Changing the id moves every folder and its cards from "de" to "ger", leaving nothing
        // under "de".
        click(button(edit, BUTTON_POSITIVE));
        assertEquals(list("ger", "fr"), setting(app, "language_id_list"));
        assertEquals(list("A", "b"), folderNames(app, "ger"));
        assertEquals(list("Katze=cat", "Pferd=horse"), cards(app, "ger", "A"));
        assertEquals(list(), folderNames(app, "de"));
    }

    @Test
    public void languageDialogNeedsANameAndAFreeIdOf2To3Letters() {
        click(languageInfo(0).findViewById(R.id.button_edit));
        Dialog edit = dialog();
        Button ok = button(edit, BUTTON_POSITIVE);
        // OK stays off for an empty name and for one as long as the sentence below. It is on only
        // with a valid name and an id of two or three letters not used by another language, so
        // "g", "germ" and "fr" are refused and "ger" is accepted.
        type(edit.findViewById(R.id.edittext_language), "");
        assertFalse(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language), "Deutsch und noch viel mehr Worte!");
        assertFalse(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language), "Deutsch");
        assertTrue(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language_id), "g");
        assertFalse(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language_id), "germ");
        assertFalse(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language_id), "fr");
        assertFalse(ok.isEnabled());
        type(edit.findViewById(R.id.edittext_language_id), "ger");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void deletingLanguagesRemovesThemAndTheLastClosesTheScreen() {
        // Deleting French leaves the screen open; deleting German, the last language, clears the
        // id list to null, removes its folders and finishes the screen.
        click(languageInfo(1).findViewById(R.id.button_delete));
        click(button(dialog(), BUTTON_POSITIVE));
        assertEquals(list("German"), setting(app, "language_list"));
        assertFalse(activity.isFinishing());

        click(languageInfo(0).findViewById(R.id.button_delete));
        click(button(dialog(), BUTTON_POSITIVE));
        assertNull(setting(app, "language_id_list"));
        assertEquals(list(), folderNames(app, "de"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createFolderChecksTheNameThenAddsAnEmptyFolder() {
        // OK starts off with the empty name and stays off at 32 characters. "a.b" gives one error
        // toast and the existing name "A" another; only "Verbs" is added, as an empty folder.
        click(activity.findViewById(R.id.fab_add_folder));
        Dialog create = dialog();
        Button ok = button(create, BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        type(create.findViewById(R.id.edittext_folder), "x".repeat(32));
        assertFalse(ok.isEnabled());
        type(create.findViewById(R.id.edittext_folder), "a.b");
        click(ok);
        assertEquals(app.getString(R.string.error001), ShadowToast.getTextOfLatestToast());
        type(create.findViewById(R.id.edittext_folder), "A");
        click(ok);
        assertEquals(app.getString(R.string.error002), ShadowToast.getTextOfLatestToast());
        type(create.findViewById(R.id.edittext_folder), "Verbs");
        click(ok);

        // The new folder goes after the existing ones in the stored list and shows as row 2.
        assertEquals(list("A", "b", "Verbs"), folderNames(app, "de"));
        assertEquals(list(), cards(app, "de", "Verbs"));
        assertEquals("Verbs", text(row(0, 2).findViewById(R.id.text)));
    }

    @Test
    public void folderDetailsRenameDuplicateAndDelete() {
        Dialog info = folderInfo(0);
        assertEquals("A", text(info.findViewById(R.id.textview_title)));
        assertEquals("Words: 2", text(info.findViewById(R.id.textview_words)));
        // Every folder has a six-character share code, even before it is shared.
        assertEquals(6, text(info.findViewById(R.id.textview_share_code)).length());

        click(info.findViewById(R.id.button_rename));
        Dialog rename = dialog();
        // Confirming a rename with the name unchanged gives the same error as a name already in
        // use.
        click(button(rename, BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.error002), ShadowToast.getTextOfLatestToast());
        type(rename.findViewById(R.id.edittext_folder), "Animals");
        click(button(rename, BUTTON_POSITIVE));
        assertEquals(list("Animals", "b"), folderNames(app, "de"));
        // The cards move with the renamed folder.
        assertEquals(list("Katze=cat", "Pferd=horse"), cards(app, "de", "Animals"));

        // Duplicating appends " (2)" to the name and copies every card.
        click(folderInfo(0).findViewById(R.id.button_duplicate));
        assertEquals(list("Animals", "Animals (2)", "b"), folderNames(app, "de"));
        assertEquals(list("Katze=cat", "Pferd=horse"), cards(app, "de", "Animals (2)"));

        // Position 1 is now the copy, so deleting it leaves the renamed original and "b".
        click(folderInfo(1).findViewById(R.id.button_delete));
        click(button(dialog(), BUTTON_POSITIVE));
        assertEquals(list("Animals", "b"), folderNames(app, "de"));
    }

    @Test
    public void duplicatingSkipsANumberedNameListedBeforeTheOriginal() {
        // With a third German folder named "A (2)" and sort mode 2, the list reads b, A (2), A, so
        // position 2 is "A".
        folder(app, "de", "A (2)", "Maus", "mouse");
        new ProgressStore(app).setIntSetting("folders_sort", 2);
        activity.refreshFolderList();
        click(folderInfo(2).findViewById(R.id.button_duplicate));
        // Duplicating "A" skips the taken "A (2)", even though it is listed above the original,
        // and creates "A (3)" without touching the cards of "A (2)".
        assertEquals(list("b", "A (3)", "A (2)", "A"), folderNames(app, "de"));
        assertEquals(list("Maus=mouse"), cards(app, "de", "A (2)"));
    }

    @Test
    public void folderDetailsShowTheSharedIconOnlyForASharedFolder() {
        // Only the first folder is marked shared, so the share icon shows in its dialog and stays
        // hidden in the second's.
        ArrayList<Folder> folders = new FolderStore(app).loadFolders("de");
        folders.get(0).setShared(true);
        new FolderStore(app).saveFolders("de", folders);
        activity.refreshFolderList();
        assertEquals(View.VISIBLE, folderInfo(0).findViewById(R.id.imageview_icon_share).getVisibility());
        assertEquals(View.GONE, folderInfo(1).findViewById(R.id.imageview_icon_share).getVisibility());
    }

    @Test
    public void shareCopyCodeUpdateAndStopSharing() {
        click(folderInfo(0).findViewById(R.id.button_share));
        // Sharing while signed out only shows the sign-in toast.
        assertEquals(app.getString(R.string.no_signed_in), ShadowToast.getTextOfLatestToast());

        FirebaseAuth.getInstance().signIn(new FirebaseUser("u1", "me@example.com", "Me", null));
        Dialog info = folderInfo(0);
        String code = text(info.findViewById(R.id.textview_share_code));
        shareCodes.add(code);
        click(info.findViewById(R.id.button_share));
        // The document keyed by the folder's own share code holds three things: the signed-in
        // account's email as author, the share flag set to true, and the folder text, which begins
        // with the name, the language id, the number 2 and the first card.
        Map<String, Object> doc = share(code).get().getResult().getData();
        assertEquals("me@example.com", doc.get("author"));
        assertEquals(true, doc.get("share"));
        assertTrue(((String) doc.get("data")).startsWith("A\nde\n2\nKatze\ncat\n"));
        Folder stored = new FolderStore(app).loadFolders("de").get(0);
        assertTrue(stored.isShared());
        // The stored folder keeps the code it showed before it was shared.
        assertEquals(code, stored.getShareCode());
        assertEquals(View.VISIBLE, info.findViewById(R.id.button_unshare).getVisibility());

        click(info.findViewById(R.id.button_copy_share_code));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // the folder changed after its last upload
        ArrayList<Folder> folders = new FolderStore(app).loadFolders("de");
        // A shared time earlier than the last use marks the folder as changed since its upload,
        // and its row shows the warning icon.
        folders.get(0).setSharedTime(1000);
        folders.get(0).setLastUsed(2000);
        new FolderStore(app).saveFolders("de", folders);
        activity.refreshFolderList();
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.imageview_danger).getVisibility());
        // Updating the share uploads again and sets the shared time past the last use, so the icon
        // hides again.
        click(folderInfo(0).findViewById(R.id.button_share_update));
        assertEquals(true, share(code).get().getResult().getData().get("share"));
        assertTrue(new FolderStore(app).loadFolders("de").get(0).getSharedTime() > 2000);
        assertEquals(View.GONE, row(0, 0).findViewById(R.id.imageview_danger).getVisibility());

        // Stopping sharing keeps the document but sets its share flag to false, and clears the
        // folder's own flag.
        click(folderInfo(0).findViewById(R.id.button_unshare));
        assertEquals(false, share(code).get().getResult().getData().get("share"));
        assertFalse(new FolderStore(app).loadFolders("de").get(0).isShared());
    }

    @Test
    public void friendImportNeedsSignInAnd6CharacterCodeOfASharedFolder() {
        importChoice(R.id.button_import_friend);
        assertEquals(app.getString(R.string.no_signed_in), ShadowToast.getTextOfLatestToast());

        FirebaseAuth.getInstance().signIn(new FirebaseUser("u2", "friend@example.com", "Friend", null));
        // One shared and one unshared document with the same folder text; both codes are recorded
        // for deletion.
        Map<String, Object> doc = new HashMap<>();
        doc.put("author", "other@example.com");
        doc.put("version", 105);
        doc.put("share", true);
        doc.put("data", "Colori\nit\n1\nrosso\nred\n$\n$\n\n*****END*****");
        share("QWERTY").set(doc);
        doc.put("share", false);
        share("ZZZZZZ").set(doc);
        shareCodes.add("QWERTY");
        shareCodes.add("ZZZZZZ");

        Dialog code = importChoice(R.id.button_import_friend);
        // The code must have six characters: five keep OK off, and an unknown six-character code
        // gives the invalid-code error.
        type(code.findViewById(R.id.edittext), "QWERT");
        assertFalse(button(code, BUTTON_POSITIVE).isEnabled());
        type(code.findViewById(R.id.edittext), "ABCDEF");
        click(button(code, BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.import_friend_code_invalid), text(dialog().findViewById(R.id.textview_error)));

        code = importChoice(R.id.button_import_friend);
        type(code.findViewById(R.id.edittext), "ZZZZZZ");
        click(button(code, BUTTON_POSITIVE));
        // A document with sharing turned off is refused with its own error.
        assertEquals(app.getString(R.string.import_friend_disabled), text(dialog().findViewById(R.id.textview_error)));

        code = importChoice(R.id.button_import_friend);
        type(code.findViewById(R.id.edittext), "QWERTY");
        click(button(code, BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.import_friend_success), text(dialog().findViewById(R.id.textview_success)));
        // Importing a folder whose language id is not stored yet adds that language at the end of
        // the list, here "Italian" for "it", and the folder shows as the third language's first
        // row.
        assertEquals(list("German", "French", "Italian"), setting(app, "language_list"));
        assertEquals(list("rosso=red"), cards(app, "it", "Colori"));
        assertEquals("Colori", text(row(2, 0).findViewById(R.id.text)));
    }

    @Test
    public void importDialogOpensTextWebAndDriveImports() {
        // Each import option starts its own activity.
        importChoice(R.id.button_import_text);
        assertEquals(ImportTextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        importChoice(R.id.button_import_web);
        assertEquals(ImportWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        importChoice(R.id.button_import_gdrive);
        assertEquals(ImportDriveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
