/*
 * Stand-in for the crypto SDK's enrolment request form (the SDK is not served by any registry).
 * It stands behind the licence check, so it always refuses.
 */
package com.tellafen.crypto.enroll.server.request;

import com.tellafen.crypto.ProviderManager;

public class RequestForm {

    public void SetStringItem(String name, String value) {
        throw new SecurityException(ProviderManager.UNLICENSED);
    }
}
