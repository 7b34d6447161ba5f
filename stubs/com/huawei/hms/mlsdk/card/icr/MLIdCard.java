// Stand-in for com.huawei.hms.mlsdk.card.icr.MLIdCard of Huawei HMS ML Kit card recognition (not served by any
// registry): the fields of a recognised ID card. Tests make the card the recognition stand-in (MLIcrAnalyzer) reads.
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

    /** A card as the model reads it (retCode 0): a front (sideType 1) names the person, a back (2) the validity. */
    public MLIdCard(String name, String sex, String idNum, String validDate, int sideType) {
        this.name = name;
        this.sex = sex;
        this.idNum = idNum;
        this.validDate = validDate;
        this.sideType = sideType;
    }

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
