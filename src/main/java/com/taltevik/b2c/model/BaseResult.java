/*
 * Common success flag, error code and message that the response types here extend.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 服务端接口返回数据的公共部分: isSuccess、errorCode、message
 */
public class BaseResult implements Serializable {

    /**
     * Gson maps by field name, as in ChannelAppChannelResult.fromString, so the JSON key is
     * isSuccess while the accessors are isSuccess and setSuccess.
     */
    private boolean isSuccess;
    private String errorCode;
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
