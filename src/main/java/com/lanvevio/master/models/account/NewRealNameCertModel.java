/*
 * Certification payload holding a real name, card number, front, back and hold strings, expiry
 * start and end, an authorization string, an id and a token. It shares those card and image fields
 * with GetRealNameCertModel but adds token and lacks status, card type, count, accountId, the time
 * stamps and verifyLog. All fields are Strings with plain accessors, so nothing is checked or
 * derived.
 */
package com.lanvevio.master.models.account;

public class NewRealNameCertModel {
    private String authorization;
    private String back;
    private String cardNum;
    private String expEnd;
    private String expStart;
    private String front;
    private String hold;
    private String id;
    private String realName;
    /**
     * token is set independently of id, and nothing in the bean ties either one to an account.
     */
    private String token;

    public String getAuthorization() {
        return authorization;
    }

    public String getBack() {
        return back;
    }

    public String getCardNum() {
        return cardNum;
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

    public String getToken() {
        return token;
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

    public void setToken(String token) {
        this.token = token;
    }
}
