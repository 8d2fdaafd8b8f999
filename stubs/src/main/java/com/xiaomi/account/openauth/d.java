// Stand-in for the Xiaomi account OAuth SDK result (obfuscated name com.xiaomi.account.openauth.d):
// a() access token, b() error code, c() error message, d() whether the result is an error.
package com.xiaomi.account.openauth;

public class d {
    private final String accessToken;
    private final int errorCode;
    private final String errorMessage;

    d(String accessToken, int errorCode, String errorMessage) {
        this.accessToken = accessToken;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String a() {
        return accessToken;
    }

    public int b() {
        return errorCode;
    }

    public String c() {
        return errorMessage;
    }

    public boolean d() {
        return errorCode != 0;
    }
}
