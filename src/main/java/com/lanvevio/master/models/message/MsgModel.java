/*
 * Holds a message's id, type, text, images, voice and title plus two addressing Strings, toUser
 * and toType. The six content fields match MsgBaseModel by name, but there is no inheritance and
 * no Serializable, so values move between the two only by copying each field.
 */
package com.lanvevio.master.models.message;

public class MsgModel {

    private long id;
    private String type;
    private String text;
    private String images;
    private String voice;
    /**
     * toUser and toType are set independently, and nothing checks that both are present together.
     */
    private String toUser;
    private String toType;
    private String title;

    public long getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getToType() {
        return toType;
    }

    public String getToUser() {
        return toUser;
    }

    public String getType() {
        return type;
    }

    public String getVoice() {
        return voice;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToType(String toType) {
        this.toType = toType;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

}
