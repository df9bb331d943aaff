/*
 * Turns a JSON reply shaped as code, message and optional data into a value object through the
 * static parseResponse factory.
 */
package com.quasadex.expert.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed result of the pay params call. The pay fields stay null when the server sends no data.
 */
public class GetOrderInfoResponse {
    private int code;
    private String message;
    private String orderNo;
    private String sealName;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSealName() {
        return sealName;
    }

    /**
     * getInt and getString throw JSONException when code or message is absent; isNull counts both
     * a missing data key and an explicit JSON null as no data, so orderNo and sealName then stay
     * null.
     */
    public static GetOrderInfoResponse parseResponse(JSONObject json) throws JSONException {
        GetOrderInfoResponse resp = new GetOrderInfoResponse();
        resp.code = json.getInt("code");
        resp.message = json.getString("message");
        if (json.isNull("data")) {
            return resp;
        }
        JSONObject data = json.getJSONObject("data");
        resp.orderNo = data.getString("orderNo");
        resp.sealName = data.getString("sealName");
        return resp;
    }
}
