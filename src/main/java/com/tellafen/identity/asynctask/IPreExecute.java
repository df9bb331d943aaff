/*
 * Setup callback that MyAsyncTask runs before its background work starts.
 */
package com.tellafen.identity.asynctask;

public interface IPreExecute {
    void onPreExecute();
}
