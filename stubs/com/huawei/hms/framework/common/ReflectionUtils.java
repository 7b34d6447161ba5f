// Stand-in for com.huawei.hms.framework.common.ReflectionUtils of the Huawei HMS network framework (not served by any
// registry): calls a static method by name, answering null when it cannot.
package com.huawei.hms.framework.common;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            return Class.forName(className).getMethod(methodName, types).invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
