package com.lanvevio.master.models;

import java.io.Serializable;

/**
 * Reply envelope of every API call: status 1 is success, data is the payload as JSON text that callers
 * parse again. T only names what data holds.
 */
public class Result<T> implements Serializable {
    private int status;
    private String message;
    /**
     * The payload stays as raw JSON text, and each caller parses it into the type that T names.
     */
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * True when the reply carried nothing: no status, no message and no data.
     */
    public boolean isEmpty() {
        // A status of 0 counts as absent, and whitespace-only text counts as blank. A reply with
        // status 0 and a message is not empty.
        return status == 0 && isBlank(message) && isBlank(data);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
