/*
 * RecyclerView adapter listing Goal items with their name, weekly hours and the share of a
 * 168-hour week those hours fill.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Goal;

import java.text.DecimalFormat;
import java.util.List;

public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.ViewHolder> {

    Context context;
    List<Goal> goalList;
    /**
     * Shows at most one decimal and drops a trailing zero. The decimal separator follows the
     * default locale.
     */
    DecimalFormat format = new DecimalFormat("#.#");

    public GoalsAdapter(Context context, List<Goal> goalList) {
        this.context = context;
        this.goalList = goalList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goals, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        float hourWeek = goalList.get(position).getHourWeek();
        holder.name_goal.setText(goalList.get(position).getGoal());
        // Float concatenation always shows a decimal, so 12 hours reads "12.0 h".
        holder.hour_week.setText(hourWeek + " h");
        // 168 is 24 × 7, the hours in a week. Example: 12 h gives 12 / 168 × 100 ≈ 7.142, shown as
        // "7.1 %".
        holder.percentaje_week.setText(format.format((hourWeek / 168) * 100) + " %");
        // Tapping the picture only shows a toast.
        holder.picture_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Abrir la actividad", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return goalList.size();
    }

    /**
     * Caches the four views of each row so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picture_goal;
        TextView name_goal, hour_week, percentaje_week;

        public ViewHolder(View itemView) {
            super(itemView);
            picture_goal = itemView.findViewById(R.id.picture_goal);
            name_goal = itemView.findViewById(R.id.name_goal);
            hour_week = itemView.findViewById(R.id.hour_week);
            percentaje_week = itemView.findViewById(R.id.percentaje_week);
        }
    }
}
