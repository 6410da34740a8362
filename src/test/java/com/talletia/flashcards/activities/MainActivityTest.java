/*
 * Robolectric tests that drive the home screen through its profile dialog, sign-in, purchase,
 * cloud backup and server-file flows, then check the shown views, the stored settings, toasts and
 * Firestore documents. Before each test a local HTTP server starts, and its address is written
 * into the download_server setting, so downloads the screen starts go to that server. The serve
 * helper then runs the queued download services whose URL matches. The ProgressStore field and the
 * Screens helpers work on the same application settings that the activity uses. The @After method
 * undoes the sign-in, the purchase approval and both user documents that tests write.
 */
package com.talletia.flashcards.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.firebase.ui.auth.AuthStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;
import com.talletia.dictionary.R;
import com.talletia.flashcards.services.DownloadFileService;
import com.talletia.flashcards.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit gives each test a new folder and removes it afterwards; only the bad-numbers test
     * fills it and serves it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application the activity runs in, so settings written here are the ones
     * the screen reads, and the screen's writes can be asserted here.
     */
    private final ProgressStore prefs = new ProgressStore(app);
    private final FirebaseUser ann = new FirebaseUser("uid-ann", "ann@example.com", "Ann", null);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = serveFolder("stubs/downloads");
    }

    @After
    public void resetStandIns() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
        BillingClient.setPurchasesApproved(false);
        FirebaseAuth.getInstance().signOut();
        cloud("uid-ann").delete();
        // The document written after a sign-in through the sign-in screen, as seen in
        // firstSignInOfAPremiumUserOffersTheCloudBackup.
        cloud("local-learner").delete();
    }

    private HttpServer serveFolder(String folder) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the bound
        // address to build the setting.
        HttpServer s = DownloadServer.start(0, folder);
        prefs.setStringSetting("download_server", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    private static DocumentReference cloud(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid);
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume; idle() follows so
        // assertions see the state after start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the downloads the screen started whose address holds part, and drops the others. */
    private void serve(String part) {
        // Each call removes one intent from the queue of started services, so a service whose URL
        // lacks part is dropped for good and a later serve call cannot run it.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getStringExtra("url").contains(part)) continue;
            // Only an exact match with DownloadService's class name builds that service; any other
            // component is run as a DownloadFileService.
            Class<? extends IntentService> type = i.getComponent().getClassName().equals(DownloadService.class.getName())
                    ? DownloadService.class : DownloadFileService.class;
            // handleIntent runs the service's work on the test thread, so the download has
            // finished before the loop moves on.
            Robolectric.buildIntentService(type, i).create().handleIntent();
        }
        idle();
    }

    /** Opens the home screen and buys premium through the billing stand-in, approved by this call. */
    private MainActivity buyPremium() {
        MainActivity activity = open();
        // Approval is set before the tap so that the purchase started by the click succeeds.
        BillingClient.setPurchasesApproved(true);
        click(activity.findViewById(R.id.button_premium));
        return activity;
    }

    private static String shown(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static int visibility(Object from, int id) {
        // from must be an Activity or a Dialog; any other object fails the Dialog cast.
        return (from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id)).getVisibility();
    }

    private static String dialogText(int id) {
        return text(dialog().findViewById(id));
    }

    private Dialog profile(MainActivity a) {
        click(a.findViewById(R.id.button_profile));
        return dialog();
    }

    /** Taps sign-in in the profile and returns the request for the sign-in screen. */
    private IntentForResult tapSignIn(MainActivity a) {
        click(profile(a).findViewById(R.id.button_signin));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * which is BUTTON_POSITIVE to create a backup or BUTTON_NEGATIVE to restore one, as
     * cloudBackupAndRestoreFromTheSyncDialog shows.
     */
    private void syncDialogButton(MainActivity a, int which) {
        click(profile(a).findViewById(R.id.button_sync));
        click(button(dialog(), which));
    }

    @Test
    public void homeShowsTodaysProgressLevelAndAccount() {
        prefs.setStringSetting("native_language", "de");
        prefs.setBooleanSetting("x_challenge_signin", true);
        // Three answers on day 0 plus 120000 ms of time make the counters read 3 cards and 2 min;
        // with the sign-in challenge already marked, the level reads 2.
        for (int i = 0; i < 3; i++) prefs.recordCardAnswer("de", 0);
        prefs.recordTimeSpent("de", 0, 120000);
        FirebaseAuth.getInstance().signIn(ann);

        MainActivity a = open();

        assertEquals("Ann", shown(a, R.id.textview_name));
        assertEquals("Level 2", shown(a, R.id.textview_level));
        assertEquals("Cards today: 3", shown(a, R.id.textview_cards_today));
        assertEquals("Time today: 2 min", shown(a, R.id.textview_time_today));
        // Nothing has been bought, so the premium button shows and the statistics card stays
        // hidden.
        assertEquals(View.VISIBLE, visibility(a, R.id.button_premium));
        assertEquals(View.GONE, visibility(a, R.id.card_statistics));
        assertEquals(View.GONE, visibility(a, R.id.button_learn_continue));
        // The native language from the store is copied into the default SharedPreferences under
        // "language".
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(a).getString("language", ""));
    }

    @Test
    public void startLearningTakesItsThreeRoutes() {
        MainActivity a = open();
        // Setup adds up across steps: no language leads to NewLanguageActivity, a language without
        // folders leads to FoldersActivity, and a folder with a card leads to SelectModeActivity.
        String[] expected = {NewLanguageActivity.class.getName(), FoldersActivity.class.getName(),
                com.talletia.flashcards.activities.learning.SelectModeActivity.class.getName()};
        for (int step = 0; step < 3; step++) {
            if (step == 1) languages(app, "German", "de");
            if (step == 2) folder(app, "de", "Animals", "Hund", "dog");
            click(a.findViewById(R.id.button_learn_start));
            assertEquals(expected[step], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signInShowsTheAccountAndSignOutForgetsIt() {
        MainActivity a = open();
        Dialog profile = profile(a);
        assertEquals("Level 1", text(profile.findViewById(R.id.textview_level)));
        assertEquals(View.GONE, visibility(profile, R.id.button_signout));
        assertEquals(View.GONE, visibility(profile, R.id.button_dev));

        IntentForResult signIn = tapSignIn(a);
        // Robolectric's receiveResult looks up the request code from the intent, so the same
        // signIn.intent has to be passed back below.
        assertEquals(7465, signIn.requestCode);
        // Running the sign-in screen with the request's intent signs the user in before the OK
        // result reaches the home screen.
        Robolectric.buildActivity(AuthStandInActivity.class, signIn.intent).setup();
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals("Challenge complete: Signed in", ShadowToast.getTextOfLatestToast());
        // Only the download whose URL holds "photo" runs; it stores the account photo and its
        // download time.
        serve("photo");

        assertEquals("Local Learner", shown(a, R.id.textview_name));
        assertTrue(new File(app.getFilesDir(), "user\\photo.jpg").exists());
        assertNotEquals(0, prefs.getLongSetting("account_photo_downloaded", 0));
        assertTrue(prefs.getBooleanSetting("first_signin", false));
        profile = profile(a);
        assertEquals("Level 2", text(profile.findViewById(R.id.textview_level)));
        // After the sign-in challenge the profile moves from Level 1 to Level 2.
        assertEquals("75 / 150 XP", text(profile.findViewById(R.id.textview_xp)));
        assertEquals(View.GONE, visibility(profile, R.id.button_signin));
        assertEquals(View.GONE, visibility(profile, R.id.button_sync));

        click(profile.findViewById(R.id.button_signout));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("User", shown(a, R.id.textview_name));

        // The sign-in screen closed without signing in.
        shadowOf(a).receiveResult(tapSignIn(a).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertEquals("User", shown(a, R.id.textview_name));
    }

    @Test
    public void premiumIsBoughtKeptByThePurchaseCheckAndLeavingAsksTwice() {
        // The controller is kept so that pause().resume() can run the purchase check again on the
        // same activity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = home.get();
        // No approval yet, so the purchase fails with "User canceled" and the flag stays unset.
        click(a.findViewById(R.id.button_premium));
        assertEquals("Error: User canceled", dialogText(R.id.textview_error));
        assertFalse(prefs.getBooleanSetting("ppppppp", false));

        BillingClient.setPurchasesApproved(true);
        click(a.findViewById(R.id.button_premium));
        assertEquals("Premium activated. Thank you!", dialogText(R.id.textview_success));
        assertEquals(View.GONE, visibility(a, R.id.button_premium));
        assertEquals(View.VISIBLE, visibility(a, R.id.card_statistics));
        // The check on resume keeps the flag while purchases are approved; with premium, the first
        // back press only shows a toast.
        home.pause().resume();
        idle();
        assertTrue(prefs.getBooleanSetting("ppppppp", false));
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Once approval is withdrawn, the next resume clears the flag and shows the button again,
        // and a single back press finishes the activity.
        BillingClient.setPurchasesApproved(false);
        home.pause().resume();
        idle();
        assertFalse(prefs.getBooleanSetting("ppppppp", false));
        assertEquals(View.VISIBLE, visibility(a, R.id.button_premium));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void developerTogglesPremiumUntilThePurchaseCheck() {
        // A user with no display name shows the email as the name, and this account also gets the
        // developer button in the profile.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("dev", "developer@example.com", null, null));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("developer@example.com", shown(home.get(), R.id.textview_name));
        Dialog profile = profile(home.get());
        assertEquals(View.VISIBLE, visibility(profile, R.id.button_dev));

        // The debug button sets the flag without any purchase, so the next check on resume clears
        // it again.
        click(profile.findViewById(R.id.button_debug_premium));
        assertTrue(prefs.getBooleanSetting("ppppppp", false));
        assertEquals(View.GONE, visibility(home.get(), R.id.button_premium));

        home.pause().resume();
        idle();
        assertFalse(prefs.getBooleanSetting("ppppppp", false));
    }

    @Test
    public void cloudBackupAndRestoreFromTheSyncDialog() {
        languages(app, "German", "de");
        folder(app, "de", "Animals", "Hund", "dog");
        FirebaseAuth.getInstance().signIn(ann);
        MainActivity a = buyPremium();
        // The settings text is taken before the backup so it can be compared with the uploaded
        // copy.
        String settings = prefs.readSettingsFile();

        syncDialogButton(a, BUTTON_POSITIVE);
        assertEquals("Backup created", dialogText(R.id.textview_success));
        Map<String, Object> doc = cloud("uid-ann").get().getResult().getData();
        assertEquals("ann@example.com", doc.get("email"));
        // The uploaded version is compared as the long 105L.
        assertEquals(105L, doc.get("version"));
        assertEquals(settings, doc.get("settings"));
        assertEquals(new FolderStore(a).exportAllLanguages(), doc.get("folders"));

        // A folder added after the backup goes away on restore, leaving only Animals.
        folder(app, "de", "Food", "Brot", "bread");
        syncDialogButton(a, BUTTON_NEGATIVE);
        assertEquals("Backup restored", dialogText(R.id.textview_success));
        assertEquals(list("Animals"), folderNames(app, "de"));

        // With the document deleted, restoring shows the error text.
        cloud("uid-ann").delete();
        syncDialogButton(a, BUTTON_NEGATIVE);
        assertEquals("The backup could not be restored No backup was found", dialogText(R.id.textview_error));
    }

    @Test
    public void firstSignInOfAPremiumUserOffersTheCloudBackup() {
        languages(app, "German", "de");
        folder(app, "de", "Animals", "Hund", "dog");
        Map<String, Object> backup = new HashMap<>();
        // The backup is stored under local-learner before Food is added, so a restore can be told
        // apart from the current data.
        backup.put("version", 105);
        backup.put("settings", prefs.readSettingsFile());
        backup.put("folders", new FolderStore(app).exportAllLanguages());
        cloud("local-learner").set(backup);
        folder(app, "de", "Food", "Brot", "bread");
        MainActivity a = buyPremium();

        IntentForResult signIn = tapSignIn(a);
        Robolectric.buildActivity(AuthStandInActivity.class, signIn.intent).setup();
        // The first sign-in of a premium user finds that document and offers to restore it;
        // accepting leaves only Animals.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Dialog offer = dialog();
        assertEquals("A backup exists for your account. Restore it now?", text(offer.findViewById(android.R.id.message)));
        click(button(offer, BUTTON_POSITIVE));

        assertEquals("Backup restored", dialogText(R.id.textview_success));
        assertEquals(list("Animals"), folderNames(app, "de"));
    }

    @Test
    public void serverFilesSetSettingsShowTheUpdateCardAndTheDiscount() {
        MainActivity a = open();
        // Runs the downloads whose URL holds "/data/"; the served files set the settings checked
        // below and the update card.
        serve("/data/");

        assertTrue(prefs.getBooleanSetting("show_association", false));
        assertEquals(18, prefs.getIntSetting("reminder_time_hour", 11));
        assertEquals("2", prefs.getStringSetting("reminder_frequency", "1"));
        assertEquals(1600000000000L, prefs.getLongSetting("app_first_start", 0));
        assertEquals(View.VISIBLE, visibility(a, R.id.card_update));
        click(a.findViewById(R.id.button_update));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talletia.dictionary", store.getDataString());

        // With the discount active, the discount button takes the premium button's place; buying
        // through it sets the flag and hides it.
        assertEquals(View.VISIBLE, visibility(a, R.id.button_discount));
        assertEquals(View.GONE, visibility(a, R.id.button_premium));
        assertEquals("Discount 50 %", shown(a, R.id.textview_discount_title));
        BillingClient.setPurchasesApproved(true);
        click(a.findViewById(R.id.button_discount));
        assertTrue(prefs.getBooleanSetting("ppppppp", false));
        assertEquals(View.GONE, visibility(a, R.id.button_discount));
    }

    @Test
    public void announcementOkHidesOnlyThatAnnouncement() {
        open();
        serve("messages");
        Dialog last = dialog();
        assertEquals("Turn on a daily reminder in the settings.", text(last.findViewById(android.R.id.message)));
        click(button(last, BUTTON_POSITIVE));
        assertFalse(last.isShowing());
        // The number of dialogs is counted before the second open, so the index shown points at
        // the first dialog that open adds.
        int shown = ShadowDialog.getShownDialogs().size();

        open();
        serve("messages");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Exactly one new dialog appears, showing the other announcement, so the one confirmed
        // with OK is not shown again.
        assertEquals(shown + 1, dialogs.size());
        assertEquals("German and French folders are ready to import from the web library.",
                text(dialogs.get(shown).findViewById(android.R.id.message)));
    }

    @Test
    public void badNumbersFromTheServerShowTheServerError() throws Exception {
        // The files go in a folder named data under the temp root, so the "/data/" URLs the screen
        // requests resolve on the new server.
        File data = tmp.newFolder("data");
        Files.write(new File(data, "controller.txt").toPath(), "reminder_time_hour\nint\neighteen\n".getBytes());
        Files.write(new File(data, "actual_version.txt").toPath(), "1.0.6\n".getBytes());
        Files.write(new File(data, "messages.txt").toPath(), "news\nsoon\n200\ninfo\nNews\nText\n".getBytes());
        // The old server is stopped before the field is replaced, so the @After method stops the
        // new one.
        server.stop(0);
        server = serveFolder(tmp.getRoot().getPath());

        MainActivity a = open();
        serve("/data/");

        // Three toasts are expected, the last being the server error; the reminder hour keeps its
        // default of 11, and no update card or dialog appears.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Something went wrong with the server", ShadowToast.getTextOfLatestToast());
        assertEquals(11, prefs.getIntSetting("reminder_time_hour", 11));
        assertEquals(View.GONE, visibility(a, R.id.card_update));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
