/*
 * Holds one note entry with an int index, the note text, a visible flag, the u-prefixed Strings
 * uType, uId and uNick, and a createTime String. Each value is stored as given, and nothing keeps
 * index unique or contiguous across notes.
 */
package com.lanvevio.master.models.task;

public class OrderNote {

    private int index ;
    private String note;
    /**
     * Starts false, so a note built without setVisible(true) reads as not visible.
     */
    private boolean visible;
    private String uType;
    private String uId;
    private String uNick;
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getIndex() {
        return index;
    }

    public String getNote() {
        return note;
    }

    public String getuId() {
        return uId;
    }

    public String getuNick() {
        return uNick;
    }

    public String getuType() {
        return uType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setuNick(String uNick) {
        this.uNick = uNick;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }
}
