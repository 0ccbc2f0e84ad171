/*
 * Runs the main screen: a navigation drawer that swaps the home, week and goals fragments, and a
 * bottom sheet holding a pomodoro countdown with a ticking sound, a progress bar and an ongoing
 * notification. A start press runs startTimer, which counts down from secondRemainig. Each tick
 * goes through updateCountdownUI, and the end of a period goes through onTimerFinished and then
 * setNextStep, which alternates work periods and breaks while the pomodoros counter lasts. Timer
 * state lives in public fields of this activity, which is handed to HomeFragment and WeekFragment.
 * setNotification must run before the timer methods, since they all post through mBuilder. The
 * drawer header shows a daily phrase fetched with Volley and cached in UserPreferences.
 */
package com.galnenix.pomtask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.ThemeUtils;
import com.galnenix.pomtask.utils.UserPreferences;
import com.galnenix.pomtask.views.AboutActivity;
import com.galnenix.pomtask.views.MyBounceInterpolator;
import com.galnenix.pomtask.views.SettingActivity;
import com.galnenix.pomtask.views.fragments.GoalsFragment;
import com.galnenix.pomtask.views.fragments.WeekFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener. All timer state sits in fields of this instance except
 * secondRemainig, which is static.
 */
public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Action put on the notification's content intent, so a tap on the notification reopens this
     * activity carrying this action.
     */
    public final String ACTION_SHOW_TIMER = "action_show_timer";
    private final String TAG = "MenuActivity";
    public BottomSheetBehavior bottomSheetBehavior;
    public LinearLayout lvPomodoros;
    public Task currentTask;
    public Button btnSkipBreak;
    public NotificationCompat.Builder mBuilder;
    public NotificationManagerCompat notificationManagerCompact;
    public NotificationManager notificationManager;
    /**
     * Last state reported by the bottom sheet callback; it starts as collapsed to match the sheet
     * before any change.
     */
    public int stateSheet = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Pomodoros left for the current task. setNextStep decrements it at each break and treats 0 as
     * the end of the task; the stop button and the item-started done path set it to 0.
     */
    public int pomodoros = 0;
    /**
     * Breaks taken so far; setNextStep makes every fourth one (4, 8, 12...) a long break.
     */
    public int break_pom = 0;
    /**
     * Read in onCreate, and again by HomeFragment on every resume, so onTimerFinished resets to
     * the stored duration.
     */
    public int lengthPomodoro = 1;
    /**
     * True from startTimer until a pause or onTimerFinished. The stop and done buttons refuse to
     * act while it is set, and autostart only fires when it is false.
     */
    public boolean runningTimmer = false;
    /**
     * Marks a countdown that belongs to a task started from its item. It gates the tvTimeRemining
     * updates and the item reset done by the stop and done buttons.
     */
    public boolean startPomodoroOnItem = false;
    public MediaPlayer mediaPlayer;
    public boolean taskFinished = true;
    /**
     * Mute toggle. When false the ticking still plays at volume 0, so muting leaves the countdown
     * untouched.
     */
    public boolean soundTick = true;
    /**
     * True while the period being timed is work, so its finish leads to a break; setNextStep flips
     * it on every step while pomodoros remain.
     */
    public boolean descanso = true;
    public View peakView;
    /**
     * Not assigned anywhere in this activity, so it stays null until set from outside. The stop
     * button and updateCountdownUI check it for null, while setNextStep's break and work branches
     * write to it directly.
     */
    public TextView tvTimeRemining;
    public View btnStartPomodoro;
    public TextView tvTaskRunning;
    public TextView tvMinutes;
    public TextView tvSeconds;
    /**
     * Lets onSlide set the peek height only on the first slide event.
     */
    boolean initial = true;
    private CountDownTimer countDownTimer;
    /**
     * Length of the current period in seconds, used as the max of both progress bars.
     */
    private long timerLenghtSecond = 0;
    /**
     * Seconds left in the current period. It is static, so timeRemining can read it without an
     * instance and its value outlives this activity instance while the process lives. startTimer
     * resumes from it after a pause.
     */
    private static long secondRemainig;
    private MaterialProgressBar progressBar;
    private ImageView btnStart;
    private ImageView btnSound;
    private TextView tv_frase;
    private TextView tv_description;
    private TextView tv_autor;
    private OnBackPressedListener onBackPressedListener;
    private HomeFragment homeFragment;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    /**
     * Application context, assigned in onCreate before initViews and loadFrase use it for
     * UserPreferences.
     */
    private Context context;

    /**
     * Formats secondRemainig as minutes and zero-padded seconds, so 125 gives "2:05". Minutes are
     * not padded, so 600 gives "10:00".
     */
    public static String timeRemining() {
        long second = secondRemainig % 60;
        long minute = secondRemainig / 60;
        String sSecond = String.valueOf(second);

        if (sSecond.length() != 2) {
            sSecond = "0" + sSecond;
        }

        return minute + ":" + sSecond;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views
        // already use it.
        ThemeUtils.setThemeNOActionBar(this, UserPreferences.getInstance(this).getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        setSupportActionBar(toolbar);

        context = getApplicationContext();

        lengthPomodoro = Helpers.getPomodoroDuration(UserPreferences.getInstance(getApplicationContext()).getPomodoroDuration());

        Log.e(TAG, "onCreate");
        // The ticking player is created here so that onTimerFinished, reached from the stop
        // button, has a player to stop even before the first start.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ticking_2);
        fab = findViewById(R.id.fab_new_task);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The toggle links the drawer to the toolbar, and syncState draws its icon for the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Home is marked as checked because onCreate always opens HomeFragment below.
        navigationView.setCheckedItem(R.id.nav_home);

        // The header views are looked up before initViews, which writes the cached phrase into
        // them.
        View headerView = navigationView.getHeaderView(0);
        tv_autor = headerView.findViewById(R.id.tv_autor);
        tv_description = headerView.findViewById(R.id.tv_descripcion);
        tv_frase = headerView.findViewById(R.id.tv_frase);

        initViews();

        // homeFragment is kept for the done button's removeTask call and for onResume's null
        // check.
        homeFragment = HomeFragment.newInstance(this);
        setFragment(homeFragment);
    }

    /**
     * Binds the bottom sheet's timer controls, shows the cached phrase and wires every button. It
     * needs context and the header views already set by onCreate.
     */
    private void initViews() {

        progressBar = findViewById(R.id.progress_countdown);

        btnSkipBreak = findViewById(R.id.btnSkipBreak);
        btnSkipBreak.setVisibility(View.GONE);

        // timerLenghtSecond is still 0 here, so the bar starts with max 0 until setNewTimerLength
        // runs. The long goes through a string into int, which would throw NumberFormatException
        // above Integer.MAX_VALUE.
        progressBar.setMax(Integer.parseInt(String.valueOf(timerLenghtSecond)));
        tvMinutes = findViewById(R.id.tvMinutes);
        tvSeconds = findViewById(R.id.tvSeconds);
        tvTaskRunning = findViewById(R.id.tvTaskRunning);

        btnStart = findViewById(R.id.btnStart);

        //load frase
        UserPreferences userPreferences = UserPreferences.getInstance(context);

        tv_frase.setText(userPreferences.getFrase());
        tv_autor.setText(userPreferences.getAutor());
        tv_description.setText(userPreferences.getDescripcion());


        lvPomodoros = findViewById(R.id.lvPomodoros);

        View sheetContainer = findViewById(R.id.sheetContainer);
        sheetContainer.setBackgroundResource(ThemeUtils.getThemeColor(UserPreferences.getInstance(this).getTheme()));

        // Same view as peakView: the behavior tracks the sheet's state, and the view is what
        // onNavigationItemSelected hides.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        peakView = findViewById(R.id.bottomSheetLayout);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Every new state is recorded, but only expanded and dragging change the toolbar.
                // A sheet that settles back to collapsed keeps the toolbar that the preceding drag
                // showed.
                stateSheet = newState;

                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    //hide toolbar and fab
                    hideToolbar(true);
                } else if (BottomSheetBehavior.STATE_DRAGGING == newState) {
                    hideToolbar(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // The peek height is set once, on the first slide, and the flag stops it from
                // being set again.
                if (initial) {
                    initial = false;

                    // Set peek height programmatically
                    int displayHeight = (int) convertDpToPixel(34);

                    bottomSheetBehavior.setPeekHeight(displayHeight);
                    peakView.requestLayout();
                }

                // slideOffset runs from 0 when collapsed to 1 when expanded, so the scale falls
                // from 1 to 0. Halfway open gives 0.5, and the fab and toolbar shrink away as the
                // sheet covers them.
                float value = 1f - slideOffset;

                //fab
                fab.animate().scaleX(value).scaleY(value).setDuration(0).start();

                //Toolbar
                toolbar.animate().scaleX(value).scaleY(value).setDuration(0).start();
            }
        });


        //Start timer
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second press pauses. The countdown is cancelled but secondRemainig keeps the
                // last tick, so the next press restarts from there.
                if (runningTimmer == false) {
                    startTimer();
                } else {
                    btnStart.setImageResource(R.drawable.ic_play_circle);
                    countDownTimer.cancel();
                    mediaPlayer.stop();
                    runningTimmer = false;

                }
            }
        });


        //btnStop
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleAnimation(v);

                // Stopping is refused while the timer runs, so the user has to pause first.
                if (runningTimmer == true) {
                    Toast.makeText(getApplicationContext(), R.string.msg_pause_pomodoro, Toast.LENGTH_SHORT).show();
                } else {

                    // Only an item-started pomodoro has a task to detach and an item view to
                    // reset.
                    if (startPomodoroOnItem) {
                        tvTaskRunning.setText(getResources().getString(R.string.label_default_task));

                        startPomodoroOnItem = false;
                        currentTask = null;

                        if (tvTimeRemining != null) {
                            tvTimeRemining.setVisibility(View.GONE);
                            btnStartPomodoro.setVisibility(View.VISIBLE);
                        }
                    }

                    // Clears the cycle: no pomodoros left and an empty icon row.
                    taskFinished = true;
                    pomodoros = 0;
                    lvPomodoros.removeAllViews();
                    btnSkipBreak.setVisibility(View.GONE);
                    // onTimerFinished posts the reset notification and taskStopped then replaces
                    // its text, so this order leaves the stopped message showing.
                    onTimerFinished();
                    taskStopped();

                }
            }
        });

        //Done
        findViewById(R.id.btnTaskDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bubbleAnimation(v);

                if (runningTimmer == true) {
                    Toast.makeText(getApplicationContext(), R.string.msg_pause_pomodoro, Toast.LENGTH_SHORT).show();
                } else {

                    // Done only has an effect when the pomodoro was started from a task item;
                    // otherwise the press just animates.
                    if (startPomodoroOnItem) {
                        tvTaskRunning.setText(getApplicationContext().getResources().getString(R.string.label_default_task));
                        btnStartPomodoro.setVisibility(View.VISIBLE);

                        startPomodoroOnItem = false;
                        pomodoros = 0;
                        lvPomodoros.removeAllViews();
                         if (tvTimeRemining != null) tvTimeRemining.setVisibility(View.GONE);


                        // The task is removed from HomeFragment before currentTask is cleared,
                        // since removeTask needs the object.
                        if (currentTask != null) {
                            homeFragment.removeTask(currentTask);
                            onTimerFinished();
                            currentTask = null;
                        }
                    }
                }

            }
        });

        //btnSetttings
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bubbleAnimation(v);

                Intent i = new Intent(getApplicationContext(), SettingActivity.class);

                startActivity(i);

            }
        });

        //btnSound
        btnSound = findViewById(R.id.btnSound);

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bubbleAnimation(v);

                // Muting sets volume 0 instead of pausing, so the loop keeps playing. Unmuting
                // divides the tick volume setting by 100 for MediaPlayer's 0–1 scale, so 60 gives
                // 0.6.
                if (soundTick) {
                    soundTick = false;
                    mediaPlayer.setVolume(0, 0);

                    ImageView imageButton = (ImageView) v;

                    imageButton.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_volume_off));

                } else {
                    float volume;
                    soundTick = true;

                    // Set volume on mediaPlayer
                    volume = UserPreferences.getInstance(getApplicationContext()).getVolumeTick() / (float) 100;

                    mediaPlayer.setVolume(volume, volume);
                    ImageView imageButton = (ImageView) v;

                    imageButton.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_volume_up));

                }
            }
        });

        // The skip button is only shown during a break. It ends the break's countdown through
        // onTimerFinished; setNextStep then sets up work, since descanso is already false, or the
        // finished state when no pomodoros remain.
        btnSkipBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTimerFinished();
                setNextStep();
            }
        });

        loadFrase();
    }

    /**
     * After a successful fetch, later launches skip the request as long as the stored fecha equals
     * Helpers.getDate().
     */
    private void loadFrase() {

//      consulta frase del día
        if (!Helpers.getDate().equals(UserPreferences.getInstance(context).getFechaFrase())) {
            Log.e(TAG, "..:: Consulta datos ::..");
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = UserPreferences.getInstance(context).getUrlFrase();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Each key is saved as soon as it is read, and getString throws on a missing
                    // key. With no "descripcion", the phrase and author are already saved but
                    // fecha is not, so the next launch asks again.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        UserPreferences userPreferences = UserPreferences.getInstance(context);

                        userPreferences.setFrase(jsonObject.getString("frase"));
                        userPreferences.setAutor(jsonObject.getString("autor"));
                        userPreferences.setDescripcion(jsonObject.getString("descripcion"));
                        // The stored fecha comes from the response, not from Helpers.getDate(),
                        // and it is what the date check compares on the next launch.
                        userPreferences.setFechaFrase(jsonObject.getString("fecha"));
                        tv_frase.setText(jsonObject.getString("frase"));
                        tv_autor.setText(jsonObject.getString("autor"));
                        tv_description.setText(jsonObject.getString("descripcion"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, and the header keeps the cached text set in
                    // initViews.
                    Log.e(TAG, "Error en la Petici\u00f3n");
                }
            });

            queue.add(stringRequest);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // HomeFragment is rebuilt only if no reference is held; onCreate normally sets one.
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(this);
            setFragment(homeFragment);
            Log.e(TAG, "homeFragment is null");
        }

    }

    /**
     * replace drops whatever fragment is in container_main. commit is asynchronous, so the new
     * fragment attaches after this returns.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Shows or hides the toolbar and fab together; the sheet callback calls it when the sheet
     * expands or is dragged.
     */
    public void hideToolbar(Boolean hide) {

        if (hide) {
            toolbar.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);

        } else {
            toolbar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise an installed listener handles the press
        // instead of the default, so with a listener set the activity does not finish on back
        // unless the listener does it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (onBackPressedListener != null) {
                onBackPressedListener.doBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Takes a View so it fits the android:onClick handler form; it opens settings just like the
     * btnSettings button.
     */
    public void handleSettings(View view) {
        Intent i = new Intent(getApplicationContext(), SettingActivity.class);

        startActivity(i);
    }

    public void handleAbout(View view) {
        Intent i = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(i);
    }

    /**
     * Passing null restores the default back behaviour.
     */
    public void setOnBackPresedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home shows the bottom sheet again and builds a fresh HomeFragment, replacing the
        // reference the done button uses.
        if (id == R.id.nav_home) {
            toolbar.setTitle(R.string.menu_home);
            peakView.setVisibility(View.VISIBLE);
            homeFragment = HomeFragment.newInstance(this);
            setFragment(homeFragment);

        } else if (id == R.id.nav_week) {

            toolbar.setTitle(R.string.menu_week);

            // Week and goals hide the bottom sheet, so the timer controls are out of reach on
            // those screens.
            peakView.setVisibility(View.GONE);
            WeekFragment weekFragment = WeekFragment.newInstance();
            weekFragment.setActivity(this);
            setFragment(weekFragment);

        } else if (id == R.id.nav_goals) {

            toolbar.setTitle(R.string.menu_goals);
            peakView.setVisibility(View.GONE);
            setFragment(new GoalsFragment());

        }

        // The drawer closes for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Starts or resumes the countdown from secondRemainig, which setNewTimerLength or an earlier
     * pause must have set. With 0, CountDownTimer calls onFinish at once. mBuilder must already
     * exist.
     */
    public void startTimer() {

        float volume;
        taskFinished = false;
        runningTimmer = true;
        // A new player is created because stop(), called on pause and in onTimerFinished, leaves a
        // MediaPlayer unable to start again without preparing. The old one is released, unless it
        // is the end-of-period alert still playing.
        if (!mediaPlayer.isPlaying()) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ticking_2);
        btnStart.setImageResource(R.drawable.ic_pause);

        // With a task, the notification title is its name. The running label shows the name only
        // in a work period (descanso true), which leaves the break label set by setNextStep in
        // place.
        if (currentTask != null) {
            mBuilder.setContentTitle(currentTask.getTask());

            if (descanso) {
                tvTaskRunning.setText(currentTask.getTask());
            }
        } else {
            mBuilder.setContentTitle(getString(R.string.label_default_task)).setContentText(getResources().getString(R.string.notification_content));
            tvTaskRunning.setText(getString(R.string.label_default_task));
        }


        if (soundTick) {
            btnSound.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_volume_up));
            // Set volume on mediaPlayer
            volume = UserPreferences.getInstance(getApplicationContext()).getVolumeTick() / (float) 100;
            mediaPlayer.setVolume(volume, volume);
        } else {
            mediaPlayer.setVolume(0, 0);
        }

        // The tick loops for the whole period; onTimerFinished and the pause button stop it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // One tick per second over secondRemainig seconds, for example 1500 for a 25-minute
        // period.
        countDownTimer = new CountDownTimer(secondRemainig * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left becomes 59, shown as 0:59.
                secondRemainig = millisUntilFinished / 1000;

                updateCountdownUI();
            }

            @Override
            public void onFinish() {
                float volume;

                // onTimerFinished clears runningTimmer, which setNextStep's autostart check needs.
                // It also stops the tick before the player is released.
                onTimerFinished();

                mediaPlayer.release();
                // A fresh, non-looping player plays the end alert at the alert volume setting
                // divided by 100.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.task_finished);

                volume = UserPreferences.getInstance(getApplicationContext()).getVolumeAlert() / (float) 100;
                Log.e(TAG, "Alert Volume " + volume);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.start();
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                // The pattern alternates off and on: wait 500 ms, buzz 250, wait 300, buzz 250,
                // wait 300, buzz 500. The -1 plays it once.
                long[] vibrationPattern = {500, 250, 300, 250, 300, 500};
                v.vibrate(vibrationPattern, -1);

                // Chooses and sets up the next period, and starts it only when autostart is on.
                setNextStep();

            }
        }.start();

    }

    /**
     * Rebuilds the icon row from the task's total, counting down; positions at or below pomodoros
     * get the plain icon. With a total of 4 and pomodoros 1, positions 4, 3 and 2 get the complete
     * icon and 1 the plain one, so complete icons come first. With no currentTask the row is just
     * cleared.
     */
    public void setPomodorosIcon() {

        lvPomodoros.removeAllViews();
        ImageView imageView;

        if (currentTask != null) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int currentPomodoros = Helpers.getPomodoros(currentTask.getPomodoros()); //trae cantidad pomodoros
            while (currentPomodoros > 0) {
                imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(params);

                if (currentPomodoros < pomodoros + 1) {
                    imageView.setImageResource(R.drawable.ic_pomodoro);


                } else {
                    imageView.setImageResource(R.drawable.ic_pomodoro_complete);
                }

                lvPomodoros.addView(imageView);
                currentPomodoros--;
            }
        }
    }

    /**
     * Advances the work/break cycle after a period ends. With pomodoros 2 and descanso true: work
     * ends → break, pomodoros 1; break ends → work; work ends → break, pomodoros 0; break ends →
     * finished branch. So the last work period is still followed by a break.
     */
    public void setNextStep() {

        // The break and work branches write tvTimeRemining with no null check, so it must be
        // assigned whenever pomodoros is above 0.
        if (pomodoros > 0) {

            if (descanso) {
                Log.e(TAG, "Descanso");

                //descanso

                btnSkipBreak.setVisibility(View.VISIBLE);

                break_pom = break_pom + 1;

                descanso = false;
                pomodoros--;

                setPomodorosIcon();

                // With break_pom at 1, 2 or 3 the break is short, at 4 it is long, and then short
                // again until 8.
                if (break_pom % 4 == 0) {
                    setNewTimerLength(Helpers.getLongBreak(  UserPreferences.getInstance(getApplicationContext()).getLongBreak()));
                    mBuilder.setContentText(getString(R.string.msg_long_break));
                    tvTimeRemining.setText(getResources().getText(R.string.msg_long_break));
                    tvTaskRunning.setText(getResources().getString(R.string.label_long_break));
                } else {
                    setNewTimerLength(Helpers.getShortBreak(UserPreferences.getInstance(getApplicationContext()).getShortBreak()));
                    mBuilder.setContentText(getString(R.string.msg_short_break));
                    tvTimeRemining.setText(getResources().getText(R.string.msg_short_break));
                    tvTaskRunning.setText(getResources().getString(R.string.label_short_break));
                }

                //autostart break timer
                if (UserPreferences.getInstance(getApplicationContext()).isAutostartTimer() && !runningTimmer) {
                    // Autostart only fires when nothing is running; coming from onFinish,
                    // runningTimmer is already false.
                    startTimer();
                }

            } else {

                //trabajo
                Log.e(TAG, "Trabajo");

                descanso = true;
                btnSkipBreak.setVisibility(View.GONE);

                setNewTimerLength(Helpers.getPomodoroDuration(UserPreferences.getInstance(getApplicationContext()).getPomodoroDuration()));
                tvTimeRemining.setText(getString(R.string.msg_continue_task));
                tvTaskRunning.setText(getString(R.string.msg_continue_task));
                mBuilder.setContentText(getResources().getString(R.string.notification_content));

                //autostart taskstimer
                if (UserPreferences.getInstance(getApplicationContext()).isAutostartTimer() && !runningTimmer) {
                    startTimer();
                }

            }

        } else {
            // No pomodoros left means the task is finished. The timer is reset to a full pomodoro
            // but not started, and setProgress(0, 0, false) removes the notification's progress
            // bar.
            if (startPomodoroOnItem) {
                tvTimeRemining.setText(getResources().getText(R.string.timeout));
            }
            btnSkipBreak.setVisibility(View.GONE);
            taskFinished = true;
            if (currentTask != null)
                mBuilder.setContentTitle(currentTask.getTask());

            tvTaskRunning.setText(getString(R.string.status_finished_task));
            setNewTimerLength(Helpers.getPomodoroDuration(UserPreferences.getInstance(getApplicationContext()).getPomodoroDuration()));
            mBuilder.setContentText(getResources().getString(R.string.status_finished_task)).setProgress(0, 0, false);


            // notificationManager is only assigned on Android O and later, so every notify site
            // picks its manager with this same version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(1, mBuilder.build());
            } else {
                notificationManagerCompact.notify(1, mBuilder.build());
            }
        }

    }

    /**
     * Used by the countdown's onFinish and by the stop, done and skip buttons. It ends by
     * reloading secondRemainig with lengthPomodoro, which setNextStep may then replace with a
     * break length.
     */
    public void onTimerFinished() {
        if (countDownTimer != null) countDownTimer.cancel();
        mediaPlayer.stop();

        mediaPlayer.setLooping(false);
        runningTimmer = false;
        progressBar.setProgress(0);

        tvTaskRunning.setText(getString(R.string.label_default_task));
        // Shows the minutes of lengthPomodoro and "00" for seconds, padded as updateCountdownUI
        // writes them.
        tvMinutes.setText("" + lengthPomodoro);
        tvSeconds.setText("00");

        btnStart.setImageResource(R.drawable.ic_play_circle);

        mBuilder.setProgress(0, 0, false).setContentInfo("0:00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(1, mBuilder.build());
        } else {
            notificationManagerCompact.notify(1, mBuilder.build());
        }

        setNewTimerLength(lengthPomodoro);

    }

    /**
     * @param time lenght of timer in minutes
     */
    public void setNewTimerLength(int time) {
        // Minutes become seconds, so 25 gives 1500. secondRemainig is reset too, which discards
        // any paused remainder so the next startTimer runs the full length. The seconds text is
        // left as it is.
        timerLenghtSecond = 60L * time;
        secondRemainig = timerLenghtSecond;

        progressBar.setMax(Integer.parseInt(String.valueOf(timerLenghtSecond)));
        tvMinutes.setText("" + time);

    }

    /**
     * Called on each tick. Minutes stay unpadded and seconds are padded, so 754 s shows 12 and 34,
     * and 65 s shows 1 and 05.
     */
    public void updateCountdownUI() {
        long second = secondRemainig % 60;
        long minute = secondRemainig / 60;
        String sSecond = String.valueOf(second);

        tvMinutes.setText("" + minute);

        if (sSecond.length() != 2) {
            sSecond = "0" + sSecond;
        }

        tvSeconds.setText(sSecond);

        // Progress equals the seconds left, so the bar empties toward 0 over the period.
        progressBar.setProgress(Integer.parseInt(String.valueOf(secondRemainig)));

        // Notification id 1 is reused everywhere, so each tick updates one notification, and
        // setOnlyAlertOnce keeps those updates silent.
        mBuilder.setProgress((int) timerLenghtSecond, (int) secondRemainig, false)
                .setContentInfo(timeRemining());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(1, mBuilder.build());
        } else {
            notificationManagerCompact.notify(1, mBuilder.build());
        }

        // When an item view is present, it shows the same m:ss text.
        if (startPomodoroOnItem && tvTimeRemining != null) {
            tvTimeRemining.setText(timeRemining());
        }


    }

    /**
     * Only the content text changes; the title and progress stay as the last notify left them.
     */
    private void taskStopped() {
        mBuilder.setContentText(getResources().getString(R.string.task_stopped));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(1, mBuilder.build());
        } else {
            notificationManagerCompact.notify(1, mBuilder.build());
        }
    }

    /**
     * Builds mBuilder and, on O and later, the high-importance channel and notificationManager.
     * Every method that posts the notification depends on this having run.
     */
    public void setNotification() {
        // A tap on the notification opens MenuActivity with ACTION_SHOW_TIMER, and FLAG_IMMUTABLE
        // stops the sender from altering that intent.
        Intent notificationIntent = new Intent(getApplicationContext(), MenuActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(ACTION_SHOW_TIMER);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 110698,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationManagerCompact = NotificationManagerCompat.from(this);

        String NOTIFICATION_CHANNEL_ID = "com.galnenix.pomtask";

        mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getResources().getString(R.string.notification_title))
                        .setContentText(getResources().getString(R.string.notification_content))
                        .setSmallIcon(R.drawable.ic_timer)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH);


        // On O and later the channel's importance governs alerting, while the builder's priority
        // covers older versions. Creating a channel whose ID already exists does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "pomtask", NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("tomatetitiemo");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so at 320 dpi 10 dp is 20 px.
     */
    private float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Loads a new bounce animation for each click and starts it on the pressed view, replacing any
     * animation still running there.
     */
    private void bubbleAnimation(View v) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);

        v.startAnimation(myAnim);
    }

    /**
     * Lets another component take over back presses once the drawer is closed; installed through
     * setOnBackPresedListener.
     */
    public interface OnBackPressedListener {
        void doBack();
    }

}
