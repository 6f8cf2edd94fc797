/*
 * Checked exception that carries an integer code next to its message; when it is built from only a
 * cause, the code is set to -1.
 */
package com.garvevio.payment;

public final class ApiException extends Exception {
    private static final long serialVersionUID = 1;
    private int code;

    private ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    private ApiException(int code, String msg, Throwable throwable) {
        super(msg, throwable);
        this.code = code;
    }

    private ApiException(Throwable throwable) {
        super(throwable);
        this.code = -1;
    }

    private int getCode() {
        return this.code;
    }
}
