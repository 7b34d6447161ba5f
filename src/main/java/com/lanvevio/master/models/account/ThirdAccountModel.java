/*
 * Holds two independent String values, alipay and wx, read and written through plain accessors
 * with no checks, and marked Serializable.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

public class ThirdAccountModel implements Serializable{
    private String	alipay;
    private String	wx;

    public String getAlipay() {
        return alipay;
    }

    public String getWx() {
        return wx;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
