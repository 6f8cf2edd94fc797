/*
 * Process-wide entry point for the payment SDK. initialize releases the services of an earlier
 * instance, has GarveVioSDKImpl create the new one, and then hands that instance's lazily built
 * HTTP client to BaseRequest. The constructor saves the app id and secret to the preferences file
 * "BOSSGA_DATA", sets the global debug flag and chooses the API URL. Request methods share one
 * pattern: with valid auth info the request runs at once, otherwise AuthAction runs first with a
 * callback that continues. get() throws until the static instance is set, and several methods cast
 * it to GarveVioSDKImpl to reach its context and services.
 */
package com.garvevio.payment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garvevio.payment.common.AuthListener;
import com.garvevio.payment.common.Config;
import com.garvevio.payment.common.LicenseCheckerCallback;
import com.garvevio.payment.common.PaymentListener;
import com.garvevio.payment.common.RequestListener;
import com.garvevio.payment.common.model.AuthInfo;
import com.garvevio.payment.common.model.Purchase;
import com.garvevio.payment.common.model.GarveVioArguments;
import com.garvevio.payment.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class GarveVioSDK {

    /**
     * Each URL keeps a %1$s positional slot; setServer, setBetaServer and setDevelServer choose
     * the sandbox form when debug is on. The system property "garvevio.api.url", a URL with the
     * same slot, is read by getApi in place of all of them.
     */
    private static final String domain = "vendor.example";
    private static String prodUrl = "https://sdk.vendor.example/%1$s";
    private static String sandboxUrl = "https://sdk-sandbox.vendor.example/%1$s";
    private static String betaUrl = "https://beta-sdk.vendor.example/%1$s";
    private static String betaSandboxUrl = "https://beta-sdk-sandbox.vendor.example/%1$s";
    private static String develUrl = "https://devel-sdk.vendor.example/%1$s";
    private static String develSandboxUrl = "https://devel-sdk-sandbox.vendor.example/%1$s";
    private static final String sdkVersionKey = "sdk_version";
    private static final int sdkVersionCode = 226;
    private static final long timeoutMillis = 20 * 1000;
    /**
     * Pending requests keyed by tag, created on the first add; onNetWorkChanged runs each one
     * again when connectivity returns.
     */
    private static Map tasks;
    /**
     * Interceptors waiting for the API client; initialize attaches them together with a
     * GzipResponseInterceptor and then sets this to null, so none is attached twice.
     */
    private static List interceptors;
    private static String locale;
    /**
     * Decoded once, when the class loads.
     */
    final static String encodedPackageName = LicenseVerifier.decodeBase64("Y29tLnFvb2FwcC5xb29oZWxwZXI=");
    private final static String placeholderTagA = null;
    private final static String placeholderTagB = null;
    private final static String placeholderTagC = null;
    /**
     * Monitor for the instance field in get, setInstance and clearInstance; isInitialized reads
     * the field without it.
     */
    static final Object lock = new Object();
    static GarveVioSDK instance;

    static {
        LicenseVerifier.decodeBase64("Y29tLnFvb2FwcC5xb29oZWxwZXIuYWN0aW9uLkNIRUNL");
        LicenseVerifier.decodeBase64("cW9vLWdhbWUtc2Rr");
        LicenseVerifier.decodeBase64("YmluZF9mcm9t");
    }

    /**
     * Set by each showPaymentUI call; the same listener is also handed to the payment fragment.
     */
    PaymentListener listener;
    /**
     * Created with app id and secret by the constructor; authInfo() rebuilds it from saved
     * preferences only when it is null.
     */
    AuthInfo authInfo;
    /**
     * Last array given to addPurchase; getPurchase looks tokens up in it.
     */
    private JSONArray purchases;
    /**
     * One payment fragment per instance, reused by showPaymentUI and used as the target of
     * purchase callbacks and token validation.
     */
    private PaymentFragment dialog;
    /**
     * Replaced by setServer in the constructor; getApi still prefers the system property.
     */
    private String apiUrl = prodUrl;
    /**
     * Built on first use by getApiClient and then shared, including with BaseRequest after
     * initialize.
     */
    private HttpClient apiClient;
    /**
     * Assigned only by the four-argument constructor; getApiClient synchronizes on it so that two
     * threads cannot each build a client.
     */
    private Object sessionLock;

    protected GarveVioSDK() {

    }

    GarveVioSDK(Context context, String appId, String secret, boolean debug) {
        sessionLock = new Object();
        authInfo = new AuthInfo();
        authInfo.setAppId(appId);
        authInfo.setAppSecret(secret);

        // save authInfo
        AuthInfo info = authInfo;
        // Without a context nothing is saved, but the credentials still live in authInfo.
        if (context != null && info != null) {
            // The same file is read by authInfo() and written by bindUserId, so these key names
            // must stay in step.
            SharedPreferences.Editor editor = context.getSharedPreferences("BOSSGA_DATA",
                    Context.MODE_PRIVATE).edit();
            editor.putString("app_id", info.getAppId());
            editor.putString("app_secret", info.getAppSecret());

            // putString with null removes a key, so user_id, goole_public_key and access_token are
            // only written when set; values saved earlier then survive re-initialization.
            if (info.getUserId() != null)
                editor.putString("user_id", info.getUserId());
            if (info.getGoogleKey() != null)
                editor.putString("goole_public_key", info.getGoogleKey());
            if (info.getToken() != null)
                editor.putString("access_token", info.getToken());

            // commit writes synchronously on this thread; its boolean result is ignored.
            editor.commit();
        }

        // Must come before setServer, which reads this flag to choose between the sandbox and the
        // production URL.
        Config.isDebug = debug;

        // 支付界面
        dialog = PaymentFragment.newInstance();
        setServer();
    }

    private static void addInterceptor(Interceptor interceptor) {
        if (GarveVioSDK.isInitialized()) throw new IllegalStateException(
                "`GarveVioSDK#addGarveVioNetworkInterceptor(GarveVioNetworkInterceptor)` must be "
                        + "invoked before `GarveVioSDK#createGarveVio(Context)`");
        if (interceptors == null) interceptors = new ArrayList<>();
        interceptors.add(interceptor);
    }

    /**
     * Registration is ignored while no instance exists, and a repeated tag replaces the earlier
     * request.
     */
    public static void addGarveVioTask(String tag, BaseRequest request) {
        if (isInitialized()) {
            if (tasks == null) {
                tasks = new HashMap();
            }
            tasks.put(tag, request);
        }
    }

    private static void removeInterceptor(Interceptor interceptor) {
        if (GarveVioSDK.isInitialized()) throw new IllegalStateException(
                "`GarveVioSDK#removeGarveVioNetworkInterceptor(GarveVioNetworkInterceptor)` must be "
                        + "invoked before `GarveVioSDK#createGarveVio(Context)`");
        if (interceptors != null) interceptors.remove(interceptor);
    }

    private static void clearInstance() {
        synchronized (lock) {
            instance = null;
        }
    }

    private static HttpClient createApiClient() {
        return HttpClient.create(10 * 1000, null);
    }

    static void setInstance(GarveVioSDK instance) {
        synchronized (lock) {
            GarveVioSDK.instance = instance;
        }
    }

    private static void flushInterceptors() {
        if (interceptors != null) {
            ArrayList<HttpClient> clients = new ArrayList<>();
            clients.add(get().getApiClient());
            for (HttpClient client : clients) {
                Iterator<Interceptor> iterator = interceptors.iterator();
                client.addInterceptor(new GzipResponseInterceptor());
                while (iterator.hasNext()) client.appendInterceptor(iterator.next());
            }
            interceptors = null;
        }
    }

    /**
     * Returns the context of the GarveVioSDKImpl instance only after checkActivityContext has
     * confirmed that it is a non-null Activity, so every caller inherits those RuntimeExceptions.
     */
    private static Context getActivityContext() {
        checkActivityContext();
        return ((GarveVioSDKImpl) get()).context;
    }

    /**
     * Two distinct failures: a null context, and a context that is not an Activity, such as an
     * Application context. get() itself throws first if nothing is initialized.
     */
    private static void checkActivityContext() {
        if (((GarveVioSDKImpl) get()).context == null) {
            throw new RuntimeException(
                    "Context is null. You must call GarveVioSDK.initialize(Context) before " +
                            "using the GarveVioSDK library.");
        } else if (!(((GarveVioSDKImpl) get()).context instanceof Activity)) {
            throw new RuntimeException("Context must is Activity . You must call" +
                    " GarveVioSDK.initialize(Context) before using the GarveVioSDK library.");
        }
    }

    /**
     * Throws IllegalStateException until the instance is set; the read itself is done under lock.
     */
    public static GarveVioSDK get() {
        if (!isInitialized())
            throw new IllegalStateException("`GarveVioSDK#get()` must be invoked before " +
                    "`GarveVioSDK#initialize(Context)`");
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Needs an Activity context like the other accessors, then returns that Activity's application
     * context.
     */
    public static Context getContext()
    {
        return getActivityContext().getApplicationContext();
    }

    public static String getLocale() {
        return locale;
    }

    private void refreshDialog() {
        dialog = PaymentFragment.newInstance();
    }

    // Releases the services of a previously created instance
    private synchronized static void initServices() {
        if (isInitialized()) {
            // The casts and unregister calls may throw; any exception is swallowed, so a failed
            // release never blocks the new initialization.
            try {
                LicenseVerifier verifier = ((GarveVioSDKImpl) get()).licenseVerifier;
                AuthManager manager = ((GarveVioSDKImpl) get()).authManager;
                verifier.unregister();
                manager.unregister();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Production server with debug off.
     */
    public static GarveVioSDK initialize(Context context, String appId, String appSecret) {
        return initialize(context, appId, appSecret, false);
    }

    /**
     * Order matters: old services are released first, then the new instance is created, and only
     * then can get() supply its API client to BaseRequest.
     */
    public static GarveVioSDK initialize(Context context, String appId, String secret, boolean debug) {

        // Release the services of a previous instance
        initServices();

        // get() below throws unless this call has set the static instance.
        GarveVioSDKImpl.createInstance(context, appId, secret, debug);

        // HTTP debugging follows the debug flag.
        HttpClient.setDebugEnabled(debug);

        // set max connections.
        HttpClient.setMaxConnections(20);

        // set HttpClient for requests.
        BaseRequest.setHttpClient(get().getApiClient());

        // Pending interceptors go onto the single API client; the GzipResponseInterceptor is added
        // only when such a list exists.
        if (interceptors != null) {

            if (interceptors == null) return get();

            ArrayList<HttpClient> clients = new ArrayList<>();
            clients.add(get().getApiClient());
            for (HttpClient client : clients) {
                Iterator<Interceptor> iterator = interceptors.iterator();
                client.addInterceptor(new GzipResponseInterceptor());
                while (iterator.hasNext()) client.appendInterceptor(iterator.next());
            }
            // Dropping the list means later initialize calls do not attach the same interceptors
            // again.
            interceptors = null;
        }

        return get();
    }

    /**
     * Reads com.garvevio.APP_ID and com.garvevio.APP_SECRET from the application meta-data.
     * @param context   An Application or Activity context.
     * @param debug     Enable debug mode
     * @return  An instance of GarveVioSDK
     */
    public static GarveVioSDK initialize(Context context, boolean debug) {
        // Application meta-data from the manifest; a null bundle raises a RuntimeException.
        Bundle metadata = AppUtils.getMetaData(context.getApplicationContext());

        if (metadata == null)
            throw new RuntimeException("Can't get Application Metadata");

        // Bundle.getInt gives 0 when the key is missing or holds a non-integer, so an id of 0
        // counts as absent. A manifest value 12345 becomes "12345"; a value like "abc" is stored
        // as a string, getInt returns 0 and the getString fallback yields "abc".
        int numericAppId = metadata.getInt("com.garvevio.APP_ID");
        String appId = numericAppId == 0 ? null : String.valueOf(numericAppId);
        if(TextUtils.isEmpty(appId)){
            appId = metadata.getString("com.garvevio.APP_ID");
        }
        String appSecret = metadata.getString("com.garvevio.APP_SECRET");

        // The id is checked before the secret, so when both are missing only the APP_ID error is
        // raised.
        if(appId == null) throw new RuntimeException("APP_ID not defined." +
                " You must provide APP_ID in AndroidManifest.xml.\n<meta-data\n"
                + "    android:name=\"com.garvevio.APP_ID\"\n    android:value=\"" +
                "<Your App Id>\" />");
        else if(appSecret == null) throw new RuntimeException("APP_SECRET not defined." +
                " You must provide APP_SECRET in AndroidManifest.xml.\n<meta-data\n" +
                "    android:name=\"com.garvevio.APP_SECRET\"\n    android:value=\"" +
                "<Your App Secret>\" />");

        return initialize(context, appId, appSecret, debug);
    }

    public static boolean isDebug() {
        return Config.isDebug;
    }

    /**
     * Unsynchronized read; true once any instance has been set.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Nothing happens on disconnect. On connect each registered request runs again with its stored
     * callback and stays registered, so a later reconnect repeats it.
     */
    public static void onNetWorkChanged(boolean connect) {
        if (tasks != null) {
            Set<Map.Entry> entrySet = tasks.entrySet();
            for (Map.Entry<String, BaseRequest> entry : entrySet) {
                BaseRequest request = entry.getValue();
                if (connect) {
                    request.execute(request.callback);
                }
            }
        }
    }

    /**
     * A no-op before initialization, when no task was ever added, or for an unknown tag.
     */
    public static void removeGarveVioTask(String tag) {
        if (tasks != null) {
            if (isInitialized()) {
                tasks.remove(tag);
            }
        }
    }

    public static void setLocale(String locale) {
        GarveVioSDK.locale = locale;
    }

    /**
     * One client per instance, carrying a HeaderInterceptor bound to this instance; later calls
     * return the same object.
     */
    final HttpClient getApiClient() {
        synchronized (sessionLock) {
            if (apiClient == null) {
                apiClient = HttpClient.create(10 * 1000, null);
                apiClient.addInterceptor(new HeaderInterceptor(this));
            }
            return apiClient;
        }
    }

    /**
     * Replaces the stored array rather than appending to it.
     */
    public void addPurchase(JSONArray array) {
        this.purchases = array;
    }

    /**
     * Rebuilds the auth info from "BOSSGA_DATA" only when the field is null. The access token is
     * not read back, so a rebuilt object has none. getContext throws unless an Activity context is
     * held.
     */
    public AuthInfo authInfo() {
        // 获取当前信息
        if (authInfo == null) {
            AuthInfo info = new AuthInfo();
            Context ctx = getContext();
            if (ctx != null) {
                SharedPreferences prefs = ctx.getSharedPreferences("BOSSGA_DATA", Context.MODE_PRIVATE);
                info.setAppId(prefs.getString("app_id", null));
                info.setAppSecret(prefs.getString("app_secret", null));
                info.setUserId(prefs.getString("user_id", null));
                info.setGoogleKey(prefs.getString("goole_public_key", null));
            }
            authInfo = info;
        }
        return authInfo;
    }

    /**
     * Changing the user clears the token, so the next validity check must authorize again. Only a
     * non-null id is saved, and 500 ms later a TokenValidationTask for the payment fragment
     * requests user info if the auth info is still invalid.
     */
    public void bindUserId(String userId) {
        authInfo.setUserId(userId);
        authInfo.setToken(null);

        // save info
        Context ctx = getActivityContext();
        if (ctx != null && userId != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("BOSSGA_DATA",
                    Context.MODE_PRIVATE).edit();
            editor.putString("user_id", userId);
            editor.commit();
        }

        // verify user info
        // TokenValidationTask runs 500 ms later on the shared scheduled executor.
        PaymentExecutors.getScheduledExecutor().schedule(new TokenValidationTask(dialog), 500,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Valid auth info fetches purchases directly; otherwise AuthAction authorizes first and
     * CheckPurchasesCallback continues. With authInfo null nothing runs and nothing is reported.
     */
    public void checkPurchases() {
        if (authInfo != null && authInfo.isValid())
            new PurchasesRequest().execute(new PurchaseCompleteCallback(this));
        else if (authInfo != null)
            new AuthAction().execute(new CheckPurchasesCallback(this));
    }

    public void consumePurchase(String token) {
        consumePurchase(token, null);
    }

    public void consumePurchase(String token, String id) {

        // Without a payment fragment no request is sent and no callback fires.
        if (dialog == null)
            return;

        // A non-empty id wins; otherwise the id of the stored purchase with this token is used;
        // otherwise the argument stays as passed. Example: consumePurchase("t1") with a stored
        // purchase for "t1" whose id is "p9" sends id "p9".
        id = !TextUtils.isEmpty(id) ? id : get().getPurchase(token) != null ? get().getPurchase(token).getId() : id;
        Map params = new HashMap();
        params.put("token", token);
        params.put("id", id);

        // The outcome reaches the fragment's listener through PurchaseCallback.
        new ConsumePurchaseAction(params).execute(new PurchaseCallback(dialog));
    }

    public String getApi() {
        return System.getProperty("garvevio.api.url", apiUrl);
    }

    /**
     * Same authorize-then-continue pattern as checkPurchases; when authInfo is null the listener
     * is never called.
     */
    public void getProducts(@NonNull RequestListener listener) {
        if (authInfo != null && authInfo.isValid())
            new ProductsRequest().execute(new StringRequestCallback(this, listener));
        else if (authInfo != null)
            new AuthAction().execute(new ProductsRequestCallback(this, listener));
    }

    /**
     * Finds a received purchase by its token.
     *
     * @param token The purchase token.
     * @return The Purchase object, or null if not found.
     */
    public Purchase getPurchase(String token) {
        if (this.purchases != null)
            return PurchasesRequest.parsePurchase(this.purchases, token);
        return null;
    }

    /**
     * Same pattern again; the listener is never called when authInfo is null.
     */
    public void getPurchasedRecords(@NonNull RequestListener listener) {
        if (authInfo != null && authInfo.isValid())
            new PurchasedRecordsRequest().execute(new PurchaseSyncCallback(this, listener));
        else if (authInfo != null)
            new AuthAction().execute(new PurchasedRecordsCallback(this, listener));
    }

    /**
     * Forwarded to the payment fragment; ignored when there is none.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (dialog != null) {
            dialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void hidePaymentUI() {
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    public void login(AuthListener listener) {
        login(listener, false);
    }

    /**
     * Requires the instance to be a GarveVioSDKImpl.
     */
    public void login(AuthListener listener, boolean useSimple) {
        ((GarveVioSDKImpl) get()).authManager.authorize(listener, useSimple);
    }

    /**
     * All three server setters read the debug flag at call time, so a URL chosen earlier does not
     * follow later changes to the flag.
     */
    public void setBetaServer() {
        apiUrl = isDebug() ? betaSandboxUrl : betaUrl;
    }

    public void setDevelServer() {
        apiUrl = isDebug() ? develSandboxUrl : develUrl;
    }

    public void setServer() {
        apiUrl = isDebug() ? sandboxUrl : prodUrl;
    }

    public void showPaymentUI(PaymentListener listener) {
        showPaymentUI(listener, null, null);
    }

    public void showPaymentUI(PaymentListener listener, String productId) {
        showPaymentUI(listener, productId, null);
    }

    /**
     * Stores the listener even when there is no fragment to show; the context must be an Activity,
     * or this throws.
     */
    public void showPaymentUI(PaymentListener listener, String productId, GarveVioArguments arguments) {
        // 检查上下文
        checkActivityContext();
        // 赋值event
        this.listener = listener;

        if (dialog != null) {
            Activity activity = (Activity) getActivityContext();
            FragmentManager fm = activity.getFragmentManager();

            // Removing the fragment first lets the same instance be shown again. If the activity
            // has already saved its state, commit throws IllegalStateException and the removal is
            // retried with commitAllowingStateLoss.
            try {
                fm.beginTransaction().remove(dialog).commit();
            } catch (IllegalStateException e) {
                fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
            }

            dialog.setProductId(productId);
            dialog.mQooListener = listener;
            // Config.useV7Theme is set globally and nothing here resets it, and a later call
            // without arguments leaves the fragment's earlier arguments in place.
            if (arguments != null) {
                // 使用v7主题
                Config.useV7Theme = true;
                dialog.setArguments(arguments.toBundle());
            }
            dialog.show(fm, "GarveVioDialog");
        }
    }

    /**
     * Delegates the license check to the verifier of the GarveVioSDKImpl instance.
     */
    public void verify(LicenseCheckerCallback callback) {
        ((GarveVioSDKImpl) get()).licenseVerifier.checkLicense(callback);
    }

}
