/*
 * Asked before a result is delivered, so it can be skipped once the view is gone.
 */
package com.tellafen.identity.asynctask;

public interface IIsViewActive {
    boolean isViewActive();
}
