package com.galnenix.pomtask.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One day group of the task lists. The title is the day as "yyyy-MM-dd", or the label of the
 * overdue group.
 */
public class SemanalTask extends ExpandableGroup<Task> {

    public SemanalTask(String title, List<Task> items) {
        super(title, items);
    }
}
