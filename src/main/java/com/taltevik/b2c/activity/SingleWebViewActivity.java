/*
 * Shows a web page in a SingleWebViewFragment hosted through SingleFragmentActivity. The static
 * starters put a full URL in the "url" extra and prefix relative paths with one of two hosts.
 * onCreate reads the URL back before the base class asks for the fragment. Back presses go to the
 * fragment, and ShareEvents posted on EventBus open a share dialog anchored to the share image.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.constant.AppConstants;
import com.taltevik.b2c.event.ShareEvent;
import com.taltevik.b2c.fragment.SingleWebViewFragment;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.popup.BasePopup;
import com.taltevik.b2c.view.popup.ShareDialog;

import de.greenrobot.event.EventBus;

//启动新activity承载WebViewFragment
public class SingleWebViewActivity extends SingleFragmentActivity {
    private String url;
    //分享图片
    public ImageView shareImage;

    //需要传入完整的url
    public static void start(final Context context, final String url) {
        // A null context starts nothing.
        if(context != null) {
            Intent intent = new Intent(context,SingleWebViewActivity.class);
            intent.putExtra("url",url);
            context.startActivity(intent);
        }
    }

    //url为baseUrl之后的部分
    public static void startWithBaseUrl(final Context context, String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) { //没带有http前缀
            url = AppConstants.BASE_URL + "://" + AppConstants.API_URL + url;
        }
        start(context,url);
    }

    public static void startWithAltBaseUrl(final Context context, String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) { //没带有http前缀
            // Same as startWithBaseUrl, but the host part is COOKIE_DOMAIN instead of API_URL.
            url = AppConstants.BASE_URL + "://" + AppConstants.COOKIE_DOMAIN + url;
        }
        start(context,url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Must come before super.onCreate, because the base onCreate calls createFragment(), which
        // reads url.
        parseIntent();
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which sets the content view.
        shareImage = (ImageView) findViewById(R.id.share_iv);
    }

    @Override
    public void onBackPressed() {
        Logger.logInfo(SingleWebViewActivity.class.getSimpleName(),"onBackPressed");
        // When the fragment is the web view fragment, super.onBackPressed() is not called, so the
        // activity does not close here.
        if(currentFragment instanceof  SingleWebViewFragment) {
            ((SingleWebViewFragment)currentFragment).goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            url = intent.getStringExtra("url");
            Logger.logInfo(SingleWebViewActivity.class.getSimpleName(),"url:" + url);
        }
    }

    @Override
    protected Fragment createFragment() {
        // url is null if the intent had no "url" extra.
        return SingleWebViewFragment.newInstance(url);
    }

    public void onEventMainThread(ShareEvent event) {
        BasePopup popup = new ShareDialog(this, event.getUrl(), event.getTitle(), event
                .getContent(), event.getImageUrl());
        popup.show(shareImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the top of onCreate.
        EventBus.getDefault().unregister(this);
    }
}
