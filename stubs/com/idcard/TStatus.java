/*
 * Stand-in for the OCR engine SDK's start-up status (the real engine is a time-limited device SDK
 * that can't be had here). Only the values TxSDKActivity checks.
 */
package com.idcard;

public enum TStatus {
    TR_FAIL,
    TR_TIME_OUT
}
