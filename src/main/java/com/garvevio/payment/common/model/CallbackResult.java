package com.garvevio.payment.common.model;

/**
 * Outcome of a licence check: a code and its message.
 */
public class CallbackResult {
    public int code;
    public String msg;
}
