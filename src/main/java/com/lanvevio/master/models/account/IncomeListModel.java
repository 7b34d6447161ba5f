/*
 * Serializable record of one wallet line. Order id, note, description and creation time are
 * strings, amount and newBalance are longs, and each has a plain getter and setter.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

/**
 * One wallet income or expense line; amount and newBalance are whole long amounts in cents.
 */
public class IncomeListModel implements Serializable {
    private String orderId;
    private String note;
    private String description;
    /**
     * Unset longs read 0. Nothing here checks newBalance against amount.
     */
    private long amount;
    private long newBalance;
    /**
     * Kept as text; this class never parses it.
     */
    private String createTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getNewBalance() {
        return newBalance;
    }

    public void setNewBalance(long newBalance) {
        this.newBalance = newBalance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
