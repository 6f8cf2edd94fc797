/*
 * Runnable that cancels the OkHttp Call it holds; OkHttpEngine installs it as an HttpRequest's
 * cancel listener.
 */
package com.garvevio.payment;

import com.squareup.okhttp.Call;

final class CallCanceler implements Runnable {
    private Call call;

    CallCanceler(Call call) {
        this.call = call;
    }

    @Override
    public final void run() {
        this.call.cancel();
    }
}
