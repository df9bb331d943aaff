/*
 * Checked exception with a message and an int code fixed at construction and readable only through
 * getCode.
 */
package com.quasadex.expert.server;

/**
 * 服务器返回的错误，code为Result-Code头的值
 */
public class ServerResponseException extends Exception {
    private int code;

    public ServerResponseException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
