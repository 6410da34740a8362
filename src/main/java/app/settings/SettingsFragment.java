/*
 * Builds the main settings screen. It mirrors the ignore-case, theme and language preferences into
 * a ProgressStore and shows summaries from that store. It also offers rows for the privacy text,
 * for sending a data report to Cloud Firestore and for a separate reminder screen. Theme and
 * language changes rebuild the screen by starting PreferenceActivity anew and finishing the
 * current one, and every preference change also checks the daily challenge list at index 1. The
 * change listener is registered in onActivityCreated after the screen is inflated and removed in
 * onDestroy, while summaries are refreshed in onResume.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.PreferenceActivity;
import com.talletia.flashcards.activities.PreferenceMoreActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Store that receives the mirrored settings and supplies the values shown in summaries.
     */
    private ProgressStore preferenceStore;
    private SharedPreferences defaultPrefs;
    /**
     * Set only by a successful upload, so a failed send can be retried while a sent one is not
     * repeated by this fragment instance.
     */
    private boolean dataSent = false;

    /**
     * Called after a theme or language change: starts a fresh PreferenceActivity, finishes this
     * one with the open animation, then sets the "activity_restart" flag in the store. Nothing
     * happens if the fragment is already detached.
     */
    private void restartActivity() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), PreferenceActivity.class));
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            preferenceStore.setBooleanSetting("activity_restart", true);
        }
    }

    /**
     * Sends the user's email, settings and folders to Cloud Firestore
     */
    private void sendDataToCloud() {
        try {
            // A second click after a successful upload only repeats the confirmation toast.
            if (!dataSent) {

                // getCurrentUser is null when nobody is signed in; user.getEmail() then throws and
                // the catch below shows the error toast.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                Map<String, Object> user_data = new HashMap<>();
                user_data.put("email", user.getEmail());
                user_data.put("version", 105);
                // system_time is epoch milliseconds; device_time is the same moment as text on the
                // device clock.
                user_data.put("system_time", System.currentTimeMillis());
                // "HH" is the 24-hour clock, so 14:05:09 stays "14:05:09". The device's default
                // time zone is used.
                user_data.put("device_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
                // The report bundles the store's settings file and the folders that FolderStore
                // exports for all languages.
                user_data.put("settings", preferenceStore.readSettingsFile());

                FolderStore folderStore = new FolderStore(getActivity());
                user_data.put("folders", folderStore.exportAllLanguages());

                // set() writes the whole map as the document named by the user's uid, replacing
                // any earlier report from the same user.
                db.collection("report_from_users")
                        .document(user.getUid())
                        .set(user_data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                // dataSent changes only here; a failure leaves it false.
                                dataSent = true;
                                // The callback can arrive after the fragment has left its
                                // activity, so the toast is shown only while it is attached.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.data_sent, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            } else {
                Toast.makeText(getActivity(), R.string.data_sent, Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the language summary by finding the stored native_language id in native_languages_id
     * and using the entry at the same index of native_languages, so both arrays must keep the same
     * order and length. With no match, such as for the empty default, the summary is left as it
     * was.
     */
    private void updateSummaries() {
        if (getActivity() != null) {
            String[] native_languages = getActivity().getResources().getStringArray(R.array.native_languages);
            String[] native_languages_id = getActivity().getResources().getStringArray(R.array.native_languages_id);

            for (int i = 0; i < native_languages.length; i++) {
                if (native_languages_id[i].equals(preferenceStore.getStringSetting("native_language", ""))) {
                    findPreference("language").setSummary(native_languages[i]);
                }
            }

            String[] themes = getActivity().getResources().getStringArray(R.array.pref_themes);

            // Only "light" and "dark" map to summaries, taken from positions 0 and 1 of
            // pref_themes; any other value leaves the summary unchanged.
            switch (preferenceStore.getStringSetting("theme", "light")) {
                case "light":
                    findPreference("theme").setSummary(themes[0]);
                    break;
                case "dark":
                    findPreference("theme").setSummary(themes[1]);
            }

            // The reminder row shows enabled or disabled from the stored flag rather than from the
            // default preferences.
            if (preferenceStore.getBooleanSetting("reminder", false)) {
                findPreference("reminder+").setSummary(R.string.enabled);
            } else {
                findPreference("reminder+").setSummary(R.string.disabled);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering after inflation keeps any preference writes made while inflating from
        // reaching the listener.
        addPreferencesFromResource(R.xml.preferences);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // The store and defaultPrefs are created right after registration; the listener uses both.
        preferenceStore = new ProgressStore(getActivity());
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (getActivity() != null) {
            HashSet<Object> requiredScopes = new HashSet<>(2);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {
                // The result of this scope check is not used
                account.getGrantedScopes().containsAll(requiredScopes);
            }
        }

        // Reads privacy.txt from the assets line by line, ending each line with "\n", and shows
        // the text in a dialog; a read failure shows the error toast.
        findPreference("privacy_policy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() != null) {
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("privacy.txt")));
                                String line;
                                String text = "";
                                while ((line = reader.readLine()) != null) {
                                    text += line + "\n";
                                }
                                reader.close();
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.privacy_policy)
                                        .setMessage(text)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Returning false leaves the click unhandled, so the default preference
                        // click handling still runs.
                        return false;
                    }

                }
        );

        findPreference("send_data").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        sendDataToCloud();
                        return false;
                    }

                }
        );

        // Opens PreferenceMoreActivity with the extra "prefs" set to this row's key, "reminder+".
        findPreference("reminder+").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), PreferenceMoreActivity.class);
                        intent.putExtra("prefs", preference.getKey());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                        return false;
                    }

                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up changes made on other screens, such as the reminder flag, when
        // the user comes back.
        updateSummaries();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same default preferences it was registered on.
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Handles every key change; keys other than the three below only reach the daily challenge
     * check.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        try {
            if (key.equals("ignore_case")) {
                // ignore_case is copied into the store with a default of true.
                preferenceStore.setBooleanSetting(key, defaultPrefs.getBoolean(key, true));
            }

            if (key.equals("theme")) {
                preferenceStore.setStringSetting(key, defaultPrefs.getString(key, "light"));

                // Maps the stored theme name to a style resource saved as themeID: "light" to
                // GreenLightTheme, "dark" to GreenDarkTheme. Any other value leaves themeID
                // untouched, but the activity is still restarted.
                switch (preferenceStore.getStringSetting("theme", "light")) {
                    case "light":
                        preferenceStore.setStringSetting("theme", "light");
                        preferenceStore.setIntSetting("themeID", R.style.GreenLightTheme);
                        break;
                    case "dark":
                        preferenceStore.setStringSetting("theme", "dark");
                        preferenceStore.setIntSetting("themeID", R.style.GreenDarkTheme);
                }

                restartActivity();
            }

            if (key.equals("language")) {
                // The chosen language id is stored under native_language, the key updateSummaries
                // matches against.
                preferenceStore.setStringSetting("native_language", defaultPrefs.getString(key, ""));

                restartActivity();
            }

            // Runs for any key: when the current daily challenge index is 1 and its entry is "0",
            // the entry becomes "1", a toast is shown and the list is saved.
            int index = preferenceStore.getDailyChallengeIndex();
            if (index == 1) {
                ArrayList<String> challenges = preferenceStore.getSettingList("daily_challenges");
                if (challenges.get(index).equals("0")) {
                    //Challenge completed
                    challenges.set(index, "1");
                    Toast.makeText(getActivity(), getString(R.string.challenge_complete) + " " + getString(R.string.daily_challenge), Toast.LENGTH_LONG).show();
                    preferenceStore.saveListSetting("daily_challenges", challenges);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and shown as an error toast while the fragment is attached.
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
