/*
 * Carries one goods item as a flat bag of properties. These are descriptive and factory Strings,
 * the long amounts price, newPrice and deposit, int counters, boolean flags, code Strings and
 * three doubles, plus lists of attribute rows, images and further GoodsModel objects. Every
 * accessor reads or writes its field directly with no validation, defaults or derived values.
 * Consistency between related fields, such as price against newPrice or onSaleTime against
 * offSaleTime, is left to whoever fills the object. It is not Serializable, and evaluate points to
 * MasterEvaluateModel from the account package.
 */
package com.lanvevio.master.models.task;

import com.lanvevio.master.models.account.MasterEvaluateModel;
import com.lanvevio.master.models.media.MediaCenterModel;

import java.util.List;

/**
 * Has no equals or hashCode override, so two items with identical fields are different keys in a
 * HashMap or HashSet, and List.contains matches only the same instance.
 */
public class GoodsModel {
    /**
     * Any of these Strings may be null, since there is no constructor or setter that assigns a
     * default.
     */
    private String address,	brand,	category,	contents,	icon,	id,	keyWords,	name;
    private String payType,		production,	style,	type,	calcContent,express,factoryId;
    /**
     * Time values here and on the createName line are Strings, so comparing or sorting them
     * depends on their text format, which nothing in this class parses.
     */
    private String status,	factory,factoryTel,	postCode, offSaleTime, onSaleTime;
    /**
     * Amounts are long and carry no fractional part. newPrice and deposit are not computed from
     * price, and discount, declared further down, is never applied to any of them here.
     */
    private long newPrice,deposit, price;
    private String createName, createTime, modifyStateTime,lastModifyName, lastModifyTime;
    /**
     * These counters start at 0 when never set and are independent, so nothing keeps todayPV at or
     * below sumPV.
     */
    private int saleCount, rate, sumPV, todayPV;
    /**
     * Nests further GoodsModel objects, so a graph can be any depth or even contain this object. A
     * recursive walk over groupList would then never end.
     */
    private List<GoodsModel> groupList;
    private List<GoodsAttrListModel> attr;
    /**
     * Images reuse MediaCenterModel.MediaInfo, a long id with a String value.
     */
    private List<MediaCenterModel.MediaInfo> imgs;
    private String custom, factoryAddress;
    /**
     * stock is text here, unlike the int stock in GoodsAttrListModel, and leadTime is text as
     * well.
     */
    private String leadTime, stock;
    /**
     * Booleans start false, so an item never given setSelected(true) or setStared(true) reads as
     * unselected and unstarred.
     */
    private boolean customGoods, enabled, selected, allowCalc, stared;
    private int times;

    /**
     * These fields and the ones below start with a lowercase letter followed by capitals, and
     * their accessors keep that pattern (getsKUId, setsN) rather than the usual capitalized form.
     */
    private String sKUId,sKUCode,sN;

    private String pData;
    /**
     * Exposed through getsR/setsR, geteR/seteR and getoR/setoR, and stored exactly as given.
     */
    private double sR,eR,oR;

    /**
     * discount is a bare int with no scale fixed here, and no method in this class combines it
     * with price or newPrice.
     */
    private int discount;
    private MasterEvaluateModel evaluate;

    public String getAddress() {
        return address;
    }

    public List<GoodsAttrListModel> getAttr() {
        return attr;
    }

    public String getBrand() {
        return brand;
    }

    public String getCalcContent() {
        return calcContent;
    }

    public String getCategory() {
        return category;
    }

    public String getContents() {
        return contents;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCustom() {
        return custom;
    }

    public long getDeposit() {
        return deposit;
    }

    public int getDiscount() {
        return discount;
    }

    public MasterEvaluateModel getEvaluate() {
        return evaluate;
    }

    public String getExpress() {
        return express;
    }

    public String getFactory() {
        return factory;
    }

    public String getFactoryAddress() {
        return factoryAddress;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public String getFactoryTel() {
        return factoryTel;
    }

    /**
     * Returns the stored list itself, so adding to it changes this item's group. It returns null
     * if setGroupList was never called.
     */
    public List<GoodsModel> getGroupList() {
        return groupList;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list reference or null; entries are not copied.
     */
    public List<MediaCenterModel.MediaInfo> getImgs() {
        return imgs;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getLastModifyName() {
        return lastModifyName;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getLeadTime() {
        return leadTime;
    }

    public String getModifyStateTime() {
        return modifyStateTime;
    }

    public String getName() {
        return name;
    }

    public long getNewPrice() {
        return newPrice;
    }

    public String getOffSaleTime() {
        return offSaleTime;
    }

    public String getOnSaleTime() {
        return onSaleTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getPostCode() {
        return postCode;
    }

    public long getPrice() {
        return price;
    }

    public String getProduction() {
        return production;
    }

    public int getRate() {
        return rate;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns text, so callers needing a number must parse it and handle null or non-numeric
     * values.
     */
    public String getStock() {
        return stock;
    }

    public String getStyle() {
        return style;
    }

    public int getSumPV() {
        return sumPV;
    }

    public int getTimes() {
        return times;
    }

    public int getTodayPV() {
        return todayPV;
    }

    public String getType() {
        return type;
    }

    /**
     * Boolean accessors use the is prefix, which JavaBeans-style mappers read as the properties
     * allowCalc, customGoods, enabled, selected and stared.
     */
    public boolean isAllowCalc() {
        return allowCalc;
    }

    public boolean isCustomGoods() {
        return customGoods;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStared() {
        return stared;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllowCalc(boolean allowCalc) {
        this.allowCalc = allowCalc;
    }

    /**
     * Keeps the caller's list reference without copying, so the caller and this item share one
     * list.
     */
    public void setAttr(List<GoodsAttrListModel> attr) {
        this.attr = attr;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCalcContent(String calcContent) {
        this.calcContent = calcContent;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setCustomGoods(boolean customGoods) {
        this.customGoods = customGoods;
    }

    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEvaluate(MasterEvaluateModel evaluate) {
        this.evaluate = evaluate;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public void setFactoryAddress(String factoryAddress) {
        this.factoryAddress = factoryAddress;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public void setFactoryTel(String factoryTel) {
        this.factoryTel = factoryTel;
    }

    /**
     * Passing a list that contains this item, directly or deeper down, creates a cycle through
     * groupList.
     */
    public void setGroupList(List<GoodsModel> groupList) {
        this.groupList = groupList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<MediaCenterModel.MediaInfo> imgs) {
        this.imgs = imgs;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setLastModifyName(String lastModifyName) {
        this.lastModifyName = lastModifyName;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLeadTime(String leadTime) {
        this.leadTime = leadTime;
    }

    public void setModifyStateTime(String modifyStateTime) {
        this.modifyStateTime = modifyStateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setting newPrice leaves price untouched, and the reverse holds for setPrice.
     */
    public void setNewPrice(long newPrice) {
        this.newPrice = newPrice;
    }

    public void setOffSaleTime(String offSaleTime) {
        this.offSaleTime = offSaleTime;
    }

    public void setOnSaleTime(String onSaleTime) {
        this.onSaleTime = onSaleTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Accepts any String, including null or text that is not a number.
     */
    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSumPV(int sumPV) {
        this.sumPV = sumPV;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setTodayPV(int todayPV) {
        this.todayPV = todayPV;
    }

    public void setType(String type) {
        this.type = type;
    }

    //sku
    public void setsKUId(String sKUId) {
        // Like every setter here it stores the argument as given; the lowercase-first naming is
        // kept in each name below.
        this.sKUId = sKUId;
    }

    public void setsKUCode(String sKUCode) {
        this.sKUCode = sKUCode;
    }

    public void setsN(String sN) {
        this.sN = sN;
    }

    /**
     * Stores the double unchanged, including NaN or infinities, and seteR and setoR do the same.
     */
    public void setsR(double sR) {
        this.sR = sR;
    }

    public void seteR(double eR) {
        this.eR = eR;
    }

    public void setoR(double oR) {
        this.oR = oR;
    }

    /**
     * Stores the String as given with no format check.
     */
    public void setpData(String pData) {
        this.pData = pData;
    }

    /**
     * Each of these getters returns null, or 0.0 for the doubles, until the matching setter runs.
     */
    public String getsKUId() {
        return sKUId;
    }

    public String getsKUCode() {
        return sKUCode;
    }

    public String getsN() {
        return sN;
    }

    public double getsR() {
        return sR;
    }

    public double geteR() {
        return eR;
    }

    public double getoR() {
        return oR;
    }

    public String getpData() {
        return pData;
    }


}
