package com.garvevio.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes to the SDK, which replays pending tasks on reconnect, and asks the
 * payment dialog to reload when the network is back.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    private PaymentFragment owner;

    NetworkChangeReceiver(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        GarveVioSDK.onNetWorkChanged(connected);
        if (connected) {
            owner.scheduleReload();
        }
    }
}
