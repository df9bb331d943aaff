/*
 * An HttpException whose no-argument constructor always supplies the same fixed message.
 */
package com.quasadex.expert.server;

/**
 * 尝试重复发生请求失败
 */
public class NotRetryHttpException extends HttpException {
    public NotRetryHttpException() {
        super("尝试重复发生请求失败");
    }
}
