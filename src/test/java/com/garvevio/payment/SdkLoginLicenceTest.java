/*
 * Tests login and licence checking by acting as the store app. storeLink registers an activity
 * that resolves the SDK's deep link, so the SDK treats the store app as installed and starts it.
 * storeAnswers then sends the broadcast the SDK waits for and blocks until the shared results
 * listener records something. With no link registered, login and verify fall back to a download
 * dialog, which assertDownloadNotice inspects and clicks. Login answers are checked against the
 * server's checkToken endpoint and cached in shared preferences. Verify answers end in a disallow
 * code in each case shown here.
 */
package com.garvevio.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login and the licence check. The GarveVio store app is played by the run: it makes the SDK's
 * links resolve and answers with the SDK's broadcasts; its licence answer is never a grant.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginLicenceTest extends SdkTestBase {
    /**
     * Package id the tests expect in the store link query and in the download URL opened from the
     * notice.
     */
    private static final String PACKAGE = "com.garvevio.bungotales.gp";

    /**
     * Builds the intent the SDK should start: the encoded package name plus ".action.VIEW", with a
     * qoohelper URI whose host is kind ("auth" or "verify"). The test compares this intent's data
     * with what the SDK actually started.
     */
    private Intent storeLink(String kind) {
        Intent link = new Intent(GarveVioSDK.encodedPackageName + ".action.VIEW")
                .setData(Uri.parse("qoohelper://" + kind + "?package=" + PACKAGE + "&sdk_version=3.4"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = GarveVioSDK.encodedPackageName;
        info.activityInfo.name = "StoreActivity";
        // Registering a resolver for this exact intent makes the link resolvable. Without it the
        // SDK shows the download notice instead of starting the store app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, info);
        return link;
    }

    /**
     * The action is the encoded package name plus a suffix such as ".sdk.AUTH", so the SDK's
     * receiver picks up the broadcast. The wait ends as soon as any event exists. Callers that
     * send a second answer must therefore clear events first, or the wait returns at once on the
     * old event.
     */
    private void storeAnswers(String suffix, Intent answer) throws InterruptedException {
        activity.sendBroadcast(answer.setAction(GarveVioSDK.encodedPackageName + suffix));
        await(() -> !results.events.isEmpty());
    }

    /**
     * Verify answers carry their JSON base64-encoded in the "result" extra. NO_WRAP keeps the
     * encoded text free of line breaks.
     */
    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Takes the most recent AlertDialog and checks its title, message and positive-button label
     * against the expected strings. It then presses the button and checks that the opened page is
     * the download URL carrying PACKAGE.
     */
    private void assertDownloadNotice(String title, String message, String button) {
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(notice).getTitle().toString());
        assertEquals(message, shadowOf(notice).getMessage().toString());
        assertEquals(button, notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        String opened = shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(opened.startsWith("https://download.market.example/dl?from=sdk&"));
        assertTrue(opened.contains("package_id=" + PACKAGE));
    }

    /**
     * With no resolvable store link, login only shows the notice and tells the listener nothing.
     * Under the Taiwan locale it shows the Zh variants of the same three strings.
     */
    @Test
    public void loginWithoutTheStoreAppShowsTheDownloadNotice() {
        sdk.login(results);
        assertDownloadNotice(PaymentUtils.noticeTitle, PaymentUtils.msgInstallGarveVio, PaymentUtils.installLabel);
        assertTrue(results.events.isEmpty());

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        try {
            sdk.login(results);
            assertDownloadNotice(PaymentUtils.noticeTitleZh, PaymentUtils.msgInstallGarveVioZh, PaymentUtils.installLabelZh);
        } finally {
            // Restoring the default locale in finally keeps a failed assertion from leaking the
            // Taiwan locale into later tests.
            Locale.setDefault(locale);
        }
    }

    /**
     * The SDK starts the store link with exactly FLAG_ACTIVITY_NEW_TASK. The store answers with a
     * user_id and a token the server issued for USER. The SDK makes one checkToken POST, reports
     * the raw answer as authorized, sets the user id and stores the answer under "json" in
     * BOSSGA_DATA.
     */
    @Test
    public void loginThroughTheStoreAppIsCheckedAndCached() throws Exception {
        Intent link = storeLink("auth");
        sdk.login(results);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(link.getData(), opened.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());

        String answer = new JSONObject().put("user_id", USER).put("token", server.issueStoreToken(USER)).toString();
        storeAnswers(".sdk.AUTH", new Intent().putExtra("result", answer));
        assertEquals(List.of("authorized " + answer), results.events);
        assertEquals(List.of("POST api/v1/checkToken"), requests());
        assertEquals(USER, sdk.authInfo().getUserId());
        assertEquals(answer, activity.getSharedPreferences("BOSSGA_DATA", Context.MODE_PRIVATE).getString("json", null));

        // With true, the cached answer becomes the second event, and no activity is started this
        // time.
        sdk.login(results, true);
        assertEquals("authorized " + answer, results.events.get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A token issued for a different user than user_id fails the server check: the result is code
     * 1 "invalid token" and no user id is kept. An "error" extra is passed through verbatim. Text
     * that is not JSON becomes code 0 with the JSON parser's message.
     */
    @Test
    public void invalidErrorAndMalformedAnswersAreUnauthorized() throws Exception {
        storeLink("auth");
        sdk.login(results);
        String strangersToken = server.issueStoreToken("someone-else");
        storeAnswers(".sdk.AUTH", new Intent().putExtra("result",
                new JSONObject().put("user_id", USER).put("token", strangersToken).toString()));
        assertEquals("unauthorized {\"code\":1,\"msg\":\"invalid token\"}", results.last());
        assertNull(sdk.authInfo().getUserId());

        // Cleared because storeAnswers returns as soon as events is non-empty.
        results.events.clear();
        storeAnswers(".sdk.AUTH", new Intent().putExtra("error", "{\"msg\":\"user cancelled\"}"));
        assertEquals("unauthorized {\"msg\":\"user cancelled\"}", results.last());

        results.events.clear();
        storeAnswers(".sdk.AUTH", new Intent().putExtra("result", "not json"));
        assertTrue(results.last().startsWith("unauthorized {\"code\":0,\"msg\":\"Value not of type"));
    }

    /**
     * A null callback is refused with an exception before anything else happens. With no store
     * link, verify reports disallow 4 and shows the download notice. An installed store package
     * with versionCode 200 is reported as an unsupported version (code 5).
     */
    @Test
    public void verifyWithoutTheStoreApp() {
        assertEquals("callback(LicenseCheckerCallback) must be not null",
                assertThrows(RuntimeException.class, () -> sdk.verify(null)).getMessage());
        sdk.verify(results);
        assertEquals("disallow 4 Please install GarveVio.", results.last());
        assertDownloadNotice(PaymentUtils.noticeTitle, PaymentUtils.msgInstallGarveVio, PaymentUtils.installLabel);

        PackageInfo oldStore = new PackageInfo();
        oldStore.packageName = GarveVioSDK.encodedPackageName;
        oldStore.versionCode = 200;
        shadowOf(activity.getPackageManager()).installPackage(oldStore);
        sdk.verify(results);
        assertEquals("disallow 5 Unsupported GarveVio version,please update.", results.last());
    }

    /**
     * Each verify answer has a code extra plus base64 JSON. Code 2 gives disallow 8 with the
     * message. Code 0 with only a message gives disallow 2. Code 0 with a token makes the SDK POST
     * api/v1/auth, and that still ends in disallow 3.
     */
    @Test
    public void verifyThroughTheStoreAppIsNeverAllowed() throws Exception {
        Intent link = storeLink("verify");
        sdk.verify(results);
        assertEquals(link.getData(), shadowOf(activity).getNextStartedActivity().getData());

        storeAnswers(".sdk.VERIFY", new Intent().putExtra("code", 2).putExtra("result", base64("{\"msg\":\"banned\"}")));
        assertEquals(List.of("disallow 8 banned"), results.events);

        results.events.clear();
        storeAnswers(".sdk.VERIFY", new Intent().putExtra("code", 0).putExtra("result", base64("{\"msg\":\"not signed in\"}")));
        assertEquals(List.of("disallow 2 not signed in"), results.events);

        results.events.clear();
        storeAnswers(".sdk.VERIFY", new Intent().putExtra("code", 0).putExtra("result", base64("{\"token\":\"licence-token\"}")));
        assertEquals(List.of("disallow 3 no purchased"), results.events);
        // Only one request is logged in the whole test, so the first two answers are decided
        // without contacting the server.
        assertEquals(List.of("POST api/v1/auth"), requests());
        assertTrue(lastRequestLog().contains("token=licence-token"));
        assertTrue(lastRequestLog().contains("package_id=" + PACKAGE));
    }
}
