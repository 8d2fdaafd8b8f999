/*
 * Static entry points that register or unregister this device with the push library through
 * JDPushManager.
 */
package com.taltevik.b2c.push;

import android.content.Context;

import com.jingdong.jdpush_new.JDPushManager;

/**
 * 推送相关的服务.
 */
public class PushRegistry {

    /**
     * 注册push.
     */
    public static void registerPush(Context context){
        JDPushManager.registerPush(context);
    }

    /**
     * 注销push.
     */
    public static void unregisterPush(Context context){
        JDPushManager.unRegisterPush(context);
    }
}
