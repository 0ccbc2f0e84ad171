/*
 * Reads and writes all user settings in one private SharedPreferences file. Every getter reads the
 * file fresh and falls back to a fixed default when its key is absent. Every setter commits
 * synchronously. setUserPreferences writes the UserPref fields under the same keys some single
 * setters use, so both paths read and write the same values. One instance is shared through
 * getInstance, while the context used for all file access lives in a static field.
 */
package com.galnenix.pomtask.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.UserPref;

/**
 * Use SharedPreferences to save user settings
 * to data persists
 */
public class UserPreferences {

    /**
     * Name of the preferences file; every method opens this same file.
     */
    public static final String SHARED_PREF_NAME = "com.galnenix.pomtask.user_preferences";

    public static final String KEY_VOLUME_TICK = "volume_tick";
    public static final String KEY_VOLUME_ALERT = "volume_alert";
    public static final String KEY_POMODORO_DURATION = "pomodoro";
    public static final String KEY_SHORT_BREAK = "short";
    public static final String KEY_LONG_BREAK = "long";
    /**
     * Written both by setUserPreferences and by setKeyNotify.
     */
    public static final String KEY_NOTIFY = "notify_each_day";
    /**
     * Written both by setUserPreferences and by setKeyTimeNotify.
     */
    public static final String KEY_TIME_NOTIFY = "time_to_notify";
    /**
     * Holds UserPref.nextTimer; also written and read by setAutostartTimer and isAutostartTimer.
     */
    public static final String KEY_AUTOSTART = "auto_start_timer";
    public static final String KEY_FRASE = "frase_del_dia";
    public static final String KEY_AUTOR = "autor_de_frase";
    public static final String KEY_DESC = "descripcion_autor";
    public static final String KEY_FECHA_FRASE = "fecha_frase";
    public static final String KEY_INTRO = "intro_slider";
    public static final String KEY_THEME = "theme_defalt";
    public static final String KEY_URL_FRASE = "url_frase";

    /**
     * Static, so every constructor call replaces the context that the shared instance uses for its
     * reads and writes.
     */
    private static Context mContext;

    @SuppressLint("StaticFieldLeak")
    private static UserPreferences mInstance;

    public UserPreferences(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on the first call only; contexts passed on later calls are ignored.
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized UserPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserPreferences(context);
        }
        return mInstance;
    }

    /**
     * Writes only the eight UserPref fields. Theme, intro flag and phrase data are left as stored.
     * Returns the commit result, which is false if the write to storage failed.
     */
    public boolean setUserPreferences(UserPref userPref) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_VOLUME_TICK, userPref.getVolume_tick());
        editor.putInt(KEY_VOLUME_ALERT, userPref.getVolume_alert());
        editor.putInt(KEY_POMODORO_DURATION, userPref.getPomodoro());
        editor.putInt(KEY_SHORT_BREAK, userPref.getShort_break());
        editor.putInt(KEY_LONG_BREAK, userPref.getLong_break());
        editor.putBoolean(KEY_NOTIFY, userPref.isNotify());
        editor.putString(KEY_TIME_NOTIFY, userPref.getTimeNotification());
        editor.putBoolean(KEY_AUTOSTART, userPref.isNextTimer());

        // commit writes synchronously, so the values are on disk when this returns.
        return editor.commit();
    }

    public void setShowIntro(boolean showIntro) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_INTRO, showIntro);
        editor.commit();
    }

    public boolean getShowIntro() {
        // Defaults to true, so the intro is shown until setShowIntro(false) is stored.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_INTRO, true);
    }

    /** PREFERENCIAS DE USUARIO */
    /** Obtiene el volumen del tick del timer pomodoro */
    public int getVolumeTick() {
        // Defaults to 30 when no value has been saved.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_VOLUME_TICK, 30);
    }

    /** Obtiene el volumen del Alarma */
    public int getVolumeAlert() {
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_VOLUME_ALERT, 30);
    }

    /** Obtiene la duracion del Pomodoro */
    public int getPomodoroDuration() {
        // Defaults to option index 2 when nothing is stored.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_POMODORO_DURATION, 2);
    }

    /** Obtiene la duracion de los Short Break */
    public int getShortBreak() {
        // Defaults to option index 1.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_SHORT_BREAK, 1);
    }

    /** Obtiene la duracion de los Long Break */
    public int getLongBreak() {
        // Defaults to option index 2.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_LONG_BREAK, 2);
    }

    /**
     * THEME para la aplicacion
     *    1 - Azul
     *    0 - Default
     *
     * @param mTheme
     * int
     */
    public void setTheme(int mTheme) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_THEME, mTheme);
        // Saved synchronously, so a recreated activity that reads getTheme right away sees the new
        // value.
        editor.commit();
    }

    public int getTheme() {
        // Falls back to ThemeUtils.DEFAULT_THEME (0).
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_THEME, ThemeUtils.DEFAULT_THEME);
    }


    public void setKeyNotify(boolean status) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY, status);
        editor.commit();
    }

    public boolean isKeyNotify() {
        // Notifications are off until enabled.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NOTIFY, false);
    }

    public void setKeyTimeNotify(String time) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_TIME_NOTIFY, time);
        editor.commit();
    }

    public String getKeyTimeNotify() {
        // Same default as UserPref's timeNotification field.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_TIME_NOTIFY, "07:00 am");
    }

    public boolean isAutostartTimer() {
        // Falls back to false, the same default as UserPref.nextTimer.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AUTOSTART, false);
    }

    public void setAutostartTimer(boolean autostart) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AUTOSTART, autostart);
        editor.commit();
    }

    public String getFrase() {
        // With no stored phrase, the default comes from a string resource and follows the app's
        // locale.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_FRASE, mContext.getString(R.string.default_frase));
    }

    public void setFrase(String frase) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_FRASE, frase);
        editor.commit();
    }

    public String getAutor() {
        // With no stored author, the default comes from a string resource.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_AUTOR, mContext.getString(R.string.default_autor));
    }

    public void setAutor(String autor) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_AUTOR, autor);
        editor.commit();
    }

    public String getDescripcion() {
        // With no stored description, the default comes from a string resource.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_DESC, mContext.getString(R.string.default_descripcion));
    }

    public void setDescripcion(String descripcion) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DESC, descripcion);
        editor.commit();
    }

    public String getFechaFrase() {
        // Empty until a phrase date has been saved.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_FECHA_FRASE, "");
    }

    public void setFechaFrase(String fecha) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_FECHA_FRASE, fecha);
        editor.commit();
    }

    /** Address of the phrase of the day service */
    public String getUrlFrase() {
        // Uses Constants.URL_FRASE until a different address is stored with setUrlFrase.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_URL_FRASE, Constants.URL_FRASE);
    }

    public void setUrlFrase(String url) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_URL_FRASE, url);
        editor.commit();
    }
}
