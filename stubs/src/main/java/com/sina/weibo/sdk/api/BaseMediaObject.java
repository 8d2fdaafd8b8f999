// Stand-in for the Weibo share SDK media base type (com.sina.weibo.sdk.api): common type of the
// objects a WeiboMessage carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
