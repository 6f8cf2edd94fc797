/*
 * Plain holder for one purchase record: its ids, token, order id, state and time. The class has
 * only private fields and accessors, with no parsing or checks of its own.
 */
package com.garvevio.payment.common.model;

/**
 * One purchase of the user.
 */
public class Purchase {
    private boolean success;
    private String id;
    private String productId;
    private String token;
    private String qooOrderId;
    private int purchaseState;
    private long purchaseTime;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQooOrderId() {
        return qooOrderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
