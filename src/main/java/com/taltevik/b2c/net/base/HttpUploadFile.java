/*
 * A File that also carries the form parameter name it is sent under in a multipart upload. The
 * parameter name is null until setParameterName is called.
 */
package com.taltevik.b2c.net.base;

import java.io.File;
import java.net.URLConnection;

/**
 * 上传的文件：multipart 中的参数名及内容类型
 */
public class HttpUploadFile extends File {
    private String parameterName;

    public HttpUploadFile(String path) {
        super(path);
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * 按文件名推断，推断不出时为 application/octet-stream
     */
    public String getContentType() {
        // The guess uses only the file name's extension, not the file's bytes: "photo.png" gives
        // "image/png", and a name with no known extension gives null.
        String contentType = URLConnection.guessContentTypeFromName(getName());
        return contentType != null ? contentType : "application/octet-stream";
    }
}
