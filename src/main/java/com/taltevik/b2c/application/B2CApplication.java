/*
 * Application subclass that stores itself in a static field on start, initialises accounts, screen
 * metrics and analytics, and registers for push unless the saved setting turns it off. The static
 * helpers read the application from that field, so they work only after onCreate has run. The
 * instance also holds app-wide mutable state: a from-pay flag, a pay page path and share SDK
 * clients built on first request.
 */
package com.taltevik.b2c.application;

import android.app.Application;

import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.constant.UserAgentConstants;
import com.taltevik.b2c.push.PushRegistry;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口：初始化账号、屏幕信息、统计和推送，并提供全局状态
 */
public class B2CApplication extends Application {
    private static final String TAG = B2CApplication.class.getSimpleName();

    /**
     * Null until onCreate runs; read by getInstance, which initImageLoader, getUserAgent and
     * AppPaths.getInstance all depend on.
     */
    private static B2CApplication instance;
    /**
     * Created once when the class loads and shared by every caller of getStatClient.
     */
    private static final StatClient statClient = new StatClient();

    private boolean fromPay = false;
    private String payPagePath = "/app/pay/redirectPay";
    private IWXAPI wxApi;
    private Tencent qqApi;
    private IWeiboShareAPI weiboApi;

    public static B2CApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so that code they run can already reach the application
        // through getInstance.
        instance = this;
        AccountManager.init(this);
        DisplayUtil.init(this);
        AnalyticsUtil.init(this, true);
        // 与设置页的推送开关使用同一个配置，未设置时默认接收推送
        if (PreferenceHelper.getInstance(this, "b2c_app_settings").getBoolean("recive_push_nofity", true)) {
            PushRegistry.registerPush(this);
        }
    }

    /**
     * 初始化图片加载器
     */
    public static void initImageLoader() {
        // Builds the default configuration from getInstance(), so this must be called after
        // onCreate has set the instance.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getInstance()));
    }

    public static String getUserAgent() {
        return String.format(UserAgentConstants.USER_AGENT_FORMAT, DeviceUtil.getVersionName(getInstance()));
    }

    public static String getUserAgentWithPrefix(String prefix) {
        // A single space joins the two parts, e.g. prefix "app" gives "app " followed by the
        // getUserAgent text.
        return prefix + " " + getUserAgent();
    }

    public static StatClient getStatClient() {
        return statClient;
    }

    public boolean isFromPay() {
        return fromPay;
    }

    public void setFromPay(boolean fromPay) {
        this.fromPay = fromPay;
    }

    public String getPayPagePath() {
        return payPagePath;
    }

    public void setPayPagePath(String payPagePath) {
        this.payPagePath = payPagePath;
    }

    // 分享 SDK，首次使用时创建（本构建没有各平台的 app id）
    public IWXAPI getWxApi() {
        // Built on the first call and the same object returned afterwards; getQqApi and
        // getWeiboApi follow the same pattern.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, null);
        }
        return wxApi;
    }

    public Tencent getQqApi() {
        if (qqApi == null) {
            qqApi = Tencent.createInstance(null, this);
        }
        return qqApi;
    }

    public IWeiboShareAPI getWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(this, null);
        }
        return weiboApi;
    }

    /**
     * 调试时记录已销毁、应被回收的对象
     */
    public static class StatClient {

        public void watch(Object object) {
            // Logs only the simple class name at debug level; a null object throws
            // NullPointerException from getClass.
            Logger.logDebug(TAG, "watch " + object.getClass().getSimpleName());
        }
    }
}
