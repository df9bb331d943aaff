/*
 * Static helpers: cache paths, toasts, bitmap decoding and compression, copying a picked image
 * into the cache, FileProvider URIs, and thin wrappers over the shared DES key and HttpUtil's
 * POST.
 */
package com.tellafen.identity.corp.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.tellafen.crypto.util.DES;
import com.tellafen.identity.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PalUtils {
    /** 与OCRMessageActivity相同的DES密钥 */
    private static final String DES_KEY = "aGViY2E=";

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns what BitmapFactory.decodeFile gives, which is null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, Context context) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 把选中图片的内容复制到缓存中的文件，返回其路径；取不到时返回""
     */
    public static String getPicPath(Context context, Intent itt) {
        if (itt == null || itt.getData() == null) {
            return "";
        }
        // Timestamped names keep successive picks apart inside the cache's license folder; mkdirs
        // creates that folder on first use.
        File file = new File(getCachePath(context) + File.separator + "license", System.currentTimeMillis() + "pic.jpg");
        file.getParentFile().mkdirs();
        try {
            InputStream in = context.getContentResolver().openInputStream(itt.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    public static Uri getContentUriFromUri(String authority, Context context, Uri uri) {
        // Only the path of uri is used; the authority must match a FileProvider declared for the
        // app, and the file must sit under one of its configured roots.
        return FileProvider.getUriForFile(context, authority, new File(uri.getPath()));
    }

    /**
     * JPEG压缩，逐步降低质量直到不超过maxSize字节
     */
    public static byte[] compressBitmapToBytesBySize(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality drops by 10 after each try, so at most 10 passes run (100 down to 10), and the
        // last output is returned even if it is still over maxSize; e.g. an image that first fits
        // at 70 takes four passes.
        int quality = 100;
        do {
            // reset discards the previous attempt, so size measures only the current one.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        } while (baos.size() > maxSize && quality > 0);
        return baos.toByteArray();
    }

    /**
     * Uses DES_KEY, the same key FaceLiveActivity passes to DES directly.
     */
    public static String encrypt(String text) throws Exception {
        return DES.encrypt(text, DES_KEY);
    }

    public static String decrypt(String text) throws Exception {
        return DES.decrypt(text, DES_KEY);
    }

    /**
     * Returns HttpUtil's response body, or its "1" or "2" failure string, unchanged.
     */
    public static String httpPost(String url, String body) {
        return HttpUtil.httpPost(url, body);
    }
}
