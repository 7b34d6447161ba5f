/*
 * Describes one goods line as plain state. It holds identifiers for the goods, its SKU, factory,
 * category, order and refund, plus money amounts, quantity, an attribute object, notes, tracking
 * entries, an after-sale status and a TaskSizeModel for door measurements. Getters and setters
 * only store and return values, so realPrice, goodsPrice, promotionPrice, pouponPrice and
 * integrationPrice stay independent and are never recomputed from each other. TaskDetailModel
 * holds a list of these lines in its taskGoodsList.
 */
package com.lanvevio.master.models.task;

import java.util.List;

public class TaskGoodsModel{

    /**
     * goodsPic:商品主图
     * goodsName:商品名称
     * goodsAttr:商品属性(样式,规格)
     * goodsBrand:商品品牌
     * goodsPrice:商品单价
     * goodsQuantity：购买数量
     * goodsSn：商品唯一标示
     * realPrice:'real_price'      --订单价格
     * goodsId: 商品Id
     * id: 订单子表Id
     * integrationPrice 积分金额
     * pouponPrice 优惠券金额
     * promotionName 优惠活动名称
     * promotionPrice 优惠活动金额
     * goodsSkuCode 型号编号
     * goodsSkuId 型号id
     * factoryId 厂区id
     * factoryName 厂区名
     * goodsStyle 样式
     * goodsCustom 订制
     * qiftintegration 赠送积分
     * refundId 退货id
     * orderId 订单id
     */
    private String id;
    /**
     * factoryId and factoryName are two independent strings; setting one does not look up or
     * change the other.
     */
    private String factoryId;
    private String factoryName;
    private String goodsCustom;
    private String goodsId;
    private String goodsName;
    private String goodsPic;
    private String goodsSn;
    /**
     * Held as a long and never multiplied by goodsQuantity in this class. A line of 3 at 500 still
     * reports goodsPrice 500, and a caller must compute 1500 itself.
     */
    private long goodsPrice;
    /**
     * Defaults to 0 on a new instance until setGoodsQuantity is called.
     */
    private int goodsQuantity;
    private String goodsSkuCode;
    private String goodsSkuId;
    private long realPrice;
    private String orderId;
    private long integrationPrice;
    private String goodsCategoryId;
    /**
     * A single GoodsAttrListModel object rather than a java.util.List, despite the type name.
     */
    private GoodsAttrListModel goodsAttr;
    private String goodsBrand;

    //施工单包含的信息
    private TaskSizeModel door;//门型大小
    private String goodsStyle;//样式

    private long promotionPrice;
    private int goodsDeposit;//订金
    private int qiftintegration;
    private long pouponPrice;// 优惠券金额
    private String promotionName;// 优惠活动名称
    private String refundId;
    /**
     * Uses OrderStatusModel, a different type from the TaskStatusModel that TaskDetailModel and
     * TaskListModel use for their status fields.
     */
    private OrderStatusModel status;//售后状态

    /**
     * goodsNote and staLog are returned as the stored list references, so a caller's edits to them
     * change this line's data; both are null until set.
     */
    private List<OrderNote> goodsNote;//备注
    private List<StaLogModel> staLog;//订单物流轨迹

    public List<StaLogModel> getStaLog() {
        return staLog;
    }

    public void setStaLog(List<StaLogModel> staLog) {
        this.staLog = staLog;
    }

    public List<OrderNote> getGoodsNote() {
        return goodsNote;
    }

    public void setGoodsNote(List<OrderNote> goodsNote) {
        this.goodsNote = goodsNote;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public OrderStatusModel getStatus() {
        return status;
    }

    public void setStatus(OrderStatusModel status) {
        this.status = status;
    }

    public int getGoodsDeposit() {
        return goodsDeposit;
    }

    public void setGoodsDeposit(int goodsDeposit) {
        this.goodsDeposit = goodsDeposit;
    }

    /**
     * Assigns nothing, so references start null and numbers start at 0.
     */
    public TaskGoodsModel(){
    }

    public int getQiftintegration() {
        return qiftintegration;
    }

    public void setQiftintegration(int qiftintegration) {
        this.qiftintegration = qiftintegration;
    }

    public String getGoodsSkuCode() {
        return goodsSkuCode;
    }

    public void setGoodsSkuCode(String goodsSkuCode) {
        this.goodsSkuCode = goodsSkuCode;
    }

    public String getGoodsSkuId() {
        return goodsSkuId;
    }

    public void setGoodsSkuId(String goodsSkuId) {
        this.goodsSkuId = goodsSkuId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getGoodsStyle() {
        return goodsStyle;
    }

    public void setGoodsStyle(String goodsStyle) {
        this.goodsStyle = goodsStyle;
    }

    public String getGoodsCustom() {
        return goodsCustom;
    }

    public void setGoodsCustom(String goodsCustom) {
        this.goodsCustom = goodsCustom;
    }

    public TaskSizeModel getDoor() {
        return door;
    }

    public void setDoor(TaskSizeModel door) {
        this.door = door;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getIntegrationPrice() {
        return integrationPrice;
    }

    public void setIntegrationPrice(int integrationPrice) {
        this.integrationPrice = integrationPrice;
    }

    public String getGoodsCategoryId() {
        return goodsCategoryId;
    }

    public void setGoodsCategoryId(String goodsCategoryId) {
        this.goodsCategoryId = goodsCategoryId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * Returns the stored amount exactly as set; it is not derived from goodsPrice, goodsQuantity
     * or the discount fields. With goodsPrice 500, quantity 2 and pouponPrice 100, realPrice still
     * reports whatever was last set, or 0.
     */
    public long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public String getGoodsBrand() {
        return goodsBrand;
    }

    public void setGoodsBrand(String goodsBrand) {
        this.goodsBrand = goodsBrand;
    }


    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public GoodsAttrListModel getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(GoodsAttrListModel goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public long getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public void setGoodsQuantity(int goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(int promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    /**
     * The accessor keeps the field's spelling, pouponPrice, so code looking the value up by name
     * must use that spelling too.
     */
    public long getPouponPrice() {
        return pouponPrice;
    }

    public void setPouponPrice(int pouponPrice) {
        this.pouponPrice = pouponPrice;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }
}
