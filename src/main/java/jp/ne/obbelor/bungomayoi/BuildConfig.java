package jp.ne.obbelor.bungomayoi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvevio.bungotales.gp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 1060208;
  public static final String VERSION_NAME = "1.6.2";
  public static final int APL_TYPE = 2;
  public static final String BUILD_SENDER_ID = "YOUR_SENDER_ID";
  public static final String BUILD_AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
  public static final int APL_TYPE_DEVELOP = 1;
  public static final int APL_TYPE_STAGING = 3;
  public static final int APL_TYPE_PRODUCTION = 2;
  public static final String PRODUCT_NAME = "bungotalestw";
  public static final int AMB_TARGET_STORE_PLATFORM = 1;
}
