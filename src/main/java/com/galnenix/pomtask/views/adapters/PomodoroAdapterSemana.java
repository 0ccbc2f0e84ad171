/*
 * ExpandableRecyclerViewAdapter for the week view. It has the same group headers as
 * PomodoroAdapter, but child rows use the item_task_semana layout and TaskViewHolderSemana. Only
 * click and long-click events are forwarded, and there is no current-task state.
 */
package com.galnenix.pomtask.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.models.Task;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class PomodoroAdapterSemana extends ExpandableRecyclerViewAdapter<DateViewHolder, TaskViewHolderSemana> {
    private OnItemClickListener mClickListener;

    /**
     * @param groups The groups to be displayed
     */
    public PomodoroAdapterSemana(List<? extends ExpandableGroup> groups, OnItemClickListener mClickListener) {
        super(groups);
        this.mClickListener = mClickListener;
    }

    public interface OnItemClickListener {
        void onClickListener(Task task);

        void onLongClick(Task task);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    @Override
    public DateViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new DateViewHolder(v);
    }

    @Override
    public TaskViewHolderSemana onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_semana, parent, false);
        TaskViewHolderSemana holder = new TaskViewHolderSemana(v);
        // The wrapper reads mClickListener at event time, so replacing it with
        // setOnItemClickListener also affects existing holders.
        holder.setOnItemClickListener(new TaskViewHolderSemana.OnItemClickListener() {
            @Override
            public void onClickListener(Task task) {
                mClickListener.onClickListener(task);
            }

            @Override
            public void onLongClick(Task task) {
                mClickListener.onLongClick(task);
            }


        });
        return holder;
    }

    @Override
    public void onBindChildViewHolder(TaskViewHolderSemana holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Assumes every group item is a Task.
        final Task task = (Task) group.getItems().get(childIndex);
        holder.bind(task);
    }

    @Override
    public void onBindGroupViewHolder(DateViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Assumes every group is a SemanalTask, as DateViewHolder.bind requires.
        holder.bind((SemanalTask) group);
    }

}
