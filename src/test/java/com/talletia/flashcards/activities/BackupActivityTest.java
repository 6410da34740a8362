package com.talletia.flashcards.activities;

import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talletia.dictionary.R;

import java.io.File;

import app.dialogs.ProgressStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Signs in an account of its own, so each test has an empty Drive. */
    private void signIn(String email) {
        FirebaseAuth.getInstance().signIn(new FirebaseUser(email, email, "User", null));
        new ProgressStore(context).setStringSetting("native_language", "en");
    }

    /** Runs the screen with its action extra (0 back up, 1 restore) up to its first dialog. */
    private static Dialog run(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupActivity.class).putExtra("action", action);
        Robolectric.buildActivity(BackupActivity.class, intent).setup();
        return dialog();
    }

    private static Dialog yes(Dialog d) {
        click(d.findViewById(android.R.id.button1));
        return dialog();
    }

    private static String text(Dialog d, int id) {
        return Screens.text((android.widget.TextView) d.findViewById(id));
    }

    @Test
    public void backupIsWrittenToDriveAndRestoredIntoAClearedApp() {
        signIn("backup@example.com");
        languages(context, "English", "en");
        folder(context, "en", "Animals", "dog", "pes");

        assertEquals("Backup created", text(run(0), R.id.textview_success));

        for (File file : context.getFilesDir().listFiles()) file.delete();
        Dialog found = run(1);
        assertTrue(text(found, android.R.id.message).startsWith("Restore the backup from "));
        assertEquals("Backup restored", text(yes(found), R.id.textview_success));

        assertEquals(list("en"), setting(context, "language_id_list"));
        assertEquals(list("Animals"), folderNames(context, "en"));
        assertEquals(list("dog=pes"), cards(context, "en", "Animals"));
    }

    @Test
    public void restoreWithoutBackupOffersToCreateOne() {
        signIn("nobackup@example.com");
        Dialog none = run(1);
        assertEquals("There is no backup yet. Create one now?", text(none, android.R.id.message));
        assertEquals("Backup created", text(yes(none), R.id.textview_success));
    }

    @Test
    public void backupOfANewerVersionIsRefused() throws Exception {
        signIn("newer@example.com");
        DriveResourceClient drive = Drive.getDriveResourceClient(context, GoogleSignIn.getLastSignedInAccount(context));
        DriveContents contents = drive.createContents().getResult();
        contents.getOutputStream().write("3\n0\n".getBytes());
        drive.createFile(drive.getRootFolder().getResult(),
                new MetadataChangeSet.Builder().setTitle("FlashcardsPro").setMimeType("text/plain").build(), contents);

        assertEquals("The backup could not be restored Error too new", text(yes(run(1)), R.id.textview_error));
        assertEquals("en", new ProgressStore(context).getStringSetting("native_language", ""));
    }
}
