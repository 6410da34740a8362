/*
 * First onboarding screen: it applies the saved theme, waits for the start button, then opens
 * NativeLanguageActivity and finishes itself so Back cannot return here.
 */
package com.talletia.flashcards.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

public class WelcomeActivity extends AppCompatActivity {
	private ProgressStore preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new ProgressStore(this);
		try {
			// This has to run before setContentView; a stored id that fails to apply falls back to
			// the green light theme.
			setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch(Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}
		setContentView(R.layout.start_activity_welcome);

		View button = findViewById(R.id.button_start);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), NativeLanguageActivity.class);
				startActivity(i);
				WelcomeActivity.this.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
}
