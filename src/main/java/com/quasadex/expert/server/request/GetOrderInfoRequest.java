/*
 * Supplies a URL-encoded form that is always empty; each getForm call returns a new ArrayList, so
 * a caller that adds to it touches no other.
 */
package com.quasadex.expert.server.request;

import com.quasadex.expert.server.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取支付参数，用户由访问令牌确定，表单为空
 */
public class GetOrderInfoRequest implements UrlEncodedForm {
    @Override
    public List<NameValuePair> getForm() throws HttpException {
        return new ArrayList<NameValuePair>();
    }
}
