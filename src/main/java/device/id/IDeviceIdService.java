/*
 * Client side of a Binder interface that asks a system service for a device id string. asInterface
 * returns the service's own object when it lives in this process; otherwise it wraps the binder in
 * a proxy that marshals the call.
 */
package device.id;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;
    abstract class DeviceIdStub extends Binder implements IDeviceIdService {
        public static IDeviceIdService asInterface(IBinder b) {
            if (b == null) return null;
            // This descriptor must match the service's own descriptor for the local lookup and the
            // token below to line up.
            android.os.IInterface iin = b.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (iin != null && iin instanceof IDeviceIdService) {
                return (IDeviceIdService) iin;
            }
            return new DeviceIdProxy(b);
        }
        public static class DeviceIdProxy implements IDeviceIdService {
            public IBinder remote;
            public DeviceIdProxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Transaction code 1 must be the service's code for this call, and flags 0
                    // make the call block until the reply arrives. The exception header is read
                    // first and rethrown if set, and only then the string.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }

        }
    }
}
