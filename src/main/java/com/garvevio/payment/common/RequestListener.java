/*
 * Callback that delivers a request's result string on success, or an error string.
 */
package com.garvevio.payment.common;

public interface RequestListener
{
  void onError(String error);

  void onSuccess(String result);
}
