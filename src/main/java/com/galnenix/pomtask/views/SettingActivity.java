/*
 * Settings screen for sound volumes, pomodoro and break lengths, auto-start, theme and a daily
 * reminder. initViews loads every control from UserPreferences and parses the stored reminder text
 * into timeNotification; onPause writes every control back as one UserPref, so changes persist
 * whenever the screen leaves the foreground. The time picker and the notification switch share
 * timeNotification, which they hand to AlarmSheduler to schedule or cancel the daily reminder.
 */
package com.galnenix.pomtask.views;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.NavUtils;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.UserPref;
import com.galnenix.pomtask.notification.AlarmSheduler;
import com.galnenix.pomtask.utils.ThemeUtils;
import com.galnenix.pomtask.utils.UserPreferences;

import java.util.Calendar;

/**
 * Clase para guardar la duracion de los pomodoros
 *  int[] timeNotification -> recoge [0] => hora, [1] => minuto
 */
public class SettingActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private AppCompatSeekBar skbarTicktack;
    private AppCompatSeekBar skbarAlert;
    private Spinner spLongPomodoro;
    private Spinner spShortBreak;
    private Spinner spLongBreak;

    private Switch sw_notification;
    private Switch sw_auto_timer;
    private UserPreferences userPreferences;


    private TextView tvHourNotification;
    private String lastTimeNotification;

    private static final String TAG = "SettingActivity";
    /**
     * Filled from the stored text in initViews and replaced by onTimeSet; both alarm paths pass it
     * to AlarmSheduler as it stands.
     */
    int[] timeNotification = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setThemeActionBar(this, UserPreferences.getInstance(this).getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setTitle(getString(R.string.activity_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        userPreferences= new UserPreferences(this);
        initViews();
    }

    private void initViews(){
        skbarTicktack = findViewById(R.id.skbarTicktack);
        skbarAlert = findViewById(R.id.skbarAlert);
        spLongPomodoro = findViewById(R.id.spLongPomodoro);
        spShortBreak = findViewById(R.id.spShortBreak);
        spLongBreak = findViewById(R.id.spLongBreak);

        tvHourNotification = findViewById(R.id.tvHourNotification);
        sw_notification = findViewById(R.id.sw_notification);
        sw_auto_timer = findViewById(R.id.sw_auto_timer);

        skbarTicktack.setProgress(userPreferences.getVolumeTick());
        skbarAlert.setProgress(userPreferences.getVolumeAlert());
        // Spinners store and restore their selected position, not a duration value, so the stored
        // number is an index into each spinner's entries.
        spLongPomodoro.setSelection(userPreferences.getPomodoroDuration());
        spShortBreak.setSelection(userPreferences.getShortBreak());
        spLongBreak.setSelection(userPreferences.getLongBreak());
        tvHourNotification.setText(userPreferences.getKeyTimeNotify());
        sw_notification.setChecked(userPreferences.isKeyNotify());
        lastTimeNotification = userPreferences.getKeyTimeNotify();
        sw_auto_timer.setChecked(userPreferences.isAutostartTimer());

        //se obtiene la hora y minuto para la notificacion
        String[] hour_min = userPreferences.getKeyTimeNotify().split(":");
        // Parses text written by onTimeSet, such as "3:07 pm": split gives "3" and "07 pm", chars
        // 0-1 give minute 7 and chars 3-4 give pm, so the hour becomes 15. This relies on
        // two-digit minutes and a single space before the suffix.
        int hora = Integer.parseInt(hour_min[0]);
        int minuto = Integer.parseInt(hour_min[1].substring(0,2));
        String hour_min_format = hour_min[1].substring(3,5);
        if ("pm".equals(hour_min_format)){
            hora = hora + 12;
            if (hora ==24) {
                hora = 0;
            }
            timeNotification[0] = hora;
        }else {
            timeNotification[0] = hora;
        }
        timeNotification[1] = minuto;
        Log.e(TAG, "Hora: " + hora + " Minuto: " + minuto);
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Built fresh from the controls on every pause and saved whole, so the stored reminder
        // text is whatever the label shows.
        UserPref userPref = new UserPref();
        userPref.setVolume_tick(skbarTicktack.getProgress());
        userPref.setVolume_alert(skbarAlert.getProgress());
        userPref.setPomodoro(spLongPomodoro.getSelectedItemPosition());
        userPref.setShort_break(spShortBreak.getSelectedItemPosition());
        userPref.setLong_break(spLongBreak.getSelectedItemPosition());
        userPref.setNotify(sw_notification.isChecked());
        userPref.setNextTimer(sw_auto_timer.isChecked());

        userPref.setTimeNotification(tvHourNotification.getText().toString());
        userPreferences.setUserPreferences(userPref);
        Log.e(TAG, "Preferencias guardadas");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow navigates to the parent activity rather than only finishing this
                // one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Cambio de tema
    public void handleChangeTheme(View view) {
        // Switches to the blue theme regardless of the current one.
        ThemeUtils.changeToTheme(this, ThemeUtils.BLUE_THEME);
    }

    // Muestra el selector de hora
    public void handleSetTime(View view) {

        Calendar calendarDate = Calendar.getInstance();
        int hours = calendarDate.get(Calendar.HOUR_OF_DAY);
        int minutes = calendarDate.get(Calendar.MINUTE);
        // Opens at the current time in 12-hour mode; the result comes back to onTimeSet because
        // this activity is the listener.
        TimePickerDialog timepicker = new TimePickerDialog(this, R.style.datepicker, this, hours, minutes, false);
        timepicker.show();
    }

    // Guarda la hora de la notificacion
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Stores the raw 24-hour values before hourOfDay is reduced for display below.
        timeNotification[0] = hourOfDay;
        timeNotification[1] = minute;

        String format;
        // Hours above 12 lose 12 and get pm; for example 15 gives 3 pm. Hours 0 to 12 keep their
        // number with am.
        int hora_des = hourOfDay - 12;
        if (hora_des> 0){
            format = " pm";
            hourOfDay = hora_des;
        }else {
            format = " am";
        }

        String horaStr;
        // Pads the minute to two digits, which the parsing in initViews needs: 9:05 becomes "9:05
        // am", not "9:5 am".
        if (minute < 10){
            horaStr = hourOfDay + ":0" + minute + format;
        }else {
            horaStr = hourOfDay + ":" + minute + format;
        }
        tvHourNotification.setText(horaStr);
        // Re-arms or cancels the alarm right away so the new time takes effect without touching
        // the switch.
        setNotification();
    }

    /**
     * Follows the switch's current state: checked schedules the recurring alarm at
     * timeNotification, unchecked cancels it.
     */
    private void setNotification() {
        if (sw_notification.isChecked()){
            AlarmSheduler alarmSheduler = new AlarmSheduler();
            alarmSheduler.setRecurringAlarm(this, timeNotification);
            Toast.makeText(this, getString(R.string.msg_notification_daily_create), Toast.LENGTH_SHORT).show();
        }else {
            AlarmSheduler alarmSheduler = new AlarmSheduler();
            alarmSheduler.cancelAlarm(this);
        }
    }

    // Activa o cancela la notificacion diaria
    public void handleSwithNotification(View view) {
        // Unlike setNotification, this reads the switch passed in and also confirms a cancellation
        // with a toast.
        if (((Switch)view).isChecked()){
            AlarmSheduler alarmSheduler = new AlarmSheduler();
            alarmSheduler.setRecurringAlarm(this, timeNotification);
            Toast.makeText(this, getString(R.string.msg_notification_daily_create), Toast.LENGTH_SHORT).show();
        }else {
            AlarmSheduler alarmSheduler = new AlarmSheduler();
            alarmSheduler.cancelAlarm(this);
            Toast.makeText(this, getString(R.string.msg_notification_daily_cancel), Toast.LENGTH_SHORT).show();
        }

    }
}
