// Stand-in for com.huawei.hms.mlsdk.card.icr.MLIdCard of Huawei HMS ML Kit card recognition (not served by any
// registry): the fields of a recognised ID card.
package com.huawei.hms.mlsdk.card.icr;

import android.graphics.Bitmap;

public class MLIdCard {
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String idNum;
    private String authority;
    private String validDate;
    private int sideType;
    private int retCode;
    private Bitmap cardBitmap;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidDate() {
        return validDate;
    }

    public int getSideType() {
        return sideType;
    }

    public int getRetCode() {
        return retCode;
    }

    public Bitmap getCardBitmap() {
        return cardBitmap;
    }

    @Override
    public String toString() {
        return name + "|" + sex + "|" + nation + "|" + birthday + "|" + address + "|" + idNum + "|" + authority + "|"
                + validDate + "|" + sideType;
    }
}
