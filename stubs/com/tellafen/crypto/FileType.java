/*
 * Stand-in for the crypto SDK's certificate file types (the SDK is not served by any registry).
 */
package com.tellafen.crypto;

public enum FileType {
    BKS
}
