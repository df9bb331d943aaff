/*
 * Builds a multipart form with two file parts, p12Cert and sealImage, from files given beforehand
 * through the setters.
 */
package com.quasadex.expert.server.request;

import com.android.internal.http.multipart.MultipartEntity;
import com.quasadex.expert.server.HttpException;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 申请印章：p12证书和签名图片
 */
public class ApplySealRequest implements MultipartForm {
    private File p12Cert;
    private File sealImage;

    public void setP12Cert(File p12Cert) {
        this.p12Cert = p12Cert;
    }

    public void setSealImage(File sealImage) {
        this.sealImage = sealImage;
    }

    @Override
    public MultipartEntity getForm() throws HttpException {
        // getForm should run after both setters; each call builds a new entity, adding p12Cert
        // first, then sealImage, each wrapping the File as given.
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("p12Cert", new FileBody(p12Cert));
        entity.addPart("sealImage", new FileBody(sealImage));
        return entity;
    }
}
