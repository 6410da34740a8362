/*
 * Builds an about screen that shows an optional ad banner, buttons that hand off to outside apps
 * through intents, a hidden tap counter on the logo, and a release-notes dialog. onCreate reads
 * the theme and ad setting from a ProgressStore before it inflates the layout, then wires every
 * listener. A timer then shows six cards one at a time. The tap counter and the reveal index are
 * fields shared with those listeners and are only changed on the UI thread.
 */
package com.talletia.flashcards.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends AppCompatActivity {

    /**
     * Created at the start of onCreate, so every listener that reads or writes settings must run
     * after onCreate has begun.
     */
    private ProgressStore settings;
    /**
     * Counts logo taps since the last reset. It resets to 0 when it reaches 15, so each message
     * needs another full run of 15 taps.
     */
    private int logoTapCount = 0;
    /**
     * Index of the next card to reveal. It is only read and written inside runOnUiThread, so the
     * timer thread never touches it directly.
     */
    private int cardRevealIndex = 0;

    /**
     * Builds a new view tree on every call, so each dialog gets views with no parent; a view that
     * is already attached cannot be added to a second dialog. Entries are added newest first and
     * appear in that order from the top.
     */
    private ScrollView buildChangelogView(){

        // Changelog view
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.addView(buildUpdateItem("5.6","2021/08/22","Under the hood improvements"));
        parentLayout.addView(buildUpdateItem("5.5","2020/12/25","Importing words from text fixed<br>Server connection problems fixed<br>Android 11 support"));
        parentLayout.addView(buildUpdateItem("5.4","2020/04/16","Android 10 support<br>Under the hood improvements"));
        parentLayout.addView(buildUpdateItem("5.3","2019/09/30","Hotifx"));
        parentLayout.addView(buildUpdateItem("5.2","2019/09/28","Bug fixes<br>Stability improvements"));
        parentLayout.addView(buildUpdateItem("5.1","2019/08/05","Critical bug fixes<br>Crashlytics implemented<br>In-App messaging implemented"));
        parentLayout.addView(buildUpdateItem("5.0","2019/07/01","New learning method: DICTATE<br>New statistics<br>A lot of new improvements to the learning"));
        parentLayout.addView(buildUpdateItem("4.18","2019/03/17","New learning method: SELECTION<br>New challenge<br>Minor improvements and bug fixes"));
        parentLayout.addView(buildUpdateItem("4.17","2019/01/29","New structure of folders<br>New import from text<br>Minor improvements and bug fixes"));
        parentLayout.addView(buildUpdateItem("4.16","2018/12/20","Online folder sharing added<br>Word editor changed<br>UI improvements"));
        parentLayout.addView(buildUpdateItem("4.15","2018/12/06","Minor mprovements<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("4.14","2018/12/05","Home screen improved<br>Google sign in is now available for Lite version<br>You can now buy Premium directly from app<br>Some minor improvements"));
        parentLayout.addView(buildUpdateItem("4.13","2018/11/19","Word association is shown in classic mode now"));
        parentLayout.addView(buildUpdateItem("4.12","2018/11/10","Underhood improvements<br>Text corrections<br>Privacy Policy changed"));
        parentLayout.addView(buildUpdateItem("4.11","2018/11/08","Big design and UI improvements<br>Challenges are now available for Lite version<br>Statistics can be sorted by learning method now<br>Info about your daily progress added to homescreen<br>Annoying 'Welcome in new version' dialog removed<br>Few animations added"));
        parentLayout.addView(buildUpdateItem("4.10","2018/10/29","New and better Google Drive backup!<br>Discount dialog added<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("4.9","2018/10/20","New learning method: Pronunciation<br>You can now send application data to developer"));
        parentLayout.addView(buildUpdateItem("4.8","2018/10/03","Android 9.0 support<br>App Bundle support<br>Different learning methods added<br>New statistics navigation<br>More minor improvements<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("4.7","2018/09/25","Feedback dialog added<br>Automatic backup removed<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("4.6","2018/09/08","Folder samples added (9 folders, 260 words)"));
        parentLayout.addView(buildUpdateItem("4.5","2018/09/06","<b>Added</b><br>Phonetic symbols for transcription added<br>New challanges added<br>You can now add more meanings to a word<br>You can now add a association to a word<br><b>Removed</b><br>Word editation removed from learning<br><b>Improved</b><br>Application design and main navigation improved<br>Learning options was moved to Learning screen<br>Privacy Policy changed<br>More minor improvements<br><b>Other</b><br>Bug fixes "));
        parentLayout.addView(buildUpdateItem("4.4","2018/07/28","UI improvements"));
        parentLayout.addView(buildUpdateItem("4.3","2018/07/23","New statistics<br>Design changes"));
        parentLayout.addView(buildUpdateItem("4.2","2018/07/17","A lot of improvements and new functions in general<br>Design changes"));
        parentLayout.addView(buildUpdateItem("4.1","2018/07/02","New level system<br>Main workspace redesigned<br>Text corrections<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("4.0","2018/06/27","Massive design and functionality changes<br>Syncing your data with Google account<br>Premium features added"));
        parentLayout.addView(buildUpdateItem("3.1","2018/06/17","New learning method - typing answers<br>Switching words with arrows function added<br>Multiple folders learning added<br>Ads option added<br>Design improvements<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("3.0","2018/04/28","Completely new design<br>A lot of improvements<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("2.2","2017/12/23","New animations<br>Small improvements<br>Minor bug fixes"));
        parentLayout.addView(buildUpdateItem("2.1","2017/12/09","Design improvements<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("2.0","2017/12/03","New user interface and design<br>A lot of new functions<br>Android 8.0 support"));
        parentLayout.addView(buildUpdateItem("1.10","2017/10/20","Fatal bug fixed<br>Release notes added"));
        parentLayout.addView(buildUpdateItem("1.9","2017/10/18","Bug fixes"));
        parentLayout.addView(buildUpdateItem("1.8","2017/10/18","Big code changes<br>Improved settings<br>New app icon<br>About screen removed<br>Moving words is not able any more<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("1.7","2017/10/08","New app icon<br>A lot of improvements and new functions<br>Design changes<br>Czech language<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("1.6","2017/10/02","Themes<br>Design improvements<br>New functions<br>Bug fixes"));
        parentLayout.addView(buildUpdateItem("1.5","2017/09/25","First official version<br>App published on Google Play"));
        parentLayout.addView(buildUpdateItem("1.0 - 1.4","2017/09/XX","Closed beta testing"));

        // Scroll view
        ScrollView scroller = new ScrollView(this);
        // A ScrollView takes exactly one direct child, so every entry goes into the vertical
        // LinearLayout and only that layout is added here.
        scroller.addView(parentLayout);
        return scroller;

    }

    /**
     * Inflates one changelog entry. Passing null as the parent means the root's layout_*
     * attributes are not applied, and the LinearLayout added it with default parameters.
     */
    private LinearLayout buildUpdateItem(String updateName, String date, String info){

        // Update view
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The cast on the return line assumes the root of item_update is a LinearLayout; any other
        // root type throws ClassCastException.
        View updateView = inflater.inflate(R.layout.item_update, null);
        ((TextView)updateView.findViewById(R.id.update_name)).setText("Update " + updateName);
        ((TextView)updateView.findViewById(R.id.update_date)).setText(date);
        ((TextView)updateView.findViewById(R.id.update_info)).setText(Html.fromHtml(info), TextView.BufferType.SPANNABLE);
        return (LinearLayout) updateView;

    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition only takes effect when it is called right after finish(), so
        // these two calls must stay in this order.
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and layout setup below depend on the store, so it is created before anything else
        // reads a setting.
        super.onCreate(savedInstanceState);

        settings = new ProgressStore(this);

        // Set chosen theme
        try {
            // The theme must be set before setContentView inflates views, or the inflated views
            // keep the default theme. If the stored value cannot be read or applied, the catch
            // falls back to the green light theme.
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_about);

        // Display ads?
        if (!settings.getBooleanSetting("ppppppp",false)){

            // The banner is built in code and appended to the end of activity_layout, so it sits
            // below the existing content. This only happens while the boolean setting "ppppppp" is
            // false, which is also its default.
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            ((LinearLayout) findViewById(R.id.activity_layout)).addView(adView);
            // The banner is added GONE and takes no space; onAdLoaded() is the only place it is made
            // VISIBLE.
            adView.setVisibility(View.GONE);
            // The listener is set before loadAd so that a quick load cannot fire without a
            // listener in place. If loading fails, nothing changes and the banner stays GONE.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }

        // App version
        ((TextView)findViewById(R.id.textview_version)).setText("5.6 (105)");

        // Easter egg - tap launcher
        findViewById(R.id.imageview_launcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count only rises and is checked for equality with 15, so the 15th tap both
                // shows the message and resets the count.
                logoTapCount++;

                if (logoTapCount == 15) {

                    Toast message;

                    // First time: complete the easter egg challenge
                    if (!settings.getBooleanSetting("x_challenge_easteregg", false)){
                        // The flag is written before the toast is built, so only the first 15-tap
                        // run gives the challenge message. Every later run takes the emoticon
                        // branch.
                        settings.setBooleanSetting("x_challenge_easteregg", true);
                        message = Toast.makeText(getBaseContext(), getString(R.string.challenge_complete) + " " + getString(R.string.challenge_easteregg), Toast.LENGTH_LONG);
                    } else {
                        // Emoticon
                        Random rand = new Random();
                        String text = "";
                        // nextInt(5) returns 0 to 4 and each value has its own case, so text is
                        // never left empty.
                        switch (rand.nextInt(5)){
                            case 0:
                                text = ":)";
                                break;
                            case 1:
                                text = ":(";
                                break;
                            case 2:
                                text = ":|";
                                break;
                            case 3:
                                text = ":O";
                                break;
                            case 4:
                                text = ":P";
                                break;
                        }
                        // getBaseContext() supplies the Context for the toast here and in the
                        // other handlers.
                        message = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);  
                    }
                    message.show();

                    // Reset
                    logoTapCount = 0;
                }
            }
        });

        // More apps
        findViewById(R.id.button_more_apps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try{
                    // ACTION_VIEW on an https URI opens whatever app handles it, usually a browser
                    // or the store app. If no app can handle it, startActivity throws and the
                    // catch shows an error toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Feedback
        findViewById(R.id.button_feedback).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                try {
                    // The message/rfc822 type narrows the targets to email-style apps. The
                    // recipient, subject and an empty body are passed as extras for the chosen app
                    // to fill in.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // Wrapping the intent in a chooser lets the user pick an app each time. Only
                    // ActivityNotFoundException is caught here, so any other exception from
                    // startActivity is not handled.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Rate
        findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.dictionary"));
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Share
        findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try {
                    // Sends plain text made of the app name, a newline and the store link to any
                    // app that accepts ACTION_SEND. No chooser is used, so the system picks or
                    // asks for the target.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=com.example.dictionary");
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Release notes
        findViewById(R.id.button_notes).setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // A fresh changelog view is built on every tap, because the old one may still
                // belong to an earlier dialog.
                new AlertDialog.Builder(AboutActivity.this)
                        .setView(buildChangelogView())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() dismisses the dialog, and the OK button has no other
                                // effect.
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        // Reveal cards
        final Timer timer = new Timer();
        // Timer runs the task on its own background thread, so every view change is posted to the
        // UI thread. With a delay of 0 and a period of 84 ms, card_0 is posted at once and card_5
        // about 420 ms later, after six runs.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Because onCreate is running on the UI thread, this runnable cannot run until
                // onCreate returns. That is why the hide calls after scheduling still take effect
                // before the first reveal.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (cardRevealIndex){
                            case 0:
                                // Each card is made VISIBLE before its show animation starts so
                                // the animation plays on a visible view.
                                findViewById(R.id.card_0).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_0).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                break;
                            case 1:
                                findViewById(R.id.card_1).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_1).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                break;
                            case 2:
                                findViewById(R.id.card_2).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_2).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                break;
                            case 3:
                                findViewById(R.id.card_3).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_3).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                break;
                            case 4:
                                findViewById(R.id.card_4).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_4).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                break;
                            case 5:
                                findViewById(R.id.card_5).setVisibility(View.VISIBLE);
                                findViewById(R.id.card_5).startAnimation( AnimationUtils.loadAnimation(getBaseContext(), R.anim.show) );
                                // Cancelling stops future runs only. Runnables that were already
                                // posted still increment cardRevealIndex past 5, where no case
                                // matches and nothing is changed.
                                timer.cancel();
                                break;
                        }
                        // The increment sits outside the switch, so it also runs for indexes above
                        // 5 that match no case.
                        cardRevealIndex++;

                    }
                });

            }
        }, 0, 84);
        // Hide cards
        findViewById(R.id.card_0).setVisibility(View.INVISIBLE);
        findViewById(R.id.card_1).setVisibility(View.INVISIBLE);
        findViewById(R.id.card_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.card_3).setVisibility(View.INVISIBLE);
        findViewById(R.id.card_4).setVisibility(View.INVISIBLE);
        findViewById(R.id.card_5).setVisibility(View.INVISIBLE);

    }

}
