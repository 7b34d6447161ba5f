/*
 * Bundles a long id and four from-prefixed Strings (user, type, nick, icon) with an int newCount,
 * a single lastMsg and a list msgs of MsgBaseModel. newCount is not derived from msgs, and lastMsg
 * is not checked to be in the list, so whoever fills the object must keep them consistent.
 */
package com.lanvevio.master.models.message;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class MsgUQueryModel implements Serializable{

    private long 		id;
    private String 		fromUser;
    private String 		fromType;
    private String 		fromNick;
    private String 		fromIcon;
    private int 		newCount;
    private MsgBaseModel lastMsg;
    /**
     * setMsgs stores the caller's list reference, so later changes to that list show through
     * getMsgs. It stays null if never set.
     */
    private List<MsgBaseModel> msgs;

    public String getFromIcon() {
        return fromIcon;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getFromType() {
        return fromType;
    }

    public String getFromUser() {
        return fromUser;
    }

    public long getId() {
        return id;
    }

    public MsgBaseModel getLastMsg() {
        return lastMsg;
    }

    public List<MsgBaseModel> getMsgs() {
        return msgs;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastMsg(MsgBaseModel lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setMsgs(List<MsgBaseModel> msgs) {
        this.msgs = msgs;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

}
