/*
 * Describes a real-name certification record: account and record ids, real name, card number and
 * card type, front, back and hold strings, expiry fields, an authorization string, a status,
 * several time stamps, a count and a list of VerifyLogModel entries. Every field is plain storage
 * with a getter and setter, and nothing is derived or checked. Keeping status, count and verifyLog
 * consistent is left to whoever fills the bean.
 */
package com.lanvevio.master.models.account;

import java.util.List;

public class GetRealNameCertModel {
    private String accountId;
    private String appTime;
    private String authorization;
    private String back;
    private String cardNum;
    private String cardtype;
    /**
     * count is a primitive int and reads 0 when never set, which cannot be told apart from a real
     * zero.
     */
    private int count;
    private String createTime;
    /**
     * exp is stored separately from expStart and expEnd, so setting one does not update the
     * others.
     */
    private String exp;
    private String expEnd;
    private String expStart;
    private String front;
    private String hold;
    private String id;
    private String realName;
    private String status;
    private String traTime;
    /**
     * verifyLog is null until setVerifyLog runs, and after that it is the caller's list itself,
     * not a copy.
     */
    private List<VerifyLogModel> verifyLog;

    public String getAccountId() {
        return accountId;
    }

    public String getAppTime() {
        return appTime;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getBack() {
        return back;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardtype() {
        return cardtype;
    }

    public int getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExp() {
        return exp;
    }

    public String getExpEnd() {
        return expEnd;
    }

    public String getExpStart() {
        return expStart;
    }

    public String getFront() {
        return front;
    }

    public String getHold() {
        return hold;
    }

    public String getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getStatus() {
        return status;
    }

    public String getTraTime() {
        return traTime;
    }

    /**
     * Returns that same list, so changes made by a reader alter this record and any other holder
     * of the list.
     */
    public List<VerifyLogModel> getVerifyLog() {
        return verifyLog;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setExpEnd(String expEnd) {
        this.expEnd = expEnd;
    }

    public void setExpStart(String expStart) {
        this.expStart = expStart;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTraTime(String traTime) {
        this.traTime = traTime;
    }

    public void setVerifyLog(List<VerifyLogModel> verifyLog) {
        this.verifyLog = verifyLog;
    }
}
