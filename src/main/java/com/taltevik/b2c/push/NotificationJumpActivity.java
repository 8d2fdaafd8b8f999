/*
 * Routes a tapped push notification: it reads the url extra, opens product detail when UrlRouter
 * finds an item id in it and a web page otherwise. An empty, disallowed or failing url sends the
 * user to MainActivity instead, and the activity finishes in every case.
 */
package com.taltevik.b2c.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;

import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;

/**
 * Notification跳转中间页.
 */
public class NotificationJumpActivity extends Activity {

    private static final String logTag = NotificationJumpActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getExtraString("extra_key_url");
        Logger.logVerbose(logTag, "getPendingIntent, url is " + url);
        boolean validUrl = true;
        try {
            // E.g. a url from which extractItemId returns an id opens ProductDetailActivity with
            // extra id; any other allowed url opens SingleWebViewActivity with extra url.
            if (StringUtils.isNotEmpty(url) && AppUtil.isUrlAllowed(url)) {
                url = url.trim();
                Uri urlUri = Uri.parse(url);
                String itemId = UrlRouter.extractItemId(urlUri);
                if (StringUtils.isNotEmpty(itemId)) {
                    Logger.logVerbose(logTag, "getPendingIntent, itemId is " + itemId);
                    openProductDetail(itemId);
                } else {
                    openWebPage(url);
                }
            } else {
                validUrl = false;
            }
        } catch (Exception ex) {
            // An exception while parsing or launching is handled like an invalid url.
            Logger.logWarn(logTag, "resolve activity from url error", ex);
            validUrl = false;
        }
        if (!validUrl) {
            MainActivity.start(NotificationJumpActivity.this);
        }
        // Finishing in every case keeps this routing page out of the back stack.
        finish();
    }

    private void openProductDetail(String itemId) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", itemId);
        launchWithBackStack(intent, ProductDetailActivity.class);
    }

    private void openWebPage(String webUrl) {
        Intent intent = new Intent(this, SingleWebViewActivity.class);
        intent.putExtra("url", webUrl);
        launchWithBackStack(intent, SingleWebViewActivity.class);
    }

    /**
     * When this is the task's root, so no other app screen sits below, the anchor's declared
     * parent activities are stacked under the target so Back leads into the app instead of out;
     * otherwise the target starts on the existing task.
     */
    private void launchWithBackStack(Intent launchIntent, Class<?> anchor) {
        if (isTaskRoot()) {
            Logger.logVerbose(logTag, "is TaskRoot");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(anchor);
            stackBuilder.addNextIntent(launchIntent);
            stackBuilder.startActivities();
        } else {
            Logger.logVerbose(logTag, "not TaskRoot");
            startActivity(launchIntent);
        }
    }

    /**
     * Returns null when there is no intent or reading the extra throws.
     */
    protected final String getExtraString(String key) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                return intent.getStringExtra(key);
            }
        } catch (Exception ex) {
            Logger.logWarn(logTag, "exception getStringExtraSecure", ex);
        }
        return null;
    }

}
