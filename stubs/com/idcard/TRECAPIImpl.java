/*
 * Stand-in for the OCR engine SDK (a time-limited engine that can't be had here). Its expiry check
 * stays in force: TR_StartUP always answers TR_TIME_OUT. It travels in an Intent extra, so it is
 * Serializable.
 */
package com.idcard;

import android.content.Context;

import java.io.Serializable;

public class TRECAPIImpl implements Serializable {

    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_TIME_OUT;
    }

    public String TR_GetVersion() {
        return "OCR引擎替身（stand-in）";
    }

    public String TR_GetUseTimeString() {
        return "替身引擎：使用期已过";
    }

    public void TR_ClearUP() {
    }
}
