/*
 * Plain settings holder that UserPreferences.setUserPreferences writes field by field into
 * SharedPreferences. Its defaults differ from the fallbacks UserPreferences returns for missing
 * keys: volumes are 0 here but 30 there, and the timer options are 0 here but 2, 1 and 2 there.
 * Only the notification time default of "07:00 am" matches.
 */
package com.galnenix.pomtask.models;

public class UserPref {

    private int volume_tick = 0;
    private int volume_alert = 0;
    private int pomodoro = 0;
    private int short_break = 0;
    private int long_break = 0;
    private boolean notify = false;
    private boolean nextTimer = false;
    private String timeNotification = "07:00 am";

    public UserPref() { }
    /**
     * nextTimer is not a parameter, so it stays false unless setNextTimer is called before the
     * object is saved.
     */
    public UserPref(int volume_tick, int volume_alert, int pomodoro, int short_break, int long_break, boolean notify, String time) {
        this.volume_tick = volume_tick;
        this.volume_alert = volume_alert;
        this.pomodoro = pomodoro;
        this.short_break = short_break;
        this.long_break = long_break;
        this.notify = notify;
        timeNotification = time;
    }


    public int getVolume_tick() {
        return volume_tick;
    }

    public void setVolume_tick(int volume_tick) {
        this.volume_tick = volume_tick;
    }

    public int getVolume_alert() {
        return volume_alert;
    }

    public void setVolume_alert(int volume_alert) {
        this.volume_alert = volume_alert;
    }

    public int getPomodoro() {
        return pomodoro;
    }

    public void setPomodoro(int pomodoro) {
        this.pomodoro = pomodoro;
    }

    public int getShort_break() {
        return short_break;
    }

    public void setShort_break(int short_break) {
        this.short_break = short_break;
    }

    public int getLong_break() {
        return long_break;
    }

    public void setLong_break(int long_break) {
        this.long_break = long_break;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getTimeNotification() {
        return timeNotification;
    }

    public void setTimeNotification(String timeNotification) {
        this.timeNotification = timeNotification;
    }

    /**
     * Saved under the auto-start key, so the same value can be read back through
     * UserPreferences.isAutostartTimer.
     */
    public boolean isNextTimer() {
        return nextTimer;
    }

    public void setNextTimer(boolean nextTimer) {
        this.nextTimer = nextTimer;
    }
}
