/*
 * Stand-in for the expandable RecyclerView library, written for this project on AndroidX
 * RecyclerView (the served 1.0 is built on the support library): only what the app calls.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * A titled group of items: one header row and, while expanded, one row per item.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
