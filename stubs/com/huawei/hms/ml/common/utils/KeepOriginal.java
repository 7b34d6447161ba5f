// Stand-in for com.huawei.hms.ml.common.utils.KeepOriginal of Huawei HMS ML Kit common (not served by any registry):
// marks what obfuscation must keep by its original name.
package com.huawei.hms.ml.common.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepOriginal {
}
