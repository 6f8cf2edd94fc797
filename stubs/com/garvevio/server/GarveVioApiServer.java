// Stand-in for the GarveVio API server (billing and sign-in), on 127.0.0.1. It checks each
// request's signature (x-sign over the sorted query, x-time, the app's secret and x-token),
// issues and checks its own access tokens (expire in seconds since the epoch) to users the store
// app signed in (or to no user), answers from the purchases it holds (none unless a test grants
// one), and always refuses the licence (api/v1/auth answers purchased=false). Each request is logged under the tag "GarveVioApiServer".
// Errors are HTTP 400 with {"error":{"code":...,"message":...}}; 802 means an invalid token.
package com.garvevio.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarveVioApiServer {
    private static final String TAG = "GarveVioApiServer";
    private static final long TOKEN_SECONDS = 3600;

    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Map<String, String> storeTokens = new HashMap<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private final JSONArray products = new JSONArray();
    private HttpServer server;

    public GarveVioApiServer(String appId, String appSecret) {
        secrets.put(appId, appSecret);
    }

    /**
     * Starts on the given port (0 for any) and returns the API URL with its %1$s slot.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/%1$s";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The store app's sign-in of a user: the token it hands to the SDK. */
    public synchronized String issueStoreToken(String userId) {
        String token = UUID.randomUUID().toString();
        storeTokens.put(token, userId);
        return token;
    }

    /** A purchase of the user; only a test's own code calls this. Returns the purchase token. */
    public synchronized String grantPurchase(String userId, String productId) {
        Map<String, String> purchase = new HashMap<>();
        purchase.put("id", String.valueOf(purchases.size() + 1));
        purchase.put("productId", productId);
        purchase.put("token", UUID.randomUUID().toString());
        purchase.put("userId", userId);
        purchase.put("consumed", "0");
        purchases.add(purchase);
        return purchase.get("token");
    }

    public synchronized void addProduct(String productId, String name, String price) throws JSONException {
        products.put(new JSONObject().put("product_id", productId).put("name", name).put("price", price));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String token = exchange.getRequestHeaders().getFirst("x-token");
        Log.i(TAG, exchange.getRequestMethod() + " " + path + " query=" + query + " form=" + form
                + " x-play-id=" + exchange.getRequestHeaders().getFirst("x-play-id")
                + " x-os-version=" + exchange.getRequestHeaders().getFirst("x-os-version")
                + " x-token=" + token);
        try {
            if (path.equals("client")) {
                String user = userOf(query.get("token"));
                if (user == null) {
                    error(exchange, 802, "Unauthorized");
                } else {
                    send(exchange, 200, "text/html", "<html><body>user " + user + " product "
                            + query.get("product_id") + " " + products + "</body></html>");
                }
                return;
            }
            if (!signed(exchange, query)) {
                error(exchange, 801, "Invalid sign");
                return;
            }
            String user = userOf(token);
            switch (path) {
                case "auth":
                    String playUser = form.get("play_user_id");
                    if (playUser != null && !storeTokens.containsValue(playUser)) {
                        error(exchange, 802, "Unauthorized");
                        return;
                    }
                    String accessToken = UUID.randomUUID().toString();
                    accessTokens.put(accessToken, playUser == null ? "" : playUser);
                    long expire = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
                    expiries.put(accessToken, expire);
                    json(exchange, new JSONObject().put("access_token", accessToken).put("expire", expire));
                    return;
                case "api/v1/checkToken":
                    String owner = storeTokens.get(form.get("token"));
                    boolean valid = owner != null && owner.equals(form.get("user_id"));
                    json(exchange, new JSONObject().put("code", valid ? 0 : 1)
                            .put("msg", valid ? "valid" : "invalid token").put("valid", valid));
                    return;
                case "api/v1/auth":
                    json(exchange, new JSONObject().put("code", 0).put("msg", "no purchased").put("purchased", false));
                    return;
                case "server-api/products":
                    send(exchange, 200, "application/json", products.toString());
                    return;
                default:
                    break;
            }
            if (user == null) {
                error(exchange, 802, "Unauthorized");
                return;
            }
            switch (path) {
                case "api/purchases":
                    String consumed = "1".equals(query.get("consumed")) ? "1" : "0";
                    send(exchange, 200, "application/json", purchasesOf(user, consumed, "id", "productId").toString());
                    return;
                case "server/purchasedRecords":
                    send(exchange, 200, "application/json", purchasesOf(user, null, "purchase_id", "product_id").toString());
                    return;
                case "api/purchase/consume":
                    for (Map<String, String> purchase : purchases) {
                        if (purchase.get("userId").equals(user) && purchase.get("consumed").equals("0")
                                && purchase.get("token").equals(form.get("token"))
                                && purchase.get("id").equals(form.get("id"))) {
                            purchase.put("consumed", "1");
                            json(exchange, new JSONObject().put("success", true).put("product_id", purchase.get("productId")));
                            return;
                        }
                    }
                    error(exchange, 803, "Purchase not found");
                    return;
                default:
                    send(exchange, 404, "text/plain", "");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", "");
        }
    }

    private String userOf(String token) {
        Long expire = token == null ? null : expiries.get(token);
        return expire == null || expire * 1000 <= System.currentTimeMillis() ? null : accessTokens.get(token);
    }

    private JSONArray purchasesOf(String user, String consumed, String idKey, String productKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map<String, String> purchase : purchases) {
            if (purchase.get("userId").equals(user) && (consumed == null || consumed.equals(purchase.get("consumed")))) {
                list.put(new JSONObject().put(idKey, purchase.get("id")).put(productKey, purchase.get("productId"))
                        .put("token", purchase.get("token")).put("consumed", purchase.get("consumed")));
            }
        }
        return list;
    }

    private boolean signed(HttpExchange exchange, Map<String, String> query) {
        String secret = secrets.get(exchange.getRequestHeaders().getFirst("x-play-id"));
        String sign = exchange.getRequestHeaders().getFirst("x-sign");
        if (secret == null || sign == null) return false;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(query).entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(exchange.getRequestHeaders().getFirst("x-time")).append(secret);
        String token = exchange.getRequestHeaders().getFirst("x-token");
        if (token != null) text.append(token);
        return sign.equals(md5(text.toString()));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString());
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        send(exchange, 400, "application/json", new JSONObject().put("error", error).toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
