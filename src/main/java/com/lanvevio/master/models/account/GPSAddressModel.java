/*
 * Address bean holding city, district and province names, a code and the lAT and lNG values, all
 * as Strings with plain getters and setters.
 */
package com.lanvevio.master.models.account;

public class GPSAddressModel {
    /**
     * 市
     */
    private String City;
    /**
     * 区
     */
    private String District;
    /**
     * 省
     */
    private String Province;
    private String code;
    private String lAT;
    private String lNG;

    public String getCity() {
        return City;
    }

    public String getCode() {
        return code;
    }

    public String getDistrict() {
        return District;
    }

    public String getProvince() {
        return Province;
    }

    public String getlAT() {
        return lAT;
    }

    public String getlNG() {
        return lNG;
    }

    /**
     * The parameter shares the capitalised field name, so this.City is needed to assign the field
     * rather than the parameter, and setDistrict and setProvince follow the same pattern.
     */
    public void setCity(String City) {
        this.City = City;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public void setlAT(String lAT) {
        this.lAT = lAT;
    }

    public void setlNG(String lNG) {
        this.lNG = lNG;
    }
}
