/*
 * Background step of MyAsyncTask, given the task's progress publisher and its parameters.
 */
package com.tellafen.identity.asynctask;

public interface IDoInBackground<Params, Progress, Result> {
    Result doInBackground(IPublishProgress<Progress> publishProgress, Params... params);
}
