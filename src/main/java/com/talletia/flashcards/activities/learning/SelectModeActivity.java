/*
 * Lets the user pick one of five learning modes, numbered 0 to 4 in the order of their tiles.
 * Choosing a mode stores its number, opens SelectActivity with type 0 and closes this screen.
 * Modes 2 and 4 start only when the ppppppp setting is true; otherwise PremiumActivity opens on
 * top and this screen stays open. Theme and banner set-up follow the same steps as the other
 * learning screens.
 */
package com.talletia.flashcards.activities.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.dialogs.CardSyncer;
import app.dialogs.ProgressStore;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.SelectActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

public class SelectModeActivity extends AppCompatActivity {

    private ProgressStore preferences;
    private CardSyncer interstitial;

    /**
     * Shared by every tile: it opens SelectActivity and finishes this screen, then records the
     * chosen mode under the ńext_learning_method key and calls sync on the CardSyncer, so the
     * interstitial field must already be set by onCreate.
     */
    private void startMode(int mode) {
        startActivity(new Intent(this, SelectActivity.class).putExtra("type", 0));
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
        finish();
        preferences.setIntSetting("ńext_learning_method", mode);
        interstitial.sync();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back stores no mode.
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new ProgressStore(this);

        try {
            // Applied before setContentView so the layout uses it; if the stored value can't be
            // read or applied, the green light theme is used.
            setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }

        setContentView(R.layout.activity_select_method);

        // Created before any tile listener is attached, because startMode uses it.
        interstitial = new CardSyncer(this);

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

        findViewById(R.id.frame_mode_classic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMode(0);
            }
        });
        findViewById(R.id.frame_mode_cards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMode(1);
            }
        });
        //Premium method
        findViewById(R.id.frame_mode_pronunciation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the ppppppp setting this tile opens PremiumActivity and does not finish
                // this screen or store a mode.
                if (preferences.getBooleanSetting("ppppppp", false))
                    startMode(2);
                else
                    startActivity(new Intent(SelectModeActivity.this, PremiumActivity.class));
            }
        });
        findViewById(R.id.frame_mode_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMode(3);
            }
        });
        //Premium method
        findViewById(R.id.frame_mode_dictate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the mode 2 tile.
                if (preferences.getBooleanSetting("ppppppp", false))
                    startMode(4);
                else
                    startActivity(new Intent(SelectModeActivity.this, PremiumActivity.class));
            }
        });
    }
}
