/*
 * Evaluation entry carrying author and assessee details, order ids, content, three int ratings,
 * like and reply counts and images. Entries can nest: subList holds child MasterEvaluateModel
 * entries and parentId stores a parent id string, so one object can carry a whole thread. The bean
 * keeps no link between replyCount and the size of subList, nor between images and imgs. All
 * accessors are plain.
 */
package com.lanvevio.master.models.account;

import com.lanvevio.master.models.media.MediaCenterModel;

import java.util.List;

public class MasterEvaluateModel {
    private String assesseeId;
    private String assesseeName;
    private String content;
    private String createTime;
    private int expressRating;
    private String id;
    private String images;
    /**
     * imgs is a typed list of MediaCenterModel.MediaInfo held next to the images String, and each
     * is set independently of the other.
     */
    private List<MediaCenterModel.MediaInfo> imgs;
    /**
     * The field is named isMine, but its accessors are isMine() and setMine(), so JavaBeans-based
     * tools see a property called mine, while a mapper that reads fields directly sees isMine.
     */
    private boolean isMine;
    private int like;
    private String orderId;
    private String orderType;
    private int overallRating;
    /**
     * pV is an int whose accessors getpV and setpV match its casing.
     */
    private int pV;
    private String parentId;
    /**
     * replyCount is set on its own and never recomputed from subList, so the two can differ. For
     * example, calling setSubList with two replies leaves replyCount at its earlier value, which
     * is 0 if it was never set.
     */
    private int replyCount;
    private int serviceRating;
    /**
     * subList starts null and, once set, is the caller's list. This class puts no limit on nesting
     * depth, so a recursive walk must handle null at each level.
     */
    private List<MasterEvaluateModel> subList;
    private String type;
    private String userIcon;
    private String userId;
    private String userNick;

    public String getAssesseeId() {
        return assesseeId;
    }

    public String getAssesseeName() {
        return assesseeName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getExpressRating() {
        return expressRating;
    }

    public String getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public List<MediaCenterModel.MediaInfo> getImgs() {
        return imgs;
    }

    public int getLike() {
        return like;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getOverallRating() {
        return overallRating;
    }

    public String getParentId() {
        return parentId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getServiceRating() {
        return serviceRating;
    }

    public List<MasterEvaluateModel> getSubList() {
        return subList;
    }

    public String getType() {
        return type;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public int getpV() {
        return pV;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setAssesseeId(String assesseeId) {
        this.assesseeId = assesseeId;
    }

    public void setAssesseeName(String assesseeName) {
        this.assesseeName = assesseeName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpressRating(int expressRating) {
        this.expressRating = expressRating;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImgs(List<MediaCenterModel.MediaInfo> imgs) {
        this.imgs = imgs;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * Assigns without this. because the parameter is named mine, so it does not shadow the isMine
     * field.
     */
    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOverallRating(int overallRating) {
        this.overallRating = overallRating;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setServiceRating(int serviceRating) {
        this.serviceRating = serviceRating;
    }

    public void setSubList(List<MasterEvaluateModel> subList) {
        this.subList = subList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setpV(int pV) {
        this.pV = pV;
    }
}
