/*
 * Sets up the app's notification channel and schedules one reminder notification at the time of
 * day held in ProgressStore settings. The notification is built here, wrapped in a broadcast
 * intent for NotificationPublisher, and handed to AlarmManager to fire after computeDelayMillis.
 * resetReminder runs delete, create and schedule in that order to rebuild the channel and
 * reschedule.
 */
package app.dialogs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;
import com.talletia.flashcards.services.NotificationPublisher;

import java.util.Calendar;

/**
 * Pomocny objekt pro nastaveni pripominek
 */
public class ReminderScheduler {

    private final Context context;
    private final NotificationManager notificationManager;
    private final ProgressStore settings;

    public ReminderScheduler(Context context){
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        settings = new ProgressStore(context);
    }

    /**
     * Channels exist only from API 26. One is created only when none with this id exists yet.
     */
    public void createChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager.getNotificationChannel("com.talletia.dictionarychannel_01") == null) {
                CharSequence name = context.getString(R.string.channel_name);
                String description = context.getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel dictionaryChannel = new NotificationChannel("com.talletia.dictionarychannel_01", name, importance);
                dictionaryChannel.setDescription(description);
                dictionaryChannel.enableLights(true);
                dictionaryChannel.enableVibration(true);

                notificationManager.createNotificationChannel(dictionaryChannel);
            }
        }
    }

    public void scheduleNotification() {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Tapping the notification opens MainActivity with its parent activities on the back
        // stack.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder = new Notification.Builder(context, "com.talletia.dictionarychannel_01");
        else builder = new Notification.Builder(context);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Android vibration timing: wait 0 ms, vibrate 100, pause 200, vibrate 300.
        long[] pattern = { 0, 100, 200, 300 };

        builder.setSound(alarmSound);
        builder.setVibrate(pattern);
        builder.setContentTitle(context.getResources().getString(R.string.notification_title));
        builder.setContentText(context.getResources().getString(R.string.notification_description));
        builder.setSmallIcon(R.drawable.ic_bubble_light);
        builder.setContentIntent(pendingIntent);

        builder.setAutoCancel(true);
        builder.setOngoing(false);

        Intent notificationBroadcast = new Intent(context, NotificationPublisher.class);
        notificationBroadcast.putExtra("notification-id", 5389);
        notificationBroadcast.putExtra("notification", builder.build());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same broadcast
        // PendingIntent and refresh its extras. Setting the alarm with it therefore replaces any
        // earlier reminder instead of adding one.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, notificationBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis = SystemClock.elapsedRealtime() + computeDelayMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm on the elapsed-realtime clock that can wake the device; nothing here
        // repeats it.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent2);
    }

    /**
     * Milliseconds from now until today's reminder time, which defaults to 11:00 with seconds
     * zeroed. If that time has passed, the frequency setting in days is added once. At 14:00 with
     * an 11:00 reminder and frequency 1, the delay is -3 h + 24 h = 21 h; with frequency 2 it is
     * 45 h.
     */
    public long computeDelayMillis() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, settings.getIntSetting("reminder_time_hour", 11));
        calendar.set(Calendar.MINUTE, settings.getIntSetting("reminder_time_minute", 0));
        calendar.set(Calendar.SECOND, 0);

        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();

        if (delay < 0){
            //doba prekrocena, presunout o pocet dni podle frekvence
            delay += 1000 * 60 * 60 * 24 * Integer.parseInt(settings.getStringSetting("reminder_frequency", "1"));
        }

        System.out.println("Reminder delay: " + delay);
        return delay;
    }

    /**
     * Channel deletion exists only from API 26; on earlier versions this does nothing.
     */
    public void cancelChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("com.talletia.dictionarychannel_01");
        }
    }

    /**
     * Deleting first makes createChannel's existence check fail, so the channel is rebuilt with
     * the current resource strings before the reminder is rescheduled.
     */
    public void resetReminder(){
        cancelChannel();
        createChannel();
        scheduleNotification();
    }

}
