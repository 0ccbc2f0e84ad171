/*
 * Binds one Task into a child row of an expandable list built on the thoughtbot
 * expandablerecyclerview library. The constructor caches the row's views, its context and the
 * pomodoro label array. bind then paints the priority strip, fills the name and duration, and
 * wires click, long-click and start-button taps to mClickListener. That listener must be set with
 * setOnItemClickListener before the user touches a row. The two-argument bind also decides, for
 * each row, whether the start button or the remaining time is shown.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnenix.pomtask.MenuActivity;
import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class TaskViewHolder extends ChildViewHolder {
    private TextView nameTask;
    private TextView tvDurationTask;
    private TextView tvTimeRemining;
    private View identifier;
    private LinearLayout taskItem;
    private LinearLayout btnStartTask;
    private Context context;
    /**
     * Read for each holder from the row's own context and indexed by Task.getPomodoros().
     */
    private final String[] pomodorosTask;
    private OnItemClickListener mClickListener;
    private Paint p = new Paint();

    /**
     * Callbacks receive the bound Task itself, not an adapter position.
     */
    public interface OnItemClickListener {
        void onClickListener(Task task);
        void onStartPomodoro(Task task, View view, TextView tvTimeRemining);
        void onLongClick(Task task);
    }

    public TaskViewHolder(View itemView) {

        super(itemView);
        context = itemView.getContext();
        pomodorosTask = context.getResources().getStringArray(R.array.entries_pomodoros);
        nameTask = itemView.findViewById(R.id.nameTask);
        tvDurationTask = itemView.findViewById(R.id.tvDurationTask);
        tvTimeRemining = itemView.findViewById(R.id.tvTimeRemining);
        identifier = itemView.findViewById(R.id.identifier);
        taskItem = itemView.findViewById(R.id.taskItem);
        btnStartTask = itemView.findViewById(R.id.btnStartTask);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }

    /**
     * Unlike the two-argument bind, this does not touch the visibility of btnStartTask or
     * tvTimeRemining, so a reused holder keeps whatever the last bind set.
     */
    public void bind(final Task task) {
        // Priorities 0 to 3 map to four colours. Any other value shows gray.
        switch (task.getPriority()){
            case 0: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFirst));
                break;
            case 1: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorSecond));
                break;
            case 2: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorThird));
                break;
            case 3: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFour));
                break;
            default:identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorGray));
                break;
        }
        nameTask.setText(task.getTask());
        // getPomodoros() must be a valid index into entries_pomodoros.
        tvDurationTask.setText(pomodorosTask[task.getPomodoros()]);
        // Returning true consumes the long press, so the plain click listener below does not also
        // fire for the same gesture.
        taskItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mClickListener.onLongClick(task);
                return true;
            }
        });
        taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onClickListener(task);
            }
        });
        // tvTimeRemining is passed out so the listener can update the countdown in this row.
        btnStartTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onStartPomodoro(task, view, tvTimeRemining);
            }
        });

    }

    /**
     * runningTask may be null, in which case the row shows its start button.
     */
    public void bind(final Task task, Task runningTask) {
        switch (task.getPriority()){
            case 0: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFirst));
                break;
            case 1: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorSecond));
                break;
            case 2: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorThird));
                break;
            case 3: identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFour));
                break;
            default:identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorGray));
                break;
        }
        nameTask.setText(task.getTask());
        tvDurationTask.setText(pomodorosTask[task.getPomodoros()]);
        // Only the row whose id matches runningTask hides the start button and shows
        // MenuActivity.timeRemining(). Other rows get the start button back, since a holder that
        // showed the running task may be reused for another one.
        if(runningTask!= null && task.getId().equals(runningTask.getId())){
            btnStartTask.setVisibility(View.GONE);
            tvTimeRemining.setVisibility(View.VISIBLE);
            // The text is read once, at bind time. It changes on screen only when the row is bound
            // again or when something writes to tvTimeRemining directly.
            tvTimeRemining.setText(MenuActivity.timeRemining());
        } else {
            btnStartTask.setVisibility(View.VISIBLE);
            tvTimeRemining.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, so their closures refer to the task now shown in
        // this row and not to one from an earlier use of the holder.
        taskItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mClickListener.onLongClick(task);
                return true;
            }
        });
        taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onClickListener(task);
            }
        });
        btnStartTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onStartPomodoro(task, view, tvTimeRemining);
            }
        });
    }
}
