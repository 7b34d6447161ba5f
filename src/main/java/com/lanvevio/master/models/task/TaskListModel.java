/*
 * Holds a smaller set of task fields than TaskDetailModel: identity, name, icon, payable amount,
 * description, appointment text, address, status, taker details, creation time and work-order
 * links. It shares many field names with TaskDetailModel but is a separate class, with no
 * conversion between the two. Its appointment is a String rather than a TaskAppointmentModel. Each
 * field is private and read or written through a plain getter and setter with no logic.
 */
package com.lanvevio.master.models.task;

import com.lanvevio.master.models.account.AddressModel;
import com.lanvevio.master.models.workerOrder.WorkerOrderListModel;

import java.util.List;

public class TaskListModel {

    private String id;
    private String name;
    private String icon;
    /**
     * The only money amount this model carries. Total, real and promotion prices live only in
     * TaskDetailModel, so code built on this class alone cannot show them.
     */
    private long payable;
    private String desc;
    /**
     * Plain text here, unlike the TaskAppointmentModel object in TaskDetailModel, so no structured
     * appointment parts are available from this class.
     */
    private String appointment;
    private AddressModel address;
    private TaskStatusModel status;
    private String takerNick;
    private String takerIcon;
    private String takerTel;
    private String createTime;
    private String wServiceId;
    private String wOrderId;
    /**
     * Returned by its getter as the same list instance, so a caller's edits change this model. It
     * is null until setWorkOrders runs.
     */
    private List<WorkerOrderListModel> workOrders;
    private String sOType;

    private String takerId;
    /**
     * A primitive boolean, false on a new instance until setOnWork(true) is called.
     */
    private boolean onWork;
    private String orderId;


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Assigns nothing: references start null, payable starts at 0 and onWork at false.
     */
    public TaskListModel() {
    }

    public List<WorkerOrderListModel> getWorkOrders() {
        return workOrders;
    }

    public void setWorkOrders(List<WorkerOrderListModel> workOrders) {
        this.workOrders = workOrders;
    }

    /**
     * The lower-case letter after get keeps the JavaBeans property name equal to the field name,
     * sOType. The same holds for getwOrderId and getwServiceId below.
     */
    public String getsOType() {
        return sOType;
    }

    public void setsOType(String sOType) {
        this.sOType = sOType;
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

    public boolean isOnWork() {
        return onWork;
    }

    public void setOnWork(boolean onWork) {
        this.onWork = onWork;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public long getPayable() {
        return payable;
    }

    public void setPayable(long payable) {
        this.payable = payable;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public TaskStatusModel getStatus() {
        return status;
    }

    public void setStatus(TaskStatusModel status) {
        this.status = status;
    }

    public String getTakerNick() {
        return takerNick;
    }

    public void setTakerNick(String takerNick) {
        this.takerNick = takerNick;
    }

    public String getTakerIcon() {
        return takerIcon;
    }

    public void setTakerIcon(String takerIcon) {
        this.takerIcon = takerIcon;
    }

    public String getTakerTel() {
        return takerTel;
    }

    public void setTakerTel(String takerTel) {
        this.takerTel = takerTel;
    }

    public String getTakerId() {
        return takerId;
    }

    public void setTakerId(String takerId) {
        this.takerId = takerId;
    }

}
