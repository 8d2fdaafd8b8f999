/*
 * Outcome of a login request: a result code, a message and the LoginInfo, which may be null when
 * none was returned.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 登录结果（接口返回的 data）；resultCode "0" 为成功
 */
public class LoginResult implements Serializable {
    /**
     * A String, so test it with "0".equals(resultCode); == would compare identity.
     */
    private String resultCode;
    private String message;
    private LoginInfo loginInfo;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
