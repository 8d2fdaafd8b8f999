// Stand-in for the QQ SDK error (obfuscated name com.tencent.tauth.d); c is the reason.
package com.tencent.tauth;

public class d {
    public String c;

    public d(String reason) {
        this.c = reason;
    }
}
