/*
 * Connects the app to the GarveVio client app for user authorization and also holds static helpers
 * that build query strings and form bodies. Construction registers an AuthResultReceiver for an
 * auth action built from GarveVioSDK.encodedPackageName. authorize either answers at once from
 * JSON cached in shared preferences, or broadcasts the login action, stores the listener and
 * launches the client through a custom-scheme view intent. The receiver and its verify callback
 * later read this object's listener, context, loginAction and sdk fields, so a result is only
 * reported when authorize has stored a listener first.
 */
package com.garvevio.payment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garvevio.payment.common.AuthListener;
import com.garvevio.payment.common.QooToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AuthManager {
    private static String authPath = "auth";
    private static String authorizationHeader = "Authorization";
    private static String checkTokenPath = "api/v1/checkToken";
    private static String clientType = "client";
    private static String consumePath = "api/purchase/consume";
    private static String encoding = "UTF-8";
    private static String formContentType = "application/x-www-form-urlencoded";
    private static String googleNotifyPath = "api/google/notify";
    private static final String logTag = "GarveVioAuth";
    private static String multipartBoundary = "---------------------------7dc25d2c30c8a";
    private static String multipartContentType = "multipart/form-data";
    private static String oauthSignatureKey = "oauth_signature";
    private static String oauthTimestampKey = "oauth_timestamp";
    private static String oauthTokenKey = "oauth_token";
    private static String orderPath = "api/order";
    private static String productsPath = "server-api/products";
    private static String purchasedRecordsPath = "server/purchasedRecords";
    private static String purchasesPath = "api/purchases";
    private static String v1AuthPath = "api/v1/auth";
    private String authAction;
    /**
     * Set only on the non-cache path of authorize and read by AuthResultReceiver and
     * AuthVerifyCallback; while it is null the receiver logs incoming results and drops them.
     */
    AuthListener listener;
    /**
     * Broadcast before the client is launched and again after every verify outcome, in
     * AuthVerifyCallback and in the receiver's failure path.
     */
    String loginAction;
    Context context;
    private IntentFilter filter;
    private AuthResultReceiver receiver;
    GarveVioSDK sdk;

    public AuthManager() {
    }

    /**
     * Passes null through instead of turning it into "null"; writeForm calls getBytes on the
     * result, so a null key or value there throws NullPointerException.
     */
    private static String stringOf(Object o) {
        if (o == null) {
            return null;
        }
        return o.toString();
    }

    /**
     * A null value becomes the empty string, not "null". Encoding is form-style UTF-8, so "a b&c"
     * becomes "a+b%26c".
     */
    public static String urlEncode(String value) {
        try {
            if (value == null) {
                return "";
            }
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Wraps the encoded value in double quotes: key "k" with value "a b" gives k="a+b". The key is
     * URL-decoded, not encoded.
     */
    private static String formatParam(String key, String value) {
        return urlDecode(key) + "=\"" + urlEncode(value) + "\"";
    }

    /**
     * Keys are URL-decoded and values URL-encoded, and String.valueOf turns a null value into the
     * text "null". Example: url "path?x=1" with {a=1} gives "path?x=1&a=1". An empty map still
     * appends the separator, giving "path?x=1&".
     */
    public static String buildUrl(String url, Map<String, ?> params) {
        String[] data = new String[(params.size() << 1)];
        int next = 0;
        int i = 0;
        // Flatten the map into alternating key/value slots
        for (String key : params.keySet()) {
            // next moves two slots per entry, so each key lands at an even index and its value at
            // the odd index after it.
            int valueIndex = next + 1;
            data[next] = key;
            next = valueIndex + 1;
            data[valueIndex] = String.valueOf(params.get(key));
        }
        // The separator depends on whether the url already has a query: '&' to extend one, '?' to
        // start one.
        String paramSplit = url.contains("?") ? "&" : "?";
        StringBuilder apiUrl = new StringBuilder(url + paramSplit);
        while (i < data.length) {
            if (i > 0) {
                apiUrl.append("&");
            }
            apiUrl.append(urlDecode(data[i]) + "=" + urlEncode(data[i + 1]));
            i += 2;
        }
        return apiUrl.toString();
    }

    /**
     * Takes keys and values in alternating order. An odd count reads data[i + 1] past the end and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String buildUrl(String url, String... data) {
        String paramSplit = url.contains("?") ? "&" : "?";
        StringBuilder apiUrl = new StringBuilder(url + paramSplit);
        int i = 0;
        while (i < data.length) {
            if (i > 0) {
                apiUrl.append("&");
            }
            apiUrl.append(urlDecode(data[i]) + "=" + urlEncode(data[i + 1]));
            i += 2;
        }
        return apiUrl.toString();
    }

    /**
     * Converts bytes with the platform default charset, matching the getBytes calls in writeForm.
     */
    private static String encodeForm(Collection<Map.Entry<String, Object>> parameters) throws IOException {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        writeForm(parameters, ba);
        return new String(ba.toByteArray());
    }

    /**
     * Writes keys and values as given, with no URL encoding. A null collection writes nothing. '&'
     * comes before every entry except the first, so (a,1),(b,2) gives "a=1&b=2".
     */
    private static void writeForm(Collection<Map.Entry<String, Object>> parameters, OutputStream out) throws IOException {
        if (parameters != null) {
            boolean isFirstParam = true;
            for (Map.Entry<String, Object> parameter : parameters) {
                if (isFirstParam) {
                    isFirstParam = false;
                } else {
                    out.write('&');
                }
                out.write(stringOf(parameter.getKey()).getBytes());
                out.write('=');
                out.write(stringOf(parameter.getValue()).getBytes());
            }
        }
    }

    /**
     * Unlike urlEncode, a charset failure here is rethrown as RuntimeException. A null value still
     * yields "".
     */
    private static String urlDecode(String value) {
        try {
            if (value == null) {
                return "";
            }
            return URLDecoder.decode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The first occurrence of a key wins: entries (k,1),(k,2) give {k=1}. A null collection gives
     * an empty map.
     */
    private static Map<String, Object> toUniqueMap(Collection<Map.Entry<String, Object>> params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params) {
                String key = param.getKey();
                if (!map.containsKey(key)) {
                    map.put(key, param.getValue());
                }
            }
        }
        return map;
    }

    /**
     * Prints only when the JVM system property "debug" is set, whatever its value.
     */
    private static void debugLog(String prefix, String msg) {
        if (System.getProperty("debug") != null) {
            System.out.println("[SIGNPOST] " + prefix + ": " + msg);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The filter holds only the auth action, so the receiver hears only auth results. The login
     * action is stored for broadcasting, not listened to.
     */
    private AuthManager(GarveVioSDK sdk, Context context) {
        this.sdk = sdk;
        this.authAction = GarveVioSDK.encodedPackageName + ".sdk.AUTH";
        this.loginAction = GarveVioSDK.encodedPackageName + ".sdk.LOGIN";
        this.context = context;
        this.filter = new IntentFilter();
        this.filter.addAction(this.authAction);
        try {
            unregister();
            this.receiver = new AuthResultReceiver(this);
            context.registerReceiver(this.receiver, this.filter);
        } catch (Exception e) {
            // Without the receiver no auth result can arrive, so the caller must know.
            throw new IllegalStateException("Can't register the auth receiver", e);
        }
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    AuthManager(GarveVioSDK sdk, Context context, byte unused) {
        this(sdk, context);
    }

    /**
     * Does nothing when no receiver was registered.
     */
    public final void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * The cache is read through GarveVioSDK.getContext(), not this.context. The cached path calls
     * onAuthorized synchronously, without storing the listener or broadcasting. The other path
     * reports only later, through the receiver.
     */
    public final void authorize(@NonNull AuthListener listener, boolean isUseCache) {
        String cache = null;
        Context context = GarveVioSDK.getContext();
        if (context != null) {
            cache = context.getSharedPreferences("BOSSGA_DATA", Context.MODE_PRIVATE).getString("json", null);
        }
        // Without a usable cached result, ask the GarveVio client to authorize
        if (!isUseCache || TextUtils.isEmpty(cache)) {
            this.context.sendBroadcast(new Intent(this.loginAction));
            this.listener = listener;
            // Names the calling app's package and a fixed sdk_version of 3.4 for the client.
            String url = "qoohelper://auth?package=" + this.context.getPackageName() + "&sdk_version=3.4";
            Intent intent = new Intent();
            intent.setAction(GarveVioSDK.encodedPackageName + ".action.VIEW");
            intent.setData(Uri.parse(url));
            // A null result means no installed app handles this action and URI. The stored
            // listener then gets no callback; only the download toast is shown.
            if (intent.resolveActivity(this.context.getPackageManager()) == null) {
                QooToast.showDownloadGarveVio(this.context);
                return;
            }
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return;
        }
        listener.onAuthorized(cache);
    }
}
