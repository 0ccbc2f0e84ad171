/*
 * Schedules and cancels a daily wake-up broadcast to NotificationReceiver at a chosen hour and
 * minute. Both methods build an equal PendingIntent, with the same request code 0 and the same
 * target class, so AlarmManager treats the one passed to cancel as the one it scheduled.
 */
package com.galnenix.pomtask.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnenix.pomtask.utils.NotificationReceiver;

import java.util.Calendar;

public class AlarmSheduler {

    /**
     * Durations in milliseconds, built up from one minute of 60 × 1000. milMonth is approximated
     * as 30 days.
     */
    private static final long milMinute = 60 * 1000L;
    private static final long milHour = milMinute * 60;
    private static final long milDay = milHour * 24;
    private static final long milWeek = milDay * 7;
    private static final long milMonth = milDay * 30;

    /**
     * timeParts[0] is the hour in 24-hour form (HOUR_OF_DAY, 0–23) and timeParts[1] is the minute.
     * The array needs at least two entries.
     */
    public void setRecurringAlarm(Context context, int[] timeParts) {
        final AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);

        //Constructs time
        final Calendar calendar = Calendar.getInstance();
        // Starts from the current moment so the date is today, then only the time of day is
        // replaced.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, timeParts[0]);
        calendar.set(Calendar.MINUTE, timeParts[1]);
        calendar.set(Calendar.SECOND, 0);

        Log.e("Alarma", calendar.getTime().toString());
        final Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pi = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device. The milDay interval repeats the
        // alarm every 24 hours from the first trigger.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                milDay,
                pi
        );

    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);

        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        // Must match the PendingIntent in setRecurringAlarm: same context package, request code 0
        // and receiver class. Otherwise cancel would not find the scheduled alarm.
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pi = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        Log.e("Alarma", "La alarma ha sido cancelada");
        alarmManager.cancel(pi);
    }

}
