/*
 * Checked exception pairing a message with an int code; the one-argument constructor never assigns
 * code, so Java's int default applies.
 */
package com.quasadex.expert.server;

/**
 * 网络请求异常，带HTTP状态码时code为该状态码，否则为0
 */
public class HttpException extends Exception {
    private int code;

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
