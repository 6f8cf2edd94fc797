/*
 * Runnable that disconnects the given HttpURLConnection; HttpUrlConnectionStack registers it as a
 * request's cancel listener.
 */
package com.garvevio.payment;

import java.net.HttpURLConnection;

final class ConnectionDisconnector implements Runnable {
    private HttpURLConnection connection;


    ConnectionDisconnector(HttpURLConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.disconnect();
    }
}
