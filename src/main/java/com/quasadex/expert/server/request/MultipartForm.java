package com.quasadex.expert.server.request;

import com.android.internal.http.multipart.MultipartEntity;
import com.quasadex.expert.server.HttpException;

/**
 * 以multipart格式提交 请求参数
 */
public interface MultipartForm {
    /**
     * Implementations may throw HttpException instead of returning a body.
     */
    MultipartEntity getForm() throws HttpException;
}
