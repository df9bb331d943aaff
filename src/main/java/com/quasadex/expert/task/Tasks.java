/*
 * Groups tasks: addTask links each task back to this group before storing it, and isSuccess is
 * true only when every stored task reports success.
 */
package com.quasadex.expert.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组任务，组内每个任务成功、出错、异常或发出消息时回调该组
 */
public class Tasks {
    private List<Task> tasks = new ArrayList<Task>();

    public void addTask(Task task) {
        task.setGroup(this);
        tasks.add(task);
    }

    public List<Task> getTasks() {
        return tasks;
    }

    /**
     * 组内所有任务都已成功
     */
    public boolean isSuccess() {
        // An empty group returns true, since the loop never runs.
        for (Task task : tasks) {
            if (!task.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    protected void onSuccess() {
    }

    protected void onError(int errCode, String errMessage) {
    }

    protected void onException(Exception e) {
    }

    protected void onMessage(String msg) {
    }
}
