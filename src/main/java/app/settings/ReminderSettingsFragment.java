/*
 * Lets the user switch reminders on, pick the reminder time and set how many days apart reminders
 * come, keeping these values in a ProgressStore rather than only in the default shared
 * preferences. The reminder switch lives in the default preferences, so its value is copied in
 * from the store before the screen is inflated and copied back out whenever it changes. Each
 * change to the default preferences reschedules or cancels reminders through ReminderScheduler and
 * refreshes the summaries. The time and frequency dialogs write straight to the store and refresh
 * the summaries themselves. The listener is registered in onCreate and removed in onDestroy.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.talletia.dictionary.R;

import java.util.ArrayList;

import app.dialogs.ProgressStore;
import app.dialogs.ReminderScheduler;

public class ReminderSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the reminder flag, hour, minute and frequency; the summaries and dialogs read these
     * from here, not from defaultPrefs.
     */
    private ProgressStore preferenceStore;
    /**
     * Default preferences backing the inflated screen, used to read the switch value and to
     * unregister the listener.
     */
    SharedPreferences defaultPrefs;

    /**
     * Disables the time and frequency rows while the reminder flag is off and rebuilds both
     * summaries from the store, with defaults of every 1 day and 11:00. The activity guard keeps a
     * detached fragment from touching resources or preferences.
     */
    public void updateReminderSummaries() {
        if (getActivity() != null) {
            findPreference("reminder_frequency").setEnabled(preferenceStore.getBooleanSetting("reminder", false));
            findPreference("reminder_frequency").setSummary(getResources().getString(R.string.reminder_frequency_summary) + " " + preferenceStore.getStringSetting("reminder_frequency", "1") + " " + getResources().getString(R.string.reminder_frequency_summary2));
            findPreference("reminder_time").setEnabled(preferenceStore.getBooleanSetting("reminder", false));
            String hour = Integer.toString(preferenceStore.getIntSetting("reminder_time_hour", 11));
            String minute = Integer.toString(preferenceStore.getIntSetting("reminder_time_minute", 0));
            // Pads single-digit minutes, so hour 9 and minute 5 read "9:05"; the hour is left
            // unpadded.
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            findPreference("reminder_time").setSummary(getResources().getString(R.string.reminder_time_summary) + " " + hour + ":" + minute);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferenceStore = new ProgressStore(getActivity());

        // Copies the stored flag into the default preferences before they are inflated, so the
        // switch shows it. The listener is registered only after the inflation, so this write
        // does not reach onSharedPreferenceChanged.
        defaultPrefs.edit().putBoolean("reminder", preferenceStore.getBooleanSetting("reminder", false)).apply();

        addPreferencesFromResource(R.xml.preferences_reminder);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        // Fills the summaries once at startup; later refreshes come from the dialogs and from
        // onSharedPreferenceChanged.
        updateReminderSummaries();

        // Opens a dialog of two number pickers preloaded with the stored time; nothing is saved
        // unless its OK button is pressed, and cancelling keeps the old time.
        findPreference("reminder_time").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(true).create();

                        // The pickers and button are found through the dialog only after show(),
                        // once its content view is in place.
                        dialog.show();
                        final NumberPicker numberPickerHour = dialog.findViewById(R.id.picker_hour);
                        numberPickerHour.setMinValue(0);
                        numberPickerHour.setMaxValue(23);
                        numberPickerHour.setValue(preferenceStore.getIntSetting("reminder_time_hour", 11));
                        numberPickerHour.setWrapSelectorWheel(true);

                        final NumberPicker numberPickerMinute = dialog.findViewById(R.id.picker_minute);
                        numberPickerMinute.setMinValue(0);
                        numberPickerMinute.setMaxValue(59);
                        numberPickerMinute.setValue(preferenceStore.getIntSetting("reminder_time_minute", 0));
                        numberPickerMinute.setWrapSelectorWheel(true);
                        numberPickerMinute.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int value) {
                                // Pads only the displayed minute; 7 shows as "07" while getValue
                                // still returns 7.
                                return value < 10 ? "0" + value : value + "";
                            }
                        });

                        Button ok = dialog.findViewById(R.id.button_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hour 0–23 and minute 0–59 are stored as ints, within the ranges
                                // set on the pickers above.
                                preferenceStore.setIntSetting("reminder_time_hour", numberPickerHour.getValue());
                                preferenceStore.setIntSetting("reminder_time_minute", numberPickerMinute.getValue());
                                dialog.cancel();

                                // resetReminder runs only after both the new hour and minute have
                                // been saved to the store.
                                ReminderScheduler appReminder = new ReminderScheduler(getActivity());
                                appReminder.resetReminder();
                                updateReminderSummaries();
                            }
                        });

                        // Returning true marks the click as handled.
                        return true;
                    }

                }
        );

        // Opens a dialog with a text field for the number of days; the OK button is wired up in
        // onShow so the input can be checked while typing.
        findPreference("reminder_frequency").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.dialog_reminder_frequency, null);
                        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                                .setView(dialogView)
                                .setPositiveButton(R.string.ok, null).create();
                        final EditText editText = dialogView.findViewById(R.id.edit_day);
                        // The field starts with the stored frequency, default "1", and the cursor
                        // is placed after its last character.
                        editText.setText(preferenceStore.getStringSetting("reminder_frequency", "1"));
                        editText.setSelection(editText.getText().toString().length());
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {

                                // getButton only returns the positive button once the dialog is
                                // shown, which is why this wiring lives in onShow. A click
                                // listener set directly on the button replaces the dialog's own
                                // handling, so the dialog closes only through the dismiss below.
                                final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The frequency is stored as the raw text. The watcher
                                        // limits it to 1–99 whenever OK is enabled, but the
                                        // initial text is never checked, since the watcher is
                                        // added after it is set.
                                        preferenceStore.setStringSetting("reminder_frequency", editText.getText().toString());
                                        dialog.dismiss();
                                        updateReminderSummaries();
                                    }
                                });

                                editText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Starts enabled and lets each check turn it off: any
                                        // non-digit, an empty field, ten or more characters, or a
                                        // value outside 1–99. For example "7" passes, while "0",
                                        // "100", "-3" and "12a" disable OK.
                                        okButton.setEnabled(true);
                                        for (char character : s.toString().toCharArray()) {
                                            if (!"0123456789".contains(String.valueOf(character))) {
                                                okButton.setEnabled(false);
                                            }
                                        }
                                        if (s.toString().equals("")) {
                                            okButton.setEnabled(false);
                                        }
                                        if (okButton.isEnabled()) {
                                            // Ten or more digits may exceed the int range, so such
                                            // text is rejected before parseInt is reached;
                                            // "9999999999" disables OK without parsing.
                                            if (s.toString().length() < 10) {
                                                okButton.setEnabled(!(Integer.parseInt(s.toString()) <= 0 || Integer.parseInt(s.toString()) >= 100));
                                            } else {
                                                okButton.setEnabled(false);
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        // Showing the dialog fires the onShow listener set above.
                        dialog.show();
                        return true;
                    }

                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from defaultPrefs, the same default preferences the listener was registered
        // on in onCreate.
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs for every key change in the default preferences, not only the reminder switch, and each
     * call reapplies the scheduling below.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        try {
            if (key.equals("reminder")) {
                if (getActivity() != null) {
                    // Copies the new switch value into the store, which the rest of the screen
                    // reads.
                    preferenceStore.setBooleanSetting(key, defaultPrefs.getBoolean(key, false));

                    // When the current daily challenge index is 2 and that entry is still "0",
                    // toggling the switch marks it "1", shows a toast and saves the list. An entry
                    // that is already "1" is left alone.
                    int index = preferenceStore.getDailyChallengeIndex();
                    if (index == 2) {
                        ArrayList<String> challenges = preferenceStore.getSettingList("daily_challenges");
                        if (challenges.get(index).equals("0")) {
                            //Challenge completed
                            challenges.set(index, "1");
                            Toast.makeText(getActivity(), getString(R.string.challenge_complete) + " " + getString(R.string.daily_challenge), Toast.LENGTH_LONG).show();
                            preferenceStore.saveListSetting("daily_challenges", challenges);
                        }
                    }
                }
            }

            if (getActivity() != null) {
                ReminderScheduler appReminder = new ReminderScheduler(getActivity());
                // An enabled flag creates the notification channel and schedules a notification; a
                // disabled flag cancels the channel.
                if (preferenceStore.getBooleanSetting("reminder", false)) {
                    appReminder.createChannel();
                    appReminder.scheduleNotification();
                } else {
                    appReminder.cancelChannel();
                }
            } else {
                System.out.println("ERROR: getActivity() returns null");
            }
            updateReminderSummaries();
        } catch (Exception e) {
            // Any exception from the steps above is logged and reported with a short error toast
            // instead of leaving the listener.
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
