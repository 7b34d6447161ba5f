package com.lanvevio.master.models.task;

import java.io.Serializable;

/**
 * One measurement of a size survey: key names it ("Width", or "key"+n for one the master added), value is
 * in mm.
 */
public class ParameterModel implements Serializable {
    private String key;
    private String name;
    /**
     * Whole millimetres, so fractions cannot be stored; the value is 0 until it is set.
     */
    private int value;

    /**
     * An empty instance that is filled through the setters.
     */
    public ParameterModel() {
    }

    public ParameterModel(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
