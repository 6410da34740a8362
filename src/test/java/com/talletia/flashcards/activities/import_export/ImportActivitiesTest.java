/*
 * Robolectric tests of the three import screens: pasted text, a download server and a Drive
 * folder. The web tests start a local HttpServer that serves stubs/downloads on a free port and
 * point the download_server setting at it. Each download is a started DownloadService intent that
 * the download helper runs one at a time by calling onHandleIntent reflectively, so the test
 * decides when each result arrives. The Drive test builds an import folder through Drive's
 * resource client and checks the log text the activity writes; every test ends by signing out of
 * Firebase.
 */
package com.talletia.flashcards.activities.import_export;

import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.sun.net.httpserver.HttpServer;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.HelpActivity;
import com.talletia.flashcards.services.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Folder;
import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class ImportActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void textImportNeedsFolderLinesAndAddsEachFolder() {
        languages(app, "German", "de");
        ImportTextActivity activity = Robolectric.buildActivity(ImportTextActivity.class).setup().get();
        // With no text entered the import button is disabled.
        assertFalse(activity.findViewById(R.id.button_import).isEnabled());
        // No line starts with "/", so no folder is named: the import fails and no folder is
        // created.
        type(activity.findViewById(R.id.text), "gehen\nto go");
        click(activity.findViewById(R.id.button_import));
        assertEquals(app.getString(R.string.import_fail), text(dialog().findViewById(R.id.textview_error)));
        assertEquals(list(), folderNames(app, "de"));

        // Each "/" line opens a folder, the lines after it alternate word and translation, and a
        // comma inside a line separates several words or translations.
        type(activity.findViewById(R.id.text), "/Verbs\ngehen\nto go\n/Colours\nrot, rosa\nred, pink");
        click(activity.findViewById(R.id.button_import));
        assertEquals("Imported folders: 2", text(dialog().findViewById(R.id.textview_success)));
        assertEquals(list("Verbs", "Colours"), folderNames(app, "de"));
        // "rot, rosa" and "red, pink" read back joined as "rot, rosa=red, pink".
        assertEquals(list("rot, rosa=red, pink"), cards(app, "de", "Colours"));

        click(activity.findViewById(R.id.button_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen shows help_import_text, and its OK button finishes it.
        assertEquals(app.getString(R.string.help_import_text), text(helpActivity.findViewById(R.id.textview_help)));
        click(helpActivity.findViewById(R.id.button_ok));
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void textImportLeavesOutALastWordWithoutTranslation() {
        languages(app, "German", "de");
        ImportTextActivity activity = Robolectric.buildActivity(ImportTextActivity.class).setup().get();
        // laufen has no translation line after it, so only gehen=to go is imported.
        type(activity.findViewById(R.id.text), "/Verbs\ngehen\nto go\nlaufen");
        click(activity.findViewById(R.id.button_import));
        assertEquals("Imported folders: 1", text(dialog().findViewById(R.id.textview_success)));
        assertEquals(list("Verbs"), folderNames(app, "de"));
        assertEquals(list("gehen=to go"), cards(app, "de", "Verbs"));
    }

    /** Runs the next started download and lets its result arrive; false once none is left. */
    private boolean download() throws Exception {
        // No further queued service start means no download is left, which ends the loops that
        // call this.
        Intent request = shadowOf(app).getNextStartedService();
        if (request == null) return false;
        // onHandleIntent is protected in IntentService, so it is reached through reflection and
        // invoked on a created service instance.
        Method download = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        download.setAccessible(true);
        // The download runs on the test thread, so the server request completes before idle
        // delivers its result.
        download.invoke(Robolectric.buildIntentService(DownloadService.class, request).create().get(), request);
        idle();
        return true;
    }

    @Test
    public void webImportAddsTheChosenFolderFromTheDownloadServer() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read from
        // server.getAddress().
        HttpServer server = DownloadServer.start(0, "stubs/downloads");
        try {
            new ProgressStore(app).setStringSetting("download_server", "http://127.0.0.1:" + server.getAddress().getPort());
            ImportWebActivity activity = Robolectric.buildActivity(ImportWebActivity.class).setup().get();
            while (download()) ;

            ListView folders = activity.findViewById(R.id.folders);
            assertEquals("Animals", text(folders.getAdapter().getView(0, null, folders).findViewById(R.id.name)));
            // The import button is disabled until a folder row is tapped.
            assertFalse(activity.importButton.isEnabled());
            click(folders.getAdapter().getView(0, null, folders).findViewById(R.id.layout));
            click(activity.importButton);

            // The chosen folder is imported with its three cards.
            assertEquals("1", text(dialog().findViewById(R.id.folders_imported)));
            assertEquals("3", text(dialog().findViewById(R.id.words_imported)));
            // The import also adds German to the language list.
            assertEquals(list("German"), setting(app, "language_list"));
            assertEquals(list("der Hund=dog", "die Katze=cat", "das Pferd=horse, steed"), cards(app, "de", "Animals"));

            click(activity.findViewById(R.id.button_help));
            // Help starts an activity whose message_id extra is help_import_web.
            assertEquals(R.string.help_import_web, shadowOf(activity).getNextStartedActivity().getIntExtra("message_id", 0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webImportLoadsAgainOnRefreshAfterAServerError() throws Exception {
        HttpServer server = DownloadServer.start(0, "stubs/downloads");
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            new ProgressStore(app).setStringSetting("download_server", address);
            ImportWebActivity activity = Robolectric.buildActivity(ImportWebActivity.class).setup().get();
            // The index and the languages arrive, then the German folder list fails while the French one still waits.
            download();
            download();
            // Port 1 is set before the third download, and that download is expected to fail and
            // show the server error layout.
            new ProgressStore(app).setStringSetting("download_server", "http://127.0.0.1:1");
            download();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_server_error).getVisibility());

            new ProgressStore(app).setStringSetting("download_server", address);
            // Refresh, with the real address restored, starts a new load.
            click(activity.findViewById(R.id.button_refresh_2));
            // The lists show only once the new load is in, with no result of the earlier one counted.
            while (download())
                assertTrue(activity.findViewById(R.id.layout_spinnerbar).getVisibility() == View.GONE
                        || shadowOf(app).peekNextStartedService() == null);
            ListView folders = activity.findViewById(R.id.folders);
            // After the loop the spinner bar is visible and the folder list starts with Animals.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_spinnerbar).getVisibility());
            assertEquals("Animals", text(folders.getAdapter().getView(0, null, folders).findViewById(R.id.name)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void driveImportImportsTheExportedFilesOfTheImportFolder() throws Exception {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("u3", "drive-import@example.com", "Drive", null));
        // The Drive client is built for the last signed-in Google account, following the Firebase
        // sign-in above.
        DriveResourceClient drive = Drive.getDriveResourceClient(app, GoogleSignIn.getLastSignedInAccount(app));
        // A "Flashcards Import" folder is created at the root, then found again by a query on the
        // folder MIME type; get(0) takes the first folder found.
        drive.createFile(drive.getRootFolder().getResult(), new MetadataChangeSet.Builder()
                .setTitle("Flashcards Import").setMimeType(DriveFolder.MIME_TYPE).build(), null);
        DriveFolder folder = drive.query(new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE)).build())
                .getResult().get(0).getDriveId().asDriveFolder();
        languages(app, "German", "de");
        folder(app, "de", "Animals", "Hund", "dog", "Katze", "cat");
        folder(app, "de", "Colours", "rot", "red");
        // Two files are exports of the stored folders, made from Folder objects of the same name
        // and language; notes.txt holds plain lines, which the log is expected to report as not
        // imported.
        String[][] files = {{"animals.txt", new FolderStore(app).exportFolder(new Folder("Animals", "de", false, "", -1, 0))},
                {"colours.txt", new FolderStore(app).exportFolder(new Folder("Colours", "de", false, "", -1, 0))},
                {"notes.txt", "Hund\ndog"}};
        for (String[] file : files) {
            DriveContents contents = drive.createContents().getResult();
            contents.getOutputStream().write(file[1].getBytes());
            drive.createFile(folder, new MetadataChangeSet.Builder().setTitle(file[0]).setMimeType("text/plain").build(), contents);
        }
        // Local files are deleted, so the data checked afterwards can only come from the import.
        for (File file : app.getFilesDir().listFiles()) file.delete();

        ImportDriveActivity activity = Robolectric.buildActivity(ImportDriveActivity.class).setup().get();
        idle();
        // The log lists each file in creation order with its outcome.
        assertEquals("LOADING DATA...\nFolder found\nFile = animals.txt imported\nFile = colours.txt imported"
                + "\nFile = notes.txt not imported\nFiles loaded", text(activity.findViewById(R.id.textview)));
        assertEquals(list("de"), setting(app, "language_id_list"));
        assertEquals(list("Animals", "Colours"), folderNames(app, "de"));
        assertEquals(list("Hund=dog", "Katze=cat"), cards(app, "de", "Animals"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_ok).getVisibility());
        click(activity.findViewById(R.id.button_ok));
        // The OK button stores activity_restart as true and finishes the activity.
        assertTrue(new ProgressStore(app).getBooleanSetting("activity_restart", false));
        assertTrue(activity.isFinishing());

        // Another user is signed in, one with no import folder, so the log ends with the
        // folder-not-found error; the progress bar is hidden and OK is shown in this case too.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("u4", "drive-empty@example.com", "Empty", null));
        activity = Robolectric.buildActivity(ImportDriveActivity.class).setup().get();
        idle();
        assertEquals("LOADING DATA...\nError: >Folder not found< failed", text(activity.findViewById(R.id.textview)));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_ok).getVisibility());
    }
}
