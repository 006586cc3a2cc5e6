/*
 * Calling side of a Binder service that returns an open id for a package, signature and key.
 * asInterface gives the local object when the binder lives in this process and answers to the
 * token; otherwise it wraps the binder in OpenIdProxy, whose getOpenId sends all three strings
 * under transaction code 1 and reads back one string.
 */
package com.xiaomi.onetrack.util.oaid.idservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdInterface extends IInterface {
    public static abstract class OpenIdStub extends Binder implements OpenIdInterface {


        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iin != null && iin instanceof OpenIdInterface) {
                return (OpenIdInterface) iin;
            } else {
                // OpenIdInterface itself declares no methods, so getOpenId can be called only
                // through the OpenIdProxy type.
                return new OpenIdProxy(obj);
            }
        }

        public static class OpenIdProxy implements OpenIdInterface {

            public IBinder remote;

            public OpenIdProxy(IBinder obj)
            {
                remote = obj;
            }

            public IBinder asBinder()
            {
                return remote;
            }

            public String getOpenId(String packageName, String signature, String key) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;

                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(signature);
                    _data.writeString(key);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Any exception, including one rethrown by readException, leaves the result
                    // null.
                    _result = _reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    _data.recycle();
                    _reply.recycle();
                }
                return _result;
            }
        }
    }
}
