// Stand-in for com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel of Huawei HMS ML Kit common (not served by
// any registry): the options of the remote ID-card decoder.
package com.huawei.hms.ml.common.card.icr;

import android.os.Bundle;

public class IcrDetectorOptionsParcel {
    public String countryCode;
    public String sideType;
    public Bundle bundle;
}
