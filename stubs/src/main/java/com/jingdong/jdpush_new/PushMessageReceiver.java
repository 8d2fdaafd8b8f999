// Stand-in for the JD push SDK receiver base class (com.jingdong.jdpush_new.PushMessageReceiver):
// a broadcast with action ACTION_MESSAGE carries the push message text in the extra EXTRA_MESSAGE,
// which is handed to onMessageArrived.
package com.jingdong.jdpush_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.jingdong.jdpush_new.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageArrived(context, intent.getStringExtra(EXTRA_MESSAGE));
    }

    public abstract void onMessageArrived(Context context, String message);
}
