// Stand-in for the Weibo share SDK request base type (com.sina.weibo.sdk.api.share): a request
// sent by IWeiboShareAPI.sendRequest, identified by its transaction.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
