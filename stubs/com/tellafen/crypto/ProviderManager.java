/*
 * Stand-in for the crypto SDK's provider manager (the SDK and its licence server are not to be
 * had here). It reads the named provider settings from the app's assets; its licence check stays
 * in force: setLicense always refuses, and what stands behind it refuses too.
 */
package com.tellafen.crypto;

import android.content.Context;

import java.io.InputStream;

public class ProviderManager {
    public static final String UNLICENSED = "加密组件未授权：许可证校验失败";

    private String providers;

    public void addProvidersFromLocal(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        providers = new String(in.readAllBytes(), "utf-8");
        in.close();
    }

    public void initialize() throws Exception {
        if (providers == null) {
            throw new IllegalStateException("未加载加密组件配置");
        }
    }

    public void setLicense(String license) throws Exception {
        throw new SecurityException(UNLICENSED);
    }

    public Device createFileDevice(String name, FileType type, FileDevicePosition position) throws Exception {
        throw new SecurityException(UNLICENSED);
    }

    public void deleteFileDevice(Device device) throws Exception {
        throw new SecurityException(UNLICENSED);
    }

    public enum FileDevicePosition {
        SDCard
    }

    public static class Factory {
        public static ProviderManager getInstance(Context context) {
            return new ProviderManager();
        }
    }
}
