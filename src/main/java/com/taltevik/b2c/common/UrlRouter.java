/*
 * Decides whether a URL opens a native screen or a web page. redirect trims and checks the URL,
 * asks redirectToNative, and opens SingleWebViewActivity when that returns false. Any exception
 * becomes a logged warning and a toast, including the IllegalArgumentException thrown for payment
 * or scheme links that cannot be opened. redirectToNative tests the parsed Uri in a fixed order:
 * item path, payment page, login path, app scheme, then home page.
 */
package com.taltevik.b2c.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRouter {

    private static final String TAG = UrlRouter.class.getSimpleName();

    /**
     * Used with matches(), so the whole path must fit: "/item/123.html" yields "123", while
     * "/shop/item/123.html" does not match.
     */
    private static final Pattern ITEM_PATTERN = Pattern.compile("/item/(\\d+).html$");

    /**
     * 判断链接是否是 native 页面的 url, 如果不是则跳转到 webview
     *
     * @param activity 启动 activity
     * @param url      目标 url
     */
    public static void redirect(Activity activity, String url) {
        if (activity == null) {
            Logger.logWarn(TAG, "try to redirect with null activity, return directly");
            return;
        }

        // Blank URLs stop here with only a warning.
        if (StringUtils.isBlankSequence(url)) {
            Logger.logWarn(TAG, "try to redirect with blank url, return directly");
            return;
        }

        url = url.trim();

        try {
            // A false result means no native rule matched, so the URL goes to the web view.
            if (!redirectToNative(activity, url)) {
                SingleWebViewActivity.start(activity, url);
            }
        } catch (Exception e) {
            Logger.logWarn(TAG, "redirect error, url is " + url, e);
            Toaster.showToastResId(R.string.web_url_open_error);
        }
    }

    /**
     * 判断当前链接是否是 native 页面的 url, 如果是，直接打开相应页面，否则返回 false
     *
     * @param activity 启动 activity
     * @param url      目标 url
     * @return 是否是 native 页面的 url
     */
    public static boolean redirectToNative(Activity activity, String url) throws IllegalArgumentException {
        // Stays false for a null activity, a blank URL, or a URL no rule matches.
        boolean redirected = false;

        if (activity == null) {
            Logger.logWarn(TAG, "try to redirect to native activity with null activity, return directly");
            return redirected;
        }

        if (StringUtils.isBlankSequence(url)) {
            Logger.logWarn(TAG, "try to redirect to native activity with blank url, return directly");
            return redirected;
        }
        url = url.trim();

        final Uri uri = Uri.parse(url);
        Logger.logVerbose(TAG, "try to redirectToNative, url is " + url);

        // The item check runs first and ignores host and scheme, so any URL with a matching item
        // path opens product detail.
        String itemId = extractItemId(uri);
        if (StringUtils.isNotEmpty(itemId)) {
            Logger.logVerbose(TAG, "item id is " + itemId);
            ProductDetailActivity.start(activity, itemId);
            return true;
        }

        if (isPaymentUrl(uri)) {
            // A payment URL without orderId throws instead of returning false, so redirect shows
            // an error toast rather than loading the page in a web view.
            final String orderId = uri.getQueryParameter("orderId");
            if (StringUtils.isNotEmpty(orderId)) {
                PaymentActivity.start(activity, orderId);
                redirected = true;
            } else {
                throw new IllegalArgumentException("unable to open payment activity, url is " + url);
            }
        } else if (isLoginUrl(uri)) {
            Logger.logVerbose(TAG, "url contains login, url is " + url);
            LoginActivity.start(activity);
            redirected = true;
        } else if (isAppScheme(uri)) {
            final Intent intent = new Intent();
            intent.setData(uri);
            // Throws when no installed activity can handle the intent, so the link is not passed
            // on to a web view either.
            if (DeviceUtil.isIntentResolvable(activity, intent)) {
                activity.startActivity(intent);
                redirected = true;
            } else {
                throw new IllegalArgumentException("unable to open activity using app scheme, url is " + url);
            }
        } else if (isMainUrl(uri)) {
            Logger.logVerbose(TAG, "check isMHomeUrl, url is " + url);
            MainActivity.start(activity);
            redirected = true;
        }

        return redirected;
    }

    public static String extractItemId(Uri uri) {
        Logger.logVerbose(TAG, "path is " + uri.getPath());
        // A URI with no path is matched as "", which never matches and gives null.
        Matcher matcher = ITEM_PATTERN.matcher(uri.getPath() == null ? "" : uri.getPath());

        String itemId = null;
        if (matcher.matches()) {
            itemId = matcher.group(1);
        }
        return itemId;
    }

    private static boolean isMainUrl(Uri uri) {
        final boolean trustedHost = DeviceUtil.isTrustedHost(uri);
        // A home URL is a trusted host with an empty path or exactly "/".
        return trustedHost && (StringUtils.isEmpty(uri.getPath()) || "/".equals(uri.getPath()));
    }

    private static boolean isPaymentUrl(Uri uri) {
        final boolean trustedHost = DeviceUtil.isTrustedHost(uri);
        return trustedHost && uri.getPath().contains(B2CApplication.getInstance().getPayPagePath());
    }

    private static boolean isLoginUrl(Uri uri) {
        // Checked without the trusted-host test, so any host with this path segment opens native
        // login.
        return uri.getPath() != null && uri.getPath().contains("/user/tologin");
    }

    private static boolean isAppScheme(Uri uri) {
        // Compared exactly against one fixed scheme, so letter case must match as well.
        return "blacksharkmall".equals(uri.getScheme());
    }
}
