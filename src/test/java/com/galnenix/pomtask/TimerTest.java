/*
 * Drives the home screen's pomodoro timer through the whole app as a user would, so each test
 * checks the clock text, the running label, the notification, the sound and the saved tasks
 * together. Each test gets fresh preferences from TestApp.prepare, saves any tasks it needs before
 * TestApp.home launches, then advances the looper's clock with TestApp.pass or minutes so timers,
 * frames and background work fall due. Taps go through performClick on real views, and setNextStep
 * is called directly where waiting out many whole pomodoros would add nothing.
 */
package com.galnenix.pomtask;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Constants;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a screen 360dp wide and 1000dp tall, so the list's rows are laid out the same
 * on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TimerTest {

    /**
     * Kept so a test can change a setting, such as autostart, before launching home or between
     * steps.
     */
    private UserPreferences preferences;

    @Before
    public void setUp() {
        // Preferences must be fetched after prepare, which points them at this test's application.
        preferences = UserPreferences.getInstance(TestApp.prepare());
    }

    /**
     * Reads the clock as minutes, a colon, then seconds, e.g. "25:00" before any start.
     */
    static String clock(MenuActivity home) {
        return ((TextView) home.findViewById(R.id.tvMinutes)).getText() + ":" + ((TextView) home.findViewById(R.id.tvSeconds)).getText();
    }

    static String running(MenuActivity home) {
        return ((TextView) home.findViewById(R.id.tvTaskRunning)).getText().toString();
    }

    /**
     * The timer's notification, looked up under id 1.
     */
    static Notification notification(MenuActivity home) {
        return shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * Whole minutes of simulated time, with whatever falls due in them.
     */
    static void minutes(long minutes) {
        TestApp.pass(Duration.ofMinutes(minutes));
    }

    /** Taps the start button of a task's row on the home list. */
    static void startTask(MenuActivity home, String title) {
        // TestApp.row waits for layout and fails if no row shows the title, so a missing task
        // fails here rather than at a later assert.
        TestApp.row(home.findViewById(R.id.recyclerTask), title).findViewById(R.id.btnStartTask).performClick();
        TestApp.settle();
    }

    @Test
    public void playCountsDownPausesResumesStopsAndMutes() throws Exception {
        MenuActivity home = TestApp.home();
        assertEquals("25:00", clock(home));
        home.findViewById(R.id.btnStart).performClick();
        // The first button press starts the count; 61 seconds from 25:00 gives 23:59.
        TestApp.pass(Duration.ofSeconds(61));

        assertEquals("23:59", clock(home));
        assertEquals("23:59", MenuActivity.timeRemining());
        Notification shown = notification(home);
        assertEquals("23:59", shown.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        // Progress is counted in seconds: 23:59 is 23*60+59 = 1439 of 25*60 = 1500.
        assertEquals(1439, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(1500, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(home.mediaPlayer.isPlaying());

        ImageView sound = home.findViewById(R.id.btnSound);
        sound.performClick();
        // Muting sets the player's volume to zero and swaps the icon; unmuting restores 0.3, not
        // full volume.
        assertEquals(0f, shadowOf(home.mediaPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.ic_volume_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(0.3f, shadowOf(home.mediaPlayer).getLeftVolume(), 0.001);
        assertEquals(R.drawable.ic_volume_up, shadowOf(sound.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.btnStop).performClick();
        // Stop is refused while the clock runs; the toast asks for a pause first.
        assertEquals("Pausa el pomodoro primero", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.btnStart).performClick();
        // This press pauses, so ten minutes later the clock still reads 23:59.
        minutes(10);
        assertEquals("23:59", clock(home));
        home.findViewById(R.id.btnStart).performClick();
        // Resuming for 50 seconds takes 23:59 to 23:09.
        TestApp.pass(Duration.ofSeconds(50));
        assertEquals("23:09", clock(home));

        // Pause, then stop, resets both the screen and the static remaining time to 25:00.
        home.findViewById(R.id.btnStart).performClick();
        home.findViewById(R.id.btnStop).performClick();
        assertEquals("25:00", clock(home));
        assertEquals("25:00", MenuActivity.timeRemining());
        assertEquals("Tarea detenida", notification(home).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A one-minute length run for 51 seconds leaves 0:09, with no leading zero on the minutes.
        home.setNewTimerLength(1);
        home.findViewById(R.id.btnStart).performClick();
        TestApp.pass(Duration.ofSeconds(51));
        assertEquals("0:09", MenuActivity.timeRemining());
    }

    @Test
    public void aTaskRunsItsPomodorosWithBreaksUntilFinished() throws Exception {
        // Autostart is set before launch so every break and pomodoro starts by itself.
        preferences.setAutostartTimer(true);
        new Task("Escribir", "Artículo", Helpers.getDate(), 0, 1, 0).save();
        MenuActivity home = TestApp.home();
        startTask(home, "Escribir");

        assertEquals("Tarea iniciada: Escribir", ShadowToast.getTextOfLatestToast());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, home.bottomSheetBehavior.getState());
        // The pomodoro list for this task holds two entries, and the timer below runs exactly two
        // pomodoros, each followed by a break, before finishing.
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.lvPomodoros)).getChildCount());
        TestApp.pass(Duration.ofSeconds(30));
        assertTrue(MenuActivity.timeRemining().startsWith("24:"));
        assertEquals(MenuActivity.timeRemining(), home.tvTimeRemining.getText().toString());

        // Reaching the end of a 25-minute pomodoro vibrates with this pattern and moves to a
        // five-minute short break, shown with a skip button.
        minutes(25);
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{500, 250, 300, 250, 300, 500}, shadowOf(vibrator).getPattern());
        assertEquals("Descanso corto", running(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSkipBreak).getVisibility());
        assertTrue(home.runningTimmer);

        minutes(5);
        assertEquals("Escribir", running(home));
        assertEquals(View.GONE, home.findViewById(R.id.btnSkipBreak).getVisibility());
        minutes(25);
        assertEquals("Descanso corto", running(home));
        minutes(5);
        // After the second break the task ends: the finished sound plays, the time text and
        // notification say so, and the timer stops.
        assertEquals("Tarea terminada", running(home));
        assertEquals(R.raw.task_finished, shadowOf(home.mediaPlayer).getSourceResId());
        assertTrue(home.mediaPlayer.isPlaying());
        assertEquals("Tiempo terminado", home.tvTimeRemining.getText().toString());
        assertEquals("Tarea terminada", notification(home).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(home.runningTimmer);
    }

    @Test
    public void breaksAreShortThenLongEveryFourthAndWaitOrStartByThemselves() throws Exception {
        new Task("Tesis", "Capítulo", Helpers.getDate(), 0, 4, 0).save();
        MenuActivity home = TestApp.home();
        startTask(home, "Tesis");
        home.findViewById(R.id.btnStart).performClick();

        // Each pass ends one pomodoro by hand; the fourth gives a 20-minute long break, the others
        // 5 minutes.
        for (int pomodoro = 1; pomodoro <= 4; pomodoro++) {
            home.setNextStep();
            assertEquals(pomodoro == 4 ? "Descanso largo" : "Descanso corto", running(home));
            assertEquals(pomodoro == 4 ? "20" : "5", ((TextView) home.findViewById(R.id.tvMinutes)).getText().toString());
            // Without autostart a break waits for the user rather than running.
            assertFalse(home.runningTimmer);
            home.findViewById(R.id.btnSkipBreak).performClick();
            // Skipping a break goes back to a 25-minute pomodoro and hides the skip button again.
            assertEquals("Continúa con la tarea", running(home));
            assertEquals("25", ((TextView) home.findViewById(R.id.tvMinutes)).getText().toString());
            assertEquals(View.GONE, home.findViewById(R.id.btnSkipBreak).getVisibility());
        }
        // Turned on mid-task, so the fifth step's short break starts running at once.
        preferences.setAutostartTimer(true);
        home.setNextStep();
        assertTrue(home.runningTimmer);
        assertEquals("Descanso corto", running(home));

        // Pausing and stopping the break, then stepping on, ends the task.
        home.findViewById(R.id.btnStart).performClick();
        home.findViewById(R.id.btnStop).performClick();
        home.setNextStep();
        assertEquals("Tarea terminada", running(home));
    }

    @Test
    public void doneCompletesThePausedTask() throws Exception {
        new Task("Pagar", "Luz", Helpers.getDate(), 0, 0, 0).save();
        MenuActivity home = TestApp.home();
        startTask(home, "Pagar");
        // Marking done is refused while the clock runs, as stop is.
        home.findViewById(R.id.btnTaskDone).performClick();
        assertEquals("Pausa el pomodoro primero", ShadowToast.getTextOfLatestToast());

        // This press pauses, so done now completes the task.
        home.findViewById(R.id.btnStart).performClick();
        home.findViewById(R.id.btnTaskDone).performClick();
        TestApp.settle();
        // No task is left with status "0", the label returns to "Pomodoro", and the pomodoro list
        // empties.
        assertEquals(0, Task.count(Task.class, "status = ?", new String[]{"0"}));
        assertEquals("Pomodoro", running(home));
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.lvPomodoros)).getChildCount());
        assertTrue(TestApp.texts(home.getWindow().getDecorView()).contains("Tarea completada"));

        // After completing, a plain pomodoro still runs and ends with the finished label.
        home.findViewById(R.id.btnStart).performClick();
        minutes(25);
        assertEquals("Tarea terminada", running(home));
    }

    @Test
    public void aRowShownWhereTheRunningTaskWasGetsItsOwnStartButton() throws Exception {
        // Dated two days back, so this task sits apart from today's.
        new Task("Atrasada", "a", TaskJobsTest.day(-2), 0, 0, 0).save();
        new Task("De hoy", "b", Helpers.getDate(), 0, 0, 0).save();
        MenuActivity home = TestApp.home();
        startTask(home, "Atrasada");
        RecyclerView list = home.findViewById(R.id.recyclerTask);
        // Tapping the two headings changes which rows are shown, so a row for "De hoy" can be laid
        // out where the running task's row was.
        TestApp.row(list, "Vencidas").performClick();
        TestApp.row(list, "Hoy").performClick();

        View row = TestApp.row(list, "De hoy");
        // That row must show its own start button, not the running task's time.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnStartTask).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvTimeRemining).getVisibility());
    }

    @Test
    public void anotherTaskAsksFirstAndTheSameTaskOnlyShowsItsTime() throws Exception {
        Task uno = new Task("Uno", "a", Helpers.getDate(), 0, 0, 0);
        // A fixed id lets the reloaded list still match this running task.
        uno.setId(200L);
        uno.save();
        new Task("Dos", "b", Helpers.getDate(), 1, 0, 0).save();
        MenuActivity home = TestApp.home();
        startTask(home, "Uno");
        // The broadcast makes the list reload its rows; starting "Uno" again afterwards must
        // neither ask nor restart it.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.UPDATE_DATA));
        TestApp.settle();
        startTask(home, "Uno");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.runningTimmer);
        assertEquals(View.VISIBLE, home.tvTimeRemining.getVisibility());

        startTask(home, "Dos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Starting another task asks before stopping the one running; declining keeps it running.
        assertEquals("¿Detener la tarea «Uno» para empezar otra?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.settle();
        assertTrue(home.runningTimmer);

        startTask(home, "Dos");
        // Accepting stops the running task and brings back the plain pomodoro and its start
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertFalse(home.runningTimmer);
        assertEquals("Pomodoro", running(home));
        assertEquals(View.VISIBLE, home.btnStartPomodoro.getVisibility());
    }
}
