/*
 * Shows one help message chosen by the caller and closes on its OK button or on back, using the
 * stay/exit animation pair. The message is a string resource id read from the "message_id" extra.
 * Without any extras the generic error string is shown. The theme and the optional banner follow
 * the same settings and fallback as FoldersActivity.
 */
package com.talletia.flashcards.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

public class HelpActivity extends AppCompatActivity {

	private ProgressStore settings;

	@Override
	public void onBackPressed() {
		finish();
		// Finishes without calling super so the exit uses the custom animation pair.
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new ProgressStore(this);
		try {
			// theme init
			setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}
		setContentView(R.layout.activity_help);

		// get message id
		Bundle bundle = getIntent().getExtras();
		// Default shown when the intent carries no extras.
		int messageId = R.string.error;

		if (bundle != null) {
			messageId = bundle.getInt("message_id");
		}

		// ads
		if(!settings.getBooleanSetting("ppppppp", false)) {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
			((LinearLayout) findViewById(R.id.activity_layout)).addView(adView);
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		((TextView) findViewById(R.id.textview_help)).setText(messageId);

		findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
			}
		});
	}
}
