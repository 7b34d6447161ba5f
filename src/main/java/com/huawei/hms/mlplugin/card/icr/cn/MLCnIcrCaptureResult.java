package com.huawei.hms.mlplugin.card.icr.cn;

import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * Result of card recognize: the front side fills name to idNum, the back side authority and validDate.
 */
@KeepOriginal
public class MLCnIcrCaptureResult {
    public String name;

    public String sex;

    public String nation;

    public String birthday;

    public String address;

    public String idNum;

    /**
     * authority and validDate hold back-side values; a front result leaves them null unless
     * something sets them.
     */
    public String authority;

    public String validDate;

    /**
     * 1 for the front side, 2 for the back side.
     */
    public int sideType;

    public Bitmap cardBitmap;
}
