/*
 * Stand-in for the OCR engine SDK's scan result: the recognised card text and an error, as the
 * scanner hands them back in its result Intent.
 */
package com.idcard;

import java.io.Serializable;

public class CardInfo implements Serializable {
    private final String allinfo;
    private final String error;

    public CardInfo(String allinfo, String error) {
        this.allinfo = allinfo;
        this.error = error;
    }

    public String getAllinfo() {
        return allinfo;
    }

    public String GetError() {
        return error;
    }
}
