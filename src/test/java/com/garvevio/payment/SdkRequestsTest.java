/*
 * Tests GarveVioSDK's initialization and HTTP calls against a local GarveVioApiServer, whose log
 * lines (read through the base class's requests and lastRequestLog) show each call as method and
 * path. Initialization is checked for stored credentials, server choice and manifest meta-data.
 * Request tests follow an auth POST made before the first API call and a purchase list cached by
 * checkPurchases. consumePurchase takes ids from that cache. Error answers are mapped into
 * listener events, and failed requests are retried and replayed when connectivity returns.
 * errorMapping checks HttpResponse conversion directly, without the server.
 */
package com.garvevio.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * GarveVioSDK's initialize and server requests, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest extends SdkTestBase {
    /**
     * The base setup already initialized the SDK, so its app id and secret are in BOSSGA_DATA, and
     * getApi returns the property value. Debug mode selects the sandbox pattern, and setBetaServer
     * and setDevelServer switch hosts. A plain initialize returns the release pattern. Each
     * pattern keeps %1$s for the path.
     */
    @Test
    public void initializeStoresCredentialsAndPicksTheServer() {
        SharedPreferences prefs = activity.getSharedPreferences("BOSSGA_DATA", Context.MODE_PRIVATE);
        assertEquals(APP_ID, prefs.getString("app_id", null));
        assertEquals(SECRET, prefs.getString("app_secret", null));
        assertEquals(apiUrl, sdk.getApi());
        assertFalse(GarveVioSDK.isDebug());

        // Cleared so that initialize falls back to its default patterns instead of the test server
        // address.
        System.clearProperty("garvevio.api.url");
        GarveVioSDK debug = GarveVioSDK.initialize(activity, APP_ID, SECRET, true);
        assertTrue(GarveVioSDK.isDebug());
        assertEquals("https://sdk-sandbox.vendor.example/%1$s", debug.getApi());
        debug.setBetaServer();
        assertEquals("https://beta-sdk-sandbox.vendor.example/%1$s", debug.getApi());
        debug.setDevelServer();
        assertEquals("https://devel-sdk-sandbox.vendor.example/%1$s", debug.getApi());
        assertEquals("https://sdk.vendor.example/%1$s", GarveVioSDK.initialize(activity, APP_ID, SECRET).getApi());
    }

    /**
     * The SDK reads APP_ID and APP_SECRET from application meta-data, and each missing key raises
     * its own exception. An int APP_ID of 2002 is reported as the string "2002". A later string
     * APP_ID replaces it once initialize runs again.
     */
    @Test
    public void initializeFromManifestMetaData() {
        Bundle metaData = new Bundle();
        // The mutable package info lets the test attach meta-data where the SDK looks for it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        RuntimeException missing = assertThrows(RuntimeException.class, () -> GarveVioSDK.initialize(activity, false));
        assertTrue(missing.getMessage().startsWith("APP_ID not defined."));
        metaData.putInt("com.garvevio.APP_ID", 2002);
        missing = assertThrows(RuntimeException.class, () -> GarveVioSDK.initialize(activity, false));
        assertTrue(missing.getMessage().startsWith("APP_SECRET not defined."));

        metaData.putString("com.garvevio.APP_SECRET", "meta-secret");
        GarveVioSDK.initialize(activity, true);
        assertEquals("2002", GarveVioSDK.get().authInfo().getAppId());
        assertEquals("meta-secret", GarveVioSDK.get().authInfo().getAppSecret());
        metaData.putString("com.garvevio.APP_ID", "app-abc");
        GarveVioSDK.initialize(activity, true);
        assertEquals("app-abc", GarveVioSDK.get().authInfo().getAppId());
    }

    /**
     * The first getProducts POSTs auth before getting products. The product request carries
     * headers with the app id as x-play-id, the OS release and the token, plus the common query
     * fields checked in the loop.
     */
    @Test
    public void productsAuthenticateFirstThenAsk() throws Exception {
        server.addProduct("gem_100", "100 gems", "1.99");
        sdk.getProducts(results);
        await(() -> !results.events.isEmpty());

        assertEquals("success [{\"product_id\":\"gem_100\",\"name\":\"100 gems\",\"price\":\"1.99\"}]", results.last());
        assertEquals(List.of("POST auth", "GET server-api/products"), requests());
        String products = lastRequestLog();
        assertTrue(products.contains("x-play-id=1001 x-os-version=" + android.os.Build.VERSION.RELEASE));
        assertTrue(products.contains("x-token=" + sdk.authInfo().getToken()));
        for (String common : new String[] {"os=", "device=", "device_model=", "sdk_version=3.4",
                "package_id=com.garvevio.bungotales.gp", "device_id=", "locale=en", "token="}) {
            assertTrue(common, products.contains(common));
        }
        sdk.getProducts(results);
        await(() -> results.events.size() == 2);
        // Three requests means auth, then two product GETs: the second call reused the token
        // instead of authenticating again.
        assertEquals(3, requests().size());
    }

    /**
     * With a secret the server does not accept, the auth POST is answered 400. The listener gets
     * that as JSON, and no products request follows.
     */
    @Test
    public void wrongSecretIsRefusedByTheSignatureCheck() throws Exception {
        GarveVioSDK wrong = GarveVioSDK.initialize(activity, APP_ID, "not-the-secret");
        wrong.getProducts(results);
        await(() -> !results.events.isEmpty());
        assertEquals("error {\"code\":400,\"msg\":\"Bad Request\"}", results.last());
        assertEquals(List.of("POST auth"), requests());
    }

    /**
     * Prepares USER with a store token and one granted purchase. It sets the listener field that
     * checkPurchases reports to, and returns the purchase token once the first event arrives.
     */
    private String buyAndCheck() throws Exception {
        server.issueStoreToken(USER);
        sdk.authInfo().setUserId(USER);
        String token = server.grantPurchase(USER, "gem_100");
        sdk.listener = results;
        sdk.checkPurchases();
        await(() -> !results.events.isEmpty());
        return token;
    }

    /**
     * The complete event carries a JSON array of purchases with type action_purchases, the token,
     * product, user and purchase_id "1". getPurchase finds that entry by token in the cached list
     * and returns null for an unknown token.
     */
    @Test
    public void checkPurchasesGivesTheRenamedListToTheListener() throws Exception {
        String token = buyAndCheck();
        JSONObject purchase = new JSONArray(results.last().substring("complete ".length())).getJSONObject(0);
        assertEquals("action_purchases", purchase.getString("type"));
        assertEquals(token, purchase.getString("token"));
        assertEquals("gem_100", purchase.getString("product_id"));
        assertEquals(USER, purchase.getString("user_id"));
        assertEquals("1", purchase.getString("purchase_id"));
        assertEquals("1", sdk.getPurchase(token).getId());
        assertNull(sdk.getPurchase("no-such-token"));
        assertEquals(List.of("POST auth", "GET api/purchases"), requests());
    }

    /**
     * consumePurchase sends the cached purchase's id (1) together with the token.
     * ConsumedProductsAction then lists the item as action_consumed_products, and the purchased
     * records mark the first purchase as consumed.
     */
    @Test
    public void consumeTakesTheIdOfTheCachedPurchase() throws Exception {
        String token = buyAndCheck();
        sdk.consumePurchase(token);
        await(() -> requests().size() == 3);
        // The log line prints the form map, whose entry order is not fixed here, so either order
        // is accepted.
        assertTrue(lastRequestLog().contains("form={id=1, token=" + token + "}") || lastRequestLog().contains("form={token=" + token + ", id=1}"));

        PaymentCallback consumed = new PaymentCallback() {
            @Override public void onSuccess(Object list) { results.events.add("consumed " + list); }
            @Override public void onError(HttpResponse response) { results.events.add("failed " + response.code); }
        };
        new ConsumedProductsAction().execute(consumed);
        await(() -> results.last().startsWith("consumed"));
        JSONObject item = new JSONArray(results.last().substring("consumed ".length())).getJSONObject(0);
        assertEquals("action_consumed_products", item.getString("type"));
        assertEquals("gem_100", item.getString("product_id"));
        assertEquals("1", item.getString("purchase_id"));

        String second = server.grantPurchase(USER, "gem_200");
        sdk.getPurchasedRecords(results);
        await(() -> results.last().startsWith("success"));
        assertEquals("1", new JSONArray(results.last().substring("success ".length())).getJSONObject(0).getString("consumed"));

        // A purchase granted after checkPurchases is consumed too. The wait for a sixth logged
        // request ensures the consume reached the server before the records are read again, and
        // its record at index 1 is then marked consumed.
        sdk.consumePurchase(second);
        await(() -> requests().size() == 6);
        int answers = results.events.size();
        sdk.getPurchasedRecords(results);
        await(() -> results.events.size() > answers);
        assertEquals("1", new JSONArray(results.last().substring("success ".length())).getJSONObject(1).getString("consumed"));
    }

    /**
     * A forged token with an expiry ten minutes ahead (current seconds plus 600) is used without
     * authenticating. The purchase check's rejection reaches the payment listener as error 802
     * typed action_purchases. The records call reports the raw 400 JSON instead.
     */
    @Test
    public void errorAnswersReachTheListener() throws Exception {
        sdk.authInfo().setToken("forged");
        sdk.authInfo().setExpire(System.currentTimeMillis() / 1000 + 600);
        sdk.listener = results;
        sdk.checkPurchases();
        await(() -> !results.events.isEmpty());
        assertEquals("error 802 Unauthorized action_purchases", results.last());

        sdk.getPurchasedRecords(results);
        await(() -> results.events.size() == 2);
        assertEquals("error {\"code\":400,\"msg\":\"Bad Request\"}", results.last());
    }

    @Test
    public void failedRequestsRetryThenReplayWhenTheNetworkIsBack() throws Exception {
        // retryDelayMs is shortened to 5 ms by reflection so that retries finish quickly, and the
        // finally block sets it back to 1000.
        Field delay = BaseRequest.class.getDeclaredField("retryDelayMs");
        delay.setAccessible(true);
        delay.set(null, 5L);
        try {
            sdk.getProducts(results);
            await(() -> !results.events.isEmpty());
            // The port is kept so the restarted server answers at the same URL the SDK already
            // holds.
            int port = server.port();
            server.stop();
            results.events.clear();

            // While the server is down, one records call produces five listener events, each a 504
            // "Can not connect" error.
            sdk.getPurchasedRecords(results);
            await(() -> results.events.size() == 5);
            for (String event : results.events) {
                assertEquals("error {\"code\":504,\"msg\":\"Can not connect to the server\"}", event);
            }

            server.start(port);
            // The receiver is called directly with a fresh dialog instance. With the active
            // network disconnected it sends nothing, and the log still holds only the two requests
            // from before the stop.
            NetworkChangeReceiver receiver = new NetworkChangeReceiver(PaymentFragment.newInstance());
            ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
            NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(offline);
            receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Thread.sleep(200);
            assertEquals(List.of("POST auth", "GET server-api/products"), requests());

            // Once a connected network is reported, the failed records call is replayed: a sixth
            // event, "success []", arrives. Failed attempts never reached the server, so the
            // replay is the third logged request.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> results.last().startsWith("success"));
            assertEquals("success []", results.last());
            assertEquals(6, results.events.size());
            assertEquals("GET server/purchasedRecords", requests().get(2));
        } finally {
            delay.set(null, 1000L);
        }
    }

    @Test
    public void errorMapping() {
        int[] codes = {501, 502, 503, 504};
        String[] messages = {"Timeout to connect to the server", "Can not support the url format",
                "Can not support the encoding", "Can not connect to the server"};
        for (int i = 0; i < codes.length; i++) {
            HttpResponse response = new ResponseBuilder().code(codes[i]).message("Server Error").build();
            assertEquals(messages[i], response.toGarveVioError().getErrorMsg());
            assertEquals("{\"code\":" + codes[i] + ",\"msg\":\"" + messages[i] + "\"}", response.toJson());
        }
        HttpResponse apiError = new ResponseBuilder().code(400).message("Bad Request")
                .body("{\"error\":{\"code\":803,\"message\":\"Purchase not found\"}}").build();
        assertEquals("{\"code\":400,\"msg\":\"Bad Request\"}", apiError.toJson());
        apiError.type = "action_purchases_consume";
        assertEquals("803 Purchase not found action_purchases_consume", describe(apiError));
        assertEquals("{\"code\":803,\"msg\":\"Purchase not found\"}", apiError.toJson());
        HttpResponse notJson = new ResponseBuilder().code(400).message("Bad Request").body("oops").build();
        assertEquals("400 null null", describe(notJson));
    }

    /**
     * Formats an error the same way Results.onError(GarveVioError) does, minus the "error "
     * prefix.
     */
    private static String describe(HttpResponse response) {
        com.garvevio.payment.common.model.GarveVioError error = response.toGarveVioError();
        return error.getErrorCode() + " " + error.getErrorMsg() + " " + error.getType();
    }
}
