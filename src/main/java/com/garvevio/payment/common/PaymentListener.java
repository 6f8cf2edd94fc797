/*
 * Callback for a payment flow that ends in completion with output, cancellation, or a
 * GarveVioError.
 */
package com.garvevio.payment.common;

import com.garvevio.payment.common.model.GarveVioError;

public interface PaymentListener {
  void onComplete(String output);

  void onCancel();

  void onError(GarveVioError error);
}
