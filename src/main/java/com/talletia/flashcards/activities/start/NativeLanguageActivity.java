/*
 * Lets the user choose a native language from a list and then opens the main screen. Display names
 * and stored codes come from two parallel string arrays matched by list position, so both must
 * keep the same order and length. The chosen code is saved under "native_language", the setting
 * SplashScreen checks to decide whether onboarding is still needed.
 */
package com.talletia.flashcards.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;

import app.dialogs.ProgressStore;

public class NativeLanguageActivity extends AppCompatActivity {
    private ProgressStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new ProgressStore(this);
        try {
            // The theme has to be set before setContentView so the inflated views use it; if the
            // stored id cannot be applied, the green light theme is used instead.
            setTheme(preferences.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e) {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }
        setContentView(R.layout.start_activity_native_language);
        final ListView listView = findViewById(R.id.listView);
        String[] languages = getResources().getStringArray(R.array.native_languages);
        final String[] languages_id = getResources().getStringArray(R.array.native_languages_id);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languages);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The clicked row index selects the matching code, e.g. tapping the third name
                // stores languages_id[2].
                preferences.setStringSetting("native_language", languages_id[index]);
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                NativeLanguageActivity.this.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                // Finishing after starting MainActivity removes this screen from the back stack,
                // so Back from the main screen cannot return to the picker.
                NativeLanguageActivity.this.finish();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
