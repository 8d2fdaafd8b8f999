/*
 * Entry screen that can first ask pad users to accept a license, then starts AppPreparerService
 * and moves on to the guide or the main screen. Timing runs through a Handler that uses this class
 * as its callback: message 1 ticks a three-second skip countdown, and message 2 opens the next
 * activity. Without the guide, a channel flash image can arrive as a sticky ChannelFlashHolder
 * event and make the splash image open the main screen with a jump URL. The guide path skips the
 * countdown and the image and leaves after one second.
 */
package com.taltevik.b2c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.BaseActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.event.ChannelFlashHolder;
import com.taltevik.b2c.model.ChannelFlashResult;
import com.taltevik.b2c.service.AppPreparerService;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MessageDialog;

import de.greenrobot.event.EventBus;

public class SplashActivity extends BaseActivity implements Handler.Callback {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private Handler handler = new Handler(this);
    private TextView secondsText; //闪屏跳过
    private int elapsedSeconds = 0;
    private ImageView splashImage;
    private boolean needGuide; //是否跳转到引导页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏蔽其他应用跳转到此Activity时的intent，防止在桌面点击,应用第二次重启时能重新到达闪屏页
        if (!this.isTaskRoot()) {
            Intent mainIntent = this.getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {
                // don't start, just finish
                this.finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        B2CApplication.getInstance().setFromPay(true);

        // Only pads are checked. Once the license is accepted the flag is stored as false, so the
        // dialog shows only until the user accepts it.
        boolean needShowLicenseDialog = DisplayUtil.isPad()
                && PreferenceHelper
                        .getInstance(this, "b2c_app_settings")
                        .getBoolean("pre_install_need_show_license", true);
        if (needShowLicenseDialog) {
            Logger.logVerbose(TAG, "need to show license guide for pre install");
            showLicenseDialog();
        } else {
            Logger.logVerbose(TAG, "normal start");
            startPreparation();
        }
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops a queued tick or message 2 from opening the next
        // screen after this one is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) { //跳过倒计时逻辑
            // Example: the first tick, 500 ms after start, has elapsedSeconds 0 and shows "3 S".
            // Ticks one second apart then show "2 S" and "1 S". The fourth tick shows "0 S" and
            // sends message 2, about 3.5 s after start.
            int millisecondsLeft = 3000 - (elapsedSeconds * 1000);
            secondsText.setText(StringUtils.format("%d S", millisecondsLeft / 1000));
            if (millisecondsLeft <= 0) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
                // elapsedSeconds grows only while time remains, so it stops at 3.
                ++elapsedSeconds;
            }
        }
        if (msg.what == 2) {
            startNextActivity();
        }
        return true;
    }

    private void startNextActivity() {
        // needGuide was set in startPreparation, which runs before either message is sent.
        Intent intent = new Intent(this, needGuide ? GuideActivity.class : MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initSplashView() {
        // Only the non-guide path calls this, so secondsText and splashImage stay null on the
        // guide path.
        findViewById(R.id.layoutSkip).setVisibility(View.VISIBLE);
        secondsText = (TextView) findViewById(R.id.txtSeconds);
        splashImage = (ImageView) findViewById(R.id.img_splash);
        findViewById(R.id.layoutSkip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Removing message 1 stops further ticks; a message 2 already queued is cleared in
                // onDestroy.
                handler.removeMessages(1);
                finish();
            }
        });
    }

    /**
     * Sticky delivery means a flash result posted before registration still arrives here once
     * startPreparation registers.
     */
    public void onEventMainThread(ChannelFlashHolder channelFlashHolder) {
        ChannelFlashResult channelFlashResult = channelFlashHolder.getFlashResult();
        if (channelFlashResult != null) {
            showFlashImage(channelFlashResult);
        }
    }

    private void showFlashImage(final ChannelFlashResult channelFlash) {
        // On the guide path no image is shown, since splashImage was never looked up there.
        if (!needGuide && channelFlash != null) {
            String imgUrl = channelFlash.getPic();
            if (!StringUtils.isNullText(imgUrl)) {
                ImageLoaderHelper.displaySplash(splashImage, imgUrl);
                bindClickJump(channelFlash.getUrl());
            } else {
                Logger.logWarn(TAG, "imgUrl is null, return");
            }
        }
    }

    private void bindClickJump(final String clickJumpUrl) {
        // Without a jump URL the image is shown but is not clickable.
        if (!TextUtils.isEmpty(clickJumpUrl)) {
            splashImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.logVerbose(TAG, "splash is clicked");
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // The URL goes to MainActivity as the "jump" extra, and the countdown is
                    // stopped so it cannot open another screen.
                    intent.putExtra("jump", clickJumpUrl);
                    startActivity(intent);
                    handler.removeMessages(1);
                    finish();
                }
            });
        }
    }

    private void showLicenseDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(SplashActivity.this);
        // Touching outside does not dismiss the dialog. Back cancels it, which, like the negative
        // button, closes the splash without preparing.
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle(R.string.pre_install_license_title).setMessage(
                R.string.pre_install_license_content);
        builder.setPositiveButton(R.string.pre_install_license_dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.getInstance(SplashActivity.this,
                                "b2c_app_settings").putBoolean(
                                "pre_install_need_show_license", false);
                        // The flag is saved before preparing, so the next launch skips the dialog.
                        startPreparation();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.pre_install_license_dialog_negative_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SplashActivity.this.finish();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });
        builder.create().show();
    }

    private void startPreparation() {
        // The guide is shown only when the flavor supports it and the "need_show_guide" flag,
        // which defaults to true, is still set.
        needGuide = FlavorSelector.ServerConfigAccessor.isGuideSupported()
                && PreferenceHelper.getInstance(this, "b2c_app_settings")
                .getBoolean("need_show_guide", true);
        // The preparation service starts on both paths.
        startService(new Intent(SplashActivity.this, AppPreparerService.class));
        if (needGuide) {
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            initSplashView();
            handler.sendEmptyMessageDelayed(1, 500);
        }
        // Registered last so that needGuide and splashImage are set before any sticky flash event
        // is handled.
        EventBus.getDefault().registerSticky(this);
    }
}
