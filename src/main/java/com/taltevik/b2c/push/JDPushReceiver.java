/*
 * Turns each arriving push message into a system notification. onMessageArrived parses the
 * library's message, reads TITLE and ALERT from its msg JSON and url from the nested EXTRAS
 * object, then hands them to showNotification. Tapping the notification starts
 * NotificationJumpActivity with that url, which decides where to go.
 */
package com.taltevik.b2c.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.taltevik.b2c.R;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.Logger;
import com.jingdong.jdpush_new.PushMessageReceiver;
import com.jingdong.jdpush_new.entity.JDPushMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收器
 */
public class JDPushReceiver extends PushMessageReceiver {

    private static final String logTag = JDPushReceiver.class.getSimpleName();

    @Override
    public void onMessageArrived(Context context, String message) {
        Logger.logVerbose(logTag, "推送消息：" + message);
        JDPushMessage pushMessage = JDPushMessage.parseJson(message);
        try {
            // If msg is not valid JSON the exception is printed and no notification is shown.
            JSONObject jsonMsg = new JSONObject(pushMessage.getMsg());
            String title = AppUtil.getJsonString(jsonMsg, "TITLE");
            String content = AppUtil.getJsonString(jsonMsg, "ALERT");
            String url = AppUtil.getJsonString(jsonMsg.optJSONObject("EXTRAS"), "url");
            showNotification(context, title, content, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用通知栏显示消息
     *
     * @param message 消息
     */
    private void showNotification(Context context, String title, String message, String url) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On Lollipop and later the alpha icon variant is the small icon; the app icon bitmap
        // serves as the large icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 设置状态栏的通知图标
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.app_notify_icon_alpha : R.drawable.app_nofity_icon;
        Bitmap icBitmap = ((BitmapDrawable)ContextCompat.getDrawable(context, R.drawable.app_icon)).getBitmap();
        // An empty title falls back to the app name, which then also becomes the ticker text.
        if (TextUtils.isEmpty(title)) {
            title = DeviceUtil.getAppName(context);
        }
        builder.setLargeIcon(icBitmap)
                .setSmallIcon(icon)
                        // 设置通知栏标题
                .setContentTitle(title)
                        // 设置通知栏显示内容
                .setContentText(message)
                        // 设置通知栏滚动提示文本
                .setTicker(title)
                        // 设置通知栏点击意图
                .setContentIntent(buildContentIntent(context, url))
                        // 通知产生的时间，会在通知信息里显示
                .setWhen(System.currentTimeMillis())
                        // 这个可以让这个通知被点掉删除
                .setAutoCancel(true);
        // 创建一个Notification
        Notification notification = builder.build();
        // A random id makes each message its own notification instead of replacing the previous
        // one.
        notificationManager.notify(new Random().nextInt(), notification);
    }

    /**
     * Wraps an explicit intent to NotificationJumpActivity carrying the url, flagged to bring an
     * existing instance to the top.
     */
    private static PendingIntent buildContentIntent(Context context, String url){
        Intent intent = new Intent(context, NotificationJumpActivity.class);
        intent.putExtra("extra_key_url", url).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps each PendingIntent distinct, so an earlier notification
        // keeps its own url; FLAG_CANCEL_CURRENT replaces any matching one.
        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
