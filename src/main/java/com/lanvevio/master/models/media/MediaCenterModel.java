/*
 * Groups two nested value types. MediaUrl holds five String slots plus a list of MediaInfo
 * entries, and MediaInfo pairs a long id with a String value. The outer class has no fields or
 * methods of its own and works only as a namespace, and GoodsModel refers to
 * MediaCenterModel.MediaInfo for its images.
 */
package com.lanvevio.master.models.media;

import java.io.Serializable;
import java.util.List;

public class MediaCenterModel implements Serializable{

    /**
     * Only the outer class implements Serializable, and nested static classes do not inherit it,
     * so serializing a MediaUrl or MediaInfo with Java object streams throws
     * NotSerializableException.
     */
    public static class MediaUrl {
        private String Back,Front,Hold,Icon,Imgs;
        private List<MediaInfo> Imgs2;

        public String getBack() {
            return Back;
        }

        public String getFront() {
            return Front;
        }

        public String getHold() {
            return Hold;
        }

        public String getIcon() {
            return Icon;
        }

        public String getImgs() {
            return Imgs;
        }

        public List<MediaInfo> getImgs2() {
            return Imgs2;
        }

        /**
         * Fields are capitalized and parameters are not, so the bare name on the left already
         * means the field and no this is needed.
         */
        public void setBack(String back) {
            Back = back;
        }

        public void setFront(String front) {
            Front = front;
        }

        public void setHold(String hold) {
            Hold = hold;
        }

        public void setIcon(String icon) {
            Icon = icon;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public void setImgs2(List<MediaInfo> imgs2) {
            Imgs2 = imgs2;
        }

    }

    public static class MediaInfo {
        private long Id;
        private String Value;

        public long getId() {
            return Id;
        }

        public String getValue() {
            return Value;
        }

        public void setId(long id) {
            Id = id;
        }

        public void setValue(String value) {
            Value = value;
        }

    }

}
