// Stand-in for the WeChat SDK API com.tencent.mm.sdk.openapi.IWXAPI (made by WXAPIFactory.createWXAPI).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
