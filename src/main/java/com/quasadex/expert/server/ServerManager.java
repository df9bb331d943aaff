/*
 * Process-wide singleton that turns relative REST paths into absolute URLs, using a base URL read
 * from Android string resources. It sends each request through one shared HttpHandler along with a
 * caller-supplied jwt, then parses the JSON reply into a response object. Callers get it through
 * getManager(Context), which stores the context first so that getBaseUrl can resolve the resource
 * before any request is made.
 */
package com.quasadex.expert.server;

import android.content.Context;
import android.util.Log;

import com.quasadex.expert.R;
import com.quasadex.expert.server.request.ApplySealRequest;
import com.quasadex.expert.server.request.GetOrderInfoRequest;
import com.quasadex.expert.server.request.UrlParam;
import com.quasadex.expert.server.response.GetOrderInfoResponse;
import com.quasadex.expert.server.response.SealInfoResponse;

import org.json.JSONObject;

/**
 * url-based 远程服务器API访问管理器
 */
public class ServerManager {
    /**
     * Created eagerly when the class loads; every getManager call returns this same instance.
     */
    private static ServerManager manager = new ServerManager();
    private String jwtString ;
    private HttpHandler handler = new HttpHandler();
    /**
     * Null until set and replaced on every getManager call, so resource lookups use the last
     * context passed; getBaseUrl dereferences it.
     */
    private Context context ;
    private ServerManager() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        return context.getString(R.string.tellafen_server_base_url);
    }


    /**
     * 获得http连接
     */
    private HttpHandler getHandler() {
        return handler;
    }

    /**
     * 产生绝对url
     */
    private String getAbsoluteUrl(String relativeUrl) {
        return getBaseUrl() + relativeUrl;
    }

    private String getAbsoluteUrl(String relativeUrl, UrlParam urlParam) {
        // getParam returns either an empty string or a query that starts with '?', so it can be
        // appended straight after the path.
        return getBaseUrl() + relativeUrl + urlParam.getParam();
    }

    private void debug(String msg) {
        Log.d("ServerManager", msg);
    }

    public SealInfoResponse getSealInfo(String jwt) throws Exception {
        // The handler's result is cast to JSONObject, so a reply of any other type throws
        // ClassCastException here.
        JSONObject json = (JSONObject) getHandler().doGet(getAbsoluteUrl("/rest/sealInfo/userSeal"),jwt);

        return SealInfoResponse.parseResponse(json);
    }

    public SealInfoResponse applySeal(ApplySealRequest req, String jwt) throws Exception {
        JSONObject json = (JSONObject)getHandler().doPost(getAbsoluteUrl("/rest/sealInfo/apply"), req.getForm(), jwt);

        return SealInfoResponse.parseResponse(json);
    }

    public GetOrderInfoResponse getOrderInfo(GetOrderInfoRequest req, String jwt) throws Exception {
        JSONObject json =  (JSONObject)getHandler().doPost(getAbsoluteUrl("/rest/deposit/payParams"), req.getForm(), jwt);

        return GetOrderInfoResponse.parseResponse(json);
    }
    public void shutdown() {
        getHandler().shutdownHttp();
    }
    /**
     * Overwrites the shared context with c on every call before returning the singleton.
     */
    public static ServerManager getManager(Context c) {
        manager.setContext(c);
        return manager;
    }
}
