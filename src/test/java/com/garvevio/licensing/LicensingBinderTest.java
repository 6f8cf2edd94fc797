/*
 * Runs the licensing interface's stubs and proxies against each other under Robolectric. Remote
 * wraps a stub so that asInterface sees a foreign binder and each call goes through parcels. One
 * test crosses a binder in both directions, one covers local binders and a null listener, and one
 * checks token refusal and the descriptor query.
 */
package com.garvevio.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both ends of the store app's licensing interface. The service side belongs to the store app:
 * the run plays it, and it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingBinderTest {
    /**
     * The fake service sends this response code, and the tests check only that it arrives
     * unchanged.
     */
    private static final int NOT_LICENSED = 1;

    /** A binder of another process: it has no local interface and only forwards transactions. */
    static class Remote extends Binder {
        private final IBinder target;

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            // Forwarding the raw transaction makes the target stub read exactly the parcel the
            // proxy wrote, so write order and read order are tested end to end.
            return target.transact(code, data, reply, flags);
        }
    }

    /** The store app's licensing service: it records the call and refuses. */
    static class StoreLicensingService extends LicensingServiceStub {
        final List<Object> calls = new ArrayList<>();

        @Override
        public void checkLicense(long random, String packageName, LicenseResultListener listener) throws android.os.RemoteException {
            calls.add(random);
            calls.add(packageName);
            calls.add(listener);
            // A null listener is still recorded, but nothing is sent back. localAndNullListeners
            // relies on this.
            if (listener != null) listener.onLicenseResult(NOT_LICENSED, "signed:" + random, "signature");
        }
    }

    static class Listener extends LicenseResultListenerStub {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onLicenseResult(int responseCode, String signedData, String signature) {
            results.add(responseCode);
            results.add(signedData);
            results.add(signature);
        }
    }

    @Test
    public void checkLicenseRoundTripsThroughBothProxies() throws Exception {
        StoreLicensingService service = new StoreLicensingService();
        Listener listener = new Listener();
        // Wrapped in Remote, the listener has no local interface to find, so asInterface must
        // build a proxy.
        LicenseResultListener remoteListener = LicenseResultListenerStub.asInterface(new Remote(listener));
        assertTrue(remoteListener instanceof LicenseResultListenerProxy);

        // Both legs cross a binder. The service proxy goes through Remote to the service stub,
        // which reads the listener back as a binder; the callback then goes through the other
        // Remote to the listener stub.
        new LicensingServiceProxy(new Remote(service)).checkLicense(42L, "com.garvevio.bungotales.gp", remoteListener);

        assertEquals(42L, service.calls.get(0));
        assertEquals("com.garvevio.bungotales.gp", service.calls.get(1));
        // The service never receives the Listener object itself, only a proxy rebuilt from its
        // binder.
        assertTrue(service.calls.get(2) instanceof LicenseResultListenerProxy);
        // random 42 becomes "signed:42" in the fake service. The assertion requires the one-way
        // callback to have run before checkLicense returns.
        assertEquals(List.of(NOT_LICENSED, "signed:42", "signature"), listener.results);
    }

    @Test
    public void localAndNullListeners() throws Exception {
        StoreLicensingService service = new StoreLicensingService();
        Listener listener = new Listener();
        // A local stub is returned as itself, without a proxy.
        assertSame(listener, LicenseResultListenerStub.asInterface(listener));
        assertNull(LicenseResultListenerStub.asInterface(null));

        new LicensingServiceProxy(service).checkLicense(7L, "pkg", listener);
        // Through a local binder, the stub reads back the same listener object, not a proxy.
        assertSame(listener, service.calls.get(2));
        new LicensingServiceProxy(service).checkLicense(8L, "pkg", null);
        // Each call appends three entries, so the second call's listener is at index 5. The null
        // listener got no callback, so results still holds only the three from the first call.
        assertNull(service.calls.get(5));
        assertEquals(3, listener.results.size());
    }

    @Test
    public void foreignTokenIsRefusedAndDescriptorIsAnswered() throws Exception {
        StoreLicensingService service = new StoreLicensingService();
        Listener listener = new Listener();
        for (Binder stub : new Binder[] {service, listener}) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.example.Other");
            data.writeInt(1);
            // The test expects the refusal to come back through the reply parcel, where
            // readException rethrows it as SecurityException.
            stub.transact(1, data, reply, 0);
            assertThrows(SecurityException.class, reply::readException);
            data.recycle();
            reply.recycle();
        }
        // Neither method body ran for the foreign token.
        assertTrue(service.calls.isEmpty());
        assertTrue(listener.results.isEmpty());
        assertEquals("com.garvevio.qoohelper.aidl.ILicensingService", descriptorOf(new StoreLicensingService()));
        // These must equal the tokens the proxies write; the listener's matches
        // LicenseResultListenerProxy's descriptor.
        assertEquals("com.garvevio.qoohelper.aidl.ILicenseResultListener", descriptorOf(new Listener()));
    }

    private static String descriptorOf(Binder stub) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // For INTERFACE_TRANSACTION no token is written first. The stub replies with its
        // descriptor string, which is read back with readString.
        stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        String descriptor = reply.readString();
        data.recycle();
        reply.recycle();
        return descriptor;
    }
}
