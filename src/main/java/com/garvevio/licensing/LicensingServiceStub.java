/*
 * Service-side base for license checks: a subclass implements checkLicense, and onTransact turns
 * transaction 1 back into that call, handing it a listener built from the binder that was sent.
 * The parcel layout mirrors LicensingServiceProxy.checkLicense: interface token, long, string,
 * then a binder that may be null.
 */
package com.garvevio.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicensingServiceStub extends Binder implements LicensingService {
    private static final String DESCRIPTOR = "com.garvevio.qoohelper.aidl.ILicensingService";
    private static int transactionCode = 1;

    public LicensingServiceStub() {
        // Registering the descriptor lets queryLocalInterface return this object to callers in the
        // same process instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    private static LicensingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof LicensingService) {
            return (LicensingService) iInterface;
        }
        return new LicensingServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            // Codes other than 1 and the descriptor query go to Binder's default handling.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        long readLong = data.readLong();
        String readString = data.readString();
        IBinder strongBinder = data.readStrongBinder();

        LicenseResultListener proxy;
        // A null binder yields a null listener; a listener in this process is used directly, and
        // any other is wrapped in LicenseResultListenerProxy so results travel back over Binder.
        if (strongBinder == null) {
            proxy = null;
        } else {
            IInterface iInterface = strongBinder.queryLocalInterface("com.garvevio.qoohelper.aidl.ILicenseResultListener");
            if (iInterface != null && iInterface instanceof LicenseResultListener) {
                proxy = (LicenseResultListener) iInterface;
            } else {
                proxy = new LicenseResultListenerProxy(strongBinder);
            }
        }
        checkLicense(readLong, readString, proxy);
        return true;
    }
}
