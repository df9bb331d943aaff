/*
 * The Builder holds four optional callbacks; start creates a task bound to that builder and
 * executes it, and the task forwards each AsyncTask phase to the matching callback, skipping any
 * that is null.
 */
package com.tellafen.identity.asynctask;

import android.os.AsyncTask;

/**
 * 由Builder组装的AsyncTask：onPreExecute在主线程，后台方法带参数执行，
 * 结果只在视图仍活动时交给onPostExecute
 */
public class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements IPublishProgress<Progress> {
    /**
     * The builder is shared, not copied, so setters called on it after start still affect phases
     * that have not yet run.
     */
    private final Builder<Params, Progress, Result> builder;

    private MyAsyncTask(Builder<Params, Progress, Result> builder) {
        this.builder = builder;
    }

    /**
     * Starts with Object type parameters; setDoInBackground then retypes the builder to the
     * callback's own generics.
     */
    public static Builder<Object, Object, Object> newBuilder() {
        return new Builder<Object, Object, Object>();
    }

    @Override
    protected void onPreExecute() {
        if (builder.preExecute != null) {
            builder.preExecute.onPreExecute();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // Passes this task as the publisher; with no callback set, the result is null.
        return builder.doInBackground == null ? null : builder.doInBackground.doInBackground(this, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        // A null viewActive counts as active, so only an explicit false from isViewActive
        // suppresses the result.
        if (builder.postExecute != null && (builder.viewActive == null || builder.viewActive.isViewActive())) {
            builder.postExecute.onPostExecute(result);
        }
    }

    public static class Builder<Params, Progress, Result> {
        private IPreExecute preExecute;
        private IDoInBackground<Params, Progress, Result> doInBackground;
        private IIsViewActive viewActive;
        private IPostExecute<Result> postExecute;

        public Builder<Params, Progress, Result> setPreExecute(IPreExecute preExecute) {
            this.preExecute = preExecute;
            return this;
        }

        /**
         * The unchecked cast keeps the same builder object under new type parameters, so callbacks
         * set earlier remain, and calls chained afterwards see the new types.
         */
        @SuppressWarnings("unchecked")
        public <P, G, R> Builder<P, G, R> setDoInBackground(IDoInBackground<P, G, R> doInBackground) {
            Builder<P, G, R> builder = (Builder<P, G, R>) this;
            builder.doInBackground = doInBackground;
            return builder;
        }

        public Builder<Params, Progress, Result> setViewActive(IIsViewActive viewActive) {
            this.viewActive = viewActive;
            return this;
        }

        public Builder<Params, Progress, Result> setPostExecute(IPostExecute<Result> postExecute) {
            this.postExecute = postExecute;
            return this;
        }

        public MyAsyncTask<Params, Progress, Result> start(Params... params) {
            MyAsyncTask<Params, Progress, Result> task = new MyAsyncTask<Params, Progress, Result>(this);
            // Each start builds a fresh task, because AsyncTask allows execute only once per
            // instance; the same builder can therefore be started again.
            task.execute(params);
            return task;
        }
    }
}
