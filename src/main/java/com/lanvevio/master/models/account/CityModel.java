/*
 * Serializable city node with a name, a code and a sub list of child CityModel nodes, so entries
 * can nest into a tree of any depth. sub is null until it is set, not an empty list.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;
import java.util.List;

public class CityModel implements Serializable {
    private String city;
    private String code;
    private List<CityModel> sub;

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public List<CityModel> getSub() {
        return sub;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSub(List<CityModel> sub) {
        this.sub = sub;
    }

}
