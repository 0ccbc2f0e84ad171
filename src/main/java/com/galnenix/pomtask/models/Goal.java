/*
 * Holds one goal's text, its weekly hours, an image source and its task list. All are set once in
 * the constructor and only read through getters, and the list is kept as the same reference that
 * was passed in.
 */
package com.galnenix.pomtask.models;

import java.util.List;

public class Goal {
    String goal;
    float hourWeek;
    String imgSource;
    List<Task> taskList;

    public Goal(String goal, float hourWeek, String imgSource, List<Task> taskList) {
        this.goal = goal;
        this.hourWeek = hourWeek;
        this.imgSource = imgSource;
        this.taskList = taskList;
    }

    public String getGoal() {
        return goal;
    }

    public float getHourWeek() {
        return hourWeek;
    }

    public String getImgSource() {
        return imgSource;
    }

    public List<Task> getTaskList() {
        return taskList;
    }
}
