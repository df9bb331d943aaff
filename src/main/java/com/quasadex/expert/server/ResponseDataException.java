/*
 * Checked exception created from either a message or a wrapped cause Throwable.
 */
package com.quasadex.expert.server;

/**
 * 服务器数据异常
 */
public class ResponseDataException extends Exception {
    public ResponseDataException(String msg) {
        super(msg);
    }

    public ResponseDataException(Throwable e) {
        super(e);
    }
}
