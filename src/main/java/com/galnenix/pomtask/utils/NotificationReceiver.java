/*
 * Handles the daily alarm broadcast. onReceive holds the broadcast open with goAsync and starts
 * CountTaskDay. CountTaskDay counts tasks with status "0" that are dated before today and dated
 * today, on a background thread. Its onPostExecute then posts a notification with both counts that
 * opens MenuActivity, and finishes the broadcast. The counts pass from the background step to
 * setNotification through the instance fields, so setNotification must only run after the query.
 */
package com.galnenix.pomtask.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.MenuActivity;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and used later by setNotification, which has no context parameter.
     */
    Context context;
    /**
     * Tasks dated before today with status "0".
     */
    long vencidas;
    /**
     * Tasks dated today with status "0".
     */
    long forToday;
    /**
     * Fixed id, so each day's post replaces the previous notification instead of adding another
     * one.
     */
    private static final int NOTIFICATION_ID = 11;
    /**
     * Keeps the broadcast alive until the counts are posted.
     */
    private PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Lets the broadcast outlive onReceive until finish is called in onPostExecute.
        pendingResult = goAsync();

        Calendar calendar = Calendar.getInstance();
        //consulta cantidad de tareas
        new CountTaskDay().execute();

        Log.e("Notificacion Programada", "Is called on " + calendar.getTime().toString());
    }

    private void setNotification() {
        Intent notifyIntent = new Intent(context, MenuActivity.class);
        // Adding the launcher category makes the intent look like an app launch when MenuActivity
        // opens.
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent mainPendingIntent =
                PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The resource's first placeholder receives forToday and the second receives vencidas,
        // both passed as strings.
        String bodyNotification = String.format(context.getResources().getString(R.string.alarm_notification_content), "" + forToday, "" + vencidas);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // This channel id must equal the one created below, or Android 8+ has no channel for the
        // notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.galnenix.pomtask");
        mBuilder.setContentTitle(context.getResources().getString(R.string.alarm_notification_title))
                .setContentText(bodyNotification)
                .setSmallIcon(R.drawable.ic_assignment)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(mainPendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Notification channels exist only from Android 8 (API 26). Creating a channel that
        // already exists with the same id updates it rather than adding a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("com.galnenix.pomtask",
                    "pomtask",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("tomatetitiemo");
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);

            // Uses the same id as the earlier post, so it replaces that one.
            nm.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    private void notification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(android.R.drawable.btn_star)
                        .setContentTitle("Mi titulo")
                        .setContentText("Notification text")
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setAutoCancel(true);

        mNotificationManager.notify(0, mBuilder.build());
    }

    private class CountTaskDay extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Helpers.getDate returns a zero-padded year-month-day, so a text comparison against
            // dates in the same form follows calendar order.
            vencidas = Task.count(Task.class,"date < ? and status = ?", new String[]{Helpers.getDate(), "0"});
            forToday = Task.count(Task.class,"date = ? and status = ?", new String[]{Helpers.getDate(), "0"});
            return "Query to data done";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread only after doInBackground returns, so both counts are
            // already set here.
            setNotification();
            // Must come after the notification is posted. Finishing earlier could let the system
            // end the process before the notification appears.
            pendingResult.finish();
        }
    }
}
