/*
 * Feeds a list of Task objects into a RecyclerView, one item_task row per task. onCreateViewHolder
 * inflates the row, and the inner holder caches its views. onBindViewHolder fills those views from
 * tasks.get(position) and forwards taps to the single OnItemClickListener set through
 * setOnListener. The pomodoro label array is read once in the context constructor and shared by
 * every row.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;

import java.util.ArrayList;

public class TaskAdapterRecycler extends RecyclerView.Adapter<TaskAdapterRecycler.TaskViewHolder> {
    private ArrayList<Task> tasks;
    private Context context;
    private OnItemClickListener mClickListener;

    /**
     * Inside this adapter the name TaskViewHolder means this inner class, not the top-level
     * TaskViewHolder in the same package. Views are looked up once here, so binding does not
     * repeat findViewById.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTask;
        private TextView tvDurationTask;
        private TextView tvTimeRemining;
        private View identifier;
        private LinearLayout taskItem;
        private LinearLayout btnStartTask;

        public TaskViewHolder(View view ) {
            super(view);
            nameTask = view.findViewById(R.id.nameTask);
            tvDurationTask = view.findViewById(R.id.tvDurationTask);
            tvTimeRemining = view.findViewById(R.id.tvTimeRemining);
            identifier = view.findViewById(R.id.identifier);
            taskItem = view.findViewById(R.id.taskItem);
            btnStartTask = view.findViewById(R.id.btnStartTask);
        }

    }


    /**
     * Labels indexed by Task.getPomodoros(). Only the two-argument constructor fills this array.
     */
    String[] pomodorosTask;
    public TaskAdapterRecycler(){
    }

    public TaskAdapterRecycler(Context context, ArrayList<Task> tasks){
        this.context = context;
        this.tasks = tasks;
        pomodorosTask = context.getResources().getStringArray(R.array.entries_pomodoros);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        final Task task = tasks.get(position);
        holder.nameTask.setText(task.getTask());
        // Priorities 0 to 3 pick one of four colours for the identifier strip. Any other value,
        // including a negative one, falls to gray.
        switch (task.getPriority()){
            case 0:
                holder.identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFirst));
                break;
            case 1:
                holder.identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorSecond));
                break;
            case 2:
                holder.identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorThird));
                break;
            case 3:
                holder.identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorFour));
                break;
            default:holder.identifier.setBackgroundColor(ContextCompat.getColor(context,R.color.colorGray));
                break;
        }
        // getPomodoros() is used directly as an array index, so it must lie between 0 and the
        // length of entries_pomodoros minus one.
        holder.tvDurationTask.setText(pomodorosTask[task.getPomodoros()]);
        holder.taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers report the position captured when the row was bound and call
                // mClickListener directly, so setOnListener has to run before the first tap.
                mClickListener.onClickListener(task,position);
            }
        });
        holder.btnStartTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tvTimeRemining is handed over so the listener can write the countdown into this
                // row's own view.
                mClickListener.onStartPomodoro(task,position,view,holder.tvTimeRemining);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new TaskViewHolder(v);
    }

    public interface OnItemClickListener {
        void onClickListener(Task task, int position);
        void onStartPomodoro(Task task, int position, View view, TextView timeRemining);
    }


    public void setOnListener(TaskAdapterRecycler.OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }
}
