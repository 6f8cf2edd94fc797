/*
 * Binder interface requesting a license check for a package, answered later through a listener.
 */
package com.garvevio.licensing;

import android.os.IInterface;
import android.os.RemoteException;

public interface LicensingService extends IInterface {
    void checkLicense(long random, String packageName, LicenseResultListener listener) throws RemoteException;
}
