/*
 * Shows a summary screen at the end of a learning session, filled from the Intent extras the
 * learning screen sends: the method name, the time studied and the card counts. The theme is
 * chosen from the stored settings before the layout is inflated, and a banner ad is added only
 * when the ppppppp setting is false. The OK button and back both close the screen with the same
 * exit animation.
 */
package com.talletia.flashcards.activities.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialogs.ProgressStore;

import com.talletia.dictionary.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

public class OverviewActivity extends AppCompatActivity {

    private ProgressStore preferences;

    @Override
    public void onBackPressed() {
        // Uses the same stay and exit animation pair as the OK button, so both ways out look the
        // same.
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new ProgressStore(this);

        try {
            // The theme has to be set before setContentView so the inflated views pick it up; if
            // reading or applying the stored value throws, the green light theme is used instead.
            setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_learning_overview);

        if (!preferences.getBooleanSetting("ppppppp", false)) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

            LinearLayout layout = (LinearLayout) findViewById(R.id.activity_layout);
            layout.addView(adView);

            adView.setVisibility(View.GONE);

            // The banner is only shown once an ad has arrived
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        // These defaults show when the Intent carries no extras at all; with extras, a missing key
        // reads as null for the method and 0 for the numbers.
        String learningMethod = "";
        long timeStudied = 0;
        int cardsCorrect = 0;
        int cardsWrong = 0;
        int cardsTotal = 0;
        int wordsTotal = 0;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            learningMethod = b.getString("learning_method");
            timeStudied = b.getLong("time_studied");
            cardsCorrect = b.getInt("cards_correct");
            cardsWrong = b.getInt("cards_wrong");
            cardsTotal = b.getInt("cards_total");
            wordsTotal = b.getInt("words_total");
        }

        ((TextView)findViewById(R.id.learning_method)).setText(learningMethod);
        ((TextView)findViewById(R.id.time_studied)).setText(preferences.formatDuration(timeStudied));

        ((TextView)findViewById(R.id.cards_total)).setText("" + cardsTotal);
        ((TextView)findViewById(R.id.cards_correct)).setText("" + cardsCorrect);
        ((TextView)findViewById(R.id.cards_wrong)).setText("" + cardsWrong);
        ((TextView)findViewById(R.id.words_total)).setText("" + wordsTotal);

        // The cards method sends no correct or wrong counts, so dashes are shown instead of 0; the
        // null check covers an Intent whose method extra is missing.
        if (learningMethod != null && learningMethod.equals(getString(R.string.method_cards))) {
            ((TextView)findViewById(R.id.cards_correct)).setText("-");
            ((TextView)findViewById(R.id.cards_wrong)).setText("-");
        }

        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
            }
        });
    }
}
