/*
 * Runs the settings screen: the push-notification toggle, cache size display and clearing, links
 * to feedback, about, help and sharing, update checks and logout. onCreate binds the views,
 * registers as a login-state listener and a sticky EventBus subscriber, fills the views and starts
 * a background cache-size count. onDestroy undoes both registrations and cancels any update check.
 * Clicks from the rows all arrive in onClick(View) and are dispatched by view id. Two fields are
 * filled lazily and kept for the activity's lifetime: the update checker on the first check and
 * the share config after the first successful fetch.
 */
package com.taltevik.b2c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.model.ShareAppConfig;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.net.base.PostRequestSpec;
import com.taltevik.b2c.push.PushRegistry;
import com.taltevik.b2c.update.UpdateChecker;
import com.taltevik.b2c.update.UpgradeEvent;
import com.taltevik.b2c.util.CacheUtil;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.SectionRowView;
import com.taltevik.b2c.view.SwitchButton;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.popup.ShareDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class SettingActivity extends TopBarActivity implements View.OnClickListener, AccountManager.LoginStateListener {
    @BindView(R.id.switchReceivePushLayout)
    View switchReceivePushLayout;
    @BindView(R.id.switchReceivePush)
    SwitchButton switchReceivePush;
    @BindView(R.id.layoutClearCache)
    SectionRowView layoutClearCache;
    @BindView(R.id.tvFeedback)
    View tvFeedback;
    @BindView(R.id.txtAbout)
    View txtAbout;
    @BindView(R.id.txtHelpCenter)
    View txtHelpCenter;
    @BindView(R.id.tv_share)
    View tvShare;
    @BindView(R.id.layoutCheckUpdate)
    View layoutCheckUpdate;
    @BindView(R.id.settingPageAppVersion)
    TextView settingPageAppVersion;
    @BindView(R.id.settingPageNewVersionIndicator)
    TextView settingPageNewVersionIndicator;
    @BindView(R.id.btnLogout)
    View btnLogout;

    // 用于更新检查
    private UpdateChecker updateChecker;

    // 用于分享
    private ShareAppConfig shareConfig;

    /**
     * No extras are added; the screen needs no input from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must come before initViews and updateViews, which dereference the bound fields
        // directly.
        ButterKnife.bind(this);
        setTitle(R.string.title_setting);
        // Paired with removeListener in onDestroy; onLoginStateChanged re-runs updateViews so the
        // logout button follows the login state.
        AccountManager.addListener(this);
        initViews();
        updateViews();
        // 加载缓存大小
        refreshCacheSize(false);
        // registerSticky delivers the most recently posted UpgradeEvent at once, so the
        // new-version mark is right even if the check finished before this screen opened. It is
        // registered last, after the views it touches are bound.
        EventBus.getDefault().registerSticky(this);
    }

    private void initViews() {
        // When the flavor does not support the switch, the whole row is hidden and no listener is
        // attached.
        if (FlavorSelector.ServerConfigAccessor.isPushSwitchSupported()) {
            // The stored choice defaults to true, so a user who never touched the switch sees it
            // on.
            boolean reciveNotify = PreferenceHelper
                    .getInstance(this, "b2c_app_settings")
                    .getBoolean("recive_push_nofity", true);
            // The saved state is applied before the listener is attached, so restoring it does not
            // trigger a push register or unregister call.
            switchReceivePush.setChecked(reciveNotify);
            switchReceivePush
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView,
                                                     final boolean isChecked) {
                            // Push registration changes first and the preference is written
                            // afterwards, so the saved flag matches the last toggle.
                            if (isChecked) {
                                PushRegistry.registerPush(getApplicationContext());
                            } else {
                                PushRegistry.unregisterPush(getApplicationContext());
                            }
                            PreferenceHelper.getInstance(getActivity(), "b2c_app_settings")
                                    .putBoolean("recive_push_nofity", isChecked);

                        }
                    });
        } else {
            switchReceivePushLayout.setVisibility(View.GONE);
        }
        layoutClearCache.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtHelpCenter.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        layoutCheckUpdate.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // Hidden gesture: seven title taps within three seconds show the channel in a toast.
        setTitleClickListener(new View.OnClickListener() {
            long[] clickTimes = new long[7];

            @Override
            public void onClick(View view) {
                // clickTimes is a sliding window of the last seven tap times: shift left to drop
                // the oldest, then store the newest in the last slot.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // clickTimes[0] is the tap six taps before this one. Example: taps at 0, 400, 800,
                // 1200, 1600, 2000 and 2400 ms make the seventh compare 2400 against 0, and 2400 <
                // 3000, so the toast shows. Each further tap that keeps seven taps inside 3 s
                // shows it again. Slots start at 0, so with fewer than seven taps the oldest time
                // is 0.
                if ((SystemClock.uptimeMillis() - clickTimes[0]) < 3000) { // 3秒内连续点击7下
                    Toaster.showText(DisplayUtil.getChannel());
                }
            }
        });
    }

    private void updateViews() {
        // Re-run on every login change, which also refreshes the version text.
        settingPageAppVersion.setText(getString(R.string.setting_page_app_version, DeviceUtil.getVersionName(getActivity())));

        // Logged-out users never see the logout button.
        int visible = AccountManager.isLoggedIn() ? View.VISIBLE : View.GONE;
        btnLogout.setVisibility(visible);
    }


    private void showLogoutDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.setTitle(R.string.mine_dialog_title_logout)
                .setMessage(R.string.mine_dialog_message_logout)
                .setPositiveButton(R.string.mine_dialog_positive_logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                .setNegativeButton(R.string.mine_dialog_negative_logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.show();
    }

    private void logout() {
        // The request is built, with the token header read, before AccountManager.logout() runs,
        // so it carries the session being ended. Its result is ignored and error toasts are off,
        // so a failed server call does not hold up the local logout.
        requestLogout();
        // 退出登录
        AccountManager.logout();
        btnLogout.setVisibility(View.GONE);
        Toaster.showToastResId(R.string.mine_toast_logout_success);
        // The screen closes right after logging out rather than staying open in the logged-out
        // state.
        finish();
    }

    private void requestLogout() {
        PostRequestSpec spec = new PostRequestSpec("app/account/logout");
        GsonApiTask task = new GsonApiTask(getActivity(), spec, Object.class);
        task.setShowErrorToast(false);
        task.putHeader("token", AccountManager.getToken());
        task.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {

            }
        });
        task.start();
    }

    @Override
    public void onLoginStateChanged() {
        updateViews();
    }

    /**
     * Runs on the main thread: status 0 hides the new-version mark, and any other status shows it.
     */
    public void onEventMainThread(UpgradeEvent event) {
        int status = event.getStatus();
        int visibility = status == 0 ? View.GONE : View.VISIBLE;
        settingPageNewVersionIndicator.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate so that neither AccountManager nor EventBus
        // calls into a destroyed activity; the update checker is cancelled only if one was ever
        // created.
        AccountManager.removeListener(this);
        EventBus.getDefault().unregister(this);
        if (updateChecker != null) {
            updateChecker.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below fall through and are ignored.
        switch (view.getId()) {
            case R.id.layoutClearCache: // 清除缓存
                // After clearing, the size is re-read on this thread so the row shows the new
                // value before the success toast.
                CacheUtil.clearCache();
                refreshCacheSize(true);
                Toaster.showToastResId(R.string.setting_page_clear_cache_success);
                break;
            case R.id.tvFeedback: // 意见反馈
                onFeedbackClick();
                break;
            case R.id.txtAbout: // 关于
                AboutUsActivity.start(getActivity());
                break;
            case R.id.txtHelpCenter: // 帮助中心
                HelpCenterActivity.start(getActivity());
                break;
            case R.id.tv_share: // 分享APP
                share();
                break;
            case R.id.layoutCheckUpdate: // 检查更新
                checkUpdate();
                break;
            case R.id.btnLogout: // 退出登录
                showLogoutDialog();
                break;
        }
    }

    private void onFeedbackClick() {
        // Feedback needs an account, so logged-out users are sent to login instead.
        if (!AccountManager.isLoggedIn()) {
            AccountManager.openLogin(getActivity());
        } else {
            FeedbackActivity.start(getActivity());
        }
    }

    /**
     * 更新缓存大小显示
     *
     * @param updateCacheSize true：同步读取磁盘缓存大小并显示；false：在后台线程计算缓存大小后显示
     */
    private void refreshCacheSize(boolean updateCacheSize) {
        // The two branches read different sources: ImageLoaderHelper.getDiskCacheSize() here, and
        // CacheUtil.getCacheSize() in the task.
        if (updateCacheSize) {
            showCacheSize(Long.valueOf(ImageLoaderHelper.getDiskCacheSize()));
        } else {
            CacheSizeTask task = new CacheSizeTask();
            task.execute();
        }
    }

    private void showCacheSize(Long cacheSize) {
        String cacheSizeText;
        // The "0.00" pattern always prints two decimals.
        DecimalFormat df = new DecimalFormat("0.00");
        // Picks the largest unit not above the size, in steps of 1024. Example: 1536 bytes is 1536
        // / 1024 = 1.5 and shows "1.50KB", and 5 * 1024 * 1024 shows "5.00MB". Anything under 1024
        // bytes shows "0KB". 1024 * 1024 * 1024 = 1073741824 still fits in an int, so the
        // thresholds do not overflow.
        if (cacheSize < 1024) {
            cacheSizeText = "0KB";
        } else if (cacheSize < (1024 * 1024)) {
            cacheSizeText = df.format((double) cacheSize / 1024) + "KB";
        } else if (cacheSize < (1024 * 1024 * 1024)) {
            cacheSizeText = df.format((double) cacheSize / (1024 * 1024)) + "MB";
        } else {
            cacheSizeText = df.format((double) cacheSize / (1024 * 1024 * 1024)) + "GB";
        }
        layoutClearCache.setContentTxt(cacheSizeText);
    }

    /**
     * An inner class keeps a reference to the activity so that onPostExecute can update
     * layoutClearCache; the annotation turns off the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class CacheSizeTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            return CacheUtil.getCacheSize();
        }

        @Override
        protected void onPostExecute(Long cacheSize) {
            showCacheSize(cacheSize);
        }
    }

    private void checkUpdate() {
        // Created on the first click and reused for later ones; the same instance is cancelled in
        // onDestroy.
        if (updateChecker == null) {
            updateChecker = new com.taltevik.b2c.update.UpdateChecker(getActivity());
        }
        updateChecker.checkUpdate(false);
    }

    /**
     * 分享APP
     */
    private void share() {
        // The config is fetched once; after a successful fetch, later clicks open the dialog from
        // the kept copy without a request.
        if (shareConfig == null) {
            GetRequestSpec requestSpec = new GetRequestSpec("app/config/shareApp");
            GsonApiTask apiTask = new GsonApiTask(getActivity(), requestSpec, ShareAppConfig.class);
            apiTask.setShowDialog(true);
            apiTask.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object result) {
                    // A non-zero resultCode only shows a toast and keeps nothing, so the next
                    // click retries. A success with a null result also keeps nothing and shows no
                    // dialog.
                    if (task.resultCode != 0) {
                        Toaster.showToastResId(R.string.network_error);
                    } else {
                        if (result != null) {
                            shareConfig = (ShareAppConfig) result;
                            //显示分享弹窗
                            showShareDialog();
                        }
                    }
                }
            });
            apiTask.start();
        } else {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // Decoded on every call, but used only when the config has no image URL.
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        ShareDialog dialog;
        // With no image URL the app icon bitmap is shared; otherwise the dialog gets the image
        // URL.
        if (StringUtils.isEmpty(shareConfig.getImageUrl())) {
            dialog = new ShareDialog(getActivity(), shareConfig.getUrl(), shareConfig.getTitle(),
                    shareConfig.getContent(), iconBitmap);
        } else {
            dialog = new ShareDialog(getActivity(), shareConfig.getUrl(), shareConfig.getTitle(),
                    shareConfig.getContent(), shareConfig.getImageUrl());
        }
        // The dialog is anchored to the share row.
        dialog.show(tvShare);
    }
}
