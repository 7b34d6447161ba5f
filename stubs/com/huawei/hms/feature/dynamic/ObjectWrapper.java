// Stand-in for com.huawei.hms.feature.dynamic.ObjectWrapper of the Huawei HMS dynamic-module loader (not served by any
// registry): wraps an object (e.g. a Context) in an IObjectWrapper, and unwraps it.
package com.huawei.hms.feature.dynamic;

import android.os.Binder;
import android.os.IBinder;

public final class ObjectWrapper<T> extends Binder implements IObjectWrapper {
    private final T wrapped;

    public ObjectWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    @SuppressWarnings("unchecked")
    public static <T> T unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper<T>) wrapper).wrapped : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
