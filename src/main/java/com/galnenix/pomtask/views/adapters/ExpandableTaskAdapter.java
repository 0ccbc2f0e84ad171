/*
 * BaseExpandableListAdapter over SemanalTask groups, each shown as a date header with its Task
 * items as children. Child rows show the task name, a colour for its priority and a duration label
 * taken from the entries_pomodoros array. Taps on a row or its start button go to the
 * OnItemClickListener. The list is kept as passed, not copied, so changes made by callers appear
 * after notifyDataSetChanged.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Helpers;

import java.util.List;

public class ExpandableTaskAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the caller, not copied.
     */
    private final List<SemanalTask> semanalTasks;
    /**
     * Must be set through setOnItemClickListener before any row is tapped. The click handlers call
     * it directly.
     */
    private OnItemClickListener mClickListener;
    private LayoutInflater inflater;
    /**
     * Labels indexed directly by Task.getPomodoros(), so that value must lie within the array's
     * bounds.
     */
    private final String[] pomodorosTask;
    private Context context;

    public interface OnItemClickListener {
        void onClickListener(Task task);
        void onStartPomodoro(Task task, View view, TextView tvTimerRemaining);
    }

    public ExpandableTaskAdapter(Context context, List<SemanalTask> semanalTasks) {
        this.context = context;
        this.semanalTasks = semanalTasks;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pomodorosTask = context.getResources().getStringArray(R.array.entries_pomodoros);
    }

    public void setOnItemClickListener(ExpandableTaskAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public int getGroupCount() {
        return semanalTasks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getItems() is null reports zero children, so getChild and getChildView are
        // not asked for it.
        try {
            return semanalTasks.get(groupPosition).getItems().size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public SemanalTask getGroup(int groupPosition) {
        return semanalTasks.get(groupPosition);
    }

    @Override
    public Task getChild(int groupPosition, int childPosition) {
        return semanalTasks.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the group position plus the child position. Example: group 2, child 3
        // gives 5.
        return groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is. A new one is inflated without a parent.
        if (v == null) {
            v = inflater.inflate(R.layout.item_group, null);

        }

        final SemanalTask semanalTask = semanalTasks.get(groupPosition);

        final TextView tvDate = v.findViewById(R.id.tvDate);
        final TextView tvDay = v.findViewById(R.id.tvDay);

        tvDate.setText(Helpers.readebleDate(semanalTask.getTitle()));
        tvDay.setText(Helpers.getDayOfWeek(context, semanalTask.getTitle()));


        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.item_task, null);

        }
        final TextView tvTaskName = v.findViewById(R.id.nameTask);
        final TextView tvTaskDuration = v.findViewById(R.id.tvDurationTask);
        final TextView tvTimeRemining = v.findViewById(R.id.tvTimeRemining);
        final View viewIndicator = v.findViewById(R.id.identifier);
        final LinearLayout taskItem = v.findViewById(R.id.taskItem);
        final LinearLayout btnStartTask = v.findViewById(R.id.btnStartTask);

        final Task task = semanalTasks.get(groupPosition).getItems().get(childPosition);

        tvTaskName.setText(task.getTask());
        // Priorities 0 to 3 get four fixed colours. Any other value shows gray.
        switch (task.getPriority()) {
            case 0:
                viewIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorFirst));
                break;
            case 1:
                viewIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecond));
                break;
            case 2:
                viewIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorThird));
                break;
            case 3:
                viewIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorFour));
                break;
            default:
                viewIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGray));
                break;
        }
        tvTaskDuration.setText((pomodorosTask[task.getPomodoros()]));
        taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first, then the whole list is redrawn.
                mClickListener.onClickListener(task);
                notifyDataSetChanged();
            }
        });

        btnStartTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraws the list first, then hands the row's remaining-time TextView to the
                // listener so it can update that row.
                notifyDataSetChanged();
                mClickListener.onStartPomodoro(task, view, tvTimeRemining);
            }
        });

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
