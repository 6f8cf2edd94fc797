/*
 * Adds an x-os-version header holding the Android release string and an x-play-id header holding
 * sdk.authInfo's app id to each request, then passes the request on down the chain.
 */
package com.garvevio.payment;

import android.os.Build;

import java.io.IOException;

final class HeaderInterceptor implements Interceptor {
    private GarveVioSDK sdk;

    HeaderInterceptor(GarveVioSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        request = new RequestBuilder(request)
                .header("x-os-version", Build.VERSION.RELEASE)
                .header("x-play-id", sdk.authInfo.getAppId()).build();

        return chain.proceed(request);
    }
}
