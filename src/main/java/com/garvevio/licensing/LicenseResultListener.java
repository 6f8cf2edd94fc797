/*
 * Binder callback interface delivering a license check's response code, signed data and signature.
 */
package com.garvevio.licensing;

import android.os.IInterface;
import android.os.RemoteException;

public interface LicenseResultListener extends IInterface {
    void onLicenseResult(int responseCode, String signedData, String signature) throws RemoteException;
}
