/*
 * Collects query parameters as strings and renders them as an encoded query string prefixed with
 * '?'.
 */
package com.quasadex.expert.server.request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BasicUrlParam implements UrlParam {
    /**
     * Adding a name twice keeps only the last value, and output follows hash-map order rather than
     * insertion order.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addParam(String name, int value) {
        params.put(name, Integer.toString(value));
    }

    public void addParam(String name, long value) {
        params.put(name, Long.toString(value));
    }

    public void addParam(String name, boolean value) {
        params.put(name, Boolean.toString(value));
    }

    @Override
    public String getParam() {
        StringBuilder builder = new StringBuilder();
        // Values are URL-encoded but keys are appended as given, so page=2 and q="a b" give
        // ?page=2&q=a+b or the same pair in reverse order.
        for (String key : params.keySet()) {
            if (builder.length() != 0) {
                builder.append("&");
            }
            builder.append(key + "=" + URLEncoder.encode(params.get(key)));
        }

        // An empty map yields an empty string rather than a bare '?'.
        if (builder.length() == 0) {
            return "";
        } else {
            return "?" + builder.toString();
        }
    }
}
