// Stand-in for the QQ SDK listener (obfuscated name com.tencent.tauth.b): a(Object) complete,
// a(d) error, a() cancel.
package com.tencent.tauth;

public interface b {

    void a(Object response);

    void a(d error);

    void a();
}
