/*
 * Holds one measurement record, the type TaskGoodsModel uses for its door field. It keeps address
 * and order ids, who verified it and whether it is verified, several free-text fields, a unit and
 * a list of ParameterModel measurements. defaultMeasurements builds a fresh five-entry parameter
 * list for callers to start from; the class never fills parameter on its own. Because the class
 * implements Serializable, any non-null AddressModel or ParameterModel inside it must also be
 * Serializable, or writing the object throws NotSerializableException.
 */
package com.lanvevio.master.models.task;

import com.lanvevio.master.models.account.AddressModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskSizeModel implements Serializable{
    /**
     * id
     * orderId 订单id
     * orderDetailId 订单详情id
     * parameter 参数
     * verifyStatus 校验状态
     * verifyWorker 校验人员
     * address 地址
     * createTime 创建时间
     */

    private AddressModel address;
    private String verifyWorker;
    private String createTime;
    private String accountId;
    private String orderId;
    private String id;
    /**
     * A primitive boolean, so a new record reads as false until setVerifyStatus(true) is called.
     */
    private boolean verifyStatus;
    /**
     * siding, floor, other, title, note and imgs start as empty text rather than null, so a fresh
     * record can be read without null checks on these. Their setters still accept null, and the
     * other String fields start null.
     */
    private String siding = "";
    private String orderDetailId;
    private String floor = "";
    private String other = "";
    private String title = "";
    private String note = "";
    private String imgs = "";
    /**
     * Unlike the text fields around it, unit has no initial value and is null until set.
     */
    private String unit;
    /**
     * Null until setParameter is called; defaultMeasurements returns a list but does not store it
     * here.
     */
    private List<ParameterModel> parameter;

    /**
     * Builds a new ArrayList on every call, so callers may change it without affecting other
     * callers. It holds five entries in fixed order: Thickness, Width, Height, Edge and Header.
     * Each entry is a ParameterModel made from an English name and a Chinese text; for example,
     * index 1 is ("Width", "宽").
     */
    public static List<ParameterModel> defaultMeasurements() {
        List<ParameterModel> list = new ArrayList<>();
        list.add(new ParameterModel("Thickness", "墙体厚度"));
        list.add(new ParameterModel("Width", "宽"));
        list.add(new ParameterModel("Height", "高"));
        list.add(new ParameterModel("Edge", "包边宽"));
        list.add(new ParameterModel("Header", "门头包边宽"));
        return list;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSiding() {
        return siding;
    }

    public void setSiding(String siding) {
        this.siding = siding;
    }

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(String orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Assigns nothing beyond the field initialisers above.
     */
    public TaskSizeModel() {
    }

    public boolean isVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(boolean verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public String getVerifyWorker() {
        return verifyWorker;
    }

    public void setVerifyWorker(String verifyWorker) {
        this.verifyWorker = verifyWorker;
    }

    public List<ParameterModel> getParameter() {
        return parameter;
    }

    public void setParameter(List<ParameterModel> parameter) {
        this.parameter = parameter;
    }

}
