/*
 * Hosts one WebView that loads the URL passed in the "url" argument and keeps it in step with the
 * app's session. Each load and reload attaches an App-Token header when the user is logged in and
 * AppUtil accepts the URL's host. A login-state change or a ReloadEvent reloads the current page
 * with fresh headers. Page JavaScript reaches the app through the JsBridge object named "bridge",
 * and link taps go to UrlRouter first. File inputs open a single-image photo picker; the chosen
 * image is compressed and handed back through whichever upload callback is pending. Listener and
 * EventBus registration in onViewReady is undone in onDestroyView.
 */
package com.taltevik.b2c.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.event.ReloadEvent;
import com.taltevik.b2c.event.ShareEvent;
import com.taltevik.b2c.event.UpdateCartNumEvent;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.ImageCompressor;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.Toaster;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SingleWebViewFragment extends NetworkFragment  implements AccountManager.LoginStateListener {
    private static final String TAG = SingleWebViewFragment.class.getSimpleName();

    /**
     * Set from the "url" argument in onViewReady and used by loadUrl; it stays null when the
     * fragment has no arguments.
     */
    protected String url;

    private WebView                 webView;
    private ProgressBar             progressBar;
    private ValueCallback<Uri>      uploadCallback;         //openFileChooser回调
    private ValueCallback<Uri[]>    uploadCallbackArray;    //onShowFileChooser回调
    /**
     * Last page title pushed to a TopBarActivity; it is blank after a failed load.
     */
    private String title;

    private JsBridge jsBridge = new JsBridge();
    private PageWebViewClient webViewClient = new PageWebViewClient();
    private MyWebChromeClient chromeClient = new MyWebChromeClient();

    public  static SingleWebViewFragment newInstance(String url) {
        SingleWebViewFragment fragment = new SingleWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_single_webview;
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        // Both registrations are matched by the removals in onDestroyView, which stop login and
        // event callbacks once the views are gone.
        AccountManager.addListener(this);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if(bundle!=null)
            url = bundle.getString("url");
        // Views are bound and the WebView configured before the first load, since loadUrl uses
        // webView.
        bindViews(rootView);
        loadUrl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.removeListener(this);
        EventBus.getDefault().unregister(this);
    }
    /**
     * @method    goBack
     * @describe  activity里回退键回退到头时，点击推出
     *            重写goBack方法时显示左上角返回按键.
     */
    public void goBack(){
        // Steps back through WebView history while there is any; on the first page, the back press
        // finishes the host activity instead.
        if(webView.canGoBack()) {
            FragmentActivity activity = getActivity();
            // The top-left close button is shown only inside a TopBarActivity and when the server
            // config enables it.
            if (null != activity && activity instanceof TopBarActivity && FlavorSelector.serverConfig.isBackButtonEnabled())
                ((TopBarActivity)activity).setCloseButtonVisible(true);
            webView.goBack();
        }else {
            getActivity().finish();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ReloadEvent, as the onEventMainThread
     * name selects.
     */
    public void onEventMainThread(ReloadEvent event){
        Logger.logVerbose(TAG,"EventReload Webview reload");
        reload();
    }

    private void loadUrl(){
        // The loading overlay stays up until onPageFinished sees no error.
        showLoading();
        webView.loadUrl(url, buildHeaders(url));//加载需要显示的网页,应用层获取登陆凭证
    }

    private static Map<String, String> buildHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        // The token goes only to hosts that AppUtil.isHostValid accepts, and only while logged in;
        // otherwise the map is empty and the page loads with no extra header.
        if (AccountManager.isLoggedIn()&&AppUtil.isHostValid(url)) {
            headers.put("App-Token", AccountManager.getToken());
        }
        return headers;
    }

    private void reload() {
        // Reloads the page currently shown, not the original url, and recomputes headers for that
        // page's host, so after a login change the token is added or dropped to match.
        webView.loadUrl(webView.getUrl(),buildHeaders(webView.getUrl()));
    }

    protected void bindViews(View rootView){
        webView = (WebView) rootView.findViewById(R.id.web_view);
        configureWebView();
        progressBar = (ProgressBar) rootView.findViewById(R.id.pgb_loading);
    }

    @SuppressLint({"SetJavaScriptEnabled",
                   "addJavascriptInterface"})
    private void configureWebView(){
        WebSettings webSettings = webView.getSettings();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){   //5.0以上允许http与https混合使用。
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);//设置此属性，可任意比例缩放。
        webSettings.setUseWideViewPort(true);//页面自适应手机屏幕
        // Custom settings are applied before JavaScript is enabled; they set separate flags.
        applySettings(webSettings);//自定义设置

        webSettings.setJavaScriptEnabled(true);//支持JavaScript

        //设置UserAgent
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(B2CApplication.getUserAgentWithPrefix(userAgent));

        webSettings.setDomStorageEnabled(true);

        // Pages call the JsBridge methods as bridge.login() and so on; only methods marked
        // @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(jsBridge, "bridge");
        // Removes any interface the WebView holds under the name searchBoxJavaBridge_.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    private void applySettings(WebSettings webSettings) {
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        //强制关闭HTML5地理定位功能
        webSettings.setGeolocationEnabled(false);
    }

    /**
     * Page JavaScript invokes these methods on a WebView background thread, not the main thread;
     * they touch no views, and the cart and share requests are passed on as EventBus events.
     */
    public final class JsBridge {
        @JavascriptInterface
        public void login(){
            Logger.logInfo("JsInvoker", "js call app login");
            // Opens the app's login flow; if the login state then changes, onLoginStateChanged
            // reloads this page with the new token.
            AccountManager.openLogin(getActivity());
        }

        @JavascriptInterface
        public void update_cart_num(){
            Logger.logInfo("JsInvoker", "js call update_cart_num");
            EventBus.getDefault().post(new UpdateCartNumEvent());
        }

        @JavascriptInterface
        public void show_share_dialog(String title,String content,String link,String imageUrl){
            Logger.logInfo("JsInvoker", "js call show_share_dialog");
            // The four page-supplied strings go unchanged into a ShareEvent for whichever
            // subscriber shows the share dialog.
            EventBus.getDefault().post(new ShareEvent(title, content, link, imageUrl));
        }
    }

    private class PageWebViewClient extends WebViewClient{
        /**
         * Records whether the current page load reported an error; it is reset at each page start.
         */
        private boolean hasError;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                // Whatever UrlRouter returns decides the outcome: true keeps the WebView from
                // loading the URL itself, and false lets it load normally.
                return UrlRouter.redirectToNative(getActivity(), url);
            }catch(Exception e){
                Logger.logWarn(TAG, "redirect url error", e);
                Toaster.showToastResId(R.string.web_url_open_error);
            }
            // Reached only after an exception; returning true stops the WebView from loading a URL
            // it could not route.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            hasError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logVerbose(TAG, "onPageFinished, url:" + url);
            // After an error, the error view shown by onReceivedError stays up instead of being
            // hidden here.
            if (!hasError){
                hideAll();
            }

            FragmentActivity activity = getActivity();
            if (null != activity && activity instanceof TopBarActivity) {
                TopBarActivity topBarActivity = (TopBarActivity) activity;
                // A failed page sets an empty title rather than the error page's own title.
                title = hasError ? "" : view.getTitle();
                topBarActivity.setTitle(title);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // When onPageFinished follows, it sees hasError set and keeps this error view.
            showNetError();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar shows while loading and hides once progress reaches 100.
            if(newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Logger.logVerbose(TAG, "onShowFileChooser");
            // A chooser still waiting for a result is answered with null first, since each
            // callback is expected to be answered before a new one replaces it.
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
            }
            uploadCallbackArray = filePathCallback;
            openPhotoPicker();
            // True tells the WebView that the app will call filePathCallback itself.
            return true;
        }

        /**
         * These openFileChooser overloads are not overrides; WebViews before Android 5.0 call them
         * by name instead of onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            Logger.logVerbose(TAG, "openFileChooser1");
            uploadCallback = valueCallback;
            openPhotoPicker();
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            Logger.logVerbose(TAG, "openFileChooser2");
            uploadCallback = valueCallback;
            openPhotoPicker();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Logger.logVerbose(TAG, "openFileChooser3");
            uploadCallback = valueCallback;
            openPhotoPicker();
        }
    }

    private void openPhotoPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true); // 是否显示拍照
        intent.setCapturePath(AppPaths.getInstance().getCapturePath());
        // Request code 10 is the value onActivityResult checks to route the picker's result.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onLoginStateChanged() {
        Logger.logInfo(TAG,"webview onLoginStateChange");
        // Reloads so that the App-Token header matches the new login state.
        reload();
    }

    @Override
    public void onRetry() {
        // Unlike reload, this loads the original url again and shows the loading overlay.
        loadUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Logger.logVerbose(TAG, "onActivityResult, requestCode is " + requestCode);
        if (requestCode != 10) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // No data means the picker was cancelled; the pending callback still gets null, which
            // releases the page's file input.
            if (data == null) {
                deliverResult(null);
            } else {
                // The picker returns the chosen paths under the "select_result" extra.
                handleSelectedImages(data
                        .getStringArrayListExtra("select_result"));
            }
        }
    }

    /**
     * 处理加载到的图片
     */
    private void handleSelectedImages(ArrayList<String> list) {
        Uri[] result = null;
        // Only the first path is used, matching the single-select mode set in openPhotoPicker; an
        // empty or null list leaves result null, and null is delivered.
        if (ListUtils.isNotEmpty(list)) {//返回的图片path不为空
            String path = list.get(0);
            // The compressed copy is named with the current time in milliseconds plus the
            // compressor's suffix and is placed in the app's compress directory.
            String destFileName = System.currentTimeMillis()
                    + ImageCompressor.getFileSuffix();
            File destFile = new File(AppPaths.getInstance().getCompressDir(), destFileName);
            boolean compressResult = ImageCompressor.compress(path,
                    destFile.getPath());
            Logger.logVerbose(TAG, "compress result is " + compressResult);
            if (compressResult) {
                Logger.logVerbose(TAG, "compressed file name is " + destFileName
                        + ", size is " + destFile.length());
                Uri uri = Uri.fromFile(destFile);
                if (uri != null) {
                    result = new Uri[1];
                    result[0] = uri;
                }
            } else {
                // When compression fails, the page gets null and the method returns, so the
                // uncompressed original is never sent.
                Toaster.showToastResId(R.string.compress_image_failure);
                deliverResult(null);
                return;
            }
        }
        deliverResult(result);
    }

    /**
     * 将加载得到的图片返回给web页面
     */
    private void deliverResult(Uri[] result) {
        // The single-Uri callback is checked first; each callback is cleared after use, so a
        // second delivery without a new chooser does nothing.
        if (uploadCallback != null) {
            if(result != null) {
                uploadCallback.onReceiveValue(result[0]);
            } else {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = null;
        } else if (uploadCallbackArray != null) {
            if(result != null) {
                uploadCallbackArray.onReceiveValue(result);
            } else {
                uploadCallbackArray.onReceiveValue(null);
            }
            uploadCallbackArray = null;
        }

    }
}
