package com.lanvevio.master.models.task;

import java.io.Serializable;

/**
 * Maker of the goods of a task.
 */
public class FactoryModel implements Serializable {
    /**
     * A phone number as text, not checked here.
     */
    private String tel;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
