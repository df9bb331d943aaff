/*
 * Stand-in for the OCR engine SDK's card types: the values TxSDKActivity chooses from.
 */
package com.idcard;

public enum TengineID {
    TUNCERTAIN,
    TIDCARD2,
    TIDBANK,
    TIDLPR,
    TIDJSZCARD,
    TIDXSZCARD,
    TIDBIZLIC,
    TIDTICKET,
    TIDSSCCARD,
    TIDPASSPORT
}
