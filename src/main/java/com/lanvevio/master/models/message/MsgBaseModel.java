/*
 * Represents one message record. It holds a long id, the Strings type, text, images, voice, title
 * and createTime, and the ints status, downloaded, showTime and mine, all through plain accessors.
 * MsgUQueryModel keeps one of these as lastMsg and a list as msgs. That class is Serializable, so
 * this one must stay Serializable for a filled MsgUQueryModel to serialize.
 */
package com.lanvevio.master.models.message;

import java.io.Serializable;

public class MsgBaseModel implements Serializable {

    private long 	id;
    private String 	type;
    private String 	text;
    private String 	images;
    private String 	voice;
    /**
     * These four ints have no range check and start at 0 when never set. createTime is kept as
     * text, so no date parsing or ordering happens here.
     */
    private int 	status;
    private int 	downloaded;
    private int 	showTime;
    private String	createTime;
    private int 	mine;
    private String 	title;

    public String getCreateTime() {
        return createTime;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public long getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public int getMine() {
        return mine;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVoice() {
        return voice;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setMine(int mine) {
        this.mine = mine;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

}
