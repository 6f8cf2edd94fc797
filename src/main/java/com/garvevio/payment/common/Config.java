/*
 * Global flags held as mutable static fields, so any code can read or change them at runtime.
 */
package com.garvevio.payment.common;

public class Config {
  public static boolean isDebug = false;

  public static boolean useV7Theme = false;
}
