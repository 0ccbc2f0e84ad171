/*
 * ExpandableRecyclerViewAdapter that shows SemanalTask groups as DateViewHolder headers and their
 * Task items as TaskViewHolder rows. Each child holder gets a wrapper listener that forwards
 * click, long-click and start-pomodoro events to the mClickListener field. currentTask is passed
 * to each child's bind together with its task.
 */
package com.galnenix.pomtask.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.models.Task;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class PomodoroAdapter extends ExpandableRecyclerViewAdapter<DateViewHolder, TaskViewHolder> {
    private PomodoroAdapter.OnItemClickListener mClickListener;

    /**
     * @param groups The groups to be displayed
     */
    public PomodoroAdapter(List<? extends ExpandableGroup> groups, PomodoroAdapter.OnItemClickListener itemClickListener) {
        super(groups);
        this.mClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onClickListener(Task task);

        void onLongClick(Task task);

        void onStartPomodoro(Task task, View view, TextView tvTimerRemaining);

    }

    public void setOnItemClickListener(PomodoroAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    /**
     * Rows see the new value only when they are bound again. Nothing here triggers a refresh.
     */
    public void setCurrentTask(Task currentTask) {
        this.currentTask = currentTask;
    }
    private Task currentTask;

    @Override
    public DateViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new DateViewHolder(v);
    }

    @Override
    public TaskViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        TaskViewHolder holder = new TaskViewHolder(v);
        // The wrapper reads mClickListener when an event fires, so a listener set later also
        // reaches holders created earlier.
        holder.setOnItemClickListener(new TaskViewHolder.OnItemClickListener() {
            @Override
            public void onClickListener(Task task) {
                mClickListener.onClickListener(task);
            }

            @Override
            public void onLongClick(Task task) {
                mClickListener.onLongClick(task);
            }

            @Override
            public void onStartPomodoro(Task task, View view, TextView tvTimerRemaining) {
                mClickListener.onStartPomodoro(task, view, tvTimerRemaining);
            }


        });
        return holder;
    }

    @Override
    public void onBindChildViewHolder(TaskViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Assumes every group item is a Task.
        final Task task = (Task) group.getItems().get(childIndex);
        holder.bind(task, currentTask);
    }

    @Override
    public void onBindGroupViewHolder(DateViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Assumes every group is a SemanalTask.
        holder.bind((SemanalTask) group);
    }

}
