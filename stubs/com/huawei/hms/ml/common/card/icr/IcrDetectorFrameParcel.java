// Stand-in for com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel of Huawei HMS ML Kit common (not served by
// any registry): one frame for the remote ID-card decoder, as a bitmap or as NV21 bytes with a crop rect.
package com.huawei.hms.ml.common.card.icr;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class IcrDetectorFrameParcel {
    public Bitmap bitmap;
    public byte[] bytes;
    public int format;
    public int width;
    public int height;
    public int rotation;
    public Rect rect;
}
