/*
 * Receiving side of the license-result callback: a subclass implements onLicenseResult, and Binder
 * transaction 1 is unpacked into that call. asInterface turns a raw binder into a listener,
 * returning the local object when it lives in this process and otherwise wrapping the binder in
 * LicenseResultListenerProxy.
 */
package com.garvevio.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseResultListenerStub extends Binder implements LicenseResultListener {
    private static final String DESCRIPTOR = "com.garvevio.qoohelper.aidl.ILicenseResultListener";
    private static int transactionCode = 1;

    public LicenseResultListenerStub() {
        // Registering the descriptor lets queryLocalInterface on this binder return the object
        // itself, which asInterface relies on.
        attachInterface(this, DESCRIPTOR);
    }

    public static LicenseResultListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof LicenseResultListener) {
            return (LicenseResultListener) iInterface;
        }
        return new LicenseResultListenerProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // enforceInterface rejects a parcel whose token differs; the reads must follow the order
        // the caller wrote them: int, string, string.
        data.enforceInterface(DESCRIPTOR);
        onLicenseResult(data.readInt(), data.readString(), data.readString());
        return true;
    }
}
