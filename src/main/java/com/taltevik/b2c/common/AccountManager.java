/*
 * Keeps the signed-in user's token and id in private SharedPreferences, encrypting the token with
 * AESUtil and caching its plain form in a static field. init must run before any other call,
 * because prefs and prefsEditor are set only there. login stores the token, copies the response's
 * cookies into the WebView CookieManager, then notifies registered listeners. logout clears stored
 * values and all WebView cookies, then notifies the same listeners. isLoggedIn depends on whether
 * a token can be read and decrypted.
 */
package com.taltevik.b2c.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.constant.AppConstants;
import com.taltevik.b2c.model.LoginInfo;
import com.taltevik.b2c.util.AESUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private static final String TAG = AccountManager.class.getSimpleName();
    private static List<LoginStateListener> listeners = new ArrayList<>();
    /**
     * Plain-text token; null means not yet read or not signed in, so getToken reads storage again
     * every time it is null.
     */
    private static String cachedToken = null;

    /**
     * 应用启动时调用，初始化AccountManager
     */
    @SuppressLint("CommitPrefEdits")
    public static void init(Context context) {
        prefs = context.getSharedPreferences("account_manager", Context.MODE_PRIVATE);
        // This single editor is reused for every write.
        prefsEditor = prefs.edit();
    }

    private static void clearStoredAccount() {
        cachedToken = null;
        // Clears every key in this preferences file, the user id included.
        prefsEditor.clear().apply();
    }

    /**
     * 获取当前用户的token
     *
     * @return token 未登录返回null
     */
    public static String getToken() {
        if (cachedToken == null) {
            // The stored value is encrypted; if decryption fails, the error is logged, the cache
            // stays null and null is returned.
            String encryptedToken = prefs.getString("user_token", "");
            if (StringUtils.isNotEmpty(encryptedToken)) {
                try {
                    cachedToken = AESUtil.decrypt(encryptedToken);
                } catch (Exception e) {
                    Logger.logWarn(TAG, "decrypt error", e);
                }
            }
        }
        return cachedToken;
    }

    /**
     * 获取当前登录用户的id，未登录返回""
     *
     * @return userId
     */
    public static String getUserId() {
        // Read straight from storage each time, without caching.
        return prefs.getString("user_id", "");
    }

    public static void saveToken(LoginInfo loginInfo) throws Exception {
        // The cache is set before encryption runs, so if AESUtil.encrypt throws, the in-memory
        // token is already updated while storage is not.
        cachedToken = loginInfo.getToken();
        prefsEditor.putString("user_token", AESUtil.encrypt(loginInfo.getToken()))
                .putString("user_id", loginInfo.getUserId()).apply();
    }

    /**
     * 添加登录状态监听器
     *
     * @param listener 监听器
     */
    public static void addListener(LoginStateListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除登录状态监听器
     *
     * @param listener 监听器
     */
    public static void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 当前是否已经登录
     */
    public static boolean isLoggedIn() {
        return StringUtils.isNotEmpty(getToken());
    }

    /**
     * 打开登录页面，不需要返回登录结果
     *
     * @param context 活动上下文
     */
    public static void openLogin(Activity context) {
        LoginActivity.start(context);
    }

    /**
     * 打开登录页面，之后将登录结果传递给启动的context
     *
     * @param context 活动上下文
     */
    public static void openLoginForResult(Activity context) {
        // Request code 1001 is the value the calling activity receives in onActivityResult.
        LoginActivity.startForResult(context, 1001);
    }

    /**
     * 通知所有注册的监听器，登录状态已经改变
     */
    public static void notifyListeners() {
        // Null entries in the listener list are skipped.
        for (LoginStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginStateChanged();
            }
        }
    }

    /**
     * 登出
     */
    public static void logout() {
        clearStoredAccount();
        // Removes every WebView cookie, not only those added by syncCookies.
        CookieManager.getInstance().removeAllCookie();
        for (LoginStateListener listener : listeners) {
            listener.onLoginStateChanged();
        }
    }

    /**
     * 处理登录相关事宜
     *
     * @param loginResult 登录结果
     */
    public static void login(LoginInfo loginResult) throws Exception {
        // Storage and cookies are in place before listeners run, so a listener that calls
        // isLoggedIn or loads a page sees the new session. If saveToken throws, no cookies are
        // synced and no listener runs.
        saveToken(loginResult);
        syncCookies(loginResult.getAppCookieList());
        notifyListeners();
    }

    /*
    将登陆结果中的cookie信息同步到webkit中
     */
    private static void syncCookies(List<LoginInfo.AppCookie> appCookieList) {
        for (LoginInfo.AppCookie cookie : appCookieList) {
            // A cookie without a domain falls back to AppConstants.COOKIE_DOMAIN; the cookie
            // object itself is changed.
            if (StringUtils.isEmpty(cookie.getDomain())) {
                cookie.setDomain(AppConstants.COOKIE_DOMAIN);
            }
            CookieManager.getInstance().setCookie(cookie.getDomain(), buildCookieString(cookie));
            // Below API 21 the WebView cookie store has to be flushed through CookieSyncManager
            // for the new cookie to take effect.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Builds a Set-Cookie style string. For example, name "sid", value "a1", max age 3600, path
     * "/" and secure yield "sid=a1;Max-Age=3600;path=/;Secure".
     */
    private static String buildCookieString(LoginInfo.AppCookie cookieInfo) {
        StringBuilder sb = new StringBuilder();

        sb.append(cookieInfo.getName());
        sb.append('=');
        String value = cookieInfo.getValue();
        if (value != null && value.length() > 0) {
            sb.append(value);
        }
        int maxAge = cookieInfo.getMaxAge();
        // A negative max age adds no Max-Age, which leaves a session cookie; zero is written as
        // Max-Age=0.
        if (maxAge > -1) {
            sb.append(";Max-Age=");
            sb.append(maxAge);
        }

        String domain = cookieInfo.getDomain();
        if (domain != null && domain.length() > 0) {
            sb.append(";domain=");
            sb.append(domain);
        }

        String path = cookieInfo.getPath();
        if (path != null && path.length() > 0) {
            sb.append(";path=");
            sb.append(path);
        }

        if (cookieInfo.isSecure()) {
            sb.append(";Secure");
        }
        if (cookieInfo.isHttpOnly()) {
            sb.append(";HttpOnly");
        }

        return sb.toString();
    }


    /**
     * 登录状态监听
     */
    public interface LoginStateListener {
        void onLoginStateChanged();
    }
}
