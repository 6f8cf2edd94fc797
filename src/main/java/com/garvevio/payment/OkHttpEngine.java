/*
 * HttpClient backed by OkHttp: it turns an HttpRequest into an OkHttp Request, runs it
 * synchronously and copies the reply into an HttpResponse. execute links the request's cancel
 * listener to the live Call before blocking, so cancelling the request can abort the call. The
 * same conversions are also available as prepareRequest and parseResponse. Each engine owns one
 * OkHttpClient, which holds the timeouts and has redirect following turned off.
 */
package com.garvevio.payment;

import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class OkHttpEngine extends HttpClient {
    private static final String TAG = "au";
    private OkHttpClient client = new OkHttpClient();

    /**
     * @param timeout 单位：毫秒
     */
    public OkHttpEngine(int timeout) {
        // The same millisecond value limits connecting and each read. With redirects off, a 3xx
        // reply is returned as it is, and isSuccess counts it as a failure.
        client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setFollowRedirects(false);
    }

    private static HttpResponse toHttpResponse(Response response) throws IOException {
        int code = response.code();
        // string() reads the whole body into memory and closes it. contentLength below is -1 when
        // the length is unknown, as with chunked replies.
        String body =  response.body().string();
        if (GarveVioSDK.isDebug())
            Log.d(TAG, "result:" + body);
        int length = (int) response.body().contentLength();
        String message = response.message();
        Map headers = new HashMap<>();
        // header(name) returns only the last value, so repeated headers are collapsed to one
        // entry.
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        ResponseBody responseBody = response.body();
        String contentType = responseBody != null && responseBody.contentType() != null ? responseBody.contentType().toString() : null;
        return new ResponseBuilder()
                .code(code)
                .body(body)
                .length(length)
                .message(message)
                .headers(headers)
                .contentType(contentType)
                .build();
    }

    private static RequestBody toFormBody(Map body) {

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // A null map gives an empty form. Entries with null values are skipped, and the rest
        // become strings through String.valueOf, so 5 becomes "5". A key that is not a String
        // throws ClassCastException.
        if (body != null) {
            for (Object o : body.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getValue() != null) {
                    formBuilder.add((String) entry.getKey(), String.valueOf(entry.getValue()));
                    if (GarveVioSDK.isDebug())
                        Log.i(TAG, entry.getKey() + "=" + entry.getValue());
                }
            }
        }
        return formBuilder.build();
    }

    private static void attachCall(HttpRequest request, Call call) {
        request.setCancelListener(new CallCanceler(call));
    }

    /**
     * The first switch sets GET or DELETE and rejects any other method. POST and PUT get their
     * form body only in the second switch, after the URL and headers are set.
     */
    private static Request buildRequest(HttpRequest request) {

        Request.Builder requestBuilder = new Request.Builder();
        HttpMethod method = request.getMethod();
        switch (method) {
            case GET:
                requestBuilder.get();
                break;
            case POST:
            case PUT:
                break;
            case DELETE:
                requestBuilder.delete();
                break;
            default:
                throw new IllegalStateException("Unsupported http method " + method.toString());
        }
        requestBuilder.url(request.getUrl());
        Headers.Builder headersBuilder = new Headers.Builder();
        // Both RequestBuilder constructors create a header map, so requests built through them
        // always have one. Each value is turned into a string with String.valueOf.
        for (Object o : request.getHeaders().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            headersBuilder.add(key, String.valueOf(entry.getValue()));
            if (GarveVioSDK.isDebug())
                Log.i(TAG, entry.getKey() + "=" + entry.getValue());
        }
        requestBuilder.headers(headersBuilder.build());

        Map body = request.getBody();
        switch (method) {
            case POST:
                requestBuilder.post(toFormBody(body));
                break;
            case PUT:
                requestBuilder.put(toFormBody(body));
                break;
            default:
                break;
        }
        return requestBuilder.build();
    }

    @Override
    final HttpResponse execute(HttpRequest request) throws IOException {
        Request okRequest = buildRequest(request);
        Call call = client.newCall(okRequest);
        // The listener is set before execute, so cancelling the request while execute blocks
        // cancels this Call. An HTTP error status does not throw; only network failures raise
        // IOException.
        request.setCancelListener(new CallCanceler(call));
        Response response = call.execute();
        HttpResponse httpResponse = toHttpResponse(response);
        if (httpResponse == null) {
            return new ResponseBuilder().build();
        } else {
            return httpResponse;
        }
    }

    @Override
    final HttpResponse parseResponse(Object obj) throws IOException {
        return toHttpResponse((Response) obj);
    }

    @Override
    final Object prepareRequest(HttpRequest request) {
        return buildRequest(request);
    }
}
