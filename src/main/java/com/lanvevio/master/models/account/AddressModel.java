/*
 * Serializable holder for one address: contact name and phone, plus province, city, region and a
 * detail line. Each is a string with a plain getter and setter and no checks.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

/**
 * Delivery or installation address of a task; index is its place in the address list.
 */
public class AddressModel implements Serializable {
    /**
     * As an int it reads 0 until setIndex is called, so an unset index looks the same as the first
     * place.
     */
    private int index;
    private String name;
    private String phone;
    /**
     * The three area parts are stored separately; nothing here joins them or checks them against
     * each other.
     */
    private String province;
    private String city;
    private String region;
    private String detailAddress;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
