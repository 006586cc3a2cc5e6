/*
 * Defines a Binder interface for reading a device id, an id keyed by package name, and a support
 * flag from a system service. DeviceIdStub is the receiving side: onTransact unpacks a call by its
 * code and runs the matching method. DeviceIdProxy is the calling side: it writes the interface
 * token and arguments, sends the call by transaction code and reads the reply. Both sides must
 * agree on the token, the codes and the order of values in each Parcel.
 */
package com.xiaomi.onetrack.util.oaid.idservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface
{
    public String getIdByPackage(String packageName);
    String getOaid();
    //用于判断当前设备是否支持
    boolean isSupported();


    public static abstract class DeviceIdStub extends Binder implements DeviceIdInterface
    {
        /**
         * Used by asInterface, onTransact and the proxy; must equal the token the remote side
         * checks. A mismatch makes enforceInterface throw on the receiving side.
         */
        private static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

        private static final int TRANSACTION_GET_OAID = 1;
        private static final int TRANSACTION_SUPPORT = 3;
        private static final int TRANSACTION_GET_OAID_BY_PN = 4;

        /**
         * Returns the object itself when the binder lives in this process and answers to the
         * token, which avoids a Parcel round trip; a binder from another process is wrapped in a
         * proxy. A null binder gives null.
         */
        public static DeviceIdInterface asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DeviceIdInterface)
            {
                return (DeviceIdInterface)iin;
            }
            else
            {
                return new DeviceIdProxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                // INTERFACE_TRANSACTION is Binder's query for the interface name, answered with
                // the token and no enforceInterface check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_GET_OAID:
                {
                    data.enforceInterface(descriptor);
                    String _result = this.getOaid();
                    // writeNoException must come before the result, since the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_OAID_BY_PN:
                {
                    data.enforceInterface(descriptor);
                    String packageName = data.readString();
                    String _result = this.getIdByPackage(packageName);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_SUPPORT:
                {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 or 0; the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class DeviceIdProxy implements DeviceIdInterface
        {
            private IBinder remote;

            public DeviceIdProxy(IBinder obj)
            {
                this.remote = obj;
            }

            public IBinder asBinder()
            {
                return null;
            }

            public String getOaid() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(DeviceIdStub.DESCRIPTOR); //先写描述的token 这里通常就是当前类的包名+类名。
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(DeviceIdStub.TRANSACTION_GET_OAID, _data, _reply, 0);
                    // readException rethrows an error sent back by the remote side; here it is
                    // caught, and the result stays null.
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both parcels go back to the pool in every case, success or failure.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getIdByPackage(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(DeviceIdStub.DESCRIPTOR); //先写描述的token 这里通常就是当前类的包名+类名。
                    // The package name follows the token in the same order that onTransact reads
                    // it.
                    _data.writeString(packageName);
                    remote.transact(DeviceIdStub.TRANSACTION_GET_OAID_BY_PN, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }

            public boolean isSupported() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DeviceIdStub.DESCRIPTOR); //先写描述的token 这里通常就是当前类的包名+类名。
                    remote.transact(DeviceIdStub.TRANSACTION_SUPPORT, _data, _reply, 0);
                    _reply.readException();
                    int _alive = _reply.readInt();
                    // Any Throwable is swallowed, so a failed call reports false, the same as an
                    // unsupported device.
                    _result = 0 != _alive;
                } catch (Throwable e) {
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
