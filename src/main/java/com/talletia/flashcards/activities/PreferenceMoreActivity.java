/*
 * Shows one settings sub-page, chosen by the "prefs" intent extra, using the same themed layout
 * and optional banner as the main settings screen. Only the value "reminder+" is recognised, and
 * it puts a ReminderSettingsFragment into the fragment container.
 */
package com.talletia.flashcards.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.dictionary.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.settings.ReminderSettingsFragment;
import app.dialogs.ProgressStore;

public class PreferenceMoreActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private ProgressStore preferences;
	
	
	@Override
	public void onBackPressed () {
		finish ();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
		
	}
	
	
	
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		
		preferences = new ProgressStore (this);
		
		try {
			// This falls back to the green light theme if the stored value can't be read; it runs
			// before setContentView so the layout inflates with the chosen theme.
			setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme (R.style.GreenLightTheme);
			e.printStackTrace ();
		}
		
		setContentView (R.layout.activity_settings);
		
		
		
		if (!preferences.getBooleanSetting("ppppppp", false)) {
			AdView adView = new AdView (this);
			adView.setAdSize (AdSize.BANNER);
			adView.setAdUnitId (getResources ().getString (R.string.admob_banner_id));

			((LinearLayout) findViewById (R.id.activity_layout)).addView (adView);
			// The banner is kept hidden until the ad has loaded, so no blank area is shown.
			adView.setVisibility (View.GONE);
			adView.setAdListener (new AdListener () {

					@Override
					public void onAdLoaded () {
						// The  ad finished loading,  show the  ad view
						adView.setVisibility (View.VISIBLE);
					}


				});

			AdRequest adRequest = new AdRequest.Builder ().build ();
			adView.loadAd (adRequest);
		}
		
		
		
		// With no extras, module stays empty, which no case matches, so no preference fragment is
		// shown; the empty default also keeps null out of the String switch.
		Bundle extras = getIntent().getExtras();
        String module = "";
		
        if(extras != null) {
            module = extras.getString ("prefs", "");
        }
        
		switch (module) {
		
			case "reminder+":
				getFragmentManager()
					.beginTransaction()
					.replace(R.id.prefsfragment, new ReminderSettingsFragment ())
					.commit();
	
				getResources ().getString (R.string.reminder);
				break;
				
		}
			
		
	}
}
