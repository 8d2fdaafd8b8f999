// Stand-in for the WeChat SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory: WeChat cannot be
// reached from this build, so the API it makes reports WeChat as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.w(TAG, "WeChat not available, request " + req.transaction + " not sent");
                return false;
            }
        };
    }
}
