/*
 * Stand-in for Android's internal multipart entity (not part of the public platform): it hands on
 * to httpmime's MultipartEntity, with UTF-8 file names.
 */
package com.android.internal.http.multipart;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
    }
}
