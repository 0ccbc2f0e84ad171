/*
 * Shows one task's details in a fragment laid over the host activity, hiding the activity's
 * toolbar, bottom sheet and new-task button while it is shown and restoring them when it closes.
 * The task and its id arrive as arguments from newInstance. onCreateView reads them and wires the
 * buttons, and onResume reloads the task by id so that edits made in TaskActivity appear on
 * return. Deleting marks the task with status 1 and asks the registered OnUpdateData to refresh.
 * The task leaves storage only when the undo snackbar is dismissed without undo, so the host must
 * call setOnUpdateData before a delete and must be a MenuActivity.
 */
package com.galnenix.pomtask.views.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galnenix.pomtask.MenuActivity;
import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.views.TaskActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class DetailFragment extends Fragment implements MenuActivity.OnBackPressedListener{

    /**
     * These are argument keys. TASK is also the extra key used when launching TaskActivity for
     * editing.
     */
    private static final String ID_TASk = "id_task";
    private static final String TASK = "task";
    private static final String TAG = "DetailFragment";

    private Task task;
    private long idTask;

    private Toolbar toolbar;
    private FloatingActionButton fab;
    private View peakView;

    private TextView tvTask, tvDescription, tvPriority,
            tvDate, tvPomodoros;
    private ImageView cabecera;
    private String[] pomodorosTask;
    private String[] priority;

    private OnUpdateData mCallback;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Stores both the serialized task and its id, because onResume looks the task up again by id
     * instead of keeping the serialized copy.
     */
    public static DetailFragment newInstance(Task task){
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(TASK, task);
        args.putLong(ID_TASk, task.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // The cast is needed because getSerializable returns Object. The arguments must have been
        // set by newInstance, or these lookups find nothing.
        task = (Task) getArguments().getSerializable(TASK);
        idTask = getArguments().getLong(ID_TASk);

        // These views belong to the activity, not to this fragment's layout, so they stay hidden
        // until removeFragment makes them visible again.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        peakView = getActivity().findViewById(R.id.bottomSheetLayout);
        peakView.setVisibility(View.GONE);

        fab = getActivity().findViewById(R.id.fab_new_task);
        fab.setVisibility(View.GONE);

        ((MenuActivity)getActivity()).setOnBackPresedListener(this);

        // These label arrays are indexed directly by the task's priority and pomodoro values in
        // loadData.
        pomodorosTask = getContext().getResources().getStringArray(R.array.entries_pomodoros);
        priority = getContext().getResources().getStringArray(R.array.entries_priority);

        initViews(view);
        return view;
    }


    private void initViews(View view){


        tvTask = view.findViewById(R.id.tvTask);
        tvDescription = view.findViewById(R.id.descripcion);
        tvPriority = view.findViewById(R.id.prioridad);
        tvDate = view.findViewById(R.id.fecha);
        tvPomodoros = view.findViewById(R.id.pomodoros);
        cabecera = view.findViewById(R.id.cabecera);


        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });

        View btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu();
            }
        });

        FloatingActionButton fabEdit = view.findViewById(R.id.fab_edit_task);
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTaskActivity();
            }
        });


        // This is the fallback color for any priority other than 1, 2 or 3. For example, priority
        // 0 keeps colorPrimary for both the header and the status bar.
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);


        // Header and status bar color by priority
        switch (task.getPriority()){
            case 1:
                color = ContextCompat.getColor(getContext(), R.color.colorSecond);
                cabecera.setBackgroundColor(color);
                changeStatusBarColor(color);
                break;
            case 2:
                color = ContextCompat.getColor(getContext(), R.color.colorThird);
                cabecera.setBackgroundColor(color);
                changeStatusBarColor(color);
                break;
            case 3:
                color = ContextCompat.getColor(getContext(), R.color.colorFour);
                cabecera.setBackgroundColor(color);
                changeStatusBarColor(color);
                break;
            default:
                cabecera.setBackgroundColor(color);
                changeStatusBarColor(color);
                break;
        }
    }

    /**
     * Status bar coloring needs API 21, so on older devices this does nothing.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
     */
    private void changeStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Opens TaskActivity with the "edit" action. When the user comes back, onResume reloads the
     * task by id so the changes show.
     */
    private void goTaskActivity(){
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.setAction("edit");
        intent.putExtra(TASK, task);
        intent.putExtra("task_id", idTask);
        startActivity(intent);
    }

    /**
     * Reverses what onCreateView hid, resets the status bar to colorPrimaryDark, then removes this
     * fragment with a close transition.
     */
    private void removeFragment(){
        toolbar.setVisibility(View.VISIBLE);
        peakView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        changeStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
    }

    public void showPopupMenu(){
        View anchor = getView().findViewById(R.id.ref_menu);
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenuInflater().inflate(R.menu.menu_delete,
                popup.getMenu());

        // The listener is attached after show(). This still works because it is only consulted
        // when an item is tapped.
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    // removeTask marks the task and starts the undo snackbar, and the fragment
                    // then closes at once while the final delete waits on the snackbar.
                    case R.id.action_delete:
                        //Eliminamos la tarea y regresamos al home
                        removeTask(task);
                        removeFragment();
                        break;
                    default:
                        // Returning false for any other item lets the menu fall back to its
                        // default handling.
                        return false;
                }

                return true;
            }
        });
    }

    /**
     * Saves status 1 first, then calls mCallback.loadData before the snackbar appears, so the
     * callback must already be set or this call fails.
     */
    private void removeTask(final Task task){

        task.setStatus(1);
        task.save();

        // Cleared when the user undoes the removal
        final boolean[] delete = {true};

        mCallback.loadData();

        // The snackbar is anchored on the activity's new-task button because this fragment's own
        // view is removed right after this call.
        Snackbar.make(getActivity().findViewById(R.id.fab_new_task), getString(R.string.snack_msg_completed), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snack_action_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo restores status 0, saves it and refreshes the host. Clearing the
                        // flag makes the later dismissal skip the delete.
                        task.setStatus(0);
                        task.save();
                        delete[0] = false;

                        mCallback.loadData();

                    }
                }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // This runs on every kind of dismissal, including timeout, swipe and the action
                // press. The row is deleted from storage only if undo was not tapped.
                if (delete[0])
                    task.delete();

            }
        }).show();

    }

    public void setOnUpdateData(OnUpdateData callback){
        this.mCallback = callback;
    }

    public void setBottomSheet(BottomSheetBehavior bsb){
        this.bottomSheetBehavior = bsb;
    }

    /**
     * Assumes priority and pomodoros are valid indexes into the label arrays. For example,
     * priority 2 shows priority[2].
     */
    private void loadData(){

        tvTask.setText(task.getTask());
        tvDescription.setText(task.getDescription());
        tvDate.setText(Helpers.readebleDate(task.getDate()));
        tvPriority.setText(priority[task.getPriority()]);
        tvPomodoros.setText(pomodorosTask[task.getPomodoros()]);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the argument copy with the stored task each time the fragment resumes, then
        // fills the text views from it.
        task = Task.findById(Task.class, idTask);
        loadData();

    }

    /**
     * The host implements this to reload its task list after a status change or an undo.
     */
    public interface OnUpdateData{
        void loadData();
    }

    /**
     * MenuActivity calls this on back press once onCreateView has registered the fragment. It
     * closes the fragment like the close button does, and any exception thrown while removing is
     * caught.
     */
    @Override
    public void doBack() {
        try {
            removeFragment();
        }catch (Exception e){
            e.getMessage();
        }

    }
}
