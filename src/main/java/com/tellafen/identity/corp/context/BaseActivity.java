/*
 * Subclasses supply the layout ID and the data and view setup, and onCreate runs them in a fixed
 * order, creating the handler first so setup code can already post to it.
 */
package com.tellafen.identity.corp.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 页面模板：设置布局、标题，initData返回true时初始化视图；点击交给onClicked，
 * 消息经弱引用Handler交给handleMessage
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onDestroy before the superclass call, so subclasses can check it in late callbacks.
     */
    protected boolean isDestroyed = false;

    private Handler weakRefHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView and the init hooks, so getWeakRefHandler returns non-null
        // inside them.
        weakRefHandler = new WeakRefHandler(this);
        setContentView(setContentViewId());
        initTitle();
        // When initData returns false, initView is skipped and the screen keeps its bare layout;
        // nothing here finishes the activity.
        if (initData(getIntent(), savedInstanceState)) {
            initView(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views given this activity as their listener end up in onClicked.
        onClicked(v);
    }

    protected Handler getWeakRefHandler() {
        return weakRefHandler;
    }

    protected abstract int setContentViewId();

    protected abstract boolean initData(Intent itt, Bundle savedInstanceState);

    protected abstract void initView(Bundle savedInstanceState);

    protected void initTitle() {
    }

    protected void onClicked(View v) {
    }

    /**
     * Runs on the main thread with the activity the handler still holds; the default ignores every
     * message.
     */
    protected void handleMessage(BaseActivity activity, Message msg) {
    }

    /**
     * Static so it holds no implicit reference to the activity; the weak reference lets a
     * destroyed activity be garbage-collected while messages are still queued.
     */
    private static class WeakRefHandler extends Handler {
        private final WeakReference<BaseActivity> activity;

        WeakRefHandler(BaseActivity activity) {
            // Bound to the main looper, so messages posted from any thread are handled on the UI
            // thread.
            super(Looper.getMainLooper());
            this.activity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = this.activity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity != null) {
                activity.handleMessage(activity, msg);
            }
        }
    }
}
