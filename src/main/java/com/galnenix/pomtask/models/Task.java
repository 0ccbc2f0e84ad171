/*
 * Holds one to-do item as a Sugar ORM record. Each field below becomes a column, and queries
 * elsewhere filter on those columns by name, as in "task = ? and status = ?". Status has a setter
 * but no getter here, so it is read back only through such queries.
 */
package com.galnenix.pomtask.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A to-do item stored by Sugar ORM. date is "yyyy-MM-dd"; priority and pomodoros are the
 * positions picked in the spinners; status is 0 while pending and 1 once completed.
 */
public class Task extends SugarRecord implements Serializable {

    /**
     * Field names also serve as column names in query strings, so renaming a field breaks every
     * query that names it.
     */
    String task;
    String description;
    String date;
    int priority;
    int pomodoros;
    int status;

    /**
     * Sugar ORM needs this no-argument constructor to build records from query results.
     */
    public Task() { }

    public Task(String task, String description, String date, int priority, int pomodoros, int status) {
        this.task = task;
        this.description = description;
        this.date = date;
        this.priority = priority;
        this.pomodoros = pomodoros;
        this.status = status;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPomodoros() {
        return pomodoros;
    }

    public void setPomodoros(int pomodoros) {
        this.pomodoros = pomodoros;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
