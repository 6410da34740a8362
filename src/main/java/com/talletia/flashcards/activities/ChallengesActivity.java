/*
 * Shows the player's challenges: an optional daily challenge, levelled challenges with progress
 * rings, and special one-off challenges, plus a banner ad unless a stored flag is set.
 * ProgressStore supplies the theme, the ad flag, the daily index and both challenge lists. Each
 * challenge view is added to the container and then hidden. A Timer then makes one view visible
 * per tick on the UI thread with an animation, and it cancels itself once the last view shows;
 * onDestroy also cancels it.
 */
package com.talletia.flashcards.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import challenges.Challenge;
import challenges.SimpleChallenge;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.talletia.dictionary.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.dialogs.ProgressStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChallengesActivity extends AppCompatActivity{

    private ProgressStore settings;

    private LinearLayout challengesContainer;

    /**
     * Drives the reveal; it is cancelled by its own task and in onDestroy.
     */
    private Timer timer;

    /**
     * Inflates item_challenge with no parent and fills it in. The summary's X placeholder takes
     * the next target, or at max level the last one reached.
     */
    private View createChallengeView(Challenge challenge){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_challenge,null);

        //Set title
        TextView title = view.findViewById(R.id.textview_title);
        title.setText(challenge.getTitle());

        //Set description and level
        TextView summary;
        // At max level there is no next target, so the summary shows the threshold of the last
        // completed level (level - 1).
        if (challenge.getLevel() == challenge.getMaxLevel()){
            summary = view.findViewById(R.id.textview_summary);
            summary.setText(challenge.getSummary().replace("X",challenge.getThreshold(challenge.getLevel() - 1) + ""));

            TextView level = view.findViewById(R.id.textview_level);
            level.setText(getString(R.string.level) + " " + challenge.getLevel() + "/" + challenge.getMaxLevel());
        } else {
            summary = view.findViewById(R.id.textview_summary);
            summary.setText(challenge.getSummary().replace("X", challenge.getNextThreshold() + ""));

            TextView level = view.findViewById(R.id.textview_level);
            // The reward is shown only while a next level exists.
            level.setText(getString(R.string.level) + " " + challenge.getLevel() + "/" + challenge.getMaxLevel() + "  |  " + getString(R.string.reward) + " " + challenge.getReward() + " " + getString(R.string.xp));
        }

        //Set progressbar
        CircularProgressBar progressBar = view.findViewById(R.id.progressbar_progress);
        // The float cast avoids integer division; for example, progress 30 of 120 gives 25. With
        // getNextThreshold() of 0 the result is Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        progressBar.setProgress((int) ((float) challenge.getProgress() / challenge.getNextThreshold() * 100));

        //Set progress
        TextView progress = view.findViewById(R.id.textview_progress);
        // The raw progress number is shown beside the ring.
        progress.setText(challenge.getProgress() + "");

        //Show done icon
        if (challenge.getMaxLevel() == challenge.getLevel()) {
            view.findViewById(R.id.progressbar_progress).setVisibility(View.GONE);
            view.findViewById(R.id.textview_progress).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.imageview_done).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Special challenges have no levels: only a title, a summary and a reward, and the done icon
     * stays only when isDone returns true.
     */
    private View createSpecialChallengeView(SimpleChallenge specialChallenge){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_xchallenge,null);

        //Set title
        TextView title = view.findViewById(R.id.textview_title);
        title.setText(specialChallenge.getTitle());

        //Set description
        TextView summary = view.findViewById(R.id.textview_summary);
        summary.setText(specialChallenge.getSummary());

        //Set reward
        TextView reward = view.findViewById(R.id.textview_reward);
        reward.setText(getString(R.string.reward) + " " + specialChallenge.getReward() + " " + getString(R.string.xp));

        //Show done icon
        if (!specialChallenge.isDone())
            view.findViewById(R.id.imageview_done).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stay,R.anim.activity_exit);
    }

    /**
     * Stops the timer so its task no longer posts work to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Init vars
        final ProgressStore settings = this.settings = new ProgressStore(this);

        //GUI
        try{
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_challenges);

        //Show banner ad
        if (!settings.getBooleanSetting("ppppppp", false)) {
            // A banner is added only when the boolean setting ppppppp is false or absent.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            ((LinearLayout) findViewById(R.id.activity_layout)).addView(mAdView);

            //Keep ad hidden until the listener reveals it
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad becomes visible only after a successful load, so a failed load leaves
                    // no empty space.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        //Daily challenge
        int dailyIndex = settings.getDailyChallengeIndex();
        // An index of -1 means there is no daily challenge, so its frame is hidden.
        if (dailyIndex == -1)
            findViewById(R.id.frame_daily_challenges).setVisibility(View.GONE);
        else {
            //Set up daily text
            TextView text = findViewById(R.id.textview_daily_title);
            // dailyIndex picks both the title in the daily_challenges array and the status entry
            // in the daily_challenges setting list, where "1" keeps the done icon visible.
            text.setText(getResources().getStringArray(R.array.daily_challenges)[dailyIndex]);

            //Set up reward
            text = findViewById(R.id.textview_daily_reward);
            text.setText(getResources().getInteger(R.integer.daily_challenge_xp) + " " + getString(R.string.xp));

            //Show done icon
            if (!settings.getSettingList("daily_challenges").get(dailyIndex).equals("1"))
                findViewById(R.id.imageview_daily_done).setVisibility(View.GONE);
        }

        //Build challenges
        final ArrayList<View> views = new ArrayList<>();
        challengesContainer = findViewById(R.id.content_challenges);

        //Common challenges
        ArrayList<Challenge> challenges = settings.buildChallenges();
        // Views are collected common first, then special, and that order is the reveal order.
        for (int i = 0; i < challenges.size(); i++){
            View view = createChallengeView(challenges.get(i));
            views.add(view);
            challengesContainer.addView(view);
        }

        //Special challenges
        ArrayList<SimpleChallenge> specialChallenges = settings.buildSpecialChallenges();
        for (int i = 0; i < specialChallenges.size(); i++){
            View view = createSpecialChallengeView(specialChallenges.get(i));
            views.add(view);
            challengesContainer.addView(view);
        }

        // Each tick posts to the UI thread and makes the first view that is not yet visible appear
        // with the show animation; the break limits this to one view per tick.
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Reveal new element
                        for (int i = 0; i < views.size(); i++){
                            if (views.get(i).getVisibility() != View.VISIBLE){
                                views.get(i).setVisibility(View.VISIBLE);
                                views.get(i).startAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.show));
                                break;
                            }
                        }
                        // The views reveal in order, so the last one shows last.
                        if (views.get(views.size() - 1).getVisibility() == View.VISIBLE)
                            timer.cancel();
                    }
                });
            }
        };

        //Setup timers for views
        timer = new Timer();
        // The period is 500 ms divided by the number of views, so with 10 views it is 50 ms and
        // the tenth view appears at about 450 ms. Even with no delay, the first run is posted
        // through runOnUiThread, and onCreate is running on that thread. The posted code therefore
        // runs after onCreate returns, by which point the loop below has hidden every view.
        timer.scheduleAtFixedRate(task,0, 500 / views.size());

        //Hide all views first
        for (int i = 0; i < views.size(); i++)
            views.get(i).setVisibility(View.INVISIBLE);
    }
}
