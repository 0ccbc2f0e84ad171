/*
 * Stand-in for the expandable RecyclerView library, written for this project on AndroidX
 * RecyclerView (the served 1.0 is built on the support library): only what the app calls.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an item row inside a group.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
