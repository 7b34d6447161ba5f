/*
 * Describes an entry by id, icon, name and desc, two long amounts deposit and price, and a nested
 * category of sysCode and name, with a field-by-field equals on both classes.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

public class WokerServiceModel implements Serializable{
    private String id,icon,name,desc;
    private long deposit,price;
    private SOrderCategoryCNModel category;

    /**
     * Compares all seven fields and hands category to the nested equals. Taking this type rather
     * than Object makes it an overload, so collections still compare by identity. It throws
     * NullPointerException if model, either category, or any of model's strings is null. Because
     * getDeposit and getPrice return float, 16777217 and 16777216 compare equal.
     */
    public boolean equals(WokerServiceModel model) {
        return model.getId().equals(id) && model.getCategory().equals(category) && model.getDesc().equals(desc) && model.getDeposit()==deposit && model.getIcon().equals(icon) && model.getPrice()==price && model.getName().equals(name);
    }

    public SOrderCategoryCNModel getCategory() {
        return category;
    }

    /**
     * Widens the long to float, which is exact only up to 16777216; a stored 16777217 comes back
     * as 16777216.0, and getPrice does the same.
     */
    public float getDeposit() {
        return deposit;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public void setCategory(SOrderCategoryCNModel category) {
        this.category = category;
    }

    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Its equals is also an overload, and it throws NullPointerException if model or model's
     * sysCode or name is null.
     */
    public static class SOrderCategoryCNModel implements Serializable{
        private String sysCode,name;

        public boolean equals(SOrderCategoryCNModel model) {
            return model.getSysCode().equals(sysCode) && model.getName().equals(name);
        }

        public String getName() {
            return name;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }
    }
}
