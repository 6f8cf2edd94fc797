/*
 * Callback for a license check: allow or disallow with a CallbackResult, or report an error
 * message.
 */
package com.garvevio.payment.common;

import com.garvevio.payment.common.model.CallbackResult;

public abstract interface LicenseCheckerCallback
{
  public abstract void allow(CallbackResult result);

  public abstract void disAllow(CallbackResult result);

  public abstract void onError(String msg);
}
