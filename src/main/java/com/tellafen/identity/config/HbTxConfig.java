/*
 * Holds constant settings for the identity interface requests.
 */
package com.tellafen.identity.config;

public class HbTxConfig {
    /** macValue的算法 */
    public static final String codeType = "SHA256";
}
