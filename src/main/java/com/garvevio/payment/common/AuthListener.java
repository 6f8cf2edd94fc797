/*
 * Callback that reports authorization success with data, or failure with an error message.
 */
package com.garvevio.payment.common;

public interface AuthListener {
  void onAuthorized(String authorizedData);

  void onUnauthorized(String errorMessage);
}
