/*
 * Holds seven independent String values named SendGoods, AfterService, WaitInstall, WaitSend,
 * WaitPay, WaitMeasure and WaitEvaluate, each with a getter and a setter. Nothing links them or
 * requires their values to differ.
 */
package com.lanvevio.master.models.task;

public class StatusConstModel {

    /**
     * Fields start with a capital letter while setter parameters do not, so setters assign without
     * this. All seven stay null until set.
     */
    private String SendGoods,AfterService,WaitInstall,WaitSend,WaitPay,
            WaitMeasure,WaitEvaluate;

    public String getAfterService() {
        return AfterService;
    }

    public String getSendGoods() {
        return SendGoods;
    }

    public String getWaitEvaluate() {
        return WaitEvaluate;
    }

    public String getWaitInstall() {
        return WaitInstall;
    }

    public String getWaitMeasure() {
        return WaitMeasure;
    }

    public String getWaitPay() {
        return WaitPay;
    }

    public String getWaitSend() {
        return WaitSend;
    }

    public void setAfterService(String afterService) {
        AfterService = afterService;
    }

    public void setSendGoods(String sendGoods) {
        SendGoods = sendGoods;
    }

    public void setWaitEvaluate(String waitEvaluate) {
        WaitEvaluate = waitEvaluate;
    }

    public void setWaitInstall(String waitInstall) {
        WaitInstall = waitInstall;
    }

    public void setWaitMeasure(String waitMeasure) {
        WaitMeasure = waitMeasure;
    }

    public void setWaitPay(String waitPay) {
        WaitPay = waitPay;
    }

    public void setWaitSend(String waitSend) {
        WaitSend = waitSend;
    }


}
