/*
 * HttpClient backed by HttpURLConnection. openConnection sets up the connection from the request's
 * URL, method, timeout and headers, and for POST it writes the body as a form-encoded string.
 * readResponse reads the status, body, length, message, headers and content type into an
 * HttpResponse. execute does both in one call and registers a disconnect hook, while
 * prepareRequest and parseResponse split the same work into two steps, passing the connection
 * between them as an Object.
 */
package com.garvevio.payment;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HttpUrlConnectionStack extends HttpClient {
    private static final String TAG = "cg";

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private int timeoutMillis;


    public HttpUrlConnectionStack(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    final Object prepareRequest(HttpRequest request) throws IOException {
        return openConnection(request);
    }

    @Override
    final HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);
        attachDisconnectHook(request, connection);
        HttpResponse response = readResponse(connection);
        if (response == null) {
            response = new ResponseBuilder().build();
        }
        return response;
    }


    private static void attachDisconnectHook(HttpRequest request,
                                             HttpURLConnection connection) {
        // Lets a cancel of the request disconnect this connection. It is registered after
        // openConnection, which has already sent any POST body.
        request.setCancelListener(new ConnectionDisconnector(connection));
    }

    @Override
    final HttpResponse parseResponse(Object connectObject) throws IOException {
        return readResponse((HttpURLConnection) connectObject);
    }

    private static HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        InputStream stream;
        // Status codes of 400 and above are read from the error stream, because getInputStream
        // throws for them.
        if (code >= 400) {
            stream = connection.getErrorStream();
        } else {
            stream = connection.getInputStream();
        }
        String result = StreamUtils.readToString(stream);
        if (GarveVioSDK.isDebug()) {
            Log.d(TAG, "result:" + result);
        }
        int length = connection.getContentLength();
        String message = connection.getResponseMessage();
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // Each header's value list is stored as its List.toString form, so a single value v
            // becomes [v]; a null list becomes an empty string.
            headers.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
        }
        String contentType = connection.getContentType();
        return new ResponseBuilder()
                .code(code)
                .body(result)
                .length(length)
                .message(message)
                .headers(headers)
                .contentType(contentType)
                .build();
    }

    private HttpURLConnection openConnection(HttpRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod().toString());
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        Set<Map.Entry<String, String>> headers = request.getHeaders().entrySet();
        for (Map.Entry<String, String> entry : headers) {
            connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
            if (GarveVioSDK.isDebug()) {
                Log.i(TAG, entry.getKey() + "=" + entry.getValue());
            }
        }
        Map<String, Object> entries = request.getBody();
        // Only POST writes a body; for other methods the map from getBody is left unused.
        if ("POST".equals(request.getMethod().toString())) {
            boolean first = true;
            // Set before getOutputStream, because request properties can no longer change once the
            // connection is connected.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            StringBuilder post = new StringBuilder();
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                // Entries with null values are skipped, and first decides whether an & is needed.
                // For example, {a=1, b=null, c=x y} becomes a=1&c=x+y, in the map's iteration
                // order; only values are URL-encoded.
                if (entry.getValue() != null) {
                    post.append((first ? "" : "&") + entry.getKey() + "=");
                    post.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    first = false;
                    if (GarveVioSDK.isDebug()) {
                        Log.i(TAG, entry.getKey() + "=" + entry.getValue());
                    }
                }
            }
            try {
                // writeBytes writes the low byte of each char; the URL-encoded values are plain
                // ASCII.
                dos.writeBytes(post.toString());
                dos.flush();
            } finally {
                // Closing in finally releases the stream even if the write throws; the IOException
                // still reaches the caller.
                dos.close();
            }
        }
        return connection;
    }

}
