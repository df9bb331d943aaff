/*
 * HTTP helpers: URL-encoding a JSON text, and a blocking form POST that reports failure as short
 * strings instead of throwing.
 */
package com.tellafen.identity.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtil {

    /**
     * JSON文本的URL编码，与应答上的URLDecoder.decode相对
     */
    public static String json_urlencode(JSONObject json) throws UnsupportedEncodingException {
        return URLEncoder.encode(json.toString(), "utf-8");
    }

    /**
     * 提交请求正文，返回应答正文；连不上服务器时返回"1"，HTTP错误时返回"2"
     */
    public static String httpPost(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 30 seconds each; a timeout is an IOException, so it
            // also yields "1".
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The body must already be URL-encoded, as FaceLiveActivity does, to match this form
            // content type.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("utf-8"));
            os.close();
            // Any status other than 200, even another 2xx, returns "2" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "2";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 to match the request charset.
            return out.toString("utf-8");
        } catch (IOException e) {
            // Only IOException is caught; a malformed URL raises MalformedURLException, an
            // IOException subclass, so it also lands here as "1".
            return "1";
        }
    }
}
