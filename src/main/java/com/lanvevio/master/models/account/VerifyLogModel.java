package com.lanvevio.master.models.account;

import java.io.Serializable;

/**
 * One entry of the real-name verification log; reason tells why it was refused.
 */
public class VerifyLogModel implements Serializable {
    /**
     * Plain text; nothing here checks or limits it.
     */
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
