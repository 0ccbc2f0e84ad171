/*
 * Lets the user move one task to another day. newInstance packs the task and its id into the
 * arguments and stores the OnUpdateTask callback on the instance. onCreateView unpacks them,
 * registers with MenuActivity and builds a DatePickerDialog seeded from the task's date. Picking a
 * date saves it on the stored record, notifies the callback on success and closes the fragment,
 * just as the close button and the back key do.
 */
package com.galnenix.pomtask.views.fragments;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.MenuActivity;

import java.util.Calendar;

/**
 * Shows the actions for one task and registers itself as MenuActivity's back handler. Closing
 * always puts a new WeekFragment in container_main.
 */
public class ActionsFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    private static final String TASK = "task";
    private static final String ID_TASk = "id_task";
    private Task task;
    private long idTask;
    private ImageView btn_reschedule;
    private ImageView btn_duplicate;
    private DatePickerDialog datePickerDialog;
    private OnUpdateTask onUpdateTask;
    private String date;
    public ActionsFragment() {
        // Required empty public constructor
    }

    /**
     * The callback is set as a field on the instance; only the task and its id go into the Bundle.
     */
    public static ActionsFragment newInstance(Task task, OnUpdateTask onUpdateTask) {
        ActionsFragment fragment = new ActionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(TASK,task);
        args.putLong(ID_TASk,task.getId());
        fragment.setOnUpdateTask(onUpdateTask);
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
        View view = inflater.inflate(R.layout.fragment_actions, container, false);
        // Arguments are read here. date must be set before initViews, because setDateDialog seeds
        // the picker from it.
        task = (Task)getArguments().getSerializable(TASK);
        idTask = getArguments().getLong(ID_TASk);
        date = task.getDate();
        ((MenuActivity)getActivity()).setOnBackPresedListener(this);
        initViews(view);
        return view;
    }

    public void setOnUpdateTask(OnUpdateTask onUpdateTask){
        this.onUpdateTask = onUpdateTask;
    }
    private void changeStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their current
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
    private void initViews(View view) {
        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });
        btn_reschedule = view.findViewById(R.id.btn_reschedule);
        btn_duplicate = view.findViewById(R.id.btn_duplicate);
        setDateDialog();
        btn_reschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

    }

    private void setDateDialog(){
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the month
        // is passed through unchanged.
        Calendar calendar = Helpers.dateToCalendar(date);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                date = formatDateString(year,month,day);
                updateDateOnTask(date);
            }
        }, mYear, mMonth, mDay);
    }

    private void updateDateOnTask(String date) {
        // Reloads the task from storage by idTask and saves that record, not the copy held in the
        // arguments. onUpdateDate fires only when save() returns a positive value, but the
        // fragment closes whether or not the save succeeded.
        Task task = Task.findById(Task.class,idTask);
        task.setDate(date);
        if(task.save()>0){
            onUpdateTask.onUpdateDate();
        }
        removeFragment();
    }
    private String formatDateString(int year, int month, int day){
        // The picker's month is zero-based. For example, month 2 and day 5 become "03" and "05",
        // giving year-03-05. Two-digit values such as 12 are kept as they are.
        month = month + 1;
        String monthStr = String.valueOf(month).length() == 1 ? "0"+month : month+"";
        String dayStr = String.valueOf(day).length() == 1 ? "0"+day : day+"";
        return year + "-" + monthStr+ "-" + dayStr;
    }

    private void removeFragment() {
        // Restores the status bar to colorPrimaryDark and removes this fragment. A second
        // transaction then replaces container_main with a fresh WeekFragment.
        changeStatusBarColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
        setFragment(new WeekFragment());
    }
    private void setFragment(Fragment fragment){
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_main, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
    @Override
    public void doBack() {
        try{
            removeFragment();
        }catch (Exception e){
            e.getMessage();
        }
    }

    public interface OnUpdateTask{
        void onDuplicate();
        void onUpdateDate();
    }


}
