/*
 * Shows the user's pending tasks as collapsible groups and lets each task row start a pomodoro on
 * the shared MenuActivity. There is a group of overdue tasks when any exist, plus one group for
 * the date Helpers.nextDays(0) gives. Loading runs through LoadTasksHome: prepareDataTask queries
 * the tasks off the main thread, then onPostExecute swaps in the new groups, builds a new adapter,
 * refreshes grupos and attaches the swipe handler. Completing a task, undoing that, changing a
 * task's date, a DetailFragment update and a local UPDATE_DATA broadcast each rerun that load.
 * Timer state such as currentTask, runningTimmer and taskFinished lives on MenuActivity and is
 * read and written here directly, so menuActivity must be set before any of these paths run.
 */
package com.galnenix.pomtask;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Constants;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;
import com.galnenix.pomtask.views.TaskActivity;
import com.galnenix.pomtask.views.adapters.PomodoroAdapter;
import com.galnenix.pomtask.views.fragments.DetailFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements PomodoroAdapter.OnItemClickListener, MenuActivity.OnBackPressedListener {
    private final String TAG = "HomeFragment";
    /**
     * Number of pending tasks (status 0) dated today or earlier, filled by prepareDataTask.
     * onPostExecute uses it to choose between the list and the empty view, so a zero shows the
     * empty view even though the date group itself is still built.
     */
    private long size_tasks = 0;

    /** Items entry point for the RecyclerView. */
    private ArrayList<SemanalTask> semanalTasks = new ArrayList<>();
    private PomodoroAdapter recyclerAdapter;
    private LinearLayout none_task;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    /**
     * grupos[g] holds the adapter position that getGroups reaches after walking group g. isGroup
     * treats any position equal to an entry as a header, and there are nine slots, one for each
     * group index getGroups can write.
     */
    private int[] grupos = new int[9];
    private MenuActivity menuActivity;
    private ResponseReceiver mBroadcastReceiver;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle stays empty. setActivity runs at once, so the activity's notification is set up
     * before the fragment is attached.
     */
    public static HomeFragment newInstance(MenuActivity activity) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setActivity(activity);
        return fragment;
    }

    public void setActivity(MenuActivity activity) {
        menuActivity = activity;
        menuActivity.setNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        showToolbar();

        // SAVE_DATA broadcasts also reach the receiver, but its switch acts only on UPDATE_DATA.
        // The registration here is paired with the unregister call in onDestroyView.
        IntentFilter filter = new IntentFilter(Constants.UPDATE_DATA);
        filter.addAction(Constants.SAVE_DATA);
        mBroadcastReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                filter);

        // When the system recreates the fragment through the empty constructor, setActivity never
        // ran and menuActivity is still null here, so the activity it is attached to is taken.
        // showToolbar above has already met that case and only logged it.
        if (menuActivity == null) {
            menuActivity = (MenuActivity) requireActivity();
        }

        // initViews has to run before the load starts, because onPostExecute writes to
        // recyclerView and none_task, which it finds.
        initViews(view);
        ((MenuActivity)requireActivity()).setOnBackPresedListener(this);

        new LoadTasksHome().execute();
        return view;
    }
    private void initViews(View view) {
        Log.e(TAG, "initViews: " + menuActivity );
        none_task = view.findViewById(R.id.none_task);
        recyclerView = view.findViewById(R.id.recyclerTask);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The button belongs to the activity's layout, not this fragment's, so every onCreateView
        // replaces its click listener with one that opens TaskActivity in "new" mode.
        fab = requireActivity().findViewById(R.id.fab_new_task);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTaskActivity();
            }
        });

        // Any failure while touching the activity's peek view, notification or timer length is
        // only logged, and the view setup above it stays in place.
        try {
            menuActivity.peakView.setVisibility(View.VISIBLE);
            menuActivity.setNotification();
            menuActivity.setNewTimerLength(menuActivity.lengthPomodoro);
        }catch (Exception e) {
            Log.e(TAG, "initViews: " + e.getMessage() );
        }
    }

    /**
     * Builds the groups in a new list, since the adapter reads semanalTasks on the main thread
     * while this runs in the background.
     */
    private ArrayList<SemanalTask> prepareDataTask() {
        ArrayList<SemanalTask> groups = new ArrayList<>();
        // Status "0" marks a pending task. removeTask sets 1 to complete one, and this count uses
        // <= so that tasks dated today are included with the overdue ones.
        size_tasks = Task.count(Task.class, "date <= ? and status = ?", new String[]{Helpers.getDate(), "0"});
        // Only strictly earlier dates count as overdue, sorted by priority. When none exist, no
        // overdue group is added, and the date group becomes index 0.
        List<Task> vencidas = Task.find(Task.class, "date < ? and status = ?", new String[]{Helpers.getDate(), "0"}, null, "priority", null);

        if (vencidas.size() > 0) {
            groups.add(new SemanalTask(menuActivity.getString(R.string.task_expired), vencidas));
        }

        // The loop body runs exactly once, with i = 0, so exactly one date group follows the
        // optional overdue group, even when it has no items.
        for (int i = 0; i < 1; i++) {
            String nextDay = Helpers.dateToString(Helpers.nextDays(i));
            List<Task> items = Task.find(Task.class, "date = ? and status = ?", new String[]{nextDay, "0"}, null, "priority", null);
            groups.add(new SemanalTask(nextDay, items));
        }
        Log.e(TAG, "Datos cargados: Grupos: " + groups.size());
        return groups;
    }

    private void loadSwipe() {
        // Drag directions are 0, so no drag ever starts and onMove's result has no effect. Only
        // left and right swipes reach onSwiped.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return true;
                    }
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                        // Group headers cannot be swiped
                        if (isGroup(viewHolder.getAdapterPosition())) {
                            return;
                        }

                        // Get 'index' for the item in your data structure that we
                        // want to remove without adjusting it for the "grouping"

                        int position = viewHolder.getAdapterPosition();
                        // Converts the flat adapter position into a group index and an index
                        // inside that group's items, by walking the groups and counting header
                        // rows and expanded items.
                        int numberOfGroups = semanalTasks.size();
                        int tempPosition = 0;
                        int retValIndex = 0;
                        int groupIndex = 0;
                        int tempShiftDueToGroups = 0;

                        for (int g = 0; g < numberOfGroups; g++) {
                            try {

                                // The adapter is asked about tempPosition, the running flat
                                // position, while the shift test below asks about g. Both are
                                // passed to isGroupExpanded exactly as they stand.
                                if (recyclerAdapter.isGroupExpanded(tempPosition)) {
                                    // If this group is tempExpanded, then increment
                                    // with the amount of items in this group increased by 1
                                    tempPosition += (semanalTasks.get(g).getItemCount() + 1);
                                } else {
                                    // If this group is not tempExpanded then
                                    // increment with 1 since we are on
                                    // a group and not an item
                                    tempPosition++;
                                }
                                // Did we find it?
                                if (viewHolder.getAdapterPosition() <= tempPosition) {
                                    // The best we can find is now at a temporary newIndex
                                    // since the newIndex has not been adjusted for groups
                                    // that are not expanded
                                    retValIndex = position - tempShiftDueToGroups - g - 1;
                                    groupIndex = g;
                                    break;
                                } else {
                                    // Did not find it, add up shift variable.
                                    // First test though if the group was contracted
                                    // since that causes an error to occur, we should
                                    // only increase the shift variable if the group is expanded.
                                    if (recyclerAdapter.isGroupExpanded(g)) {
                                        tempShiftDueToGroups += semanalTasks.get(g).getItemCount();
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions here are swallowed. If no group matches, groupIndex
                                // and retValIndex stay 0 and the first task of the first group is
                                // used.
                                e.getMessage();
                            }
                        }

                        // Swiping right completes the task, swiping left opens it for editing
                        if (direction == ItemTouchHelper.RIGHT) {
                            try {
                                Task task = semanalTasks.get(groupIndex).getItems().get(retValIndex);
                                removeTask(task);

                                if (menuActivity.currentTask != null) {
                                    if (task.getId().equals(menuActivity.currentTask.getId())) {

                                        if (menuActivity.startPomodoroOnItem) {
                                            menuActivity.tvTaskRunning.setText(getContext().getResources().getString(R.string.label_default_task));
                                            menuActivity.btnStartPomodoro.setVisibility(View.VISIBLE);
                                            menuActivity.lvPomodoros.removeAllViews();

                                            if (menuActivity.tvTimeRemining != null) {
                                                menuActivity.tvTimeRemining.setVisibility(View.GONE);
                                            }
                                        }

                                        menuActivity.onTimerFinished();
                                    }
                                }

                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else {
                            try {
                                Task task = semanalTasks.get(groupIndex).getItems().get(retValIndex);
                                goTaskActivity(task);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // The swiped row's data does not change on a left swipe, so refreshing the
                        // adapter redraws the row back in place instead of leaving it swiped off.
                        recyclerAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        // Header rows get no colored background, and super.onChildDraw is not
                        // called for them, so a swipe on a header does not move the row.
                        if (!isGroup(viewHolder.getAdapterPosition())) {
                            Paint p = new Paint();
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                                View itemView = viewHolder.itemView;
                                // A third of the row height sets the size of the icon square and
                                // its inset from the edge. For a 90 px row, height is 30, so the
                                // icon covers left+30 to left+60 horizontally and top+30 to
                                // bottom-30 vertically.
                                float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;

                                if (dX > 0) {
                                    p.setColor(Color.parseColor("#388E3C"));

                                    // The background on the left spans from the row's left edge to
                                    // dX, which grows as the row moves right.
                                    RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                                    c.drawRect(background, p);
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_done);
                                    RectF icon_dest = new RectF(itemView.getLeft() + height, itemView.getTop() + height, itemView.getLeft() + 2 * height, itemView.getBottom() - height);
                                    c.drawBitmap(icon, null, icon_dest, p);
                                } else {
                                    p.setColor(Color.parseColor("#01A9DB"));
                                    // dX is negative on a left swipe, so right + dX is where the
                                    // background starts, and it fills the gap the row has left.
                                    RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                                    c.drawRect(background, p);
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_edit);
                                    RectF icon_dest = new RectF(itemView.getRight() - 2 * height, itemView.getTop() + height, itemView.getRight() - height, itemView.getBottom() - height);
                                    c.drawBitmap(icon, null, icon_dest, p);
                                }
                            }
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                        }
                    }
                };

        // attaching the touch helper to recycler view
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Cancels notification id 1 with whichever manager suits the SDK level, then marks the task
     * done (status 1) so it drops out of every status-0 query. It also sets taskFinished so a new
     * pomodoro can start, and reloads the list.
     */
    public void removeTask(final Task task){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            menuActivity.notificationManager.cancel(1);
        }else{
            menuActivity.notificationManagerCompact.cancel(1);
        }

        task.setStatus(1);
        task.save();

        menuActivity.taskFinished = true;
        new LoadTasksHome().execute();

        // A one-element array gives the anonymous listeners below a flag they can change. Without
        // an undo it stays true, and the dismissal callback then deletes the row for good.
        final boolean[] delete = {true};

        Snackbar.make(fab, getString(R.string.snack_msg_completed), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snack_action_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo puts the task back to pending and clears the flag. onDismissed
                        // still fires after the undo, but then it deletes nothing.
                        task.setStatus(0);
                        task.save();
                        delete[0] = false;
                        new LoadTasksHome().execute();
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (delete[0]) {
                            task.delete();
                        }
                    }
                }).show();
    }

    /**
     * Walks the groups and stores in grupos[g] the flat position reached after group g: one header
     * row, plus its items when isGroupExpanded(tempPosition) is true. For example, if the first
     * group reports expanded with 3 items, tempPosition goes from 0 to 4 and grupos[0] becomes 4.
     */
    public void getGroups() {
        grupos[0] = 0;
        int tempPosition = 0;
        for (int g = 0; g < semanalTasks.size(); g++) {
            try {
                if (recyclerAdapter.isGroupExpanded(tempPosition)) {
                    // If this group is tempExpanded, then increment
                    // with the amount of items in this group increased by 1
                    tempPosition += (semanalTasks.get(g).getItemCount() + 1);
                } else {
                    // If this group is not tempExpanded then
                    // increment with 1 since we are on
                    // a group and not an item
                    tempPosition++;
                }
            } catch (IndexOutOfBoundsException e) {
                e.getMessage();
            }
            // Only the first semanalTasks.size() slots are written. Later slots keep what an
            // earlier call left, zero at first, and that affects what isGroup matches.
            grupos[g] = tempPosition;
        }
    }

    /**
     * Rebuilds grupos on every call, then reports whether the position equals any stored entry.
     * Both onSwiped and onChildDraw use it to keep header rows from swiping.
     */
    public boolean isGroup(int item) {
        getGroups();
        for (int grupo : grupos) {
            if (grupo == item) {
                return true;
            }
        }
        return false;
    }

    private void goTaskActivity(Task task){
        Intent i = new Intent(getActivity(), TaskActivity.class);
        i.setAction("edit");
        // The task travels both as an extra and as its id, and the "edit" action tells
        // TaskActivity to edit it rather than create a new one.
        i.putExtra("task", task);
        i.putExtra("task_id", task.getId());
        startActivity(i);
    }

    private void goTaskActivity(){
        Intent i = new Intent(getActivity(), TaskActivity.class);
        i.setAction("new");
        startActivity(i);
    }

    private void addFragment(Fragment fragment){
        // The fragment is added over container_main and tagged with its class name. It is not put
        // on the back stack and nothing is replaced.
        getActivity().getSupportFragmentManager().beginTransaction().
                add(R.id.container_main,
                        fragment, fragment.getClass().getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    public void showToolbar(){
        try {
            // Needs menuActivity. When it is still null, the exception is only logged and the
            // title stays unchanged.
            toolbar = menuActivity.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.menu_home);
        } catch (Exception e) {
            Log.e(TAG, "Error en el ShowToolbar");
        }
    }

    @Override
    public void onClickListener(Task task) {
        DetailFragment fragment = DetailFragment.newInstance(task);
        // The detail view shares the activity's bottom sheet and calls back into loadData when it
        // changes the task, so the list reloads.
        fragment.setBottomSheet(menuActivity.bottomSheetBehavior);
        fragment.setOnUpdateData(new DetailFragment.OnUpdateData() {
            @Override
            public void loadData() {
                new LoadTasksHome().execute();
            }
        });
        addFragment(fragment);
    }

    @Override
    public void onLongClick(final Task task) {
        // The picker opens on the task's current date. Calendar months count from 0, and the
        // picker hands back the same 0-based month, which goes into formatDateString unchanged.
        Calendar date = Helpers.dateToCalendar(task.getDate());

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = Helpers.formatDateString(year, month, dayOfMonth);
                task.setDate(date);
                task.save();
                new LoadTasksHome().execute();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onStartPomodoro(Task task, View btnStartPomodoro, TextView tvTimeRemining) {

        // Tapping the countdown on a row always expands the activity's bottom sheet, whichever
        // branch follows.
        tvTimeRemining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // A new session starts only when no timer is running and the previous task is marked
        // finished. The row's button and countdown are then handed to MenuActivity, so they can be
        // reset later from a swipe or the stop dialog.
        if (!menuActivity.runningTimmer && menuActivity.taskFinished) {
            // El timer no está corriendo

            menuActivity.currentTask = task;
            menuActivity.break_pom = 0;
            menuActivity.descanso = true;
            // The pomodoro count comes from the task's own setting through Helpers.getPomodoros
            // and is shown as icons before the timer starts at the current length.
            menuActivity.pomodoros = Helpers.getPomodoros(task.getPomodoros());
            menuActivity.setPomodorosIcon();
            btnStartPomodoro.setVisibility(View.GONE);
            tvTimeRemining.setVisibility(View.VISIBLE);
            menuActivity.btnStartPomodoro = btnStartPomodoro;
            menuActivity.tvTimeRemining = tvTimeRemining;
            menuActivity.startPomodoroOnItem = true;

            menuActivity.tvTaskRunning.setText(task.getTask());
            menuActivity.mBuilder.setContentText(getResources().getString(R.string.notification_content));

            menuActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            menuActivity.setNewTimerLength(menuActivity.lengthPomodoro);
            menuActivity.startTimer();

            Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.msg_task_started), task.getTask()), Toast.LENGTH_SHORT).show();

        } else if (menuActivity.currentTask != null && task.getId().equals(menuActivity.currentTask.getId())) {
            // Se reanuda la sesion en la misma tarea

            menuActivity.currentTask = task;

            btnStartPomodoro.setVisibility(View.GONE);
            menuActivity.tvTaskRunning.setText(task.getTask());
            tvTimeRemining.setVisibility(View.VISIBLE);
            menuActivity.btnStartPomodoro = btnStartPomodoro;
            menuActivity.tvTimeRemining = tvTimeRemining;
            menuActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } else {
            // Ya existe una tarea en ejecucion

            showDialogRunningTask();
        }
    }
    private void showDialogRunningTask() {
        AlertDialog.Builder alertDialog;
        // The themed builder constructor is used only from Lollipop on; older versions get the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        } else {
            alertDialog = new AlertDialog.Builder(getContext());
        }
        alertDialog.setTitle(getContext().getResources().getString(R.string.msg_alert_title_stop_task));
        alertDialog.setMessage(String.format(getContext().getResources().getString(R.string.msg_alert_desc_stop_task),
                menuActivity.currentTask != null ? menuActivity.currentTask.getTask() : ""));

        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming ends the running session and marks the task finished, which lets the
                // next onStartPomodoro take the first branch. The item-bound views are reset only
                // when the session was started from a row.
                menuActivity.taskFinished = true;
                menuActivity.onTimerFinished();
                if (menuActivity.startPomodoroOnItem) {
                    menuActivity.tvTaskRunning.setText(getResources().getString(R.string.label_default_task));
                    if (menuActivity.btnStartPomodoro != null)
                        menuActivity.btnStartPomodoro.setVisibility(View.VISIBLE);
                    menuActivity.startPomodoroOnItem = false;
                    menuActivity.lvPomodoros.removeAllViews();
                    menuActivity.btnSkipBreak.setVisibility(View.GONE);


                    if (menuActivity.tvTimeRemining != null) {
                        menuActivity.tvTimeRemining.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Declining only closes the dialog and leaves the running session as it was.
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so changes made in settings apply on return. A full period of the
        // old length that has not started takes the new one; a period under way keeps its time.
        int length = Helpers.getPomodoroDuration(UserPreferences.getInstance(getActivity()).getPomodoroDuration());
        // Example: with lengthPomodoro 25, no timer running and timeRemining() at "25:00", a new
        // setting of 30 resets the timer to 30. At "12:40", only lengthPomodoro changes.
        if (length != menuActivity.lengthPomodoro && !menuActivity.runningTimmer
                && MenuActivity.timeRemining().equals(menuActivity.lengthPomodoro + ":00")) {
            menuActivity.setNewTimerLength(length);
        }
        menuActivity.lengthPomodoro = length;
        if (menuActivity.soundTick) {
            // The volume is stored as a percentage. Casting to float before dividing turns 40 into
            // 0.4f, where integer division would give 0.
            float volume = ((float) UserPreferences.getInstance(getActivity()).getVolumeTick() / 100);
            menuActivity.mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void doBack() {
        // The toolbar is brought back only when the sheet was expanded, then the sheet is always
        // collapsed.
        if (menuActivity.stateSheet == BottomSheetBehavior.STATE_EXPANDED){
            menuActivity.hideToolbar(false);
        }
        menuActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Listens for local broadcasts and, on UPDATE_DATA, reloads the list and relabels the running
     * task. Any exception, such as a running timer with no current task, is swallowed.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.UPDATE_DATA:
                    try {
                        new LoadTasksHome().execute();
                        if (menuActivity.runningTimmer) {
                            menuActivity.tvTaskRunning.setText(menuActivity.currentTask.getTask());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
            }
        }
    }

    /**
     * doInBackground only builds the new groups. They replace semanalTasks, and everything that
     * touches views happens in onPostExecute on the main thread.
     */
    private class LoadTasksHome extends AsyncTask <String, Void, String> {
        /**
         * Written on the background thread and handed to the fragment only in onPostExecute, so
         * the adapter never sees a list while it is still being filled.
         */
        private ArrayList<SemanalTask> groups;

        @Override
        protected String doInBackground(String... strings) {
            groups = prepareDataTask();
            return "Query to data done";
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            Log.e(TAG, "Entra LoadTasksHome");
            semanalTasks = groups;
            // A new adapter is built on each load, so whatever expansion state the old adapter
            // held is discarded. Then onGroupClick(0) is called on the new adapter.
            recyclerAdapter = new PomodoroAdapter(semanalTasks, HomeFragment.this);
            recyclerAdapter.setOnItemClickListener(HomeFragment.this);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerAdapter.onGroupClick(0);

            if (size_tasks > 0) {
                // With tasks present, the views are switched only when the list is hidden, so
                // repeated loads leave visible views alone.
                if (recyclerView.getVisibility() == View.GONE) {
                    none_task.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                none_task.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // grupos has to match the new adapter before loadSwipe's callbacks call isGroup.
            getGroups();

            loadSwipe();
            Log.e(TAG, "Sale LoadTasksHome");
        }
    }

}
