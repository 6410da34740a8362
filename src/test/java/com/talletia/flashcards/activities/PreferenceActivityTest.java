/*
 * Robolectric tests for the settings screen and its reminder sub-screen. open builds an activity
 * and returns the PreferenceFragment found by the prefsfragment id; tests then change preferences
 * through setValue, setChecked or a click. They check the ProgressStore, toasts, dialogs,
 * scheduled alarms, notifications and the report_from_users document. After each test the user is
 * signed out and that document is deleted.
 */
package com.talletia.flashcards.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    /**
     * The channel that turning the reminder on creates and turning it off removes.
     */
    private static final String CHANNEL = "com.talletia.dictionarychannel_01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ProgressStore prefs = new ProgressStore(app);
    /**
     * The report document written by send_data for the uid-ann account that these tests sign in
     * with.
     */
    private final DocumentReference report = FirebaseFirestore.getInstance().collection("report_from_users").document("uid-ann");

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        report.delete();
    }

    private static PreferenceFragment open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // Returns null when the activity holds no such fragment, which
        // moreSettingsWithoutExtrasOpenEmpty relies on.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefsfragment);
    }

    private static PreferenceFragment settings() {
        return open(PreferenceActivity.class, null);
    }

    private static void tap(PreferenceFragment fragment, String key) {
        // performClick with the root screen runs the preference's click handling as a tap would;
        // idle() then lets the work it posted run.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    private static String summary(PreferenceFragment fragment, String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    @Test
    public void themeLanguageAndIgnoreCaseReachTheStore() {
        // Choosing dark stores both the name and the style id, then finishes the settings screen
        // and starts a new one.
        PreferenceFragment screen = settings();
        ((ListPreference) screen.findPreference("theme")).setValue("dark");
        assertEquals("dark", prefs.getStringSetting("theme", ""));
        assertEquals(R.style.GreenDarkTheme, prefs.getIntSetting("themeID", 0));
        assertTrue(screen.getActivity().isFinishing());
        assertEquals(PreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A home screen opened after the theme change finishes itself and starts a new
        // MainActivity, and activity_restart reads false afterwards.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBooleanSetting("activity_restart", true));

        screen = settings();
        ((ListPreference) screen.findPreference("language")).setValue("de");
        ((SwitchPreference) screen.findPreference("ignore_case")).setChecked(false);
        assertEquals("de", prefs.getStringSetting("native_language", ""));
        assertFalse(prefs.getBooleanSetting("ignore_case", true));
        // A reopened screen must show the stored values as summaries.
        screen = settings();
        assertEquals("German", summary(screen, "language"));
        assertEquals("Dark", summary(screen, "theme"));
    }

    @Test
    public void sendDataNeedsAnAccountThenReachesTheCloud() {
        languages(app, "German", "de");
        folder(app, "de", "Animals", "Hund", "dog");
        PreferenceFragment screen = settings();
        // With no one signed in, send_data only toasts "Error" and writes no document.
        tap(screen, "send_data");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(report.get().getResult().exists());

        // Once signed in, the report holds the email, version 105L, the settings file text and the
        // exported folders.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("uid-ann", "ann@example.com", "Ann", null));
        tap(screen, "send_data");
        assertEquals("Data sent", ShadowToast.getTextOfLatestToast());
        Map<String, Object> doc = report.get().getResult().getData();
        assertEquals("ann@example.com", doc.get("email"));
        assertEquals(105L, doc.get("version"));
        assertEquals(prefs.readSettingsFile(), doc.get("settings"));
        assertEquals(new FolderStore(app).exportAllLanguages(), doc.get("folders"));
    }

    @Test
    public void leavingBeforeTheUploadEndsStillSends() {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("uid-ann", "ann@example.com", "Ann", null));
        ActivityController<PreferenceActivity> screen = Robolectric.buildActivity(PreferenceActivity.class).setup();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.prefsfragment);
        fragment.findPreference("send_data").performClick(fragment.getPreferenceScreen());
        // The activity is destroyed right after the tap; the upload must still finish and write
        // the report.
        screen.pause().stop().destroy();
        idle();
        assertEquals("ann@example.com", report.get().getResult().getData().get("email"));
    }

    @Test
    public void privacyPolicyIsShown() {
        tap(settings(), "privacy_policy");
        assertTrue(text(dialog().findViewById(android.R.id.message)).startsWith("Privacy policy\n\nYour words"));
    }

    @Test
    public void reminderIsScheduledAndItsNotificationPosted() {
        // The reminder+ row opens PreferenceMoreActivity, naming the sub-screen in the prefs
        // extra; the time setting stays disabled until the switch is on.
        tap(settings(), "reminder+");
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals("reminder+", more.getStringExtra("prefs"));
        PreferenceFragment reminder = open(PreferenceMoreActivity.class, more);
        assertFalse(reminder.findPreference("reminder_time").isEnabled());

        ((SwitchPreference) reminder.findPreference("reminder")).setChecked(true);
        // Turning the switch on stores it and creates the notification channel.
        assertTrue(prefs.getBooleanSetting("reminder", false));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(CHANNEL));

        tap(reminder, "reminder_time");
        Dialog time = dialog();
        ((NumberPicker) time.findViewById(R.id.picker_hour)).setValue(7);
        ((NumberPicker) time.findViewById(R.id.picker_minute)).setValue(5);
        click(time.findViewById(R.id.button_ok));
        assertEquals("Remind me at 7:05", summary(reminder, "reminder_time"));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The alarm runs on the elapsed clock, so it is moved to wall time as now plus (trigger
        // minus elapsed now); a trigger 60000 ms past elapsed now means one minute from now.
        Calendar at = Calendar.getInstance();
        // To the nearest minute: the wall clock and the elapsed clock move apart by a few ms while the test runs.
        at.setTimeInMillis(Math.round((System.currentTimeMillis() + alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 60000.0) * 60000);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        tap(reminder, "reminder_frequency");
        Dialog frequency = dialog();
        Button ok = button(frequency, BUTTON_POSITIVE);
        // 0 days leaves OK disabled and 3 enables it; the value is stored as the string "3".
        type(frequency.findViewById(R.id.edit_day), "0");
        assertFalse(ok.isEnabled());
        type(frequency.findViewById(R.id.edit_day), "3");
        assertTrue(ok.isEnabled());
        click(ok);
        assertEquals("3", prefs.getStringSetting("reminder_frequency", ""));
        assertEquals("Every 3 days", summary(reminder, "reminder_frequency"));

        // Firing the alarm posts notification 5389 titled "Time to learn" and schedules a next
        // alarm.
        alarms.fireAlarm(alarm);
        idle();
        ShadowNotificationManager posted = shadowOf(notifications);
        Notification notification = posted.getNotification(5389);
        assertEquals("Time to learn", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Switched off: the channel goes and a pending alarm posts nothing.
        ((SwitchPreference) reminder.findPreference("reminder")).setChecked(false);
        assertNull(notifications.getNotificationChannel(CHANNEL));
        // Earlier notifications are cleared first, so a size of 0 proves the alarm fired after
        // switching off posted nothing.
        notifications.cancelAll();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(0, posted.size());
    }

    @Test
    public void reminderScreenOpensWithoutAnError() {
        // The reminder is stored as on before the screen opens, so it must load with the switch
        // checked, the time enabled and no error toast.
        prefs.setBooleanSetting("reminder", true);
        PreferenceFragment reminder = open(PreferenceMoreActivity.class, new Intent().putExtra("prefs", "reminder+"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(((SwitchPreference) reminder.findPreference("reminder")).isChecked());
        assertTrue(reminder.findPreference("reminder_time").isEnabled());
    }

    @Test
    public void moreSettingsWithoutExtrasOpenEmpty() {
        // Without the prefs extra, no fragment is found.
        assertNull(open(PreferenceMoreActivity.class, null));
    }
}
