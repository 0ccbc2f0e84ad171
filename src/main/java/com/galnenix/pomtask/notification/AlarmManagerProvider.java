/*
 * Looks up the AlarmManager system service from any Context and casts the result to AlarmManager.
 */
package com.galnenix.pomtask.notification;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Hands out the system's alarm manager.
 */
public class AlarmManagerProvider {

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
