/*
 * Carries a String id and a String status together with three long amounts, balance, frozen and
 * earnestMoney, through getters and setters with no arithmetic or checks between them.
 */
package com.lanvevio.master.models.account;

/**
 * Does not implement Serializable, unlike ThirdAccountModel, so writing one through Java object
 * streams throws NotSerializableException.
 */
public class WalletMinModel {

    private String 	id;
    private long 	balance;
    private long 	frozen;
    private String 	status;
    private long 	earnestMoney;

    public long getBalance() {
        return balance;
    }

    public long getEarnestMoney() {
        return earnestMoney;
    }

    public long getFrozen() {
        return frozen;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setEarnestMoney(long earnestMoney) {
        this.earnestMoney = earnestMoney;
    }

    public void setFrozen(long frozen) {
        this.frozen = frozen;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
