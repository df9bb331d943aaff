/*
 * Holds one Cookie per instance, plus a single static HttpCookies instance that setContext
 * replaces on each call.
 */
package com.quasadex.expert.server;

import org.apache.http.cookie.Cookie;

/**
 * 最近一次请求后保存的Cookie
 */
public class HttpCookies {
    private static HttpCookies context;
    private Cookie cookie;

    public void setCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public static void setContext(HttpCookies cookies) {
        context = cookies;
    }
}
