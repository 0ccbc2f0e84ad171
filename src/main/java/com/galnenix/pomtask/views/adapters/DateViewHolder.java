/*
 * Group header row for the expandable recycler adapters. It shows a SemanalTask's title as a
 * readable date and weekday name, and rotates the arrow icon when the group expands or collapses.
 */
package com.galnenix.pomtask.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.SemanalTask;
import com.galnenix.pomtask.utils.Helpers;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class DateViewHolder extends GroupViewHolder {

    private TextView tvDate, tvDay;
    private ImageView arrow;
    private Context context;

    public DateViewHolder(View v) {
        super(v);
        context = v.getContext();
        tvDate = v.findViewById(R.id.tvDate);
        tvDay = v.findViewById(R.id.tvDay);
        arrow = v.findViewById(R.id.arrow);
    }

    public void bind(SemanalTask date) {
        // The group title is used as the date string passed to both Helpers calls.
        tvDate.setText(Helpers.readebleDate(date.getTitle()));
        tvDay.setText(Helpers.getDayOfWeek(context, date.getTitle()));
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
        // Rotates around the icon centre from 360 to 180 degrees over 300 ms. fillAfter keeps the
        // arrow at the end angle.
        RotateAnimation rotate =
                new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    private void animateCollapse() {
        // The reverse of animateExpand, from 180 back to 360 degrees.
        RotateAnimation rotate =
                new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

}
