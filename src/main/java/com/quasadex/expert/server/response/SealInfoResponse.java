/*
 * Holds the status code, message and seal details of a seal-info JSON reply. parseResponse builds
 * each instance from that reply, and the setters allow later changes.
 */
package com.quasadex.expert.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class SealInfoResponse {
    /**
     * code and message come from the top level of the reply; every other field comes from its data
     * object.
     */
    private int code;
    private String message;
    private String sealName;
    private String createTime;
    private String certUnique;
    private String imageB64;
    private String validStartTime;
    private String validEndTime;
    private String status;
    private String applyTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getCertUnique() {
        return certUnique;
    }

    public void setCertUnique(String certUnique) {
        this.certUnique = certUnique;
    }

    public String getImageB64() {
        return imageB64;
    }

    public void setImageB64(String imageB64) {
        this.imageB64 = imageB64;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Reads code and message first; getInt and getString throw JSONException if either key is
     * missing. When data is absent or JSON null, the method returns at once with only these two
     * fields set and every seal field left null.
     */
    public static SealInfoResponse parseResponse(JSONObject json) throws JSONException {
        SealInfoResponse resp = new SealInfoResponse();
        resp.setCode(json.getInt("code"));
        resp.setMessage(json.getString("message"));
        if (json.isNull("data")){
            return resp;
        }
        // All eight data keys are required, so any missing key throws JSONException and the caller
        // gets no partial result.
        JSONObject data = json.getJSONObject("data");
        // The data key name fills sealName rather than a field of the same name.
        resp.setSealName(data.getString("name"));
        resp.setCreateTime(data.getString("createTime"));
        resp.setCertUnique(data.getString("certUnique"));
        resp.setImageB64(data.getString("imageB64"));
        resp.setValidStartTime(data.getString("validStartTime"));
        resp.setValidEndTime(data.getString("validEndTime"));
        // applyStatus in the reply is stored as status.
        resp.setStatus(data.getString("applyStatus"));
        resp.setApplyTime(data.getString("applyTime"));
        return resp;
    }
}
