/*
 * Builds the SDK's server URLs and the shared parameter set sent with them, and holds user-facing
 * message strings. commonParams collects device, OS and app fields once into a static cache and
 * returns a fresh copy on each call, so buildPaymentUrl and RequestBuilder.sign can add entries
 * without changing the cache. AuthManager.buildUrl assembles the URLs, and
 * GarveVioSDK.get().getApi() serves as a format pattern into which the endpoint name goes.
 * callbackType sorts callback URLs by path and status query.
 */
package com.garvevio.payment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garvevio.payment.util.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PaymentUtils {

    private static String msgNetworkError = "Network problem. Please retry.";
    private static String msgTimeout = "Timeout to connect to the server";
    private static String msgBadUrl = "Can not support the url format";
    private static String msgBadEncoding = "Can not support the encoding";
    private static String msgConnectFailed = "Can not connect to the server";
    private static String msgUnauthorized = "Unauthorized";
    private static String retryLabel = "Retry";
    private static String userIdFormat = "Your user ID：%s";
    private static String CALLBACK_TYPE_GOOGLE = "callback_type_payment_google";
    private static String CALLBACK_TYPE_SUCCESS = "callback_type_payment_success";
    private static String CALLBACK_TYPE_CANCELED = "callback_type_payment_canceled";
    public static String noticeTitle = "Notice";
    public static String noticeTitleZh = "提示";
    public static String msgInstallGarveVio = "Please Install Or Upgrade to the latest GameStore version";
    public static String msgInstallGarveVioZh = "你還沒安裝GameStore或GameStore版本太低，請先安裝或升級";
    public static String installLabel = "Install";
    public static String installLabelZh = "安裝";
    private static String SDK_VERSION = "3.4";
    /**
     * Filled on the first commonParams call and reused afterwards, so the locale and the
     * context-based fields reflect the state at that first call. If the context was null then,
     * package_id, device_id and locale are never added.
     */
    private static Map commonParamCache;
    private static String localeCache = "en";

    private static final String DOWNLOAD_URL = "https://download.market.example/dl?from=sdk";


    /**
     * Any locale containing en_, such as en_US or en_GB, collapses to en; others, such as zh_TW,
     * stay as Locale.toString gives them.
     */
    private static String languageOf(Context context) {
        String lang = context.getResources().getConfiguration().locale.toString();
        if (lang != null && lang.contains("en_"))
            lang = "en";
        return lang;
    }

    /**
     * 生成API url
     */
    public static String buildApiUrl(String api) {
        // getApi() is used as a format pattern, and api fills its %s; the common parameters are
        // then appended by AuthManager.buildUrl.
        return AuthManager.buildUrl(String.format(GarveVioSDK.get().getApi(), api), commonParams());
    }

    /**
     * 客户端url
     */
    public static String buildClientUrl(String token, String productId) {
        return buildPaymentUrl(token, productId, 0);
    }


    /**
     * 构造payment url
     */
    public static String buildPaymentUrl(String token, String productId, int style) {
        // Uses the client endpoint. style is stored as an Integer, and product_id is added only
        // when it is non-empty; buildClientUrl passes style 0.
        String baseUrl = GarveVioSDK.get().getApi();
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(baseUrl, "client"));
        Map params = commonParams();
        params.put("token", token);
        params.put("style", style);
        if (!TextUtils.isEmpty(productId))
            params.put("product_id", productId);
        return AuthManager.buildUrl(sb.toString(), params);
    }

    public static Map commonParams() {
        Context context = GarveVioSDK.getContext();
        Map commonParams = new HashMap();
        if (commonParamCache == null) {
            commonParamCache = new HashMap();
            // os, device, device_model and device_id are URL-encoded here, while package_id,
            // sdk_version and locale are stored as they are.
            commonParamCache.put("os", AuthManager.urlEncode(Build.VERSION.RELEASE));
            commonParamCache.put("device", AuthManager.urlEncode(Build.DEVICE));
            commonParamCache.put("device_model", AuthManager.urlEncode(Build.MODEL));
            commonParamCache.put("sdk_version", SDK_VERSION);
            if (context != null) {
                commonParamCache.put("package_id", context.getPackageName());
                commonParamCache.put("device_id", AuthManager.urlEncode(AppUtils.getDeviceId(context)));
                String locale;
                // An explicit SDK locale takes priority; otherwise the device locale is used, with
                // en_ variants reduced to en as in languageOf.
                if (TextUtils.isEmpty(GarveVioSDK.getLocale())) {
                    locale = context.getResources().getConfiguration().locale.toString();
                    if (locale != null && locale.contains("en_"))
                        locale = "en";
                } else {
                    locale = GarveVioSDK.getLocale();
                }
                localeCache = locale;
                commonParamCache.put("locale", localeCache);
            }
        }
        // Returning a copy keeps callers' additions, such as token, style or signing parameters,
        // out of the cache.
        commonParams.putAll(commonParamCache);
        return commonParams;
    }

    /**
     * 返回支付相关的回调类型
     */
    public static String callbackType(String url) {
        String[] parts = url.split("://");
        String path = parts.length > 1 ? parts[1] : "";
        String[] pathSqs = path.split("/");
        if (pathSqs.length > 3 && TextUtils.equals(pathSqs[2], "callback")) {
            if (pathSqs[3].contains("google")) {
                return CALLBACK_TYPE_GOOGLE;
            } else {
                //通过status参数来判断是否取消
                String status = Uri.parse(url).getQueryParameter("status");
                if (TextUtils.equals("canceled", status)) {
                    return CALLBACK_TYPE_CANCELED;
                } else {
                    return CALLBACK_TYPE_SUCCESS;
                }
            }
        }
        return "";
    }

    /**
     * 判断是否是中国所有地区 包括台湾和香港
     */
    public static boolean isChinaRegion() {
        // Uses the JVM default locale's country rather than the SDK locale; only CN, HK and TW
        // match.
        String code = Locale.getDefault().getCountry();
        return "CN".equals(code) || "HK".equals(code) || "TW".equals(code);
    }


    public static String downloadUrl() {
        // The fixed download address with the common parameters appended.
        return AuthManager.buildUrl(DOWNLOAD_URL, commonParams());
    }
}
