/*
 * Runs the app's home screen: it applies the stored theme before inflating the layout, wires the
 * navigation buttons, shows a banner ad and animates today's card count and study time as progress
 * bars. Premium state lives in isPremium and the stored flag ppppppp. Billing queries made when
 * the connection succeeds and on resume recompute it, and setPremium pushes each change through
 * refreshUi. Four background downloads share one DownloadServiceReceiver, which acts on the
 * request id to apply server settings, announcements, an update card or a timed discount.
 * FirebaseUI sign-in feeds the profile dialog, the cached account photo and Firestore backup and
 * restore of the settings and folders.
 */
package com.talletia.flashcards.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.dev.DevMainActivity;
import com.talletia.flashcards.activities.learning.SelectModeActivity;
import com.talletia.flashcards.activities.learning.methods.CardsMethodActivity;
import com.talletia.flashcards.activities.learning.methods.ClassicMethodActivity;
import com.talletia.flashcards.activities.learning.methods.DictateMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SelectionMethodActivity;
import com.talletia.flashcards.activities.learning.methods.SpeakMethodActivity;
import com.talletia.flashcards.services.DownloadFileService;
import com.talletia.flashcards.services.DownloadService;

import app.dialogs.BackupManager;
import app.dialogs.CardSyncer;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import app.dialogs.ReminderScheduler;

import models.Card;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity{

    /**
     * The two learn buttons. refreshUi shows continueLayout only while an unfinished session's
     * saved cards and ids exist.
     */
    private FrameLayout learnStartLayout, continueLayout;
    /**
     * Settings, progress and XP storage; every setting key read or written in this class,
     * including theme, reminder and purchase flags, goes through it.
     */
    private ProgressStore prefs;
    /**
     * Holds the last session's cards and ids, exports and restores all languages for cloud backup,
     * and tracks which announcement ids are still new.
     */
    private FolderStore folders;
    /**
     * Current premium state, mirrored in the stored flag ppppppp; setPremium changes both together
     * and redraws, so the screen and the stored flag stay in step.
     */
    public boolean isPremium;
    private FlashcardDialogs messages;
    private AdView adBanner;
    /**
     * Its showAd is called after most navigation clicks, once the new activity has been started.
     */
    private CardSyncer interstitialAds;
    /**
     * Built and connected in onCreate. The query methods check isReady first, purchase checks only
     * for null, and billingStateListener reopens a dropped connection.
     */
    private BillingClient billingClient;
    /**
     * Filled asynchronously by querySkuDetails once billing connects; it stays null until then,
     * and purchase refuses to start while it is null.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * True while the downloaded discount window covers the current time; refreshUi then swaps the
     * premium button for the discount button.
     */
    private boolean discountActive = false;
    /**
     * The first back press by a premium user sets this and only warns; the next press exits.
     * onResume clears it.
     */
    private boolean exitPressed = false;

    /**
     * Builds the screen in a fixed order: the stores first, because the theme must come from
     * stored settings before setContentView inflates views; then billing, reminders, the banner,
     * buttons and the four background downloads. Any exception in the main block shows an error
     * toast instead of crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new ProgressStore(this);
        folders = new FolderStore(this);
        messages = new FlashcardDialogs(this);

        int themeID = prefs.getIntSetting("themeID", R.style.GreenLightTheme);

        // Any stored theme other than the two green styles is replaced by light, so setTheme below
        // only receives one of those two.
        if (themeID != R.style.GreenLightTheme && themeID != R.style.GreenDarkTheme){
            prefs.setIntSetting("themeID", R.style.GreenLightTheme);
            prefs.setStringSetting("theme", "light");
        }

        // setTheme has to run before setContentView for the style to apply to the inflated layout.
        try {
            setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));
        }
        catch (Exception ex){
            setTheme(R.style.GreenLightTheme);
            ex.printStackTrace();
        }

        try {
            setContentView(R.layout.activity_main);

            // Starts from the stored flag; onPurchasesQueried overwrites it once billing reports
            // the owned purchases.
            isPremium = prefs.getBooleanSetting("ppppppp", false);

            // Purchase updates go to purchasesListener; the connection result arrives in
            // billingStateListener, which queries products and purchases when it succeeds.
            billingClient = BillingClient.newBuilder(this).setListener(purchasesListener).enablePendingPurchases().build();
            billingClient.startConnection(billingStateListener);

            new BackupManager(this);
            ReminderScheduler scheduler = new ReminderScheduler(this);

            // The reminder channel and schedule are set up again on each launch when reminders are
            // on and cancelled otherwise, so the scheduled state follows the stored setting.
            if (prefs.getBooleanSetting("reminder", false)){

                scheduler.createChannel();
                scheduler.scheduleNotification();
            }
            else {
                scheduler.cancelChannel();
            }

            //Display banner ad
            adBanner = new AdView(this);
            // The banner is created in code and appended to activity_layout rather than declared
            // in the layout file.
            adBanner.setAdSize(AdSize.BANNER);
            adBanner.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout layout = findViewById(R.id.activity_layout);
            layout.addView(adBanner);
            // A failed load hides the banner; a successful load calls refreshUi, which hides it
            // again if the user is premium.
            adBanner.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError i) {

                    adBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {

                    refreshUi();
                }

            });
            AdRequest request = new AdRequest.Builder().build();
            adBanner.loadAd(request);

            //Load interstitial ads
            interstitialAds = new CardSyncer(this);

            //Buttons
            learnStartLayout = findViewById(R.id.button_learn_start);
            continueLayout = findViewById(R.id.button_learn_continue);

            // Routes by how much content exists: with no language list (null or empty) the user
            // must add a language; with languages but zero words across all folders, the folders
            // screen; otherwise mode selection.
            learnStartLayout.setOnClickListener((View v) -> {

                Intent intent;

                if (prefs.getSettingList("language_list") == null || prefs.getSettingList("language_list").size() == 0) {
                    intent = new Intent(getBaseContext(), NewLanguageActivity.class);
                }
                else if (prefs.countAllWords() == 0) { //All folders of all languages empty
                    intent = new Intent(getBaseContext(), FoldersActivity.class);
                }
                else {
                    intent = new Intent(getBaseContext(), SelectModeActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                interstitialAds.showAd();
            });
            // Resumes the method saved under learning_method, with 0 to 4 mapping to the classic,
            // cards, speak, selection and dictate activities. For -1 an error toast shows and
            // intent stays null, as it also does for any other value; the try below turns any
            // failure to start it into the same error toast.
            continueLayout.setOnClickListener((View v) -> {

                Intent intent = null;

                int learningMethod = prefs.getIntSetting("learning_method", -1);

                if (learningMethod != -1) {

                    if (learningMethod == 0){
                        intent = new Intent(getBaseContext(), ClassicMethodActivity.class);
                    }
                    else if (learningMethod == 1){
                        intent = new Intent(getBaseContext(), CardsMethodActivity.class);
                    }
                    else if (learningMethod == 2){
                        intent = new Intent(getBaseContext(), SpeakMethodActivity.class);
                    }
                    else if (learningMethod == 3) {
                        intent = new Intent(getBaseContext(), SelectionMethodActivity.class);
                    }
                    else if (learningMethod == 4) {
                        intent = new Intent(getBaseContext(), DictateMethodActivity.class);
                    }
                }
                else {
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }

                try {
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                    interstitialAds.showAd();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            });

            findViewById(R.id.button_profile).setOnClickListener((View v) -> showProfileDialog(v));

            findViewById(R.id.button_challenges).setOnClickListener((View v) -> openChallenges(v));

            findViewById(R.id.button_about).setOnClickListener((View v) -> openAbout(v));

            findViewById(R.id.button_words).setOnClickListener((View v) -> openWords(v));

            findViewById(R.id.button_statistics).setOnClickListener((View v) -> openStatistics(v));

            findViewById(R.id.button_premium).setOnClickListener((View v) -> onPremiumClick(v));

            // The update card stays hidden until the version download reports a number above 105.
            findViewById(R.id.card_update).setVisibility(View.GONE);

            findViewById(R.id.button_update).setOnClickListener((View v) -> openStoreListing(v));

            findViewById(R.id.button_discount).setOnClickListener((View v) -> onDiscountClick(v));

            //Download services
            DownloadServiceReceiver receiver = new DownloadServiceReceiver(new Handler());

            //Controller
            Intent intent = new Intent(MainActivity.this, DownloadService.class);
            // Each request carries the shared receiver and an id; DownloadServiceReceiver switches
            // on that id (999 controller settings, 666 version, 123 announcements, 977 discount)
            // to read the returned list.
            intent.putExtra("url", "https://downloads.example/data/controller.txt");
            intent.putExtra("receiver", receiver);
            intent.putExtra("id", 999);
            startService(intent);

            //Version
            intent = new Intent(MainActivity.this, DownloadService.class);
            intent.putExtra("url", "https://downloads.example/data/actual_version.txt");
            intent.putExtra("receiver", receiver);
            intent.putExtra("id", 666);
            startService(intent);

            //Announcement
            intent = new Intent(MainActivity.this, DownloadService.class);
            intent.putExtra("url", "https://downloads.example/data/messages.txt");
            intent.putExtra("receiver", receiver);
            intent.putExtra("id", 123);
            startService(intent);

            //Discount
            if (!isPremium){

                // The discount is only fetched for users who are not premium at launch, so
                // discountActive stays false for users already premium then.
                intent = new Intent(MainActivity.this, DownloadService.class);
                intent.putExtra("url", "https://downloads.example/data/discount_new.txt");
                intent.putExtra("receiver", receiver);
                intent.putExtra("id", 977);
                startService(intent);
            }
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "onCreate error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Each return to the screen re-checks purchases, copies settings into the default shared
     * preferences, honours a pending restart request and redraws. queryPurchases does nothing
     * until billing is connected, so on first launch billingStateListener makes that check
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            queryPurchases();

            syncPreferences();

            // Another screen can set activity_restart to have this one recreated. The flag is
            // cleared right after the restart call, so the new instance's onResume does not
            // restart again.
            if (prefs.getBooleanSetting("activity_restart", false)){
                restartActivity();
                prefs.setBooleanSetting("activity_restart", false);
            }

            // Clearing it here means the two-press exit for premium users only counts presses made
            // during one visit.
            exitPressed = false;

            refreshUi();
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "onResume error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when a signed-in user's email equals an entry of the premium_emails array;
     * no user, no email or any exception gives false. It decides whether the developer and debug
     * premium buttons show in the profile dialog.
     */
    public boolean isDeveloper(){

        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null){

                //Signed in

                String email = user.getEmail();
                String[] developers = getResources().getStringArray(R.array.premium_emails);

                if (email != null){

                    for (String dev : developers){

                        if (email.equals(dev)){

                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "isDev error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Handles the FirebaseUI sign-in started by signIn with request code 7465. On success it
     * fetches the account photo, redraws, grants the sign-in challenge once with a toast and, on
     * the first sign-in of a premium user, looks for a Firestore backup to offer. Any other result
     * code shows the sign-in failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7465){	//SIGN IN FINISHED

            if (resultCode == RESULT_OK) {

                try {
                    downloadAccountPhoto();
                    refreshUi();

                    // The flag is set before the toast, so the completion message appears only
                    // once.
                    if (!prefs.getBooleanSetting("x_challenge_signin", false)) {

                        prefs.setBooleanSetting("x_challenge_signin", true);
                        Toast.makeText(getBaseContext(), getString(R.string.challenge_complete) + " " + getString(R.string.challenge_signin), Toast.LENGTH_LONG).show();
                    }

                    //If signing in for the first time
                    if (!prefs.getBooleanSetting("first_signin", false)){

                        //If premium
                        if (isPremium){

                            // first_signin is set below whether or not the user is premium, so
                            // this backup check happens at most once while that stored flag stays
                            // set.
                            checkCloudBackup();
                        }

                        prefs.setBooleanSetting("first_signin", true);
                    }

                }
                catch (Exception ex) {
                    Toast.makeText(getBaseContext(), "AFTER_SIGN_IN error", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
            else {

                Toast.makeText(getBaseContext(), R.string.signin_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a new MainActivity and finishes this one, so onCreate runs again and re-applies the
     * theme and layout.
     */
    public void restartActivity(){

        try {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.activity_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signed-out users get the FirebaseUI sign-in screen with Google as the only provider,
     * answered in onActivityResult. Signed-in users instead get a fresh photo download when the
     * last one is more than a day old.
     */
    public void signIn(){

        try{

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null){
                //Show sign in screen for signing in
                List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.GoogleBuilder().build());

                // Create and launch sign-in intent
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 7465);
            }
            else {
                long downloaded = prefs.getLongSetting("account_photo_downloaded", 0);
                // account_photo_downloaded is stamped by DownloadFileReceiver; a stamp 25 hours
                // old triggers a download, one 23 hours old does not, and the default 0 always
                // does.
                if ((System.currentTimeMillis() - downloaded) > DateUtils.DAY_IN_MILLIS){ //If not downloaded in last 24 hours

                    downloadAccountPhoto(); //Download user account photo again
                }
            }
        }
        catch (Exception ex){

            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Signs out through FirebaseUI and redraws once that completes, which resets the name to the
     * default string and the photo to the placeholder icon.
     */
    public void signOut(){

        //Sign out
        AuthUI.getInstance().signOut(this).addOnCompleteListener((Task<Void> task) -> refreshUi());
    }

    /**
     * Copies values from the app's own store into the default shared preferences under the same
     * keys, except native_language, which lands under language. Defaults match those used
     * elsewhere, such as reminder time 11:00 and frequency "1". Each value is applied in its own
     * edit.
     */
    public void syncPreferences(){

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPref.edit().putString("theme", prefs.getStringSetting("theme", "light")).apply();
            sharedPref.edit().putString("language", prefs.getStringSetting("native_language", "")).apply();
            sharedPref.edit().putBoolean("speaker", prefs.getBooleanSetting("speaker", true)).apply();
            sharedPref.edit().putBoolean("ignore_case", prefs.getBooleanSetting("ignore_case", true)).apply();
            sharedPref.edit().putBoolean("reminder", prefs.getBooleanSetting("reminder", false)).apply();
            sharedPref.edit().putInt("reminder_time_hour", prefs.getIntSetting("reminder_time_hour", 11)).apply();
            sharedPref.edit().putInt("reminder_time_minute", prefs.getIntSetting("reminder_time_minute", 0)).apply();
            sharedPref.edit().putString("reminder_frequency", prefs.getStringSetting("reminder_frequency", "1")).apply();
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "syncPreferences error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Redraws everything that depends on state: purchase buttons, banner, statistics card, the
     * continue button, account name and photo, level and today's two progress bars. It runs after
     * ads load, sign-in, purchases, restores and discount changes, and can be called repeatedly
     * because both bars restart from zero each time.
     */
    public void refreshUi(){

        applyThemeSetting();

        // The success dialog appears the first time the stored flag ppppppp is seen true;
        // premium_successful_dialog_shown keeps it from repeating.
        if (!prefs.getBooleanSetting("premium_successful_dialog_shown", false) && prefs.getBooleanSetting("ppppppp", false)){

            prefs.setBooleanSetting("premium_successful_dialog_shown", true);
            FlashcardDialogs message = new FlashcardDialogs(this);
            message.showSuccessDialog(getString(R.string.premium_successful));
        }

        try{
            adBanner.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.button_premium).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        findViewById(R.id.card_statistics).setVisibility(isPremium ? View.VISIBLE : View.GONE);

        // For users who are not premium exactly one of the two purchase buttons shows: the
        // discount button while discountActive holds, the premium button otherwise. Premium users
        // see neither.
        if (!isPremium){

            findViewById(R.id.button_premium).setVisibility(discountActive ? View.GONE : View.VISIBLE);
            findViewById(R.id.button_discount).setVisibility(discountActive ? View.VISIBLE : View.GONE);
        }
        else {

            findViewById(R.id.button_discount).setVisibility(View.GONE);
        }


        // Hidden first, then shown only when the saved last cards and ids both exist and are
        // non-empty and learning_finished is false.
        continueLayout.setVisibility(View.GONE);
        ArrayList<Card> last_temp_cards = folders.loadLastCards();
        ArrayList<Integer> last_temp_ids = folders.loadLastIds();

        if (last_temp_cards != null && last_temp_ids != null && last_temp_cards.size() != 0 && last_temp_ids.size() != 0 && !prefs.getBooleanSetting("learning_finished", false)){
            continueLayout.setVisibility(View.VISIBLE);
        }

        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null){

                //Signed in
                String name = user.getDisplayName();
                String email = user.getEmail();
                Uri photo = user.getPhotoUrl();

                // The display name is preferred, then the email; a signed-in user with neither
                // keeps whatever text the view already had.
                if (name != null){

                    ((TextView) findViewById(R.id.textview_name)).setText(name);
                }
                else if (email != null){

                    ((TextView) findViewById(R.id.textview_name)).setText(email);
                }
            }
            else {

                ((TextView) findViewById(R.id.textview_name)).setText(R.string.user);
            }

            loadProfilePhoto();

            int level = prefs.getLevel();
            ((TextView) findViewById(R.id.textview_level)).setText(getString(R.string.level) + " " + level);

            NumberProgressBar progressBar_cards_today = findViewById(R.id.progressbar_cards_today);
            progressBar_cards_today.setProgress(0);
            // Cards are scaled against 100: with a bar maximum of 100, 37 cards give 37, and 150
            // cards give 150, which the timer below clamps to 100.
            int progress = (int)(((float)prefs.getCardCount(-1) / 100) * progressBar_cards_today.getMax());
            ((TextView) findViewById(R.id.textview_cards_today)).setText(getString(R.string.x_cards_done_today).replace("XXX", "" + prefs.getCardCount(-1)));

            NumberProgressBar progressBar_time_today = findViewById(R.id.progressbar_time_today);
            progressBar_time_today.setProgress(0);
            // Time is scaled against 720000 ms, so 12 minutes fills the bar: 360000 ms gives 50
            // when the maximum is 100.
            int progress_time_today = (int)((float)prefs.getTimeSpent(-1) / 720000 * progressBar_cards_today.getMax());
            ((TextView) findViewById(R.id.textview_time_today)).setText(getString(R.string.x_time_today).replace("XXX", prefs.formatDuration(prefs.getTimeSpent(-1))));

            // A new Timer per call moves both bars one step per tick on the UI thread, clamping
            // each target to its bar's maximum, and cancels itself when both have arrived.
            Timer myTimer = new Timer();

            // The period is 500 divided by the bar maximum in whole milliseconds, e.g. 5 ms for a
            // maximum of 100, so a full bar takes about half a second.
            myTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(() -> {

                        int progress_c = progress;
                        int progress_t = progress_time_today;
                        if (progress_c > progressBar_cards_today.getMax()){
                            progress_c = progressBar_cards_today.getMax();
                        }

                        if (progress_t > progressBar_time_today.getMax()){
                            progress_t = progressBar_time_today.getMax();
                        }
                        if (progressBar_cards_today.getProgress() < progress_c){

                            progressBar_cards_today.setProgress(progressBar_cards_today.getProgress() + 1);
                        }

                        if (progressBar_time_today.getProgress() < progress_t){

                            progressBar_time_today.setProgress(progressBar_time_today.getProgress() + 1);
                        }
                        // The timer ends only once both bars equal their clamped targets.
                        if (progressBar_cards_today.getProgress() == progress_c && progressBar_time_today.getProgress() == progress_t){

                            myTimer.cancel();
                        }
                    });
                }
            }, 0, 500 / progressBar_cards_today.getMax());
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "accountInfo error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Shows the cached account photo from the internal file user\\photo.jpg for signed-in users.
     * If that file cannot be opened or read it shows the placeholder icon and starts a download,
     * whose completion calls refreshUi and so this method again. Signed-out users get the
     * placeholder.
     */
    private void loadProfilePhoto(){

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){

            try {
                FileInputStream fis = openFileInput("user\\photo.jpg");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                ((ImageView) findViewById(R.id.imageview_photo)).setImageBitmap(BitmapFactory.decodeStream(fis));

                reader.close();
                fis.close();
            }
            catch (Exception e) {

                Drawable drawable=getResources().getDrawable(R.drawable.ic_account_circle_black_24dp);
                ((ImageView) findViewById(R.id.imageview_photo)).setImageDrawable(drawable);
                e.printStackTrace();
                downloadAccountPhoto();
            }
        }
        else {

            Drawable drawable=getResources().getDrawable(R.drawable.ic_account_circle_black_24dp);
            ((ImageView) findViewById(R.id.imageview_photo)).setImageDrawable(drawable);
        }
    }

    /**
     * Asks DownloadFileService to save the signed-in user's photo URL to user\\photo.jpg,
     * reporting back to a new DownloadFileReceiver. Nothing happens without a user or a photo URL.
     */
    public void downloadAccountPhoto(){

        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null){

                Uri downloadUrl = user.getPhotoUrl();

                if (downloadUrl != null){

                    Intent intent = new Intent(MainActivity.this, DownloadFileService.class);
                    intent.putExtra("receiver", new DownloadFileReceiver(new Handler()));
                    intent.putExtra("url", downloadUrl.toString());
                    intent.putExtra("filename", "user\\photo.jpg");
                    startService(intent);
                }
            }
        }
        catch (Exception ex){
            Toast.makeText(getBaseContext(), "downloadAccountPhoto error", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Receives results from DownloadFileService on the Handler it was built with. Only result code
     * 2 acts: it stamps account_photo_downloaded, which signIn uses to limit re-downloads to once
     * a day, and redraws so the new photo appears.
     */
    private class DownloadFileReceiver extends ResultReceiver{

        public DownloadFileReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            try {

                if (resultCode == 3) {
                    String filename = resultData.getString("filename", "");
                }
                if (resultCode == 1) {
                    String filename = resultData.getString("filename", "");
                    int progress = resultData.getInt("progress", 0);
                }
                if (resultCode == 2) {
                    String filename = resultData.getString("filename", "");

                    prefs.setLongSetting("account_photo_downloaded", System.currentTimeMillis());
                    refreshUi();
                }
            }
            catch (Exception ex){
                Toast.makeText(getBaseContext(), "DownloadFileReceiver error", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the profile dialog: XP progress bar, level and XP text, photo and name when signed
     * in, and buttons whose visibility depends on sign-in, premium and developer status. Each
     * button handler closes this dialog after acting.
     */
    public void showProfileDialog(View view){

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_profile, null);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .create();
        dialog.show();

        //Set progress
        NumberProgressBar progressBar = layout.findViewById(R.id.progressbar);
        int level = prefs.getLevel();
        int xp = 0;
        // Level 1 starts from 0 XP; higher levels take level_xp[level - 2] as the XP at which the
        // current level began.
        if (level != 1){

            xp = getResources().getIntArray(R.array.level_xp)[prefs.getLevel() - 2];
        }
        int user_xp = prefs.getTotalXp() - xp;
        // Progress is the part of the current level's span already earned: a start of 200,
        // getLevelXp() of 400 and total of 260 give 60 / 200 = 0.3, so 30 on a bar of maximum 100.
        final int progress = (int)(((float)user_xp / (prefs.getLevelXp() - xp)) * progressBar.getMax());

        Timer myTimer = new Timer();
        // ProgressTimerTask steps the bar by one every 500 / max milliseconds and cancels this
        // timer when it reaches the target.
        myTimer.scheduleAtFixedRate(new ProgressTimerTask(MainActivity.this, progress, progressBar, myTimer), 0, 500 / progressBar.getMax());

        ((TextView) layout.findViewById(R.id.textview_level)).setText(getString(R.string.level) + " " + prefs.getLevel());
        ((TextView) layout.findViewById(R.id.textview_xp)).setText(prefs.getTotalXp() + " / " + prefs.getLevelXp() + " " + getString(R.string.xp));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){

            try {
                FileInputStream fis = openFileInput("user\\photo.jpg");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                ((ImageView) layout.findViewById(R.id.imageview_photo)).setImageBitmap(BitmapFactory.decodeStream(fis));

                reader.close();
                fis.close();
            }
            catch (Exception e) {

                Drawable drawable=getResources().getDrawable(R.drawable.ic_account_circle_black_24dp);
                ((ImageView) layout.findViewById(R.id.imageview_photo)).setImageDrawable(drawable);
                e.printStackTrace();
            }

            String name = user.getDisplayName();
            String email = user.getEmail();

            if (name != null){

                ((TextView) layout.findViewById(R.id.textview_name)).setText(name);
            }
            else if (email != null){

                ((TextView) layout.findViewById(R.id.textview_name)).setText(email);
            }

            layout.findViewById(R.id.button_signin).setVisibility(View.GONE);
        }
        else {
            layout.findViewById(R.id.button_signout).setVisibility(View.GONE);

            Drawable drawable=getResources().getDrawable(R.drawable.ic_account_circle_black_24dp);
            ((ImageView) layout.findViewById(R.id.imageview_photo)).setImageDrawable(drawable);
        }

        // Sync needs both premium and a signed-in user, since the backup methods key the Firestore
        // document by the user's uid.
        layout.findViewById(R.id.button_sync).setVisibility(isPremium && user != null ? View.VISIBLE : View.GONE);

        // The developer menu and debug premium toggle appear only for emails listed in
        // premium_emails.
        layout.findViewById(R.id.button_dev).setVisibility(isDeveloper() ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.button_debug_premium).setVisibility(isDeveloper() ? View.VISIBLE : View.GONE);

        layout.findViewById(R.id.button_settings).setOnClickListener((View v) -> openPreferences(dialog, v));

        layout.findViewById(R.id.button_dev).setOnClickListener((View v) -> openDevMenu(dialog, v));

        layout.findViewById(R.id.button_debug_premium).setOnClickListener((View v) -> toggleDebugPremium(dialog, v));

        layout.findViewById(R.id.button_sync).setOnClickListener((View v) -> onSyncClick(dialog, v));

        layout.findViewById(R.id.button_signout).setOnClickListener((View v) -> onSignOutClick(dialog, v));

        layout.findViewById(R.id.button_signin).setOnClickListener((View v) -> onSignInClick(dialog, v));
    }

    /**
     * Opens the developer screen and closes the profile dialog; no interstitial is shown here.
     */
    private void openDevMenu(AlertDialog dialog, View v){

        Intent intent = new Intent(this, DevMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        dialog.cancel();
    }

    /**
     * Opens settings, shows an interstitial and closes the profile dialog.
     */
    private void openPreferences(AlertDialog dialog, View v){

        Intent intent = new Intent(MainActivity.this, PreferenceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        interstitialAds.showAd();
        dialog.cancel();
    }

    private void openChallenges(View view){

        Intent intent = new Intent(getBaseContext(), ChallengesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        interstitialAds.showAd();
    }

    private void openAbout(View view){

        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        interstitialAds.showAd();
    }

    /**
     * Same language check as the learn button: with no language list the user must add one,
     * otherwise the folders screen opens; there is no word-count check here.
     */
    private void openWords(View view){

        Intent intent;

        if (prefs.getSettingList("language_list") == null || prefs.getSettingList("language_list").size() == 0) {
            intent = new Intent(getBaseContext(), NewLanguageActivity.class);
        }
        else {
            intent = new Intent(getBaseContext(), FoldersActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        interstitialAds.showAd();
    }

    /**
     * Statistics are premium only; other users are sent to PremiumActivity instead, without the
     * custom transition. The interstitial is shown in both cases.
     */
    private void openStatistics(View view){

        if (isPremium){

            Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        }
        else {

            Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
            startActivity(intent);
        }

        interstitialAds.showAd();
    }

    /**
     * The premium and discount buttons both buy through purchase; only the product id differs, and
     * it must match one of the two ids that querySkuDetails asks for.
     */
    private void onPremiumClick(View v){

        purchase("premium");
    }

    private void onDiscountClick(View v){

        purchase("premium_discount");
    }

    /**
     * Opens the app's store page through a view intent; if nothing can handle it, the exception is
     * caught and only logged.
     */
    private void openStoreListing(View view){

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talletia.dictionary"));
            startActivity(intent);
        }
        catch (Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * The one place premium changes: it updates the field and the stored ppppppp flag together,
     * then redraws so ads, buttons and statistics match.
     */
    private void setPremium(boolean ppppppp){

        isPremium = ppppppp;

        prefs.setBooleanSetting("ppppppp", ppppppp);

        refreshUi();
    }

    /**
     * Starts the billing flow for the product whose id equals sku, using its details from
     * skuDetailsList. Each failure shows an error dialog: no client, details not loaded yet, a
     * launch code other than OK, or no matching product. A launched flow reports its outcome later
     * through purchasesListener.
     */
    private void purchase(String sku){

        if (billingClient == null) {

            messages.showErrorDialog(getString(R.string.error) + ": Billing Client not available");
            return;
        }

        if (skuDetailsList == null){

            messages.showErrorDialog(getString(R.string.error) + ": Purchase details not available");
            return;
        }

        for (SkuDetails details : skuDetailsList){

            if (details.getSku().equals(sku)){

                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);

                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                    messages.showErrorDialog(getString(R.string.error) + ": Making the purchase failed with code #" + responseCode.getResponseCode());
                }

                return;
            }
        }

        messages.showErrorDialog(getString(R.string.error) + ": Purchase '" + sku + "' not found");
    }

    /**
     * Shows an announcement only if folders still marks its id as new. The dialog cannot be
     * cancelled, so OK is the way out, and pressing it marks the id as read.
     */
    private void showAnnouncement(String title, String message, String id){

        if (folders.isMessageNew(id)){

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(false)
                    .create();

            // The positive button exists only once the dialog is shown, so its listener is
            // replaced in onShow; the null listener given above would only dismiss without marking
            // the message read.
            dialog.setOnShowListener((DialogInterface dialogInterface) -> {

                setupOkButton(dialog, id, dialogInterface);
            });

            dialog.show();
        }
    }

    private void setupOkButton(AlertDialog dialog, String id, DialogInterface dialogInterface){

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener((View v) -> onAnnouncementRead(id, dialog, v));
    }

    /**
     * Clears the new flag before closing, so later announcement downloads skip this id.
     */
    private void onAnnouncementRead(String id, AlertDialog dialog, View v){

        folders.updateMessageFlag(id, false);
        dialog.dismiss();
    }

    /**
     * Handles the results of the four DownloadService requests made in onCreate. Only result code
     * 8320 carries data, a flat list of strings read according to the request id. Parse errors in
     * any branch are caught and shown as a server error toast; an unknown id shows the generic
     * error toast.
     */
    private class DownloadServiceReceiver extends ResultReceiver{

        public DownloadServiceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultCode == 8330) {
                int id = resultData.getInt("id", 0);
            }
            if (resultCode == 8310) {
                int id = resultData.getInt("id", 0);
                int progress = resultData.getInt("progress", 0);
            }
            if (resultCode == 8320) {
                int id = resultData.getInt("id", 0);

                ArrayList<String> list = resultData.getStringArrayList("list");

                if (list != null){

                    switch (id){

                        //Controller
                        case 999:
                            try {
                                // The controller list is read in triples of key, type and value;
                                // reminder, boolean, true becomes setBooleanSetting("reminder",
                                // true). The type is case-insensitive, and an unknown type shows a
                                // server error unless the key is preference_example_key. A list
                                // whose length is not a multiple of three throws at the incomplete
                                // last triple, after the earlier triples were already saved.
                                for (int i = 0; i < list.size(); ){

                                    String key = list.get(i);
                                    String type = list.get(i + 1);
                                    String value = list.get(i + 2);

                                    switch (type.toLowerCase()){

                                        case "boolean":
                                            prefs.setBooleanSetting(key, Boolean.parseBoolean(value));
                                            break;

                                        case "int":
                                            prefs.setIntSetting(key, Integer.parseInt(value));
                                            break;

                                        case "string":
                                            prefs.setStringSetting(key, value);
                                            break;

                                        case "long":
                                            prefs.setLongSetting(key, Long.parseLong(value));
                                            break;

                                        default:
                                            if (!key.equals("preference_example_key")){
                                                Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                    }
                                    i += 3;
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        //Announcement
                        case 123:
                            try {
                                // Announcements come in groups of six: key, from, to, icon, title
                                // and text. One is shown when from ≤ 105 ≤ to, 105 being the
                                // version the code prints as its own; from 100 to 110 shows it,
                                // from 106 does not. The key is the id that showAnnouncement
                                // checks.
                                for (int i = 0; i < list.size(); ){

                                    String key = list.get(i);
                                    int from = Integer.parseInt(list.get(i + 1));
                                    int to = Integer.parseInt(list.get(i + 2));
                                    String icon = list.get(i + 3);
                                    String title = list.get(i + 4);
                                    String text = list.get(i + 5);

                                    if (to >= 105 && from <= 105){

                                        showAnnouncement(title, text, key);
                                    }
                                    i += 6;
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        //App update
                        case 666:
                            try {
                                // Only the first entry is read; a number above 105 reveals the
                                // update card with its show animation.
                                int version = Integer.parseInt(list.get(0));

                                if (version > 105){

                                    findViewById(R.id.card_update).setVisibility(View.VISIBLE);
                                    findViewById(R.id.card_update).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                                }
                                System.out.println("Actual app version: 105");
                                System.out.println("Newest app version: " + version);
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        //Discount
                        case 977:
                            try {
                                // Both dates are parsed as dd-MM-yyyy in the device's default time
                                // zone, and one day is added to the end so the last day counts in
                                // full; a window whose start and end are the same day stays active
                                // for 24 hours from that midnight.
                                DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                long now = System.currentTimeMillis();
                                long start = format.parse(list.get(0)).getTime();
                                long end = (format.parse(list.get(1)).getTime() + 86400000);

                                if (start <= now && end > now){

                                    discountActive = true;
                                    refreshUi();
                                    // The title's X placeholder is filled with 50 regardless of
                                    // the downloaded data.
                                    findViewById(R.id.button_discount).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.show));
                                    ((TextView) findViewById(R.id.textview_discount_title)).setText(getString(R.string.discount_active).replace("X", "50"));

                                    // A once-per-second timer on the UI thread updates the
                                    // countdown text, stops when the activity is destroyed, and at
                                    // expiry clears discountActive and redraws, which brings the
                                    // premium button back.
                                    Timer discountTimer = new Timer();
                                    discountTimer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable(){
                                                @Override
                                                public void run(){
                                                    long left = end - System.currentTimeMillis();

                                                    if (isDestroyed()){

                                                        discountTimer.cancel();
                                                    }
                                                    else if (left > 0){

                                                        // The remaining time is split into days, hours,
                                                        // minutes and seconds: 90061000 ms gives 1, 1, 1 and
                                                        // 1.
                                                        int days_left = (int)(left / 86400000);
                                                        int rest = (int)(left % 86400000);
                                                        int hours_left = rest / 3600000;
                                                        rest = rest % 3600000;
                                                        int minutes_left = rest / 60000;
                                                        rest = rest % 60000;
                                                        int seconds_left = rest / 1000;

                                                        ((TextView) findViewById(R.id.textview_discount_message)).setText(
                                                                getString(R.string.discount_active_msg).replace("XX2", "" + days_left).replace("XX3", "" + hours_left).replace("XX4", "" + minutes_left).replace("XX5", "" + seconds_left));
                                                    }
                                                    else {

                                                        discountActive = false;
                                                        refreshUi();
                                                        discountTimer.cancel();
                                                    }
                                                }
                                            });
                                        }
                                    }, 0, 1000);
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }
    }

    //Logout - sign out
    private void onSignOutClick(AlertDialog dialog, View v){

        // Sign-out is asynchronous: the dialog closes at once and refreshUi runs when FirebaseUI
        // finishes.
        signOut();
        dialog.cancel();
    }

    //Sign in - log in
    private void onSignInClick(AlertDialog dialog, View v){

        // The sign-in screen's result returns to onActivityResult after this dialog has already
        // closed.
        signIn();
        dialog.cancel();
    }

    //Start backup/restore dialog
    private void onSyncClick(AlertDialog dialog, View view){

        // Backup is the positive button and restore the negative one; each closes this chooser
        // after starting its Firestore request, and the profile dialog closes immediately.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_backup)
                .setMessage(R.string.dialog_backup_message)
                .setPositiveButton(R.string.dialog_backup_backup, (DialogInterface dialogInterface, int i) -> backupToCloud(dialogInterface, i))
                .setNegativeButton(R.string.dialog_backup_restore, (DialogInterface dialogInterface, int i) -> restoreFromCloud(dialogInterface, i))
                .show();
        dialog.cancel();
    }

    private void backupToCloud(DialogInterface dialogInterface, int i){

        uploadBackup();
        dialogInterface.cancel();
    }

    private void restoreFromCloud(DialogInterface dialogInterface, int i){

        downloadBackup();
        dialogInterface.cancel();
    }

    /**
     * Flips premium for developers; once billing is connected, the next onPurchasesQueried
     * recomputes premium from owned purchases and overwrites this.
     */
    private void toggleDebugPremium(AlertDialog dialog, View view){

        setPremium(!isPremium);
        dialog.cancel();
    }

    /**
     * Repairs an unknown themeID by choosing from the theme string: "light" picks the light style,
     * any other value the dark one. The stored style only takes effect on the next onCreate, where
     * setTheme is called.
     */
    private void applyThemeSetting(){

        int themeID = prefs.getIntSetting("themeID", R.style.GreenLightTheme);

        if (themeID == R.style.GreenLightTheme || themeID == R.style.GreenDarkTheme){
        }
        else{
            if(prefs.getStringSetting("theme", "light").equals("light")){

                prefs.setIntSetting("themeID", R.style.GreenLightTheme);
            }
            else{
                prefs.setIntSetting("themeID", R.style.GreenDarkTheme);
            }
        }
    }

    /**
     * Reads the users/<uid> Firestore document and passes the result to onBackupFound. It is only
     * called after a successful sign-in, so a current user is expected.
     */
    private void checkCloudBackup(){

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().addOnCompleteListener((Task<DocumentSnapshot> task) -> onBackupFound(task));
    }

    /**
     * If the read succeeded and the document has a version field, asks whether to restore it. The
     * current settings and folders are exported first, so restoreBackupData can put them back if
     * the restore fails. A failed read or a missing document shows nothing.
     */
    private void onBackupFound(Task<DocumentSnapshot> task){

        if (task.isSuccessful()) {

            String prefs_old = prefs.readSettingsFile();
            String folders_old = folders.exportAllLanguages();

            DocumentSnapshot document = task.getResult();
            if (document.exists()) {

                Map<String, Object> data = document.getData();
                if (data.get("version") != null){

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_backup_backup_found)
                            .setMessage(R.string.dialog_backup_backup_found_message)
                            .setPositiveButton(R.string.yes, (DialogInterface dialogInterface, int i) -> {

                                restoreBackupData(data, prefs_old, folders_old, dialogInterface, i);
                            })
                            .setNegativeButton(R.string.no, (DialogInterface dialogInterface, int i) -> {

                                dismissDialog(dialogInterface, i);
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Shows a loading dialog and fetches users/<uid>; onBackupDownloaded only acts while that
     * dialog is still showing, so dismissing it abandons the result.
     */
    private void downloadBackup(){

        try {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_loading, null);

            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                    .setView(view)
                    .create();
            dialog.show();

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().addOnCompleteListener((Task<DocumentSnapshot> task) -> onBackupDownloaded(dialog, task));
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the settings and all folders as strings to users/<uid>, replacing the whole document,
     * together with the email, version 105 and the current time both in milliseconds and as a
     * device-local string. If either export is null nothing is sent and the backup fails with
     * "Null".
     */
    private void uploadBackup(){

        try {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_loading, null);

            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                    .setView(view)
                    .create();
            dialog.show();

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            String settings = prefs.readSettingsFile();
            String folders_data = folders.exportAllLanguages();

            if (settings != null && folders_data != null){

                Map<String, Object> data = new HashMap<>();
                data.put("email", user.getEmail());
                data.put("version", 105);
                data.put("system_time", System.currentTimeMillis());
                data.put("device_time", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)).format(System.currentTimeMillis()));
                data.put("settings", settings);
                data.put("folders", folders_data);

                firestore.collection("users").document(user.getUid())
                        .set(data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // The success and failure dialogs appear only while the loading
                                // dialog is still up, that is, only if the user has not dismissed
                                // it.
                                if (dialog.isShowing()){

                                    showBackupCreated();

                                    dialog.cancel();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                if (dialog.isShowing()){

                                    showBackupFailed(getString(R.string.server_error));

                                    dialog.cancel();
                                }
                            }
                        });
            }
            else {

                showBackupFailed("Null");

                dialog.cancel();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i){

        dialogInterface.cancel();
    }

    /**
     * Writes the backup's settings, then its folders; the && skips the folder restore when the
     * settings write fails. On success it redraws and constructs a BackupManager again as onCreate
     * does. On failure it writes back the snapshot taken before the prompt and appends " Extra
     * error!" if that rollback also fails.
     */
    private void restoreBackupData(Map<String, Object> data, String prefs_old, String folders_old, DialogInterface dialogInterface, int i){

        if (prefs.writeSettingsFile((String) data.get("settings")) && folders.restoreBackup((String) data.get("folders"))){

            showRestoreSucceeded();

            refreshUi();
            new BackupManager(MainActivity.this);
        }
        else {
            String errorMessage = getString(R.string.dialog_backup_unexpected_error);
            if (!prefs.writeSettingsFile(prefs_old) || !folders.restoreBackup(folders_old)){

                errorMessage += " Extra error!";
            }
            showRestoreFailed(errorMessage);
        }

        dialogInterface.cancel();
    }

    /**
     * Same restore and rollback as restoreBackupData but without asking, plus error messages for a
     * failed read (the exception text), a missing document and a document without a version.
     * Nothing is shown if the loading dialog was dismissed first.
     */
    private void onBackupDownloaded(android.app.AlertDialog dialog, Task<DocumentSnapshot> task){

        if (dialog.isShowing()){

            String errorMessage;

            if (task.isSuccessful()) {

                // The snapshot is taken before anything is overwritten, so a failed restore can be
                // undone.
                String prefs_old = prefs.readSettingsFile();
                String folders_old = folders.exportAllLanguages();

                DocumentSnapshot document = task.getResult();
                if (document.exists()) {

                    Map<String, Object> data = document.getData();

                    if (data.get("version") != null){

                        if (prefs.writeSettingsFile((String) data.get("settings")) && folders.restoreBackup((String) data.get("folders"))){

                            showRestoreSucceeded();

                            refreshUi();
                            new BackupManager(MainActivity.this);
                        }
                        else {
                            errorMessage = getString(R.string.dialog_backup_unexpected_error);

                            if (!(prefs.writeSettingsFile(prefs_old) && folders.restoreBackup(folders_old))){

                                errorMessage += " + Extra error!!!";
                            }
                            showRestoreFailed(errorMessage);
                        }
                    }
                    else {
                        errorMessage = "No version specified!";
                        showRestoreFailed(errorMessage);
                    }
                }
                else {

                    errorMessage = getString(R.string.dialog_backup_not_found_error);
                    showRestoreFailed(errorMessage);
                }
            }
            else {
                errorMessage = task.getException() + "";
                showRestoreFailed(errorMessage);
            }

            dialog.cancel();
        }
    }

    private void showBackupCreated(){

        messages.showSuccessDialog(getString(R.string.dialog_backup_backup_created_message));
    }

    private void showRestoreSucceeded(){

        messages.showSuccessDialog(getString(R.string.dialog_backup_restore_successful_message));
    }

    /**
     * The given detail is appended after the localized failure text with a single space between
     * them.
     */
    private void showBackupFailed(String errorMessage){

            messages.showErrorDialog(getString(R.string.dialog_backup_backup_failed_message) + " " + errorMessage);
    }

    private void showRestoreFailed(String errorMessage){

        messages.showErrorDialog(getString(R.string.dialog_backup_restore_failed_message) + " " + errorMessage);
    }

    /**
     * Premium users must press back twice within one visit to exit, and the first press only shows
     * a toast; everyone else exits on the first press. finish is called directly instead of the
     * default back handling.
     */
    @Override
    public void onBackPressed() {

        if (isPremium && !exitPressed){

            exitPressed = true;
            Toast.makeText(getBaseContext(), R.string.app_exit, Toast.LENGTH_SHORT).show();
        }
        else {

            finish();
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when the billing
     * client is built there.
     */
    private final PurchasesUpdatedListener purchasesListener = (BillingResult billingResult, List<Purchase> purchases) -> onPurchasesUpdated(billingResult, purchases);

    /**
     * On a successful connection both product details and owned purchases are fetched; any other
     * code shows an error dialog. A disconnect reconnects at once with this same listener, which
     * repeats those queries when it succeeds.
     */
    private final BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                // The BillingClient is ready. You can query purchases here.

                querySkuDetails();
                queryPurchases();
            }
            else {

                messages.showErrorDialog(getString(R.string.error) + ": Billing Client connection failed with code # = " + billingResult.getResponseCode());
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            // Reconnect right away

            billingClient.startConnection(billingStateListener);
        }
    };

    /**
     * Receives the outcome of launchBillingFlow. Only an OK code with a purchase list goes on to
     * handlePurchase; a cancel and every other code show an error dialog.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {

                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

            messages.showErrorDialog(getString(R.string.error) + ": User canceled");
        }
        else {

            messages.showErrorDialog(getString(R.string.error) + ": Purchase failed with code #" + billingResult.getResponseCode());
        }
    }

    /**
     * A PURCHASED purchase not yet acknowledged is acknowledged, and premium is granted in that
     * callback. An already acknowledged purchase does nothing here, since onPurchasesQueried
     * grants premium for it. PENDING shows a waiting message; any other state shows an error
     * dialog.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (BillingResult billingResult) -> onPurchaseAcknowledged(billingResult));
            }
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            // Tell the user that the purchase is still pending

            messages.showMessageRes(R.string.dialog_pending_purchase);
        }
        else {

            messages.showErrorDialog(getString(R.string.error) + ": Premium doesn't seem to be purchased!");
        }
    }

    private void onPurchaseAcknowledged(BillingResult billingResult){

        setPremium(true);
    }

    /**
     * Asks for the details of the two one-time products premium and premium_discount; the answer
     * replaces skuDetailsList, which purchase searches by id.
     */
    private void querySkuDetails() {

        if (billingClient != null && billingClient.isReady()) {

            List<String> skuList = new ArrayList<>();
            skuList.add("premium");
            skuList.add("premium_discount");

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> storeSkuDetails(billingResult, skuDetailsList));
        }
    }

    private void storeSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList){

        this.skuDetailsList = skuDetailsList;
    }

    /**
     * Lists owned one-time purchases, only once the client is ready, so a call from onResume
     * before the connection completes does nothing.
     */
    private void queryPurchases() {

        if (billingClient != null && billingClient.isReady()) {

            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (BillingResult billingResult, List<Purchase> purchases) -> onPurchasesQueried(billingResult, purchases));
        }
    }

    /**
     * Recomputes premium from scratch: true only if a PURCHASED purchase includes premium or
     * premium_discount, otherwise false, so a purchase no longer listed removes premium on the
     * next check. Purchases not yet acknowledged are acknowledged here and the result is ignored.
     */
    private void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases){

        boolean ppppppp = false;

        for (Purchase purchase : purchases) {

            // The purchase is useful to determine whether a user should have premium.

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, MainActivity::ignoreAcknowledge);
                }

                // The break only ends the id search within this purchase; the remaining purchases
                // are still checked for acknowledgement.
                for (String sku : purchase.getSkus()) {

                    if (sku.equals("premium") || sku.equals("premium_discount")) {

                        ppppppp = true;
                        break;
                    }
                }
            }
        }

        // setPremium stores the value and redraws even when it did not change.
        setPremium(ppppppp);
    }

    /**
     * Receives acknowledgement results from onPurchasesQueried and drops them.
     */
    private static void ignoreAcknowledge(BillingResult billingResult){

    }
}
