/*
 * Posts the Notification carried in the intent under the id from "notification-id" (0 if absent),
 * but only while the "reminder" setting is on. After posting it calls
 * ReminderScheduler.scheduleNotification again; when the setting is off, nothing is posted and
 * nothing is scheduled.
 */
package com.talletia.flashcards.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialogs.ProgressStore;
import app.dialogs.ReminderScheduler;

public class NotificationPublisher extends BroadcastReceiver {
    private ProgressStore preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = new ProgressStore(context);
        if(preferences.getBooleanSetting("reminder", false)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra("notification");
            int id = intent.getIntExtra("notification-id", 0);
            notificationManager.notify(id, notification);
            new ReminderScheduler(context).scheduleNotification();
        }
    }
}
