// Stand-in for the Xiaomi account OAuth SDK future (obfuscated name com.xiaomi.account.openauth.c):
// b() blocks for the result. There is no Xiaomi account service here: b() throws
// XMAuthericationException unless a caller handed a token to e.setAccessToken first.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class c<V> {
    private final V result;

    c(V result) {
        this.result = result;
    }

    public V b() throws OperationCanceledException, IOException, XMAuthericationException {
        if (result == null) {
            throw new XMAuthericationException("Xiaomi account service is not available");
        }
        return result;
    }
}
