/*
 * Client proxy that sends a license result to a listener in another process. It packs the three
 * values into a parcel and fires them as a one-way transaction on the wrapped binder.
 */
package com.garvevio.licensing;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LicenseResultListenerProxy implements LicenseResultListener {
    private IBinder mRemote;

    LicenseResultListenerProxy(IBinder remote) {
        this.mRemote = remote;
    }

    private static String getInterfaceDescriptor() {
        // The receiving stub compares this token with its own descriptor. The test shows that a
        // stub refuses a parcel with any other token.
        return "com.garvevio.qoohelper.aidl.ILicenseResultListener";
    }

    @Override
    public final void onLicenseResult(int responseCode, String signedData, String signature) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // Write order must match the stub's reads: token, int, string, string.
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(responseCode);
            data.writeString(signedData);
            data.writeString(signature);
            // Transaction code 1 must match the stub's code for onLicenseResult. FLAG_ONEWAY makes
            // the call return without waiting, so no reply parcel is passed.
            this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws
            // RemoteException.
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }
}
