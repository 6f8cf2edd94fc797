/*
 * Static helpers for the Cocos2d-x game: they read the package's version info, build an HTTP
 * user-agent string, AES-encrypt and decrypt byte arrays, run a blocking form POST, look up string
 * resources by name and prepare a notification builder. Several helpers reach the app through
 * Cocos2dxHelper.getActivity(), so they need the game activity to exist. genUserAgent switches on
 * AmbStorePlatform's target, so setTarget must be called with a known store value before it.
 * doHttpPost decides whether to print errors by asking native code through getDebugFlag.
 */
package jp.ne.obbelor.libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.ne.obbelor.bungomayoi.BuildConfig;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AmbHelper
{
	public static String getPackageName()
	{
		return Cocos2dxHelper.getCocos2dxPackageName();
	}

	/**
	 * Reads versionCode from getPackageInfo; if the package lookup fails, the trace is printed and
	 * 0 is returned.
	 */
	public static int getBuildVersion_Int()
	{
		int ret = 0;

		try {
			PackageInfo packageInfo = getPackageInfo();
			ret = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Decimal text of the version code, so a failed lookup gives "0".
	 */
	public static String getBuildVersion()
	{
		return Integer.toString( getBuildVersion_Int() );
	}

	/**
	 * Reads versionName the same way; a failed lookup leaves the empty string.
	 */
	public static String getDisplayVersion()
	{
		String ret = "";

		try {
			PackageInfo packageInfo = getPackageInfo();
			ret = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String getProductName()
	{
		return BuildConfig.PRODUCT_NAME;
	}

	/**
	 * Asks the PackageManager of the current Cocos2d-x activity about the package name Cocos2d-x
	 * reports; throws NameNotFoundException if that package is not installed.
	 */
	public static PackageInfo getPackageInfo() throws NameNotFoundException
	{
		Activity activity = Cocos2dxHelper.getActivity();
		PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		return packageInfo;
	}

	public static String genRandomUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the ANDROID_ID secure setting, read through the activity's content resolver.
	 */
	public static String getVirtualUDID()
	{
		Activity activity = Cocos2dxHelper.getActivity();
		String androidId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * Format is name/version(model; Android OS release)/store suffix[/product]; for example, with
	 * version "1.6.2", model "ModelX", release "13", the Google Play target and product "abc", the
	 * result is "bungotalestw/1.6.2(ModelX; Android OS 13)/AMBITION_UA/Android/abc".
	 */
	public static String genUserAgent( String product )
	{
		StringBuilder builder = new StringBuilder();

		builder.append( getProductName() );
		builder.append( "/" );
		builder.append( getDisplayVersion() );
		builder.append( "(" );
		builder.append( android.os.Build.MODEL );
		builder.append( "; Android OS " );
		builder.append( android.os.Build.VERSION.RELEASE );
		builder.append( ")" );

		// The target defaults to 0 until AmbStorePlatform.setTarget is called, and 0 falls to the
		// default branch, which throws.
		switch( AmbStorePlatform.getTarget() ) {
		case AmbStorePlatform.GOOGLE_PLAY:
			builder.append( "/AMBITION_UA/Android" );
			break;

		case AmbStorePlatform.AMAZON_APP_STORE:
			builder.append( "/AMBITION_UA/Amazon/Android" );
			break;

		case AmbStorePlatform.GARVEVIO_STORE:
			builder.append( "/AMBITION_UA/GarveVio/Android" );
			break;

		default:
			throw new UnsupportedOperationException( "Unsupported platform." );
		}

		// A null or empty product adds no trailing segment.
		if( !TextUtils.isEmpty( product ) ) {
			builder.append( "/" );
			builder.append( product );
		}

		return builder.toString();
	}

	/**
	 * Encrypts with AES in ECB mode and PKCS7 padding, so the output is the input rounded up to
	 * the next multiple of 16 bytes (20 bytes in, 32 out). The key must be 16, 24 or 32 bytes. Any
	 * failure, a bad key length included, is printed and gives null, so callers must check for
	 * null.
	 */
	public static byte[] encryptAES(byte[] key, byte[] data)
	{
		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses encryptAES with the same key. Returns null when the key is wrong, the padding does
	 * not check out or the data length is not a multiple of 16.
	 */
	public static byte[] decryptAES(byte[] key, byte[] data)
	{
		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyspec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a blocking POST with the given User-Agent, so it must run off the main thread. It
	 * returns the body text only for a 2xx response. Non-2xx responses and all exceptions give
	 * null, and a stack trace is printed only when the native debug flag is positive.
	 */
	public static String doHttpPost(String url, String postString, String userAgent)
	{
		MediaType contentType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
		RequestBody body = RequestBody.create(contentType, postString);
		Request req = new Request.Builder().addHeader("User-Agent",userAgent).url(url).post(body).build();

		String res = null;
		try {
			OkHttpClient client = new OkHttpClient();
			// A new OkHttpClient is created on every call, so no connection pool is kept between
			// posts.
			Response response = client.newCall(req).execute();

			if (response.isSuccessful()) {
				res = response.body().string();
			}
			response.close();
		}
		catch (Exception e)
		{
			int debugFlag = getDebugFlag();
			if( debugFlag > 0 ) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * ローカライズされている文字列を取得する。
	 * @param name 名前
	 * @return 文字列
	 */
	public static String localizedString(String name)
	{
		// Resolves the resource id from the name at run time. An unknown name resolves to 0, and
		// getString then throws Resources.NotFoundException.
		Activity activity = Cocos2dxHelper.getActivity();
		Resources resources = activity.getResources();
		final String pkg = activity.getPackageName();
		return resources.getString(resources.getIdentifier(name, "string", pkg));
	}

	/**
	 * 通知用 Builder を生成する。
	 * @param context {@link Context} オブジェクト
	 * @param title 通知のタイトルに使う文字列
	 * @param text 通知の内容に使う文字列
	 * @param smallIconName スモールアイコンに使うリソース名
	 * @return 生成した {@link NotificationCompat.Builder} オブジェクト
	 */
	public static NotificationCompat.Builder createNotificationBuilder(Context context, String title, String text, String smallIconName)
	{
		// Resource names are looked up at run time; if "ic_notify"-style names are missing,
		// getIdentifier returns 0 for the icon.
		final String pkg = context.getApplicationInfo().packageName;
		Resources resources = context.getResources();
		int smallIcon = resources.getIdentifier(smallIconName, "drawable", pkg);
		Bitmap largeIcon = null;
		// The large launcher icon is only decoded on Android 5.0 and later; on older versions it
		// stays null.
		if( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ) {
			largeIcon = BitmapFactory.decodeResource(resources, resources.getIdentifier("ic_launcher", "drawable", pkg));
		}
		String scheme = context.getString( resources.getIdentifier( "url_scheme", "string", pkg ) );
		// Request code 0 with FLAG_UPDATE_CURRENT means every builder made here shares one
		// PendingIntent, which is updated in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context,
				0,
				new Intent( Intent.ACTION_VIEW, Uri.parse(scheme + "://" + pkg) ),
				PendingIntent.FLAG_UPDATE_CURRENT );

		// No channel id is set here, and Android 8.0 and later need one for the notification to be
		// shown.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setContentText(text)
				.setContentTitle(title)
				.setSmallIcon(smallIcon)
				.setLargeIcon(largeIcon)
				.setTicker(title);
		return builder;
	}

	/**
	 * Implemented in native code. A value above 0 turns on stack-trace printing in doHttpPost.
	 */
	public static native int getDebugFlag();
}
