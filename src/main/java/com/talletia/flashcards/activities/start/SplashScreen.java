/*
 * Startup screen that checks the stored theme, shows a splash layout for half a second, and then
 * sends the user on. Without a saved native language it opens the welcome flow; otherwise it loads
 * the dictionary, runs the startup tasks and opens MainActivity.
 */
package com.talletia.flashcards.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;

import app.dialogs.ProgressStore;

import loading.DictionaryLoader;

import tasks.StartupTasks;

public class SplashScreen extends AppCompatActivity {
    private ProgressStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new ProgressStore(this);

        int themeID = preferences.getIntSetting("themeID", R.style.GreenLightTheme);
        // Only the two green themes are accepted. Any other stored id is replaced, and both
        // "themeID" and "theme" are written back so later screens read a matching pair.
        if(themeID != R.style.GreenLightTheme && themeID != R.style.GreenDarkTheme) {
            themeID = R.style.GreenLightTheme;
            preferences.setIntSetting("themeID", themeID);
            preferences.setStringSetting("theme", "light");
        }
        try {
            setTheme(themeID);
        } catch(Exception e) {
            setTheme(R.style.GreenLightTheme);
            Toast.makeText(getBaseContext(), R.string.theme_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        setContentView(R.layout.start_activity_splash);
        // A 500 ms timer whose ticks do nothing; only onFinish acts, once the time runs out.
        new CountDownTimer(500, 1) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Intent i;
                // The empty default is returned when the setting was never saved, meaning the
                // language picker has not been completed yet.
                if(SplashScreen.this.preferences.getStringSetting("native_language", "").equals(""))
                    i = new Intent(SplashScreen.this.getBaseContext(), WelcomeActivity.class);
                else {
                    // The dictionary load and startup tasks run only for users who already
                    // finished onboarding, and they run before MainActivity is started.
                    DictionaryLoader.load(SplashScreen.this);
                    StartupTasks.run(SplashScreen.this);
                    i = new Intent(SplashScreen.this.getBaseContext(), MainActivity.class);
                }
                SplashScreen.this.startActivity(i);
                SplashScreen.this.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            }
        }.start();
    }
}
