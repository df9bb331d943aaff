package com.quasadex.expert.server.request;

import com.quasadex.expert.server.HttpException;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 以urlencoded格式提交 请求参数
 */
public interface UrlEncodedForm {
    /**
     * Implementations may throw HttpException instead of returning the pairs.
     */
    List<NameValuePair> getForm() throws HttpException;
}
