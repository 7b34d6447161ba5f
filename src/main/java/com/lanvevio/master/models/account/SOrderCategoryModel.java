/*
 * Serializable description of one service category: name and sysCode strings with a price and a
 * deposit, each with a plain getter and setter.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

/**
 * Service category a master can publish under; price and deposit are whole long amounts in cents.
 */
public class SOrderCategoryModel implements Serializable {
    private String name;
    private String sysCode;
    /**
     * Both longs read 0 until set and are stored independently, with no checks.
     */
    private long price;
    private long deposit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getDeposit() {
        return deposit;
    }

    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }
}
