/*
 * Base class for background work that runs on a pool thread or a separate thread and reports its
 * lifecycle back through an Android Handler. TaskManager submits the task, and run() calls the
 * subclass's doBackground, records a status and posts action messages. The handler turns those
 * messages into the on* callbacks and forwards several of them to the task's Tasks group. When
 * doBackground returns a result that has an entry in nextTask, that follow-up is submitted before
 * this task leaves the running list.
 */
package com.quasadex.expert.task;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public abstract class Task implements Runnable {
    /**
     * Values doBackground must return; run maps each one to a final status and uses it as the
     * nextTask key.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_CANCELED = 3;

    /**
     * NOT_SUBMIT holds until TaskManager sets NOT_BEGIN; run then sets DOING and finally one of
     * the end states.
     */
    public static final int STATUS_NOT_SUBMIT = -1;
    public static final int STATUS_NOT_BEGIN = 0;
    public static final int STATUS_DOING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EXCEPTION = 4;
    public static final int STATUS_CANCELED = 5;

    /**
     * Codes carried in Message.what from run and the publish methods to the handler.
     */
    private static final int ACTION_BEGIN = 0;
    private static final int ACTION_MESSAGE = 1;
    private static final int ACTION_SUCCESS = 2;
    private static final int ACTION_ERROR = 3;
    private static final int ACTION_EXCEPTION = 4;
    private static final int ACTION_PROGRESS = 5;
    private static final int ACTION_CANCEL = 6;

    /**
     * Only cancel() sets this flag, and run() never reads it. doBackground has to poll
     * isCanceled() and return RESULT_CANCELED itself. Volatile, so a pool thread sees a cancel()
     * made on the UI thread.
     */
    private volatile boolean canceled = false;
    private int status = STATUS_NOT_SUBMIT;
    private String name;
    /**
     * When not null, it also receives the success, error, exception and message callbacks.
     */
    private Tasks group;

    /**
     * 成功、错误、取消后下一个要执行的任务
     */
    private Map<Integer, Task> nextTask = null;

    public Tasks getGroup() {
        return group;
    }

    public void setGroup(Tasks group) {
        this.group = group;
    }

    public void cancel() {
        canceled = true;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    /**
     * Each overload takes a Message from the handler's pool and queues it, so the callback runs
     * later on the handler's thread, not on the caller's.
     */
    private void sendMessage(int action, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = action;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void sendMessage(int action, int arg1, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = action;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void sendMessage(int action, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = action;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    private void sendMessage(int action) {
        Message msg = handler.obtainMessage();
        msg.what = action;
        handler.sendMessage(msg);
    }

    public void publishMessage(String msg) {
        sendMessage(ACTION_MESSAGE, msg);
    }

    /**
     * Posting ACTION_ERROR here is the only route to onError; returning RESULT_ERROR by itself
     * does not call it.
     */
    public void publishError(int errCode, String msg) {
        sendMessage(ACTION_ERROR, errCode, msg);
    }

    public void publishProgress(int progress, int total) {
        sendMessage(ACTION_PROGRESS, progress, total);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True for SUCCESS, ERROR, EXCEPTION and CANCELED.
     */
    public boolean isFinished() {
        return (status != STATUS_NOT_BEGIN) && (status != STATUS_DOING)
                && (status != STATUS_NOT_SUBMIT);
    }

    /**
     * A task that has been submitted but is still waiting in the pool queue already counts as
     * running.
     */
    public boolean isRunning() {
        return (status == STATUS_NOT_BEGIN) || (status == STATUS_DOING);
    }

    public boolean isSubmited() {
        return status != STATUS_NOT_SUBMIT;

    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置特定完成情况后返回的下一个任务
     */
    public synchronized void setNextTask(int result, Task task) {
        if (nextTask == null) {
            nextTask = new HashMap<Integer, Task>();
        }
        // A second call for the same result replaces the earlier follow-up task.
        nextTask.put(result, task);
    }

    public synchronized void setNextTask(int[] result, Task task) {
        if (nextTask == null) {
            nextTask = new HashMap<Integer, Task>();
        }
        for (int r : result) {
            nextTask.put(r, task);
        }
    }

    private synchronized void doNextTask(int result) {
        if ((nextTask != null) && nextTask.containsKey(result)) {
            // Runs on this task's worker thread; a result with no mapping submits nothing.
            TaskManager.getManager().submit(nextTask.get(result));
        }
    }

    @Override
    public void run() {
        status = STATUS_DOING;
        sendMessage(ACTION_BEGIN);
        try {
            // Any value other than the three RESULT_* constants leaves status at STATUS_DOING.
            int result = doBackground();
            if (result == RESULT_SUCCESS) {
                status = STATUS_SUCCESS;
                sendMessage(ACTION_SUCCESS);
            } else if (result == RESULT_ERROR) {
                // No message is posted here, so no callback runs for the error unless doBackground
                // called publishError.
                status = STATUS_ERROR;
            } else if (result == RESULT_CANCELED) {
                status = STATUS_CANCELED;
                sendMessage(ACTION_CANCEL);
            }
            // Called before removeRunningTask, so the follow-up is submitted while this task is
            // still in the running list.
            doNextTask(result);
        } catch (Exception e) {
            status = STATUS_EXCEPTION;
            sendMessage(ACTION_EXCEPTION, e);
        }
        // Reached on every path, but messages posted earlier may still be queued, so callbacks can
        // run after the task has left the list.
        TaskManager.getManager().removeRunningTask(this);
    }

    /**
     * Runs off the handler's thread, must return a RESULT_* value, and should poll isCanceled to
     * stop early.
     */
    protected abstract int doBackground() throws Exception;

    protected void onException(Exception e) {
    }

    protected void onBegin() {
    }

    protected void onSuccess() {
    }

    protected void onError(int errCode, String errMessage) {
    }

    protected void onMessage(String msg) {
    }

    protected void onProgress(int progress, int total) {
    }

    protected void onCanceled() {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the Task.
     * Construction must therefore happen on a thread that has a Looper, and every on* callback
     * runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_BEGIN:
                    onBegin();
                    break;
                case ACTION_PROGRESS:
                    onProgress(msg.arg1, msg.arg2);
                    break;
                case ACTION_SUCCESS:
                    onSuccess();
                    // The group's onSuccess fires only when the group itself reports success.
                    if ((group != null) && group.isSuccess()) {
                        group.onSuccess();
                    }
                    break;
                case ACTION_ERROR:
                    onError(msg.arg1, (String) msg.obj);
                    if (group != null) {
                        group.onError(msg.arg1, (String) msg.obj);
                    }
                    break;
                case ACTION_EXCEPTION:
                    onException((Exception) msg.obj);
                    if (group != null) {
                        group.onException((Exception) msg.obj);
                    }
                    break;
                case ACTION_MESSAGE:
                    onMessage((String) msg.obj);
                    if (group != null) {
                        group.onMessage((String) msg.obj);
                    }
                    break;
                // Begin, progress and cancel are not forwarded to the group.
                case ACTION_CANCEL:
                    onCanceled();
                    break;

            }
        }
    };
}
