package com.garvevio.payment.common;

/**
 * Receives a request result as a string: a success payload or error text.
 */
public abstract interface RequestListener
{
  public abstract void onError(String paramString);

  public abstract void onSuccess(String paramString);
}
