/*
 * Holds one worker's profile as plain mutable state: each private field has a getter and setter
 * that return or store the value unchanged, with no validation, defaults or cross-field rules.
 * Times such as birth, createTime and inTime, and values such as status, type and workYears, are
 * kept as Strings, so their format is whatever the caller supplies. The only link to another model
 * type is the attr list.
 */
package com.lanvevio.master.models.workerOrder;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable makes every non-transient field part of the serialized form, including
 * the attr list.
 */
public class WorkerModel implements Serializable {

    private int age;

    /**
     * Java serialization writes this list along with the worker, so it succeeds only if the list
     * implementation and each WorkerAttrListModel element are serializable too; the field is null
     * until setAttr is called.
     */
    private List<WorkerAttrListModel> attr;

    private boolean authored;

    private String birth;

    private String createTime;

    private String desc;

    /**
     * Primitive numeric fields such as this one read as 0.0 (or 0 for the int fields) until set,
     * so an unset value cannot be told apart from a real zero.
     */
    private double eR;

    private String email;

    private boolean groupAdmin;

    private String groupId;

    private String groupName;

    private String grouplevel;

    private String icon;

    private String id;

    private String imgs;

    private String inTime;

    private int integral;

    private int level;

    private String locationcode;

    private String name;

    private String nick;

    /**
     * ordercount and level are plain ints not tied to any list in this class; nothing here keeps
     * ordercount in step with an actual count of orders.
     */
    private int ordercount;

    private double oR;

    private String realName;

    private String serviceAddr;

    private String serviceIntroduce;

    private String skills;

    /**
     * The three boolean fields default to false and are read through is-prefixed getters
     * (isAuthored, isGroupAdmin, isStared) rather than get-prefixed ones.
     */
    private boolean stared;

    private String status;

    private String tel;

    private String type;

    private String workYears;

    private String workerComment;

    private double sR;

    public int getAge() {
        return this.age;
    }

    /**
     * Returns the stored list reference itself, so changes made through it are seen by this object
     * and by anyone else holding the same list.
     */
    public List<WorkerAttrListModel> getAttr() {
        return this.attr;
    }

    public String getBirth() {
        return this.birth;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getEmail() {
        return this.email;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getGrouplevel() {
        return this.grouplevel;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getImgs() {
        return this.imgs;
    }

    public String getInTime() {
        return this.inTime;
    }

    public int getIntegral() {
        return this.integral;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLocationcode() {
        return this.locationcode;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public int getOrdercount() {
        return this.ordercount;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getServiceAddr() {
        return this.serviceAddr;
    }

    public String getServiceIntroduce() {
        return this.serviceIntroduce;
    }

    public String getSkills() {
        return this.skills;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTel() {
        return this.tel;
    }

    public String getType() {
        return this.type;
    }

    public String getWorkYears() {
        return this.workYears;
    }

    public String getWorkerComment() {
        return this.workerComment;
    }

    /**
     * The accessors for eR, oR and sR keep the field's lowercase first letter after get/set,
     * unlike the other accessors, which capitalise it; code that looks these up by name must use
     * these exact spellings.
     */
    public double geteR() {
        return this.eR;
    }

    public double getoR() {
        return this.oR;
    }

    public double getsR() {
        return this.sR;
    }

    public boolean isAuthored() {
        return this.authored;
    }

    public boolean isGroupAdmin() {
        return this.groupAdmin;
    }

    public boolean isStared() {
        return this.stared;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show through getAttr.
     */
    public void setAttr(List<WorkerAttrListModel> attr) {
        this.attr = attr;
    }

    public void setAuthored(boolean authored) {
        this.authored = authored;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGrouplevel(String grouplevel) {
        this.grouplevel = grouplevel;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocationcode(String locationcode) {
        this.locationcode = locationcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public void setServiceIntroduce(String serviceIntroduce) {
        this.serviceIntroduce = serviceIntroduce;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    public void setWorkerComment(String workerComment) {
        this.workerComment = workerComment;
    }

    public void seteR(double eR) {
        this.eR = eR;
    }

    public void setoR(double oR) {
        this.oR = oR;
    }

    /**
     * Like the other setters, accepts any double, including negative, NaN or infinite values,
     * without checking.
     */
    public void setsR(double sR) {
        this.sR = sR;
    }
}
