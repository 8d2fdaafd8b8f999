// Stand-in for the Weibo share SDK factory com.sina.weibo.sdk.api.share.WeiboShareSDK: the Weibo
// client cannot be reached from this build, so the API it makes reports Weibo as not supported /
// not installed and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.w(TAG, "Weibo share not supported, request " + request.transaction + " not sent");
                return false;
            }
        };
    }
}
