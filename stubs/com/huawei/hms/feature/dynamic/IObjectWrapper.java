// Stand-in for the AIDL interface com.huawei.hms.feature.dynamic.IObjectWrapper of the Huawei HMS dynamic-module
// loader (not served by any registry): an object handed across the binder.
package com.huawei.hms.feature.dynamic;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
}
