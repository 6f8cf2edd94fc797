/*
 * Decodes Base64 text into a UTF-8 string; an unsupported charset is logged and yields an empty
 * string, while malformed input is not caught here.
 */
package com.garvevio.payment.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Decoder {
    public static String decodeBase64(String data) {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logError(e.getMessage());
        }
        return "";
    }
}
