/*
 * Carries what a login returns: a token, the user id and the cookies to hand to a WebView.
 * AppCookie keeps the usual cookie attributes one per field: name, value, max age, domain, path,
 * secure and HttpOnly. All classes only store values, and the cookie list may be null or empty and
 * is not copied.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录信息
 */
public class LoginInfo implements Serializable {
    /**
     * Stored as plain text; the class neither checks it nor hides it.
     */
    private String token;
    private String userId;
    private List<AppCookie> appCookieList;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<AppCookie> getAppCookieList() {
        return appCookieList;
    }

    public void setAppCookieList(List<AppCookie> appCookieList) {
        this.appCookieList = appCookieList;
    }

    /**
     * 登录后需同步到 WebView 的 cookie；maxAge 为负表示会话 cookie
     */
    public static class AppCookie implements Serializable {
        private String name;
        private String value;
        /**
         * Primitive, so a cookie sent without maxAge reads as 0, which is not the negative session
         * value.
         */
        private int maxAge;
        private String domain;
        private String path;
        /**
         * Both flags default to false when absent, so a cookie lacking them is treated as neither
         * secure-only nor HttpOnly.
         */
        private boolean secure;
        private boolean httpOnly;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getMaxAge() {
            return maxAge;
        }

        public void setMaxAge(int maxAge) {
            this.maxAge = maxAge;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isSecure() {
            return secure;
        }

        public void setSecure(boolean secure) {
            this.secure = secure;
        }

        public boolean isHttpOnly() {
            return httpOnly;
        }

        public void setHttpOnly(boolean httpOnly) {
            this.httpOnly = httpOnly;
        }
    }
}
