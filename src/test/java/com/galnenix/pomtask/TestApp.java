package com.galnenix.pomtask;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app as a user first opens it, launches, and reading the screen.
 */
public final class TestApp {

    private TestApp() { }

    /**
     * Points the app's preferences at this test's application and registers the device's media
     * decoding, with sounds long enough that a looping one never restarts within a test (the
     * host's simulated restarts of a looping sound pile up). The phrase of the day counts as fetched, so no test but its own asks a server.
     */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        forget("androidx.localbroadcastmanager.content.LocalBroadcastManager");
        forget("com.google.android.material.snackbar.SnackbarManager");
        new UserPreferences(app);
        UserPreferences.getInstance(app).setFechaFrase(Helpers.getDate());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(36000000, 0));
        return app;
    }

    /**
     * Drops a library's process-wide instance, which would otherwise carry receivers or a pending
     * snackbar of an earlier test's activity into this one.
     */
    private static void forget(String className) {
        try {
            Class<?> type = Class.forName(className);
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            pause();
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets queued background work and its results run. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    /** A short real wait, for work on other threads. */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock run for that long, with what falls due: frames, animations, timers. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** The row of a list that shows this text, laid out as the screen shows it. */
    public static View row(RecyclerView list, String text) {
        pass(Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (("\n" + texts(row)).contains("\n" + text + "\n")) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in:\n" + texts(list));
    }

    /** Drags a row across the list with a finger, to the right or to the left. */
    public static void swipe(RecyclerView list, View row, boolean right) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = right ? 10 : list.getWidth() - 10;
        float step = (right ? 1 : -1) * list.getWidth() / 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 10 * step, y, 0));
        pass(Duration.ofSeconds(1));
    }

    /** Taps the view on the screen that shows this text. */
    public static void click(Activity activity, String text) {
        settle();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("nothing shows " + text);
        }
        found.get(0).performClick();
        settle();
    }

    /** Picks a day in the date picker on screen and confirms it. */
    public static void pickDate(Calendar day) {
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Starts the activity that the launcher's tap on the app's icon starts. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Opens the home screen, the intro having been seen. */
    public static MenuActivity home() throws ClassNotFoundException {
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowIntro(false);
        return (MenuActivity) next(launch());
    }

    /** The texts shown on the screen, one a line, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
