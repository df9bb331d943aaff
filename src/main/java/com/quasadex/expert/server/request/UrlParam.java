package com.quasadex.expert.server.request;

/**
 * The result is appended directly after a relative URL to form the request address.
 */
public interface UrlParam {
    /**
     * 若返回不为空，就带有?前缀，也确保编码了。
     */
    public String getParam();
}
