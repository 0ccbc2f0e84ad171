/*
 * Stand-in for the expandable RecyclerView library, written for this project on AndroidX
 * RecyclerView (the served 1.0 is built on the support library): only what the app calls.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;

/**
 * Holder of a group header. A tap on the header expands or collapses its group, then calls
 * expand() or collapse() so subclasses can show the new state.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ExpandableRecyclerViewAdapter<?, ?> adapter;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setAdapter(ExpandableRecyclerViewAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (adapter.onGroupClick(getAdapterPosition())) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
