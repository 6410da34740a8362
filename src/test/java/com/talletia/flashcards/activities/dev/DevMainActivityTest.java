/*
 * Robolectric tests of DevMainActivity, run while signed in as the first address of the
 * premium_emails resource, against the Firebase Auth and Firestore instances available to the
 * tests. Each test seeds Firestore or the app's files, picks the first entry from the list dialog
 * of a frame, presses a button of the dialog that follows, and checks the success text or toast
 * together with the resulting stored data. After each test the user is signed out and every
 * document of the three collections used is deleted, so no test sees data left by another.
 */
package com.talletia.flashcards.activities.dev;

import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevMainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private DevMainActivity activity;

    @Before
    public void openAsDeveloper() {
        // The user is signed in as the first entry of premium_emails before the activity is built.
        String developer = context.getResources().getStringArray(R.array.premium_emails)[0];
        FirebaseAuth.getInstance().signIn(new FirebaseUser("dev", developer, "Developer", null));
        // This setting is the whole settings file that the file-editor test expects to read back
        // as "native_language\nen\n".
        new ProgressStore(context).setStringSetting("native_language", "en");
        activity = Robolectric.buildActivity(DevMainActivity.class).setup().get();
    }

    @After
    public void clear() {
        FirebaseAuth.getInstance().signOut();
        // Every document of the three collections is deleted by id so that no Firestore state
        // carries into the next test.
        for (String collection : new String[]{"users", "report_from_users", "old_app_white_list"})
            for (DocumentSnapshot doc : db.collection(collection).get().getResult().getDocuments())
                db.collection(collection).document(doc.getId()).delete();
    }

    /** Taps a frame, then the first entry of the list it shows; returns the dialog that follows. */
    private Dialog pickFirst(int frame) {
        click(activity.findViewById(frame));
        // The frame opens an AppCompat AlertDialog with a list; item 0 is tapped through its
        // shadow, and the dialog that this opens is returned.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(0);
        return dialog();
    }

    private static Dialog press(Dialog d, int button) {
        // The button is found by view id inside the dialog; the tests pass android.R.id.button1
        // and button3.
        click(d.findViewById(button));
        return dialog();
    }

    /** Stores the app's data as a backup document of user uid, the way a sync or a report does. */
    private void upload(String collection, String uid) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("email", uid + "@example.com");
        doc.put("version", 105);
        // The document holds the settings file text and the folders of every language, read from
        // the local files at upload time.
        doc.put("settings", new ProgressStore(context).readSettingsFile());
        doc.put("folders", new FolderStore(context).exportAllLanguages());
        db.collection(collection).document(uid).set(doc);
    }

    private DevFileEditActivity editor() {
        // Builds the editor from the intent DevMainActivity last started, so it must follow a pick
        // that starts one.
        return Robolectric.buildActivity(DevFileEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void userBackupIsRestored() {
        languages(context, "English", "en");
        folder(context, "en", "Animals", "dog", "pes");
        upload("users", "u1");
        // Local files are deleted after the upload, so only the restore can bring Animals back.
        for (File file : context.getFilesDir().listFiles()) file.delete();

        // button1 on the dialog of the picked backup restores it.
        Dialog done = press(pickFirst(R.id.frame_user_backups), android.R.id.button1);

        assertEquals("Backup restored", text((TextView) done.findViewById(R.id.textview_success)));
        assertEquals(list("Animals"), folderNames(context, "en"));
        assertEquals(list("dog=pes"), cards(context, "en", "Animals"));
    }

    @Test
    public void userReportIsRemoved() {
        upload("report_from_users", "u2");

        // button3 on the picked report's dialog removes the report.
        Dialog done = press(pickFirst(R.id.frame_user_reports), android.R.id.button3);

        assertEquals("Backup removed", text((TextView) done.findViewById(R.id.textview_success)));
        assertFalse(db.collection("report_from_users").document("u2").get().getResult().exists());
    }

    @Test
    public void whitelistRequestIsAccepted() {
        Map<String, Object> request = new HashMap<>();
        request.put("accepted", false);
        request.put("user", "old@example.com");
        request.put("time", 0);
        db.collection("old_app_white_list").document("r1").set(request);

        press(pickFirst(R.id.frame_user_whitelist), android.R.id.button1);

        assertEquals("Succes", ShadowToast.getTextOfLatestToast());
        Map<String, Object> accepted = db.collection("old_app_white_list").document("r1").get().getResult().getData();
        assertEquals(true, accepted.get("accepted"));
        assertEquals("old@example.com", accepted.get("user"));
        // The stored time of 0 is expected to be replaced by a positive value once the request is
        // accepted; Firestore returns it as a long.
        assertTrue((long) accepted.get("time") > 0);
    }

    @Test
    public void appFileIsEditedAndSaved() {
        pickFirst(R.id.frame_app_files);
        DevFileEditActivity editor = editor();
        EditText content = editor.findViewById(R.id.textview_content);
        // The first app file is the settings file, which holds only the entry written in setup.
        assertEquals("native_language\nen\n", text(content));

        type(content, "native_language\ncs\n");
        click(editor.findViewById(R.id.button_save));

        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // A fresh ProgressStore reads "cs", so saving wrote the file the settings are read from.
        assertEquals("cs", new ProgressStore(context).getStringSetting("native_language", ""));
    }

    @Test
    public void missingLanguageFileShowsTheError() {
        languages(context, "English", "en");
        // The language list names English, but no language file is stored for it.
        pickFirst(R.id.frame_languages_files);

        assertEquals("Error", text((EditText) editor().findViewById(R.id.textview_content)));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }
}
