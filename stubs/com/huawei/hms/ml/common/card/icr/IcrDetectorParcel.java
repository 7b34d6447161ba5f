// Stand-in for com.huawei.hms.ml.common.card.icr.IcrDetectorParcel of Huawei HMS ML Kit common (not served by any
// registry): the result of the remote ID-card decoder.
package com.huawei.hms.ml.common.card.icr;

import android.graphics.Bitmap;

public class IcrDetectorParcel {
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idNum;
    public String authority;
    public String validDate;
    public int sideType;
    public int retCode;
    public Bitmap cardBitmap;
}
