/*
 * Shows a week of pending tasks in an expandable list. A background load queries tasks with status
 * 0 and groups them into an optional overdue group plus one group per day for seven days. The
 * groups go into the shared semanalTasks list, which PomodoroAdapterSemana displays and which each
 * load refills. grupos caches the flat row position of each group header, so the swipe code can
 * tell header rows from task rows. Swipes complete or edit a task, a tap opens a detail fragment,
 * a long press reschedules it, and local broadcasts trigger either a full adapter rebuild or only
 * a refresh.
 */
package com.galnenix.pomtask.views.fragments;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.MenuActivity;
import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Constants;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.views.TaskActivity;
import com.galnenix.pomtask.views.adapters.PomodoroAdapterSemana;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekFragment extends Fragment implements PomodoroAdapterSemana.OnItemClickListener {

    private MenuActivity activity;
    private Toolbar toolbar;

    private FloatingActionButton fab;
    private PomodoroAdapterSemana recyclerAdapter;
    private LinearLayout none_task;
    private LinearLayout lvPomodoros;
    private RecyclerView recyclerView;
    private RelativeLayout container_task;

    private final String TAG = "WeekFragment";
    private final String CHANGE_DATA = "notify_data_change";

    private ArrayList<SemanalTask> semanalTasks = new ArrayList<>();
    /**
     * size_tasks counts every pending task, including ones outside the week's groups, and only
     * decides whether the empty view or the list is shown.
     */
    private int size_tasks = 0, size_groups = 0;
    /**
     * Nine slots are enough: a leading 0, then one end position per group, and prepareDataTask
     * builds at most eight groups (overdue plus seven days).
     */
    private int[] grupos = new int[9];
    private ResponseReceiver receiver;

    public static WeekFragment newInstance() {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        Log.e(TAG, "Task size: " + semanalTasks.size());
        showToolbar();
        initViews(view);

        // Lanza el broadcastReceiver
        IntentFilter filter = new IntentFilter(Constants.UPDATE_DATA);
        filter.addAction(Constants.SAVE_DATA);
        receiver = new ResponseReceiver();
        // Registered here and unregistered in onDestroyView, so each view creation pairs with one
        // removal.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

        // The button lives in the host activity's layout, not in this fragment's view, so the host
        // must contain fab_new_task.
        fab = getActivity().findViewById(R.id.fab_new_task);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTaskActivity();
            }
        });

        try {
            // With no argument, LoadTasks falls back to "load_adapter", so the first load builds a
            // fresh adapter rather than notifying one that does not exist yet.
            new LoadTasks().execute();
        } catch (Exception e) {
            e.getMessage();
        }

        return view;
    }

    /**
     * Must be called before the first load finishes its background step, because prepareDataTask
     * reads the group title through activity.
     */
    public void setActivity(MenuActivity activity) {
        this.activity = activity;
    }

    private void initViews(View view) {
        // RecyclerView
        recyclerView = view.findViewById(R.id.recyclerTask);
        container_task = view.findViewById(R.id.container_task);
        none_task = view.findViewById(R.id.none_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Assumes container_task sits directly in a CoordinatorLayout; zeroing all four margins
        // removes any spacing the layout gave it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) container_task.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        container_task.setLayoutParams(params);
    }

    private ArrayList<SemanalTask> prepareDataTask() {
        // A new list each load, since the adapter reads semanalTasks on the main thread while this
        // runs in the background.
        ArrayList<SemanalTask> groups = new ArrayList<>();

        // Counts pending tasks of any date. This count, not the number of groups, drives the
        // empty-state check in onPostExecute.
        size_tasks = Task.find(Task.class, "status = ?", "0").size();

        List<Task> expired = Task.find(Task.class, "date < ? and status = ?", new String[]{Helpers.getDate(), "0"},
                null, "priority", null);
        // The overdue group is added only when non-empty, so the list has 7 groups without it and
        // 8 with it, and every index below shifts by one.
        if (expired.size() > 0) groups.add(new SemanalTask(activity.getString(R.string.task_expired), expired));

        // The seven day groups are added even when empty, so each date of the week always shows a
        // header.
        for (int i = 0; i < 7; i++) {
            String date = Helpers.dateToString(Helpers.nextDays(i));
            List<Task> tasks = Task.find(Task.class, "date = ? and status = ?", new String[]{date, "0"},
                    null, "priority", null);
            groups.add(new SemanalTask(date, tasks));
        }
        Log.e(TAG, "Datos cargados: Grupos: " + groups.size());
        return groups;
    }

    private void loadSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // Header rows are skipped, so swiping a group header neither completes nor edits
                // anything.
                if (isGroup(viewHolder.getAdapterPosition())) return;

                // Walks the groups, advancing grupo past each header and its visible items until
                // the swiped position falls inside a group. For example, with group 0 expanded and
                // holding 3 items at rows 1 to 3, a swipe at row 2 gives grupo 4, so item = 2 - 0
                // - 1 = 1 and group = 0.
                int group = 0, item = 0, grupo = 0, expanded = 0;
                for (int i = 0; i < semanalTasks.size(); i++) {
                    try {
                        if (recyclerAdapter.isGroupExpanded(grupo)) {
                            grupo += 1 + semanalTasks.get(i).getItemCount();
                        } else {
                            grupo += 1;
                        }

                        if (viewHolder.getAdapterPosition() <= grupo) {
                            item = viewHolder.getAdapterPosition() - expanded - (i + 1);
                            group = i;
                            break;
                        } else {
                            // grupo - 1 is the last row of group i; the adapter takes flat
                            // positions, not group indexes.
                            if (recyclerAdapter.isGroupExpanded(grupo - 1)) {
                                expanded += semanalTasks.get(i).getItemCount();
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // Right means complete with undo; any other direction opens the task for editing.
                if (direction == ItemTouchHelper.RIGHT) {

                    try {
                        Task task = semanalTasks.get(group).getItems().get(item);
                        removeTask(task);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                } else {

                    try {
                        Task task = semanalTasks.get(group).getItems().get(item);
                        goTaskActivity(task);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                // Redraws every row so the swiped row snaps back, since the swipe itself does not
                // remove it from the adapter.
                recyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (isGroup(viewHolder.getAdapterPosition())) return; // group headers are not swipeable

                Bitmap icon;
                Paint p = new Paint();
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    // The icon is a square one third of the row height. A 90 px row gives width
                    // 30, so the icon spans 30 to 60 px from the left edge and is inset 30 px top
                    // and bottom.
                    float width = height / 3;

                    if (dX > 0) {

                        p.setColor(Color.parseColor("#388E3C"));
                        // The background grows from the row's left edge to the swipe distance dX,
                        // which is positive for a right swipe.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_done);
                        RectF icon_dest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);

                    } else {

                        p.setColor(Color.parseColor("#01A9DB"));
                        // For a left swipe dX is negative, so right + dX is the left edge of the
                        // revealed strip.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_edit);
                        RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);

                    }
                }

                // Called for every row, so the row itself still moves with the finger after the
                // background is drawn.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // Runs after every load, so each load attaches one more helper to the same RecyclerView.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void removeTask(Task task) {

        task.setStatus(1);
        task.save();
        // Completing first sets status 1 and saves. The status = 0 filter in prepareDataTask then
        // drops the task, and CHANGE_DATA only refreshes the existing adapter.
        new LoadTasks().execute(CHANGE_DATA);

        // An array lets the inner listeners change the flag. Undo clears it so the dismissal does
        // not delete the restored task, because onDismissed fires after an undo tap too.
        final boolean[] delete = {true};

        Snackbar.make(fab, getString(R.string.snack_msg_completed), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snack_action_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        task.setStatus(0);
                        task.save();
                        delete[0] = false;
                        new LoadTasks().execute(CHANGE_DATA);
                    }
                }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // The row is deleted only once the snackbar closes without undo, so until then the
                // task stays stored with status 1.
                if (delete[0]) task.delete();
            }
        }).show();
    }

    /**
     * Fills grupos with the running flat position after each group: collapsed groups take one row,
     * expanded ones take one plus their item count. Groups of 3 expanded, then 1 collapsed, then 2
     * collapsed give 0, 4, 5, 6.
     */
    public void getGroups() {
        grupos[0] = 0;
        int j = 0, i = 0;
        while (i < semanalTasks.size()) {
            if (recyclerAdapter.isGroupExpanded(j)) {
                j += 1 + semanalTasks.get(i).getItemCount();
            } else {
                j += 1;
            }
            grupos[i + 1] = j;
            i++;
        }
    }

    /**
     * Recomputes grupos on every call, since expanding or collapsing shifts every later header,
     * and matches the position against every slot.
     */
    public boolean isGroup(int position) {
        getGroups();

        for (int grupo : grupos) {
            if (grupo == position) return true;
        }
        return false;
    }

    private void goTaskActivity(Task task) {
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        // The edit action carries both the task and its id, while the new-task action below
        // carries neither.
        intent.setAction("edit");
        intent.putExtra("task", task);
        intent.putExtra("task_id", task.getId());
        startActivity(intent);
    }

    private void goTaskActivity() {
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.setAction("new");
        startActivity(intent);
    }

    private void addFragment(Fragment fragment) {
        // Uses add, not replace, so this fragment stays underneath the detail fragment.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container_main, fragment, fragment.getClass().getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    /**
     * Uses toolbar and fab, so it needs showToolbar and onCreateView to have run first.
     */
    private void hideToolbar(Boolean flag) {
        if (flag) {
            toolbar.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    public void showToolbar() {
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_week);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same receiver instance that onCreateView registered.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onClickListener(Task task) {
        // The detail fragment's update callback asks for a full load, which rebuilds the adapter
        // instead of only refreshing it.
        DetailFragment detailFragment = DetailFragment.newInstance(task);
        detailFragment.setOnUpdateData(new DetailFragment.OnUpdateData() {
            @Override
            public void loadData() {
                new LoadTasks().execute();
            }
        });
        addFragment(detailFragment);
    }

    @Override
    public void onLongClick(final Task task) {
        // The picker starts on the task's current date. Calendar.MONTH and the picker's month use
        // the same numbering, so the values pass through unchanged.
        Calendar date = Helpers.dateToCalendar(task.getDate());
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String date = Helpers.formatDateString(year, month, day);
                task.setDate(date);
                task.save();
                new LoadTasks().execute();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private class LoadTasks extends AsyncTask<String, Void, String> {
        private ArrayList<SemanalTask> groups;

        @Override
        protected String doInBackground(String... state) {
            // Runs on a background thread; onPostExecute refills the list the current adapter
            // holds with these groups.
            groups = prepareDataTask();
            try {
                // With no argument state is empty, and the out-of-bounds catch turns that into
                // "load_adapter".
                return state[0];
            } catch (ArrayIndexOutOfBoundsException e) {
                return "load_adapter";
            }
        }

        @Override
        protected void onPostExecute(String action) {
            super.onPostExecute(action);
            Log.e(TAG, action);
            // The list is refilled in place, so an adapter already holding semanalTasks sees the
            // new groups.
            semanalTasks.clear();
            semanalTasks.addAll(groups);
            // CHANGE_DATA keeps the current adapter; any other action, such as SAVE_DATA reloads
            // or a date change, replaces it.
            if (action.equals(CHANGE_DATA)) {
                recyclerAdapter.notifyDataSetChanged();
            } else {
                try {
                    recyclerAdapter = new PomodoroAdapterSemana(semanalTasks, WeekFragment.this);
                    recyclerAdapter.setOnItemClickListener(WeekFragment.this);
                    recyclerView.setAdapter(recyclerAdapter);
                    size_groups = semanalTasks.size();
                    // Passes row 0, the first header, to the adapter's click handler right after
                    // the adapter is created.
                    recyclerAdapter.onGroupClick(0);
                } catch (RuntimeException e) {
                    e.getMessage();
                }
            }

            // The list is shown only when it was hidden, and the empty view is hidden with it;
            // with no pending tasks the empty view is shown instead.
            if (size_tasks > 0) {
                if (recyclerView.getVisibility() == View.GONE) {
                    none_task.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                none_task.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // Header positions are recomputed after the data change, before swipe handling is
            // attached.
            getGroups();
            loadSwipe();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SAVE_DATA rebuilds the adapter, while UPDATE_DATA only refreshes it; other actions
            // do nothing, since the filter registers only these two.
            switch (intent.getAction()) {
                case Constants.SAVE_DATA:
                    new LoadTasks().execute();
                    break;
                case Constants.UPDATE_DATA:
                    new LoadTasks().execute(CHANGE_DATA);
                    break;
            }
        }
    }

}
