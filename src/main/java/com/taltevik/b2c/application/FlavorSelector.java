/*
 * Fixed per-build configuration: server address and scheme, analytics parameters, and feature
 * switches grouped by area, each returned by a method. All methods return constants except
 * getHost, which reads a system property. Most switches are static and called on the nested class,
 * but ServerConfigAccessor.isBackButtonEnabled and two AuthFlags switches are instance methods,
 * which is what the serverConfig and authFlags fields are for.
 */
package com.taltevik.b2c.application;

/**
 * 渠道（flavor）配置：服务器地址、统计参数和各功能开关
 */
public class FlavorSelector {

    /**
     * Shared instance needed because isBackButtonEnabled is not static; the static methods of this
     * class are called on the class itself.
     */
    public static final ServerConfigAccessor serverConfig = new ServerConfigAccessor();
    /**
     * Gives callers access to the instance methods isFavoriteSectionEnabled and isProfileEditable.
     */
    public static final AuthFlags authFlags = new AuthFlags();

    /**
     * 服务器地址与统计参数
     */
    public static class UrlConfig {

        /**
         * API 服务器（host 或 host:port），可用系统属性 b2c.api.host 指定，默认指向本机的服务
         */
        public static String getHost() {
            return System.getProperty("b2c.api.host", "127.0.0.1");
        }

        public static String getScheme() {
            return "http";
        }

        /**
         * H5 页面与 cookie 所在的服务器，与 API 服务器相同
         */
        public static String getWapHost() {
            // Delegates to getHost, so the b2c.api.host property moves the API and H5 hosts
            // together.
            return getHost();
        }

        public static String getAppName() {
            return "b2c";
        }

        /**
         * 统计站点 id，为 null 时关闭该统计
         */
        public static String getSecretKey() {
            return "b2c_android";
        }

        /**
         * 第二个统计的 app id，为 null 时关闭该统计
         */
        public static String getSignSecret() {
            return "b2c_android";
        }

        /**
         * 加入购物车点击事件的事件 id
         */
        public static String getClientTag() {
            return "b2c_add_cart";
        }
    }

    public static class ServerConfigAccessor {

        public static boolean isDebug() {
            return true;
        }

        public static boolean isGuideSupported() {
            return true;
        }

        public static boolean isPushSwitchSupported() {
            return true;
        }

        public boolean isBackButtonEnabled() {
            return true;
        }
    }

    public static class StatFlags {

        public static boolean isCategoryEnabled() {
            return true;
        }
    }

    public static class PayFlags {

        public static boolean isEnabled() {
            return true;
        }

        public static boolean isPayBarEnabled() {
            return true;
        }

        public static boolean isScoreEnabled() {
            return true;
        }

        public static boolean isStarRatingEnabled() {
            return true;
        }

        public static boolean isRatingRequired() {
            return true;
        }

        /**
         * 0 表示评价只有一页、不带图片；否则为每个商品可上传的图片数
         */
        public static int getFlavorCode() {
            // Returns 5, so the nonzero branch of the rule above applies.
            return 5;
        }
    }

    public static class PushFlags {

        public static boolean isEnabled() {
            return true;
        }

        public static boolean isRecommendEnabled() {
            return true;
        }

        public static boolean isClassifyDialogMode() {
            return true;
        }

        public static boolean isDetailBottomAutoLoad() {
            return true;
        }

        public static boolean isTabIndicatorVisible() {
            return true;
        }
    }

    public static class LoginFlags {

        public static boolean isCouponPageEnabled() {
            // The only switch in this class that returns false.
            return false;
        }

        public static boolean isAgreementRequired() {
            return true;
        }

        public static boolean isNewAddressButtonEnabled() {
            return true;
        }
    }

    public static class AuthFlags {

        public static boolean isEnabled() {
            return true;
        }

        public boolean isFavoriteSectionEnabled() {
            return true;
        }

        public boolean isProfileEditable() {
            return true;
        }
    }
}
