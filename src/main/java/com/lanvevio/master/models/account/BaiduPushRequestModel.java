/*
 * Serializable bean holding an app id, channel id, request id, user id and an int errorCode for a
 * Baidu push request, each read and written through plain accessors.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

public class BaiduPushRequestModel implements Serializable {
    private String appid;
    private String channelId;
    /**
     * errorCode is a primitive int, so an object built without setErrorCode reports 0.
     */
    private int errorCode;
    private String requestId;
    private String userId;

    public String getAppid() {
        return appid;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
