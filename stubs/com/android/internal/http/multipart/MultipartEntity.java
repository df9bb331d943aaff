/*
 * Stand-in for Android's internal multipart entity (not part of the public platform): it hands on
 * to httpmime's MultipartEntity.
 */
package com.android.internal.http.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
