/*
 * Receives the background result from MyAsyncTask on the main thread.
 */
package com.tellafen.identity.asynctask;

public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
