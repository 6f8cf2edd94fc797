package com.garvevio.payment.common.model;

/**
 * An error reported to the app's listener: message, code, and the action it came from.
 */
public class GarveVioError {
    private String errorMsg;
    private int errorCode;
    private String type;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
