// Stand-in for com.huawei.hms.framework.network.grs.GrsApp of Huawei HMS GRS (not served by any registry): the device
// brand, used as the folder of brand-specific assets.
package com.huawei.hms.framework.network.grs;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    public String getBrand(String separator) {
        return TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND.toLowerCase(Locale.ROOT) + separator;
    }
}
