/*
 * Checks the settings screen. It loads stored preferences into its controls, saves changes when it
 * is left, applies a theme change to other screens, and manages the daily reminder alarm with its
 * twelve-hour time text. Alarms are read from the shadow AlarmManager and converted back to local
 * hour and minute, so the expected values show how the screen turns stored text like "07:00 pm"
 * into an hour of the day. The last test fires the scheduled PendingIntent itself and reads the
 * notification it posts.
 */
package com.galnenix.pomtask;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.models.UserPref;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;
import com.galnenix.pomtask.views.AboutActivity;
import com.galnenix.pomtask.views.SettingActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private UserPreferences preferences;

    @Before
    public void setUp() {
        app = TestApp.prepare();
        preferences = UserPreferences.getInstance(app);
    }

    /**
     * Takes SettingActivity through create, start and resume with the given intent, so the screen
     * can be opened either from the menu's intent or from a plain one.
     */
    static ActivityController<SettingActivity> settings(Intent intent) {
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /**
     * Resolves colorPrimary in the activity's theme, which shows which theme the screen applied.
     */
    static int primaryColor(Context activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * The alarms currently scheduled on the application's AlarmManager, as Robolectric records
     * them.
     */
    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Converts an alarm's trigger time to the hour of day and minute in the default time zone.
     */
    static int[] hourAndMinute(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        return new int[]{time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
    }

    @Test
    public void settingsShowTheStoredValuesAndSaveThemOnLeavingForTheTimer() throws Exception {
        // Tick volume 40 and alert volume 70, then the pomodoro, short-break and long-break
        // spinner positions, notifications off and the reminder time. Positions 0, 2 and 4 show as
        // 15, 10 and 30 minutes. The pomodoro steps five minutes per position: 0 is 15, 2 is 25
        // and 6 is 45.
        preferences.setUserPreferences(new UserPref(40, 70, 0, 2, 4, false, "08:30 pm"));
        preferences.setAutostartTimer(true);
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity home = menu.get();
        home.findViewById(R.id.btnSettings).performClick();
        // The menu is paused before settings open, as when leaving it, so the later resume shows
        // whether it picks up the changed duration.
        menu.pause();
        ActivityController<SettingActivity> controller = settings(shadowOf(home).getNextStartedActivity());
        SettingActivity screen = controller.get();

        AppCompatSeekBar tick = screen.findViewById(R.id.skbarTicktack);
        Spinner pomodoro = screen.findViewById(R.id.spLongPomodoro);
        Switch autostart = screen.findViewById(R.id.sw_auto_timer);
        assertEquals(40, tick.getProgress());
        assertEquals(70, ((AppCompatSeekBar) screen.findViewById(R.id.skbarAlert)).getProgress());
        assertEquals("15 minutos", pomodoro.getSelectedItem());
        assertEquals("10 minutos", ((Spinner) screen.findViewById(R.id.spShortBreak)).getSelectedItem());
        assertEquals("30 minutos", ((Spinner) screen.findViewById(R.id.spLongBreak)).getSelectedItem());
        assertEquals("08:30 pm", ((TextView) screen.findViewById(R.id.tvHourNotification)).getText().toString());
        assertTrue(autostart.isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.sw_notification)).isChecked());

        tick.setProgress(55);
        pomodoro.setSelection(6);
        autostart.setChecked(false);
        // The up item is handled here, but the stored values are asserted only after pause, stop
        // and destroy, so saving may happen in any of those steps.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = NavUtils.getParentActivityIntent(screen);
        assertEquals(MenuActivity.class.getName(), up.getComponent().getClassName());
        controller.pause().stop().destroy();

        assertEquals(55, preferences.getVolumeTick());
        assertEquals(6, preferences.getPomodoroDuration());
        assertFalse(preferences.isAutostartTimer());
        menu.resume();
        // Position 6 gives a 45-minute pomodoro once the menu resumes.
        assertEquals("45:00", TimerTest.clock(home));
        home.findViewById(R.id.btnStart).performClick();
        TestApp.pass(Duration.ofSeconds(2));
        // After two seconds of running, the remaining time reads 44:5x.
        assertTrue(MenuActivity.timeRemining().startsWith("44:5"));
        home.findViewById(R.id.btnStart).performClick();
        // Start is pressed again and the stored pomodoro is changed to position 2; a pause and
        // resume still keep the clock at 44:5x instead of resetting it to 25 minutes.
        preferences.setUserPreferences(new UserPref(40, 70, 2, 2, 4, false, "08:30 pm"));
        menu.pause().resume();
        assertTrue(TimerTest.clock(home).startsWith("44:5"));

        // A fresh MenuActivity started from the up intent does read position 2 and shows 25
        // minutes.
        MenuActivity back = (MenuActivity) TestApp.start(up);
        assertEquals("25", ((TextView) back.findViewById(R.id.tvMinutes)).getText().toString());
    }

    @Test
    public void themeButtonStoresTheChoiceForSettingsAboutAndTheTimerSheet() throws Exception {
        SettingActivity screen = settings(new Intent(app, SettingActivity.class)).get();
        // The default theme uses colorPrimary. The click stores theme 1, finishes the screen and
        // reopens it with colorBluePrimary, and About, the home toolbar, the timer sheet and the
        // drawer header all take that colour too.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), primaryColor(screen));
        TestApp.click(screen, "Cambiar tema");

        assertEquals(1, preferences.getTheme());
        assertTrue(screen.isFinishing());
        int blue = ContextCompat.getColor(app, R.color.colorBluePrimary);
        assertEquals(blue, primaryColor(TestApp.next(screen)));
        assertEquals(blue, primaryColor(TestApp.start(new Intent(app, AboutActivity.class))));
        MenuActivity home = TestApp.home();
        assertEquals(blue, ((ColorDrawable) home.findViewById(R.id.sheetContainer).getBackground()).getColor());
        assertEquals(blue, ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(blue, ((ColorDrawable) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).getBackground()).getColor());
    }

    @Test
    public void reminderSwitchSetsTheDailyAlarmThePickerMovesItAndOffCancelsIt() {
        preferences.setKeyTimeNotify("07:00 pm");
        SettingActivity screen = settings(new Intent(app, SettingActivity.class)).get();
        // With "07:00 pm" stored, turning the switch on schedules one alarm that repeats every
        // INTERVAL_DAY and fires at hour 19.
        screen.findViewById(R.id.sw_notification).performClick();

        assertEquals("Recordatorio diario activado", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
        assertEquals(19, hourAndMinute(alarms().get(0))[0]);

        // Tapping the time label opens a TimePickerDialog. Confirming 13:05 rewrites the label as
        // "1:05 pm" and replaces the alarm, leaving one alarm rather than two.
        screen.findViewById(R.id.tvHourNotification).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals("1:05 pm", ((TextView) screen.findViewById(R.id.tvHourNotification)).getText().toString());
        assertEquals(1, alarms().size());
        assertEquals(13, hourAndMinute(alarms().get(0))[0]);
        assertEquals(5, hourAndMinute(alarms().get(0))[1]);

        // Switching off cancels the reminder and leaves no alarm scheduled.
        screen.findViewById(R.id.sw_notification).performClick();
        assertEquals("Recordatorio diario cancelado", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void storedTwelveHourTimesBecomeTheAlarmsHourOfDay() {
        // Each stored text is paired with the hour and minute the alarm must fire at. "07:00 pm"
        // gives 7 + 12 = 19, "12:00 am" gives hour 12, and "12:15 pm" and "0:07 am" both give hour
        // 0.
        String[] stored = {"07:00 am", "07:00 pm", "12:00 am", "12:15 pm", "0:07 am"};
        int[][] expected = {{7, 0}, {19, 0}, {12, 0}, {0, 15}, {0, 7}};
        for (int i = 0; i < stored.length; i++) {
            preferences.setKeyTimeNotify(stored[i]);
            // Clearing the notify flag before each screen makes the click switch the reminder on,
            // not off.
            preferences.setKeyNotify(false);
            SettingActivity screen = settings(new Intent(app, SettingActivity.class)).get();
            screen.findViewById(R.id.sw_notification).performClick();
            // The stored text serves as the assertion message, so a failure names the case that
            // broke.
            assertEquals(stored[i], expected[i][0], hourAndMinute(alarms().get(0))[0]);
            assertEquals(stored[i], expected[i][1], hourAndMinute(alarms().get(0))[1]);
        }
    }

    @Test
    public void thePickedTimeIsWrittenInTwelveHourTextThatReadsBackTheSame() {
        SettingActivity screen = settings(new Intent(app, SettingActivity.class)).get();
        TextView label = screen.findViewById(R.id.tvHourNotification);
        // Hours of day with the label each must produce. Hours above 12 drop 12 and take pm, while
        // 0 through 12 keep their number and take am. So 13:05 becomes "1:05 pm", 23:59 becomes
        // "11:59 pm" and 12:00 becomes "12:00 am", with minutes padded to two digits.
        int[][] picked = {{13, 5}, {9, 30}, {23, 59}, {0, 7}, {12, 0}};
        String[] written = {"1:05 pm", "9:30 am", "11:59 pm", "0:07 am", "12:00 am"};
        for (int i = 0; i < picked.length; i++) {
            // onTimeSet is called directly with a null picker, so the handler works from the hour
            // and minute alone.
            screen.onTimeSet(null, picked[i][0], picked[i][1]);
            assertEquals(written[i], label.getText().toString());
        }
    }

    @Test
    public void theAlarmsBroadcastPostsTodaysAndOverdueCountsThatOpenTheMenu() throws Exception {
        // A and B are pending today, C is pending three days ago, D is pending tomorrow and E is
        // completed today. The reminder must count two tasks for today and one overdue, leaving
        // out D and E.
        new Task("A", "a", Helpers.getDate(), 0, 0, 0).save();
        new Task("B", "b", Helpers.getDate(), 0, 0, 0).save();
        new Task("C", "c", Helpers.dateToString(Helpers.previousDays(3)), 0, 0, 0).save();
        new Task("D", "d", Helpers.dateToString(Helpers.nextDays(1)), 0, 0, 0).save();
        new Task("E", "e", Helpers.getDate(), 0, 0, 1).save();
        SettingActivity screen = settings(new Intent(app, SettingActivity.class)).get();
        screen.findViewById(R.id.sw_notification).performClick();

        // Sending the alarm's PendingIntent delivers its broadcast, and the test then waits until
        // notification 11 exists before reading its text and tap intent.
        alarms().get(0).operation.send();
        TestApp.waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11) != null);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("Tienes 2 tareas para hoy y 1 vencidas", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), tap.getComponent().getClassName());
        // With the intro turned off, starting the tap intent lands on MenuActivity itself.
        preferences.setShowIntro(false);
        assertTrue(TestApp.start(tap) instanceof MenuActivity);
    }
}
