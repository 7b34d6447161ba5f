/*
 * City record that extends CityModel, so each instance carries the inherited city, code and sub
 * fields alongside its own abbr, first, full, id, key, province, lAT and lNG fields. All of its
 * own fields are Strings with plain accessors.
 */
package com.lanvevio.master.models.account;

public class CityAllMode extends CityModel {
    /**
     * abbr,  首字母
     * full,  城市全名
     * key,   城市名字
     * province, 省份
     */

    private String abbr;
    /**
     * first is not covered by the comment block above and is a separate String from abbr, so each
     * must be set on its own.
     */
    private String first;
    private String full;
    private String id;
    private String key;
    /**
     * lAT and lNG are Strings, not numbers, and their accessors getlAT/setlAT and getlNG/setlNG
     * keep the fields' odd casing.
     */
    private String lAT;
    private String lNG;
    private String province;


    public String getAbbr() {
        return abbr;
    }

    public String getFirst() {
        return first;
    }

    public String getFull() {
        return full;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getProvince() {
        return province;
    }

    public String getlAT() {
        return lAT;
    }

    public String getlNG() {
        return lNG;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setlAT(String lAT) {
        this.lAT = lAT;
    }

    public void setlNG(String lNG) {
        this.lNG = lNG;
    }
}
