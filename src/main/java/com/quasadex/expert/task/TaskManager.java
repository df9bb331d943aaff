/*
 * Process-wide singleton that runs Tasks on a two-thread pool, or on a new thread when asked, and
 * keeps a list of submitted, unfinished tasks that can be looked up by name. Each submit path sets
 * NOT_BEGIN, records the task and then hands it to a thread; Task.run removes it when done.
 */
package com.quasadex.expert.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static TaskManager manager = new TaskManager();
    /**
     * Guarded by this object's lock; addRunningTask skips duplicates.
     */
    private List<Task> runningTasks = new ArrayList<Task>();
    /**
     * At most two pooled tasks run at once, and the rest wait in the executor's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);

    private TaskManager() {
    }

    /**
     * 添加正在执行的任务
     */
    private synchronized void addRunningTask(Task task) {
        if (!runningTasks.contains(task)) {
            runningTasks.add(task);
        }
    }

    /**
     * 移除正在执行的任务
     */
    synchronized void removeRunningTask(Task task) {
        runningTasks.remove(task);
    }

    /**
     * 提交任务执行
     */
    public void submit(Task task) {
        task.setStatus(Task.STATUS_NOT_BEGIN);
        addRunningTask(task);
        executorService.submit(task);
    }

    /**
     * @param task        欲执行任务
     * @param useExecutor 是否使用线程池，true为使用线程池管理，false则启动单独线程
     */
    public void submit(Task task, boolean useExecutor) {
        task.setStatus(Task.STATUS_NOT_BEGIN);
        addRunningTask(task);
        if (useExecutor) {
            executorService.submit(task);
        } else {
            // A separate thread is not limited by the pool size.
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * 任务未在运行时才提交执行
     */
    public synchronized void trySubmitIfNotRunning(Task task) {
        // A task in NOT_BEGIN or DOING is skipped; the add inside submit finds the task already
        // listed.
        if (!task.isRunning()) {
            addRunningTask(task);
            submit(task);
        }
    }

    /**
     * 提交一组任务执行
     */
    public void submit(Tasks taskGroup) {
        for (Task task : taskGroup.getTasks()) {
            task.setStatus(Task.STATUS_NOT_BEGIN);
            addRunningTask(task);
            executorService.submit(task);
        }
    }

    /**
     * 根据名字查找正在运行的任务
     */
    public synchronized Task findRunningTask(String name) {
        // Returns the first match in submission order, or null; a null name never matches.
        for (Task task : runningTasks) {
            if (task.getName() != null && task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 提交任务，并且当另一个指定的任务完成之后，再执行该任务本身。 如果那个另外的任务已经不再进行了，就立即执行
     */
    public synchronized void submitUtilTaskComplate(String taskName, Task task) {
        // If no task with that name is listed, the new task is submitted at once. Otherwise it
        // runs after the listed task ends with success, error or cancel, but not if that task
        // throws.
        Task running = findRunningTask(taskName);
        if (running == null) {
            submit(task);
        } else {
            running.setNextTask(new int[]{Task.RESULT_SUCCESS, Task.RESULT_ERROR, Task.RESULT_CANCELED}, task);
        }
    }

    public static TaskManager getManager() {
        return manager;
    }
}
