// Stand-in for the QQ SDK API com.tencent.tauth.Tencent: QQ cannot be reached from this build, so
// a(Activity, Bundle, b) (share to QQ) shares nothing and reports the error "not supported" to the
// listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void a(Activity activity, Bundle params, b listener) {
        listener.a(new d("QQ share is not supported: QQ is not available"));
    }
}
