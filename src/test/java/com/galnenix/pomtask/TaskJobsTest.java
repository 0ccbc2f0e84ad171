/*
 * Exercises task handling end to end: the home and week lists built from stored Task records, the
 * create and edit form, swipes, long press, the detail panel, and reloads triggered by local
 * broadcasts. The helpers at the top save tasks dated relative to today and read a screen as
 * newline-joined text, so most checks are substring matches on that text. Records are written
 * through Sugar ORM before a screen opens. Results are then checked both on screen and by querying
 * the table.
 */
package com.galnenix.pomtask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Constants;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;
import com.galnenix.pomtask.views.TaskActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TaskJobsTest {

    @Before
    public void setUp() {
        TestApp.prepare();
    }

    /**
     * Saves a pending task dated the given number of days from today, negative for the past. The
     * description is derived from the title, and the detail checks rely on that text.
     */
    static Task task(String title, int days, int priority, int pomodoros) {
        Task task = new Task(title, "Descripción de " + title, day(days), priority, pomodoros, 0);
        task.save();
        return task;
    }

    /**
     * Date text that many days from today, in the stored "yyyy-MM-dd" form, used to build and
     * compare task dates.
     */
    static String day(int days) {
        return Helpers.dateToString(Helpers.nextDays(days));
    }

    /**
     * Counts rows with this title that are still at status 0. Completing or deleting a task drops
     * the count to 0, and undo brings it back to 1.
     */
    static long pending(String title) {
        return Task.count(Task.class, "task = ? and status = ?", new String[]{title, "0"});
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerTask);
    }

    /**
     * Advances the clock by 20 ms before reading, so posted UI updates are in the text.
     */
    static String screen(Activity activity) {
        TestApp.pass(Duration.ofMillis(20));
        return TestApp.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void homeShowsOverdueThenTodayByPriority() throws Exception {
        // Vieja is overdue, Futura is tomorrow and Hecha is completed. Home shows only the overdue
        // and today groups, and within today Hoy A with priority 0 comes before Hoy B with
        // priority 2.
        task("Vieja", -2, 1, 0);
        task("Hoy B", 0, 2, 1);
        task("Hoy A", 0, 0, 2);
        task("Futura", 1, 0, 0);
        Task done = task("Hecha", 0, 0, 0);
        done.setStatus(1);
        done.save();

        MenuActivity home = TestApp.home();
        // Clicking the today header opens the group, so its rows are laid out.
        TestApp.row(list(home), "Hoy").performClick();

        String shown = screen(home);
        // Pomodoro positions 0, 1 and 2 are shown as 1, 2 and 4 pomodoros.
        assertTrue(shown, shown.contains("Vencidas\nVieja\n1 pomodoro\nHoy\n"));
        assertTrue(shown, shown.contains("Hoy A\n4 pomodoros\nHoy B\n2 pomodoros\n"));
        assertFalse(shown.contains("Futura"));
        assertFalse(shown.contains("Hecha"));
        assertEquals(View.GONE, home.findViewById(R.id.none_task).getVisibility());
    }

    @Test
    public void theHomeListIsRebuiltWhenTheScreenIsRecreated() throws Exception {
        task("Vieja", -2, 1, 0);
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowIntro(false);
        // Built directly with the intro off, so recreate acts on MenuActivity. The default handler
        // collects any uncaught exception from any thread during the recreation.
        ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            screen.recreate();
            TestApp.settle();
        } finally {
            // The previous handler is restored even if recreation throws, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with "[]" prints the collected errors in the failure message.
        assertEquals("[]", crashes.toString());
        assertTrue(screen(screen.get()).contains("Inicio\nVencidas\nVieja\n"));
    }

    @Test
    public void createSavesOneTaskPerCheckedDayAndHomeShowsToday() throws Exception {
        MenuActivity home = TestApp.home();
        home.findViewById(R.id.fab_new_task).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The new-task button opens TaskActivity with action "new".
        assertEquals("new", intent.getAction());
        Activity form = TestApp.start(intent);

        ((EditText) form.findViewById(R.id.tvTask)).setText("Leer");
        ((EditText) form.findViewById(R.id.tvDescription)).setText("Capítulo 3");
        ((Spinner) form.findViewById(R.id.spPriority)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spPomodoro)).setSelection(2);
        form.findViewById(R.id.tvFecha).performClick();
        // Picking today checks today's weekday toggle. Checking the toggle for three days ahead
        // adds a second date.
        TestApp.pickDate(Helpers.dateToCalendar(day(0)));
        toggle(form, Helpers.dateToCalendar(day(3))).performClick();
        form.findViewById(R.id.btnSave).performClick();
        TestApp.settle();

        assertTrue(form.isFinishing());
        // Ordered by date text, which sorts in calendar order because the dates are zero-padded.
        List<Task> saved = Task.find(Task.class, "task = ?", new String[]{"Leer"}, null, "date", null);
        assertEquals(2, saved.size());
        assertEquals(day(0), saved.get(0).getDate());
        assertEquals(day(3), saved.get(1).getDate());
        // The repeated copy carries the form's priority and pomodoro positions.
        assertEquals(1, saved.get(1).getPriority());
        assertEquals(2, saved.get(1).getPomodoros());
        // Home reloads after the form closes and shows today's new task, with position 2 shown as
        // 4 pomodoros.
        assertTrue(screen(home).contains("Leer\n4 pomodoros\n"));
    }

    /**
     * Maps a date to its weekday toggle. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
     * hence the minus one into this Sunday-first array.
     */
    static ToggleButton toggle(Activity form, Calendar day) {
        int[] ids = {R.id.tg_sunday, R.id.tg_monday, R.id.tg_tuesday, R.id.tg_wed, R.id.tg_thursday, R.id.tg_friday, R.id.tg_saturday};
        return form.findViewById(ids[day.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    @Test
    public void weekdayTogglesRepeatFromThePickedDate() throws Exception {
        Activity form = TestApp.start(new Intent(TestApp.prepare(), TaskActivity.class).setAction("new"));
        ((EditText) form.findViewById(R.id.tvTask)).setText("Correr");
        ((EditText) form.findViewById(R.id.tvDescription)).setText("5 km");
        // 2027-01-07 is a Thursday and 2027-01-08 a Friday.
        Calendar thursday = Helpers.dateToCalendar("2027-01-07");
        Calendar friday = Helpers.dateToCalendar("2027-01-08");

        form.findViewById(R.id.tvFecha).performClick();
        TestApp.pickDate(thursday);
        // The picked date's own weekday toggle is disabled. Picking Friday instead re-enables
        // Thursday, unchecks it and checks Friday.
        assertFalse(toggle(form, thursday).isEnabled());
        form.findViewById(R.id.tvFecha).performClick();
        TestApp.pickDate(friday);
        assertTrue(toggle(form, thursday).isEnabled());
        assertFalse(toggle(form, thursday).isChecked());
        assertTrue(toggle(form, friday).isChecked());
        assertEquals(Helpers.readebleDate("2027-01-08"), ((TextView) form.findViewById(R.id.tvFecha)).getText().toString());

        // Adding Thursday and Sunday to Friday gives the first date on or after the picked day for
        // each weekday: Friday the 8th, Sunday the 10th and Thursday the 14th. The 7th falls
        // before the picked day, so Thursday moves to the following week.
        form.findViewById(R.id.tg_thursday).performClick();
        form.findViewById(R.id.tg_sunday).performClick();
        form.findViewById(R.id.btnSave).performClick();

        List<Task> saved = Task.find(Task.class, "task = ?", new String[]{"Correr"}, null, "date", null);
        assertEquals(3, saved.size());
        assertEquals("2027-01-08", saved.get(0).getDate());
        assertEquals("2027-01-10", saved.get(1).getDate());
        assertEquals("2027-01-14", saved.get(2).getDate());
    }

    @Test
    public void emptyTitleOrDescriptionSavesNothing() throws Exception {
        // Filling only the title, and then only the description, shows a toast each time, saves
        // nothing and keeps the form open.
        Activity form = TestApp.start(new Intent(TestApp.prepare(), TaskActivity.class).setAction("new"));
        ((EditText) form.findViewById(R.id.tvTask)).setText("Solo título");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Completa los campos", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.tvTask)).setText("");
        ((EditText) form.findViewById(R.id.tvDescription)).setText("Solo descripción");
        form.findViewById(R.id.btnSave).performClick();

        assertEquals(0, Task.count(Task.class));
        assertFalse(form.isFinishing());
    }

    @Test
    public void swipeLeftEditsThatRecord() throws Exception {
        // Priority 3 and pomodoro position 4 are later checked against the edit form's spinners.
        Task task = task("Borrador", 0, 3, 4);
        task("Otra", 0, 0, 0);
        MenuActivity home = TestApp.home();
        // Passing false swipes left, which starts the form with action "edit" for that record.
        TestApp.swipe(list(home), TestApp.row(list(home), "Borrador"), false);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("edit", intent.getAction());
        Activity form = TestApp.start(intent);
        EditText title = form.findViewById(R.id.tvTask);
        assertEquals("Borrador", title.getText().toString());
        assertEquals(3, ((Spinner) form.findViewById(R.id.spPriority)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) form.findViewById(R.id.spPomodoro)).getSelectedItemPosition());
        // The edit form hides the repeat-days section.
        assertEquals(View.GONE, form.findViewById(R.id.repeat_task).getVisibility());
        title.setText("Informe final");
        form.findViewById(R.id.btnSave).performClick();
        TestApp.settle();

        // Saving updates the record in place: there are still two rows, and the old id now holds
        // the new title.
        assertEquals(2, Task.count(Task.class));
        assertEquals("Informe final", Task.findById(Task.class, task.getId()).getTask());
        String shown = screen(home);
        assertTrue(shown, shown.contains("Informe final"));
        assertFalse(shown.contains("Borrador"));
    }

    @Test
    public void swipeRightCompletesWithUndoOrDeletesWhenTheSnackbarGoes() throws Exception {
        Task task = new Task("Llamar", "Descripción de Llamar", day(0), 0, 0, 0);
        task.setId(200L);
        task.save();
        MenuActivity home = TestApp.home();
        // The task's timer is started and UPDATE_DATA is sent, so the list reloads while the timer
        // runs. The right swipe that follows must then stop the timer.
        TestApp.row(list(home), "Llamar").findViewById(R.id.btnStartTask).performClick();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.UPDATE_DATA));
        TestApp.swipe(list(home), TestApp.row(list(home), "Llamar"), true);

        // A right swipe completes the task at once: it leaves status 0, the timer stops, the row
        // disappears and a snackbar offers DESHACER.
        assertFalse(home.runningTimmer);
        assertEquals(0, pending("Llamar"));
        String shown = screen(home);
        assertFalse(shown.contains("Llamar"));
        assertTrue(shown.contains("Tarea completada\nDESHACER"));
        // Undo makes the task pending again and its row comes back.
        TestApp.click(home, "DESHACER");
        assertEquals(1, pending("Llamar"));
        TestApp.row(list(home), "Llamar");

        TestApp.swipe(list(home), TestApp.row(list(home), "Llamar"), true);
        // After five seconds the snackbar is gone, the record is deleted for good, and with no
        // tasks left the empty message shows.
        TestApp.pass(Duration.ofSeconds(5));
        assertNull(Task.findById(Task.class, task.getId()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.none_task).getVisibility());
    }

    @Test
    public void longPressReschedulesTheTask() throws Exception {
        Task task = task("Dentista", 0, 0, 0);
        MenuActivity home = TestApp.home();
        // A long press opens a date picker; moving the task two days ahead takes it off today's
        // list.
        TestApp.row(list(home), "Dentista").performLongClick();
        TestApp.pickDate(Helpers.dateToCalendar(day(2)));

        assertEquals(day(2), Task.findById(Task.class, task.getId()).getDate());
        assertFalse(screen(home).contains("Dentista"));
    }

    @Test
    public void detailShowsTheTaskAndClosesWithCloseOrBack() throws Exception {
        task("Estudiar", 0, 1, 1);
        MenuActivity home = TestApp.home();
        TestApp.row(list(home), "Estudiar").performClick();

        String shown = screen(home);
        // The detail lists the title, description, readable date, priority label and pomodoro
        // count. Priority position 1 reads Alta, and pomodoro position 1 reads 2 pomodoros.
        assertTrue(shown, shown.contains("Estudiar\nDescripción de Estudiar\nFecha\n" + Helpers.readebleDate(day(0))
                + "\nPrioridad\nAlta\nPomodoros\n2 pomodoros\n"));
        // With priority 1 the detail header uses colorSecond.
        int header = ((ColorDrawable) home.findViewById(R.id.cabecera).getBackground()).getColor();
        assertEquals(ContextCompat.getColor(home, R.color.colorSecond), header);
        assertChrome(home, View.GONE);

        home.findViewById(R.id.btnClose).performClick();
        TestApp.settle();
        // Closing removes the detail view entirely, so its header id is no longer found and the
        // chrome is back.
        assertNull(home.findViewById(R.id.cabecera));
        assertChrome(home, View.VISIBLE);

        TestApp.row(list(home), "Estudiar").performClick();
        TestApp.settle();
        // Back closes the detail just as the close button does.
        home.onBackPressed();
        TestApp.settle();
        assertNull(home.findViewById(R.id.cabecera));
        assertChrome(home, View.VISIBLE);
    }

    /** The toolbar, the new-task button and the timer sheet, which the detail hides. */
    static void assertChrome(Activity home, int visibility) {
        assertEquals(visibility, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals(visibility, home.findViewById(R.id.fab_new_task).getVisibility());
        assertEquals(visibility, home.findViewById(R.id.bottomSheetLayout).getVisibility());
    }

    @Test
    public void detailDeletesWithUndoAndEdits() throws Exception {
        Task task = task("Comprar", 0, 2, 0);
        MenuActivity home = TestApp.home();
        TestApp.row(list(home), "Comprar").performClick();
        TestApp.settle();

        home.findViewById(R.id.btnDelete).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The delete item is chosen by calling the popup's click listener directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        TestApp.settle();
        // After the delete no pending Comprar row remains and the row leaves the list; DESHACER
        // brings it back.
        assertEquals(0, pending("Comprar"));
        assertFalse(screen(home).contains("Comprar"));
        TestApp.click(home, "DESHACER");
        assertEquals(1, pending("Comprar"));
        TestApp.row(list(home), "Comprar").performClick();
        TestApp.settle();

        home.findViewById(R.id.fab_edit_task).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("edit", intent.getAction());
        // The edit intent carries the record's id under TaskActivity.ID_TASK, and the form then
        // shows that record's title.
        assertEquals((long) task.getId(), intent.getLongExtra(TaskActivity.ID_TASK, 0));
        Activity form = TestApp.start(intent);
        assertEquals("Comprar", ((EditText) form.findViewById(R.id.tvTask)).getText().toString());
    }

    /**
     * Opens the week list from the drawer and returns the same home activity that hosts it.
     */
    static Activity week() throws Exception {
        MenuActivity home = TestApp.home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_week, 0);
        TestApp.settle();
        return home;
    }

    @Test
    public void weekShowsOverdueAndSevenDaysWithTheRowActions() throws Exception {
        // One task is overdue, two are due tomorrow with priorities 0 and 1, and one is due two
        // days ahead. The week shows Vencidas, Hoy, Mañana and weekday names up to six days ahead,
        // without the timer sheet.
        task("Atrasada", -1, 0, 0);
        task("Pasado mañana", 2, 0, 0);
        Task tomorrow = task("Mañana A", 1, 0, 0);
        task("Mañana B", 1, 1, 0);
        Activity home = week();

        String shown = screen(home);
        assertTrue(shown, shown.startsWith("Semana\nVencidas\nAtrasada\n1 pomodoro\nHoy\n"));
        assertTrue(shown, shown.contains("\nMañana\n"));
        assertTrue(shown, shown.contains(Helpers.getDayOfWeek(home, day(6))));
        assertEquals(View.GONE, home.findViewById(R.id.bottomSheetLayout).getVisibility());
        // Clicking a group header opens it, so its task rows can be found.
        TestApp.row(list(home), "Mañana").performClick();
        TestApp.row(list(home), Helpers.getDayOfWeek(home, day(2))).performClick();
        // A long press reschedules from the week list as well, moving the task to five days ahead.
        TestApp.row(list(home), "Pasado mañana").performLongClick();
        TestApp.pickDate(Helpers.dateToCalendar(day(5)));
        assertEquals(1, Task.count(Task.class, "date = ?", new String[]{day(5)}));
        TestApp.row(list(home), "Mañana").performClick();

        // A right swipe completes and a left swipe edits in the week list, the same as on home.
        TestApp.swipe(list(home), TestApp.row(list(home), "Mañana A"), true);
        assertEquals(0, pending("Mañana A"));
        assertFalse(screen(home).contains("Mañana A"));
        TestApp.swipe(list(home), TestApp.row(list(home), "Mañana B"), false);
        assertEquals("edit", shadowOf(home).getNextStartedActivity().getAction());
        TestApp.row(list(home), "Mañana B").performClick();
        assertTrue(screen(home).contains("Descripción de Mañana B"));
        // The object saved at the start still holds priority 0, since no edit was saved.
        assertEquals(0, tomorrow.getPriority());
    }

    @Test
    public void weekSwipeFindsTheRowUnderTheFingerWhateverGroupsAreOpen() throws Exception {
        // Two overdue rows sit above, today's group is closed and tomorrow's is open. Mañana 2's
        // place in the flat list therefore depends on the other groups' headers and rows, and the
        // swipe must still complete exactly that task.
        task("Vencida 1", -3, 0, 0);
        task("Vencida 2", -2, 1, 0);
        task("Hoy cerrada", 0, 0, 0);
        task("Mañana 1", 1, 0, 0);
        task("Mañana 2", 1, 1, 0);
        Activity home = week();
        TestApp.row(list(home), "Mañana").performClick();

        TestApp.swipe(list(home), TestApp.row(list(home), "Mañana 2"), true);
        assertEquals(0, pending("Mañana 2"));
        // Of the five tasks, only Mañana 2 was completed, so four remain at status 0 and no other
        // row was hit.
        assertEquals(4, Task.count(Task.class, "status = ?", new String[]{"0"}));
    }

    /** A reload queries in the background, and the rows on screen stay as they are until it hands the new ones over. */
    @Test
    public void aReloadChangesTheShownRowsOnlyWhenItHandsThemOver() throws Exception {
        task("Primera", 0, 0, 0);
        MenuActivity home = TestApp.home();
        reloadAfterAdding(home, "Segunda");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_week, 0);
        TestApp.settle();
        reloadAfterAdding(home, "Tercera");
    }

    static void reloadAfterAdding(Activity screen, String title) throws InterruptedException {
        // Keeps the adapter now on screen, so the test can check that the background load leaves
        // its row count alone.
        RecyclerView.Adapter<?> shown = list(screen).getAdapter();
        int rows = shown.getItemCount();
        // Watches AsyncTask's shared pool, waiting until one more job has finished and none is
        // active. It tries at most 250 rounds of 20 ms, about five seconds.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = background.getCompletedTaskCount();
        task(title, 0, 0, 0);
        // sendBroadcastSync runs the UPDATE_DATA receivers before returning, so the reload has
        // been started when the wait begins.
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent(Constants.UPDATE_DATA));
        for (int i = 0; i < 250 && (background.getCompletedTaskCount() == done || background.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        // The old adapter still has its earlier count after the query has finished. The new row
        // appears only on the next screen read, once the load has handed its rows over.
        assertEquals(rows, shown.getItemCount());
        assertTrue(screen(screen).contains(title));
    }

    @Test
    public void onlyTheListOnScreenReloadsOnABroadcast() throws Exception {
        // The week list is shown and home is opened again before the broadcasts are sent.
        Activity home = week();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        TestApp.settle();
        // Clearing the log first leaves only the loads caused by these two broadcasts, and only
        // one "Datos cargados" line may appear.
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.SAVE_DATA));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.UPDATE_DATA));
        TestApp.settle();

        long loads = ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Datos cargados")).count();
        assertEquals(1, loads);
    }
}
