/*
 * Carries a subset of WorkerOrderListModel's order fields, each as a String with a plain getter
 * and setter and no checks.
 */
package com.lanvevio.master.models.workerOrder;

public class WorkerOrderUpdateModel {
    private String construction;

    private String desc;

    private String end;

    private String id;

    /**
     * Unlike the long in WorkerOrderListModel, this is text, so it can hold an empty or
     * non-numeric value; nothing here parses or checks it.
     */
    private String labourCost;

    /**
     * Also text here, though WorkerOrderListModel keeps it as a double; any conversion between the
     * two happens outside these classes.
     */
    private String manHour;

    private String start;

    private String workerId;

    /**
     * Accessors getsOrderId and setsOrderId keep the lowercase s after get/set.
     */
    private String sOrderId;

    public String getConstruction() {
        return this.construction;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getEnd() {
        return this.end;
    }

    public String getId() {
        return this.id;
    }

    public String getLabourCost() {
        return this.labourCost;
    }

    public String getManHour() {
        return this.manHour;
    }

    public String getStart() {
        return this.start;
    }

    public String getWorkerId() {
        return this.workerId;
    }

    public String getsOrderId() {
        return this.sOrderId;
    }

    public void setConstruction(String construction) {
        this.construction = construction;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabourCost(String labourCost) {
        this.labourCost = labourCost;
    }

    public void setManHour(String manHour) {
        this.manHour = manHour;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public void setsOrderId(String sOrderId) {
        this.sOrderId = sOrderId;
    }
}
