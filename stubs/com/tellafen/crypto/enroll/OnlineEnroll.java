/*
 * Stand-in for the crypto SDK's online certificate enrolment (the SDK and its servers are not to
 * be had here). It stands behind the licence check, so it always refuses.
 */
package com.tellafen.crypto.enroll;

import android.content.Context;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.server.request.RequestForm;

public class OnlineEnroll {

    public OnlineEnroll(Context context) {
    }

    public String requestNew(RequestForm form) throws Exception {
        throw new SecurityException(ProviderManager.UNLICENSED);
    }

    public void doNew(String requestId, Device device, String date, String name, boolean flag) throws Exception {
        throw new SecurityException(ProviderManager.UNLICENSED);
    }
}
