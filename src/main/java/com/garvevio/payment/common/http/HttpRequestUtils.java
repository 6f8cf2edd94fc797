/*
 * Static helpers for building query strings and form bodies, alongside static string settings for
 * headers, OAuth keys, multipart data and API paths. buildUrl and buildUrlPairs append name=value
 * pairs to a URI, decoding each name and URL-encoding each value. writeFormBody writes map entries
 * unencoded as key=value joined by &, and toFormBody collects that output into a String.
 */
package com.garvevio.payment.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpRequestUtils {
    private static String charset = "UTF-8";
    private static String formContentType = "application/x-www-form-urlencoded";
    private static String authorizationHeader = "Authorization";
    private static String oauthTokenKey = "oauth_token";
    private static String oauthSignatureKey = "oauth_signature";
    private static String oauthTimestampKey = "oauth_timestamp";

    private static String multipartBoundary = "---------------------------7dc25d2c30c8a";
    private static String multipartContentType = "multipart/form-data";
    private static String authPath = "auth";

    private static String orderPath = "api/order";
    private static String purchasesPath = "api/purchases";
    private static String purchaseConsumePath = "api/purchase/consume";
    private static String googleNotifyPath = "api/google/notify";
    private static String authV1Path = "api/v1/auth";
    private static String checkTokenPath = "api/v1/checkToken";
    private static String productsPath = "server-api/products";
    private static String purchasedRecordsPath = "server/purchasedRecords";

    private static String clientType = "client";


    private static final String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Null becomes the empty string; UTF-8 is a required charset, so the catch path also yields
     * the empty string.
     */
    public static final String urlEncode(String value) {
        try {
            if (value == null) {
                return "";
            }
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null becomes empty. Decoding also turns + into a space, so a%20b+c becomes "a b c". An
     * encoding failure is rethrown unchecked.
     */
    private static String urlDecode(String value) {
        try {
            if (value == null) {
                return "";
            }
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String buildUrl(String uri, Map params) {
        // Flattens the map into alternating name and value slots, for example {a=1, b=x y} becomes
        // [a, 1, b, x y], in the map's iteration order. A null value becomes the text null through
        // String.valueOf.
        String[] args = new String[params.size() << 1];
        int i = 0;

        for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
            // Keys are cast to String, so a non-String key throws ClassCastException.
            args[i++] = ((String) it.next());
            args[i] = String.valueOf(params.get(args[(i - 1)]));
            i++;
        }
        String start = "?";
        // A URI that already holds a query gets & instead: "pay?x=1" with {a=1} gives
        // "pay?x=1&a=1". An empty map leaves just "pay?x=1&".
        if (uri.contains("?")) {
            start = "&";
        }
        StringBuilder sb = new StringBuilder(uri + start);

        for (i = 0; i < args.length; i = i + 2) {
            String name = args[i];
            String value = args[(i + 1)];
            if (i > 0) {
                sb.append("&");
            }
            // Values are encoded, so "x y" is written as x+y.
            sb.append(urlDecode(name) + "=" + urlEncode(value));
        }
        return sb.toString();
    }

    /**
     * Works like buildUrl but takes alternating name and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException when reading the last value.
     */
    private static final String buildUrlPairs(String uri, String... args) {
        String start = "?";
        if (uri.contains("?")) {
            start = "&";
        }
        StringBuilder sb = new StringBuilder(uri + start);
        for (int i = 0; i < args.length; i = i + 2) {
            String name = args[i];
            String value = args[(i + 1)];
            if (i > 0) {
                sb.append("&");
            }
            sb.append(urlDecode(name) + "=" + urlEncode(value));
        }
        return sb.toString();
    }

    private static String quotedParam(String name, String value) {
        // Quotes the encoded value: (oauth_token, "a b") gives oauth_token="a+b".
        return urlDecode(name) + "=" + "\"" + urlEncode(value) + "\"";
    }


    private static String toFormBody(Collection<Map.Entry<String, String>> params) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        writeFormBody(params, output);
        // Decodes the bytes with the platform default charset, matching the getBytes() calls in
        // writeFormBody.
        return new String(output.toByteArray());
    }

    /**
     * Keys and values are written as they are, without URL-encoding: entries (a,1) and (b,2) give
     * a=1&b=2. A null collection writes nothing, while a null key or value throws
     * NullPointerException at getBytes.
     */
    private static void writeFormBody(Collection<Map.Entry<String, String>> params, OutputStream output) throws IOException {
        if (params == null) {
            return;
        }
        boolean firstParam = true;
        for (Iterator it = params.iterator(); it.hasNext(); ) {
            Map.Entry param = (Map.Entry) it.next();

            if (firstParam) {
                firstParam = false;
            } else {
                output.write('&');
            }
            output.write(toStringOrNull(param.getKey()).getBytes());
            output.write('=');
            output.write(toStringOrNull(param.getValue()).getBytes());
        }
    }

    /**
     * Keeps the first value for each name, so (a,1) then (a,2) gives {a=1}. A null collection
     * yields an empty map.
     */
    private static Map toUniqueMap(Collection<Map.Entry<String, String>> params) {
        Map map = new HashMap();
        if (params != null) {
            for (Iterator it = params.iterator(); it.hasNext(); ) {
                Map.Entry p = (Map.Entry) it.next();

                String name = (String) p.getKey();
                if (!map.containsKey(name)) {
                    map.put(name, p.getValue());
                }
            }
        }
        return map;
    }

    private static void logSignpost(String event, String key) {
        // Prints only when the debug system property is set, whatever its value.
        if (System.getProperty("debug") != null)
            System.out.println("[SIGNPOST] " + event + ": " + key);
    }

    private static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }
}
