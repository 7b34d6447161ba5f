/*
 * Holds one cash-out list entry: amount, id, mode, note, pay time and result, all as Strings with
 * plain accessors and no checks.
 */
package com.lanvevio.master.models.account;

public class CashOutListModel {
    /**
     * cashOutAmount is text, not a number, so any sum or comparison needs the caller to parse it
     * first, and a null amount is kept as given.
     */
    private String cashOutAmount;
    private String id;
    private String mode;
    private String note;
    private String payTime;
    private String result;

    public String getCashOutAmount() {
        return cashOutAmount;
    }

    public String getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getNote() {
        return note;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getResult() {
        return result;
    }

    public void setCashOutAmount(String cashOutAmount) {
        this.cashOutAmount = cashOutAmount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
