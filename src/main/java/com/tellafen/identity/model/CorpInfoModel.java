/*
 * Serializable carrier passed between screens as an Intent extra: FaceLiveActivity stores the face
 * result in it under ITT_MODEL, and MoneyActivity reads corpname, bankaccount and returnMessage
 * back. Every field is a String, so the whole object serializes with no extra work, and any field
 * stays null until its setter is called.
 */
package com.tellafen.identity.model;

import java.io.Serializable;

/**
 * 法人认证结果(jbResult)与企业信息
 */
public class CorpInfoModel implements Serializable {
    /**
     * Result text from the face step, set by FaceLiveActivity before it routes back to
     * CorpActivity.
     */
    private String jbResult;
    /**
     * This field and the ones after it hold the return code and message, the verification code,
     * and the entity and bank details their names indicate.
     */
    private String returnCode;
    private String returnMessage;
    private String secondVerifyCode;
    private String corpname;
    private String uscc;
    private String occ;
    private String bankaccount;
    private String accountname;
    private String bankname;
    private String bankbranch;
    private String bankcode;

    public String getJbResult() {
        return jbResult;
    }

    public void setJbResult(String jbResult) {
        this.jbResult = jbResult;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public void setSecondVerifyCode(String secondVerifyCode) {
        this.secondVerifyCode = secondVerifyCode;
    }

    public String getCorpname() {
        return corpname;
    }

    public void setCorpname(String corpname) {
        this.corpname = corpname;
    }

    public void setUscc(String uscc) {
        this.uscc = uscc;
    }

    public void setOcc(String occ) {
        this.occ = occ;
    }

    public String getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setBankbranch(String bankbranch) {
        this.bankbranch = bankbranch;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }
}
