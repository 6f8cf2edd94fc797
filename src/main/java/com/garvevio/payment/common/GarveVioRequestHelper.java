/*
 * String constants naming verification and billing actions. The public ones are static, while the
 * products action is a protected instance field that only subclasses or instances can reach.
 */
package com.garvevio.payment.common;

public class GarveVioRequestHelper {

    public static final String VERIFY_GAME = "verify_game";

    public static final String ACTION_AUTH = "action_auth";
    public static final String ACTION_PURCHASES = "action_purchases";
    public static final String ACTION_CONSUME = "action_purchases_consume";
    public static final String ACTION_CONSUMED_PRODUCTS = "action_consumed_products";

    protected final String ACTION_GET_PRODUCTS = "get_products";

}
