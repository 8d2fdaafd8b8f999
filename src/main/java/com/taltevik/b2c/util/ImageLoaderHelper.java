/*
 * Wraps the shared Universal Image Loader singleton to show network, resource and avatar images in
 * ImageView widgets, with memory and disk caching and a placeholder image for each purpose. Public
 * display methods build DisplayImageOptions from one common builder, sometimes adding a loading
 * image or a rounded displayer. They then hand url, view and options to displayInternal, which
 * calls the loader. Every loader access goes through getImageLoader, which initializes the loader
 * through the application class on first use. resolveImageUrl separately appends a server-side
 * resize query to a url, and the cache helpers report or clear the loader's disk cache.
 */
package com.taltevik.b2c.util;

import android.content.Context;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.common.GeneralConfigManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Locale;

/**
 * 描述： 异步图片加载
 */
public class ImageLoaderHelper {
    private static final String TAG = ImageLoaderHelper.class.getSimpleName();

    /**
     * 加载网络图片，使用默认加载选项
     */
    public static void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, null);
    }

    public static void displayDrawable(ImageView imageView, int resourceId) {
        displayImage(imageView, "drawable://" + resourceId, null);
    }

    /**
     * Every options set starts here: images are cached in memory and on disk and decoded with
     * power-of-two downsampling. The given resource is shown both when loading fails and when the
     * uri is empty.
     */
    private static DisplayImageOptions.Builder createOptionsBuilder(int defaultImageResId) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(defaultImageResId).showImageForEmptyUri(defaultImageResId);
    }

    public static void displayAvatar(Context context, ImageView avatar, String url) {
        // The corner radius is 68dp converted to pixels for this device, so the avatar is drawn
        // rounded at that radius.
        int imageRadius = DeviceUtil.dpToPx(context, 68.0F);
        DisplayImageOptions options = createOptionsBuilder(R.drawable.default_mine_avatar)
                .displayer(new RoundedBitmapDisplayer(imageRadius))
                .build();
        // Goes straight to displayInternal, so the url is neither trimmed nor checked for null
        // text. An empty or null url falls back to the default avatar through the empty-uri
        // option.
        displayInternal(url, avatar, options);
    }

    /**
     * 加载启动页
     */
    public static void displaySplash(ImageView imageView, String url) {
        DisplayImageOptions options = createOptionsBuilder(R.drawable.splash_bg).build();
        displayImage(imageView, url, options);
    }

    /**
     * 加载loading图片
     *
     * @param imageView 加载图片的组件
     * @param url       图片url
     */
    public static void displayLoading(ImageView imageView, String url) {
        DisplayImageOptions options = createOptionsBuilder(R.drawable.default_image_loading)
                .showImageOnLoading(R.drawable.default_image_loading)
                .build();
        displayImage(imageView, url, options);
    }

    public static DisplayImageOptions.Builder defaultOptionsBuilder() {
        // A failed load or an empty uri shows default_image_loading, and pic_default shows while
        // the image is in flight. Callers can extend this builder before calling build().
        return createOptionsBuilder(R.drawable.default_image_loading)
                .showImageOnLoading(R.drawable.pic_default);
    }

    /**
     * 图片加载、默认进行压缩、使用内存和磁盘缓存
     * url为空或为"null"时显示默认图片
     *
     * @param imageView 加载图片的组件
     * @param url       图片url
     * @param options   图片加载选项，为null时使用默认选项
     */
    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        // Null, empty, "null" and "(null)" urls never reach the loader. The placeholder is set
        // directly, so any options passed with such a url are ignored.
        if (StringUtils.isNullText(url)) {
            imageView.setImageResource(R.drawable.default_image_loading);
            return;
        }

        // Surrounding whitespace is removed before the url is handed to the loader. A
        // whitespace-only url passes the check above and becomes empty here.
        String finalUrl = url.trim();
        if (options == null) {
            options = defaultOptionsBuilder().build();
        }
        displayInternal(finalUrl, imageView, options);
    }

    private static void displayInternal(String url, ImageView imageView,
                                        DisplayImageOptions options) {
        getImageLoader().displayImage(url, imageView, options);
    }

    /**
     * 给出一个图片，不显示出到ImageView，加载到内存缓存中
     *
     * @param url           图片url
     * @param imageListener 加载完毕后回调用
     */
    public static void loadImage(String url, ImageLoadingListener imageListener) {
        // No options are passed, so the loader's configured defaults apply rather than this
        // class's builders.
        getImageLoader().loadImage(url, imageListener);
    }

    /**
     * 清除图片的显示任务，可在组件销毁的时候使用
     */
    public static void cancelDisplay(ImageView imageView) {
        getImageLoader().cancelDisplayTask(imageView);
    }

    private static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // If the loader has not been initialized yet, the application class initializes it before
        // first use, so callers need no setup order.
        if (!imageLoader.isInited()) {
            B2CApplication.initImageLoader();
        }
        return imageLoader;
    }

    /**
     * 获取带缩放参数的图片url
     * 参数错误、url中已包含问号或服务端禁用图片放缩时返回原url
     *
     * @param url    基础图片url
     * @param width  宽度
     * @param height 高度
     * @param mode   模式：socc、sf、sw（sw只使用宽度）
     * @return 拼接的url
     */
    public static String resolveImageUrl(String url, int width, int height, String mode) {
        // A blank url or a non-positive size returns the url unchanged. The warning goes to
        // Logger, whose methods do nothing.
        if (StringUtils.isBlankSequence(url) || (width <= 0) || (height <= 0)) {
            Logger.logWarn(TAG, "获取图片url，参数错误, url is " + url + ", width is " + width +
                    ", height is " + height);
            return url;
        }
        // A url that already has a query string is returned unchanged rather than getting a second
        // '?'.
        if (url.contains("?")) {
            Logger.logWarn(TAG, "获取图片url，url中包含问号, url is " + url);
        } else {
            if (GeneralConfigManager.getInstance().isImageScaleDisabled()) {
                Logger.logInfo(TAG, "服务端返回禁用图片放缩的配置信息");
            } else {
                // For url a.jpg, width 100 and height 200: socc gives
                // a.jpg?img/so/100/200/cc/100/200/, sf gives a.jpg?img/sf/100/200/, and sw gives
                // a.jpg?img/sw/100/. Any other mode, including null, leaves the url unchanged.
                if ("socc".equals(mode)) {
                    url += String.format(Locale.getDefault(), "?img/so/%d/%d/cc/%d/%d/",
                            width, height, width, height);
                } else if ("sf".equals(mode)) {
                    url += String.format(Locale.getDefault(), "?img/sf/%d/%d/", width, height);
                } else if ("sw".equals(mode)) {
                    url += String.format(Locale.getDefault(), "?img/sw/%d/", width);
                }
            }
        }
        return url;
    }

    public static long getDiskCacheSize() {
        // The size is measured over the loader's disk cache directory, so this call may initialize
        // the loader first.
        File diskCacheDir = getImageLoader().getDiskCache().getDirectory();
        return FileUtils.getFolderSize(diskCacheDir);
    }

    /**
     * Package-private, so this is callable only from com.taltevik.b2c.util.
     */
    static void clearDiskCache() {
        getImageLoader().clearDiskCache();
    }
}
