/*
 * Binds one Task into a child row of an expandable list in the same way as TaskViewHolder, but
 * without a start button or remaining-time text. The constructor caches the views and the pomodoro
 * label array. bind fills the row and routes taps and long presses to mClickListener, which must
 * be set through setOnItemClickListener before the row can be touched.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class TaskViewHolderSemana extends ChildViewHolder {
    private TextView nameTask;
    private TextView tvDurationTask;
    private View identifier;
    private LinearLayout taskItem;
    private Context context;
    private final String[] pomodorosTask;
    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onClickListener(Task task);
        void onLongClick(Task task);
    }

    public TaskViewHolderSemana(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Loaded once for each holder from the row's context and indexed by Task.getPomodoros().
        pomodorosTask = context.getResources().getStringArray(R.array.entries_pomodoros);
        nameTask = itemView.findViewById(R.id.nameTask);
        tvDurationTask = itemView.findViewById(R.id.tvDurationTask);
        identifier = itemView.findViewById(R.id.identifier);
        taskItem = itemView.findViewById(R.id.taskItem);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }

    public void bind(final Task task) {
        // Priorities 0 to 3 give four colours. Anything else shows gray.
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
        // getPomodoros() is an index and must fall inside entries_pomodoros.
        tvDurationTask.setText(pomodorosTask[task.getPomodoros()]);
        // Returning true consumes the long press, so onClickListener is not also called. Listeners
        // are replaced on every bind, so a recycled holder reports the task it currently shows.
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
    }
}
