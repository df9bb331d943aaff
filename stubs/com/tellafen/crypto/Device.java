/*
 * Stand-in for the crypto SDK's certificate device (the SDK is not served by any registry). Only
 * a licensed ProviderManager makes one, and the licence check always refuses here.
 */
package com.tellafen.crypto;

public interface Device {
    void format(String pin, String label) throws Exception;

    void login(String pin) throws Exception;
}
