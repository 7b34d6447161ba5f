/*
 * Pairs a String name with an int important, read and written through plain accessors with no
 * range check.
 */
package com.lanvevio.master.models.message;

public class ReportTypeModel {

    private int important;
    private String name;

    public int getImportant() {
        return important;
    }

    public String getName() {
        return name;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public void setName(String name) {
        this.name = name;
    }
}
