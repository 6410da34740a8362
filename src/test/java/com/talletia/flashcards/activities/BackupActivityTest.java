/*
 * Runs the Drive backup and restore screen end to end. Each test signs in, seeds languages and
 * folders through the Screens helpers, and opens the backup screen from the settings entry, the
 * way a user does; it then reads the result dialog. Restore is checked by deleting every file in
 * the app's files directory between backup and restore, then comparing the stored settings,
 * folders and cards. Signing out after each test makes the next test start with no account. Also
 * covered: settings ending in blank lines, a restore with no backup or no account, and a backup
 * refused as too new.
 */
package com.talletia.flashcards.activities;

import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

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
        // The native language is set at sign-in, so the refused-restore test can check that it is
        // still "en".
        new ProgressStore(context).setStringSetting("native_language", "en");
    }

    /** Taps the settings entry (drive_backup or drive_restore) and runs the screen it opens. */
    private static BackupActivity run(String entry) {
        Activity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.prefsfragment);
        fragment.findPreference(entry).performClick(fragment.getPreferenceScreen());
        // The backup screen is built from the intent the settings screen started, so it gets
        // whatever extras the chosen preference put on it.
        return Robolectric.buildActivity(BackupActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Once the work has ended, Back leaves the screen. */
    private static void assertBackLeaves(BackupActivity activity) {
        // The progress bar is hidden once the work ends, and only then is Back expected to finish
        // the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Dialog yes(Dialog d) {
        // android.R.id.button1 is the dialog's positive button; the dialog that opens next is
        // returned for checking.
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

        BackupActivity backup = run("drive_backup");
        assertEquals("Backup created", text(dialog(), R.id.textview_success));
        assertBackLeaves(backup);

        // Deleting every file in the files directory leaves the app as if cleared, so anything
        // found afterwards comes from the backup.
        for (File file : context.getFilesDir().listFiles()) file.delete();
        BackupActivity restore = run("drive_restore");
        Dialog found = dialog();
        assertTrue(text(found, android.R.id.message).startsWith("Restore the backup from "));
        assertEquals("Backup restored", text(yes(found), R.id.textview_success));
        assertBackLeaves(restore);

        assertEquals(list("en"), setting(context, "language_id_list"));
        assertEquals(list("Animals"), folderNames(context, "en"));
        assertEquals(list("dog=pes"), cards(context, "en", "Animals"));
    }

    @Test
    public void settingsEndingInBlankLinesAreRestoredWhole() {
        // With no languages left, both empty language lists are stored as blank lines, last in the file.
        languages(context);
        signIn("blank@example.com");

        run("drive_backup");
        assertEquals("Backup created", text(dialog(), R.id.textview_success));
        // The settings file as it stood before the restore; after the restore it must match
        // exactly, including its trailing blank lines.
        String settings = new ProgressStore(context).readSettingsFile();
        for (File file : context.getFilesDir().listFiles()) file.delete();
        run("drive_restore");
        assertEquals("Backup restored", text(yes(dialog()), R.id.textview_success));
        assertEquals(settings, new ProgressStore(context).readSettingsFile());
    }

    @Test
    public void restoreWithoutBackupOffersToCreateOneAndNeedsAnAccount() {
        // Without an account, the restore screen shows a toast and closes at once.
        BackupActivity signedOut = run("drive_restore");
        assertEquals("Sign in first", ShadowToast.getTextOfLatestToast());
        assertTrue(signedOut.isFinishing());

        signIn("nobackup@example.com");
        run("drive_restore");
        Dialog none = dialog();
        // Signed in but with no backup, the screen offers to create one, and accepting runs a
        // backup.
        assertEquals("There is no backup yet. Create one now?", text(none, android.R.id.message));
        assertEquals("Backup created", text(yes(none), R.id.textview_success));
    }

    @Test
    public void backupOfANewerVersionIsRefused() throws Exception {
        signIn("newer@example.com");
        // Puts a file with the backup title in the Drive root folder, with content the restore
        // rejects as too new.
        DriveResourceClient drive = Drive.getDriveResourceClient(context, GoogleSignIn.getLastSignedInAccount(context));
        DriveContents contents = drive.createContents().getResult();
        contents.getOutputStream().write("3\n0\n".getBytes());
        drive.createFile(drive.getRootFolder().getResult(),
                new MetadataChangeSet.Builder().setTitle("FlashcardsPro").setMimeType("text/plain").build(), contents);

        run("drive_restore");
        assertEquals("The backup could not be restored Error too new", text(yes(dialog()), R.id.textview_error));
        // Refusing the backup leaves the stored settings as they were.
        assertEquals("en", new ProgressStore(context).getStringSetting("native_language", ""));
    }
}
