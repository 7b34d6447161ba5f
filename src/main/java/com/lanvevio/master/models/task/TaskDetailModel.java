/*
 * Holds the full record of one task as plain mutable state, with no logic, checks or derived
 * values. Every field is private and read or written only through its own getter and setter.
 * Structured parts are nested objects: an AddressModel, a TaskStatusModel, a TaskAppointmentModel,
 * a FactoryModel, lists of WorkerOrderListModel and MediaCenterModel.MediaInfo, and a list of
 * TaskGoodsModel lines. Nothing is computed from other fields, so amounts such as totalPrice,
 * realPrice, promotionPrice, payable and deposit are never reconciled with each other. Each keeps
 * whatever value was last set.
 */
package com.lanvevio.master.models.task;

import com.lanvevio.master.models.account.AddressModel;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.workerOrder.WorkerOrderListModel;

import java.util.List;

public class TaskDetailModel {

    /**
     * Kept apart from takerId and from the user* fields; no code here links or compares them.
     */
    private String accountId;
    private AddressModel address;
    /**
     * packages, unpack, flanging and electrify are held as free text rather than booleans, so any
     * test on them is a string comparison made by the caller.
     */
    private String packages;
    private String unpack;
    private String flanging;
    private String electrify;
    /**
     * The status object holds its own next list of further TaskStatusModel entries, so this one
     * reference carries both the current step and the steps listed after it.
     */
    private TaskStatusModel status;
    private String orderId;
    private String note;
    /**
     * wServiceId, wOrderId and sOType keep the lower-case letter in their accessor names
     * (getwOrderId, getsOType). JavaBeans-style introspection therefore maps each accessor back to
     * a property named exactly like the field; an accessor named getWOrderId would instead give
     * the property WOrderId.
     */
    private String wServiceId;
    private String wOrderId;
    private String sOType;
    /**
     * A primitive boolean, so it reads false until setOnWork(true) is called; there is no separate
     * unknown state.
     */
    private boolean onWork;
    /**
     * A full appointment object here, whereas TaskListModel stores appointment as a String, so
     * this member cannot be copied across between the two models as is.
     */
    private TaskAppointmentModel appointment;
    private int workersCount;//确认的施工人数
    private List<WorkerOrderListModel> workOrders;
    private String id;
    private boolean userReceived;
    private String name;
    private String icon;
    private String place;
    private String goods;
    private FactoryModel factory;
    /**
     * endTime, arrivalTime and createTime are Strings, so no date parsing or validation happens
     * here; each holds exactly the text its setter received.
     */
    private String  endTime;
    /**
     * Money amounts are longs with no unit or relation enforced here. For example, setting
     * totalPrice to 1000 and promotionPrice to 200 leaves realPrice and payable at their old
     * values, 0 on a fresh instance.
     */
    private long totalPrice;
    private long realPrice;
    private long promotionPrice;
    /**
     * An int code whose values are not interpreted in this class; an instance whose setter was
     * never called reports 0.
     */
    private int payType;
    private String desc;
    private String userIcon;
    private String userNick;
    private String userTel;
    /**
     * imgs and workingImages are two independent lists, and setting one never touches the other.
     */
    private List<MediaCenterModel.MediaInfo> imgs;
    private List<MediaCenterModel.MediaInfo> workingImages;
    private int workingHours;
    private String arrivalTime;
    private long payable;
    private String createTime;
    private long deposit;

    /**
     * takerId, takerIcon, takerNick and takerTel, plus takerName further down, form a group
     * separate from userIcon, userNick and userTel. The mine flag is stored on its own and is not
     * derived from takerId.
     */
    private String takerId;
    private String takerIcon;
    private String takerNick;
    private String takerTel;
    /**
     * Goods lines for the task, each with its own prices and quantity. Nothing here sums them into
     * totalPrice or payable.
     */
    private List<TaskGoodsModel> taskGoodsList;
    private String promotionInfo;

    private boolean mine;//当前人是不是接单者
    private String category;
    private String doorInfo;
    private String takerName;



    public List<MediaCenterModel.MediaInfo> getWorkingImages() {
        return workingImages;
    }

    public void setWorkingImages(List<MediaCenterModel.MediaInfo> workingImages) {
        this.workingImages = workingImages;
    }

    public int getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(int workingHours) {
        this.workingHours = workingHours;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public boolean isUserReceived() {
        return userReceived;
    }

    public void setUserReceived(boolean userReceived) {
        this.userReceived = userReceived;
    }

    /**
     * The constructor assigns nothing, so a new instance has null references, zero numbers and
     * false flags until setters run. Callers reading a partly filled instance must allow for that.
     */
    public TaskDetailModel() {
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(String promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public String getTakerId() {
        return takerId;
    }

    public void setTakerId(String takerId) {
        this.takerId = takerId;
    }

    public String getTakerIcon() {
        return takerIcon;
    }

    public void setTakerIcon(String takerIcon) {
        this.takerIcon = takerIcon;
    }

    public String getTakerNick() {
        return takerNick;
    }

    public void setTakerNick(String takerNick) {
        this.takerNick = takerNick;
    }

    public String getTakerTel() {
        return takerTel;
    }

    public void setTakerTel(String takerTel) {
        this.takerTel = takerTel;
    }

    public List<TaskGoodsModel> getTaskGoodsList() {
        return taskGoodsList;
    }

    public void setTaskGoodsList(List<TaskGoodsModel> taskGoodsList) {
        this.taskGoodsList = taskGoodsList;
    }

    public long getDeposit() {
        return deposit;
    }

    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDoorInfo() {
        return doorInfo;
    }

    public void setDoorInfo(String doorInfo) {
        this.doorInfo = doorInfo;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
    }

    public FactoryModel getFactory() {
        return factory;
    }

    public void setFactory(FactoryModel factory) {
        this.factory = factory;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<MediaCenterModel.MediaInfo> getImgs() {
        return imgs;
    }

    public void setImgs(List<MediaCenterModel.MediaInfo> imgs) {
        this.imgs = imgs;
    }

    public long getPayable() {
        return payable;
    }

    public void setPayable(long payable) {
        this.payable = payable;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(long realPrice) {
        this.realPrice = realPrice;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public int getWorkersCount() {
        return workersCount;
    }

    public void setWorkersCount(int workersCount) {
        this.workersCount = workersCount;
    }

    public List<WorkerOrderListModel> getWorkOrders() {
        // Returns the stored list itself rather than a copy, so changes a caller makes to it show
        // up in this model. It is null until setWorkOrders is called.
        return workOrders;
    }

    public void setWorkOrders(List<WorkerOrderListModel> workOrders) {
        this.workOrders = workOrders;
    }

    public String getsOType() {
        return sOType;
    }

    public void setsOType(String sOType) {
        this.sOType = sOType;
    }

    public boolean isOnWork() {
        return onWork;
    }

    public void setOnWork(boolean onWork) {
        this.onWork = onWork;
    }

    public TaskAppointmentModel getAppointment() {
        return appointment;
    }

    public void setAppointment(TaskAppointmentModel appointment) {
        this.appointment = appointment;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getwOrderId() {
        return wOrderId;
    }

    public void setwOrderId(String wOrderId) {
        this.wOrderId = wOrderId;
    }

    public String getwServiceId() {
        return wServiceId;
    }

    public void setwServiceId(String wServiceId) {
        this.wServiceId = wServiceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TaskStatusModel getStatus() {
        return status;
    }

    public void setStatus(TaskStatusModel status) {
        this.status = status;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getUnpack() {
        return unpack;
    }

    public void setUnpack(String unpack) {
        this.unpack = unpack;
    }

    public String getFlanging() {
        return flanging;
    }

    public void setFlanging(String flanging) {
        this.flanging = flanging;
    }

    public String getElectrify() {
        return electrify;
    }

    public void setElectrify(String electrify) {
        this.electrify = electrify;
    }

}
