// Stand-in for the Xiaomi account OAuth SDK request builder (obfuscated name
// com.xiaomi.account.openauth.e): a(long) app id, a(String) redirect url, a(Activity[, String])
// starts the request and returns its future. There is no Xiaomi account service here, so the
// future fails, unless a caller (a test or a try) handed it an access token with setAccessToken.
package com.xiaomi.account.openauth;

import android.app.Activity;

public class e {
    private static String accessToken;

    /**
     * Hands the stand-in an access token that the following requests return; null withdraws it.
     */
    public static synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public e a(long appId) {
        return this;
    }

    public e a(String redirectUrl) {
        return this;
    }

    public c<d> a(Activity activity) {
        return request();
    }

    public c<d> a(Activity activity, String responseType) {
        return request();
    }

    private static synchronized c<d> request() {
        return new c<d>(accessToken == null ? null : new d(accessToken, 0, null));
    }
}
