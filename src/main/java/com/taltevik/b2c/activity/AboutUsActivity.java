/*
 * Shows the app's About page. onCreate inflates the layout, writes DeviceUtil's version name into
 * the version line and sets the title, and a tap on the privacy statement row opens the privacy
 * policy page in SingleWebViewActivity.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.util.DeviceUtil;

public class AboutUsActivity extends TopBarActivity implements View.OnClickListener {
    private TextView versionNumberView;

    public static void start(Context c) {
        c.startActivity(new Intent(c, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        // initViews has to run first, because showVersion writes into the TextView that initViews
        // looks up.
        showVersion();
        setTitle(R.string.setting_page_about_us);
    }

    private void initViews() {
        versionNumberView = (TextView) findViewById(R.id.tv_version_number);
        findViewById(R.id.tv_privacy_statement).setOnClickListener(this);
    }

    private void showVersion() {
        final String version = DeviceUtil.getVersionName(this);
        versionNumberView.setText(getString(R.string.about_page_app_version, version));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the privacy statement row has this activity as its click listener, so this is
            // the one case handled.
            case R.id.tv_privacy_statement:
                SingleWebViewActivity.startWithAltBaseUrl(this, "/help/privacyPolicy.html");
                break;
        }
    }
}
