/*
 * Holds one worker order as plain mutable state with a getter and setter per field and no
 * validation. Unlike WorkerModel and WorkerCertModel in this package, it does not implement
 * Serializable. labourCost and quote are longs, so they hold whole numbers only, and manHour is a
 * double, while start, end and createTime stay Strings in whatever format was set.
 */
package com.lanvevio.master.models.workerOrder;

public class WorkerOrderListModel {
    private String construction;

    private String createTime;

    private String desc;

    private String end;

    private String icon;

    private String id;

    /**
     * As a long it holds only whole numbers; WorkerOrderUpdateModel carries the same field as a
     * String, so moving a value between the two needs parsing or formatting done elsewhere.
     */
    private long labourCost;

    /**
     * The field name starts with a capital L, but its accessors are the usual getLevel and
     * setLevel, which read and write this field directly.
     */
    private int Level;

    private String location;

    private double manHour;

    private String nick;

    /**
     * Read through isoN and written through setoN, keeping the field's lowercase first letter
     * after is/set.
     */
    private boolean oN;

    private long quote;

    private String realName;

    /**
     * Stored as a plain int; this class does not limit it to any set of values.
     */
    private int sex;

    private String start;

    private String status;

    private String takingModel;

    private String tel;

    private String workerId;

    /**
     * Its accessors getsOrderId and setsOrderId keep the lowercase s, so callers must use those
     * exact names.
     */
    private String sOrderId;

    public String getConstruction() {
        return this.construction;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getEnd() {
        return this.end;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public long getLabourCost() {
        return this.labourCost;
    }

    public int getLevel() {
        return this.Level;
    }

    public String getLocation() {
        return this.location;
    }

    public double getManHour() {
        return this.manHour;
    }

    public String getNick() {
        return this.nick;
    }

    public long getQuote() {
        return this.quote;
    }

    public String getRealName() {
        return this.realName;
    }

    public int getSex() {
        return this.sex;
    }

    public String getStart() {
        return this.start;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTakingModel() {
        return this.takingModel;
    }

    public String getTel() {
        return this.tel;
    }

    public String getWorkerId() {
        return this.workerId;
    }

    public String getsOrderId() {
        return this.sOrderId;
    }

    public boolean isoN() {
        return this.oN;
    }

    public void setConstruction(String construction) {
        this.construction = construction;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts any long, including zero or negative.
     */
    public void setLabourCost(long labourCost) {
        this.labourCost = labourCost;
    }

    public void setLevel(int level) {
        this.Level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setManHour(double manHour) {
        this.manHour = manHour;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setQuote(long quote) {
        this.quote = quote;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTakingModel(String takingModel) {
        this.takingModel = takingModel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public void setoN(boolean oN) {
        this.oN = oN;
    }

    public void setsOrderId(String sOrderId) {
        this.sOrderId = sOrderId;
    }
}
