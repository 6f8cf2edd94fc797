/*
 * Client-side LicensingService that packs the checkLicense arguments into a parcel and sends
 * transaction 1 to the remote binder without waiting; the answer comes back only through the
 * listener's onLicenseResult.
 */
package com.garvevio.licensing;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LicensingServiceProxy implements LicensingService {
    private IBinder mRemote;

    LicensingServiceProxy(IBinder remote) {
        this.mRemote = remote;
    }

    private static String getInterfaceDescriptor() {
        return "com.garvevio.qoohelper.aidl.ILicensingService";
    }

    @Override
    public final void checkLicense(long random, String packageName, LicenseResultListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The write order (token, long, string, binder) must match the reads in
            // LicensingServiceStub.onTransact.
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeLong(random);
            data.writeString(packageName);

            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // With FLAG_ONEWAY and a null reply, transact returns without waiting for the service.
            this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }
}
