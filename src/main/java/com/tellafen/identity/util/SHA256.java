/*
 * Computes HMAC-SHA256 over UTF-8 text with a UTF-8 key, used both to sign request data and to
 * check reply data.
 */
package com.tellafen.identity.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA256 {

    /**
     * HMAC-SHA256，返回小写十六进制
     */
    public static String getHmacSha256Str(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("utf-8"))) {
            // %02x writes each signed byte as two lower-case hex digits, e.g. -1 becomes ff, so
            // the 32-byte MAC gives 64 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
