/*
 * Checks the server for a new app version, downloads the APK through the system DownloadManager
 * and offers to install it. requestUpgradeInfo passes the reply to handleUpgradeInfo, which
 * branches on status 0 (current), 1 (optional) or 2 (forced); the chosen path saves the upgrade in
 * the "update_task" preferences and re-registers this receiver. onReceive drives the rest: on
 * connectivity it retries a failed check and runs resumeDownloads to enqueue or restart the
 * download, and on a completed download it shows the install dialog. The preference keys url,
 * type, version, msg, status and task_id are the state shared between these steps and they survive
 * restarts. silentMode suppresses toasts and limits optional downloads to Wi-Fi.
 */
package com.taltevik.b2c.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taltevik.b2c.R;
import com.taltevik.b2c.net.CheckUpdateRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.CloseableStack;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import java.io.File;

/**
 * 更新管理器
 */
public class UpdateManager extends BroadcastReceiver {


    /** 是否是静默模式，如果是，则对更新过程进行静默处理 */
    private boolean silentMode = true;


    /**
     * Host activity, used for dialogs, system services, receiver registration and preferences.
     * unregister releases what the constructor registered on it.
     */
    private Activity activity;

    private DownloadManager downloadManager;

    /**
     * Stores the download state across launches: url, type, version, msg, status (0 saved, 1
     * enqueued, 2 finished), task_id (-1 for none), cancel_task_id and check_complete.
     */
    private SharedPreferences prefs;

    /**
     * Matches both download-complete and connectivity broadcasts. onReceive tells them apart by
     * action.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Watches the download provider so that updateProgress runs when download rows change.
     */
    private ProgressObserver progressObserver;

    /**
     * Download provider URI. It is observed with notifyForDescendants set to true, so changes to
     * individual download rows also reach the observer.
     */
    private Uri downloadsUri = Uri.parse("content://downloads/my_downloads");

    /** 更新提示窗口 */
    private MessageDialog updateDialog = null;

    /**
     * Progress dialog used for forced updates. showProgress and showInstallDialog check it for
     * null, and showInstallDialog clears it once the download ends.
     */
    private MessageDialog downloadDialog;

    /**
     * Registering here means connectivity broadcasts already trigger retryPendingCheck and
     * resumeDownloads before any check runs. A download saved by an earlier launch can therefore
     * continue.
     */
    public UpdateManager(Activity activity) {
        this.activity = activity;
        // 下载管理器
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // 首选项
        this.prefs = activity.getSharedPreferences("update_task", Context.MODE_PRIVATE);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(this, intentFilter);
        progressObserver = new ProgressObserver(null);
        // A failure to register the observer is only logged. Progress updates are then lost, but
        // the rest of the flow still works.
        try {
            activity.getContentResolver().registerContentObserver(downloadsUri, true, progressObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * silent governs the whole flow that follows: whether toasts appear and whether optional
     * downloads wait for Wi-Fi. Exceptions from starting the request are logged, not thrown.
     */
    public void checkUpdate(boolean silent) {
        this.silentMode = silent;
        try {
            requestUpgradeInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the content observer and the receiver that were registered on the activity.
     */
    public void unregister() {
        activity.getContentResolver().unregisterContentObserver(progressObserver);
        activity.unregisterReceiver(this);
    }

    /**
     * Re-registers the receiver. A connectivity broadcast that then reaches onReceive runs
     * resumeDownloads, which enqueues the download that saveUpgradeInfo stored.
     */
    private void register() {
        activity.registerReceiver(this, intentFilter);
    }

    /**
     * 请求更新信息
     */
    private void requestUpgradeInfo() {
        // check_complete marks the request as in flight (1). It becomes 2 on success and 0 on
        // failure, and only 0 makes retryPendingCheck repeat the request when the network returns.
        prefs.edit().putInt("check_complete", 1).apply();
        new CheckUpdateRequest(activity, !silentMode).setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode == 0 && result != null) {
                    prefs.edit().putInt("check_complete", 2).apply();

                    UpgradeInfo upgradeInfo = (UpgradeInfo) result;
                    handleUpgradeInfo(upgradeInfo);
                    // The status is posted as a sticky event after handling, so screens that
                    // register later can still learn whether an update exists.
                    de.greenrobot.event.EventBus.getDefault().postSticky(new UpgradeEvent(upgradeInfo.data.status));
                } else {
                    showToastRes(R.string.mine_toast_update_request_fail);
                    prefs.edit().putInt("check_complete", 0).apply();
                }
            }
            // 检查更新接口
        }).start();
    }

    /**
     * Runs on every connectivity broadcast. The values -1 (never checked), 1 (in flight) and 2
     * (done) are left alone, so only a failed check is repeated.
     */
    private void retryPendingCheck() {
        int completeStatus = prefs.getInt("check_complete", -1);
        if (completeStatus == 0) {
            requestUpgradeInfo();
        }
    }

    /**
     * 处理更新信息
     *
     * @param info 更新信息
     */
    private void handleUpgradeInfo(UpgradeInfo info) {
        // Statuses other than 0, 1 and 2 fall through the switch and do nothing.
        int status = info.data.status;
        if (info.isSuccess()) {
            switch (status) {
                case 0 /** 不需要更新 */:
                    handleLatestVersion(info);
                    break;
                case 1 /** 有新版本 */:
                    // An update without a URL cannot be downloaded, so it is dropped. In silent
                    // mode nothing is shown at all.
                    if (TextUtils.isEmpty(info.data.url)) {
                        if (!silentMode) {
                            showToast("检查更新出现问题，请稍后重试");
                        }
                    } else
                        handleOptionalUpdate(info);
                    break;
                case 2 /** 强制更新 */:
                    if (TextUtils.isEmpty(info.data.url)) {
                        if (!silentMode) {
                            showToast("检查更新出现问题，请稍后重试");
                        }
                    } else
                        handleUpdateAvailable(info);
                    break;
            }
        } else {
            // showToast drops this message in silent mode as well.
            showToast("检查更新出现问题，请稍后重试");
        }
    }

    /**
     * Unless a download of the same version is still enqueued, saveUpgradeInfo stores type 0 here.
     * That makes resumeDownloads return early from then on.
     */
    private void handleLatestVersion(UpgradeInfo info) {
        saveUpgradeInfo(info);
        showToast("已经是最新版本，快点去购物啦！");
    }

    /**
     * 检查更新时返回的是强制更新
     */
    private void handleUpdateAvailable(UpgradeInfo info) {
        // An APK that was already downloaded for this version skips the download and goes straight
        // to the install dialog. message is the text stored with that download, not the one in
        // info.
        String localFilePath = findCachedApk(info.data.version);
        String message = getMsg();

        if (localFilePath == null) {
            showForceUpgradeDialog(info);
        } else {
            showInstallDialog(localFilePath, message);
        }
    }

    /**
     * 显示强制更新窗口
     */
    private void showForceUpgradeDialog(final UpgradeInfo info) {
        // Touching outside does nothing, and cancelling the dialog, for example with the back key,
        // exits the process. The app therefore cannot be used without taking the update.
        new MessageDialog.Builder(activity)
                .setCanceledOnTouchOutside(false)
                .setTitle("立即升级")
                .setMessage(info.data.msg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadTask(info);
                    }
                }).show();
    }

    /**
     * Saving normally resets task_id to -1. The re-registered receiver then lets resumeDownloads
     * enqueue the download, and the dialog below receives percentages from showProgress.
     */
    private void startDownloadTask(final UpgradeInfo info) {
        // 保存升级信息
        saveUpgradeInfo(info);
        // 侦听下载状态，控制升级窗口
        register();

        // The dialog cannot be cancelled or closed by touch. Its only button exits the process,
        // and showInstallDialog dismisses it when the download ends.
        downloadDialog = new MessageDialog.Builder(activity)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setTitle("升级下载中")
                .setShowProgress(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                }).setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .show();
    }


    /**
     * 处理升级（无论是静默模式还是非静默模式）
     */
    private void handleOptionalUpdate(UpgradeInfo info) {
        // A silent check may start the download by itself on Wi-Fi, while an explicit check always
        // asks the user first.
        if (silentMode) {
            handleWifiUpdate(info);
        } else {
            resumeOrPromptDownload(info);
        }
    }

    /**
     * 只在静默模式下下载可选升级
     */
    private void handleWifiUpdate(UpgradeInfo info) {
        // In silent mode an optional update has three outcomes. An existing APK goes to the
        // install dialog, Wi-Fi starts a background download, and any other network or none turns
        // into a visible prompt.
        String localFilePath = findCachedApk(info.data.version);
        final String message = getMsg();

        if (localFilePath == null)

        {
            // getNetworkType returns null when offline, which also counts as not Wi-Fi here.
            if (!"WIFI".equalsIgnoreCase(getNetworkType(activity))) {
                // 不是WI-FI网络
                resumeOrPromptDownload(info);

            } else {
                // 启动下载
                saveUpgradeInfo(info);
                // No dialog is shown. The next connectivity broadcast lets resumeDownloads enqueue
                // a Wi-Fi-only request, because type is 1 and silentMode is still true.
                register();
            }
        } else
            // 弹出安装对话框
            showInstallDialog(localFilePath, message);
    }

    /**
     * 恢复或提示下载
     */
    private void resumeOrPromptDownload(final UpgradeInfo info) {
        // From here on, toasts are shown and a later enqueue is not limited to Wi-Fi.
        silentMode = false;
        final long taskId = getTaskId();
        final String localFilePath = findCachedApk(info.data.version);
        final String message = getMsg();

        // 状态码
        boolean statusCode = false;

        // When the server version equals the stored one, the stored task may be this same
        // download. statusCode becomes true only while that task is pending, running or waiting to
        // retry, and then the user is only told it is under way. A task for a different version is
        // removed outright.
        if (info.data.version == getVersion()) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(taskId);
            Cursor cursor = downloadManager.query(query);
            // A task_id of -1 matches no row, so the cursor is empty and the prompt below is used.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);

                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                        statusCode = true;
                        showToast("即将下载");
                        break;
                    case DownloadManager.STATUS_RUNNING://正在下载
                        statusCode = true;
                        showToast("检测到新版本正在下载中");
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        //状态暂停
                        switch (reason) {
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                statusCode = true;
                                showToast("正在等待重新下载");
                                break;
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            // Paused for network, for Wi-Fi or for an unknown reason counts as not
                            // running. The user is prompted again, and that prompt removes the old
                            // task.
                            case DownloadManager.PAUSED_UNKNOWN:
                                statusCode = false;
                                break;
                        }
                        break;
                    // A failed task is removed, leaving statusCode false so that the download is
                    // offered again.
                    case DownloadManager.STATUS_FAILED:
                        if (taskId > 0) {
                            downloadManager.remove(taskId);
                        }
                        break;
                }

            }
            cursor.close();
        } else {
            if (taskId > 0) {
                downloadManager.remove(taskId);
            }
        }
        // Example: a running task of the same version shows only a toast. A failed one leads to
        // the download prompt, because getLocalFilePath yields a path only for a successful
        // download.
        if (!statusCode) {
            if (localFilePath == null) {
                // 提示下载
                prefs.edit().putInt("status", 0).apply();
                if (taskId > 0) {
                    downloadManager.remove(taskId);
                }
                // Only the positive button starts anything: it saves the upgrade and re-registers
                // the receiver so that resumeDownloads enqueues it. The negative button just
                // closes the dialog.
                new MessageDialog.Builder(activity)
                        .setCanceledOnTouchOutside(false)
                        .setTitle("下载提示")
                        .setMessage(info.data.msg)
                        .setPositiveButton("立即下载", new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 保存升级信息
                                saveUpgradeInfo(info);
                                // 侦听下载状态，启动静默下载
                                register();
                                showToast("下载进行中...");
                            }
                        })

                        .

                                setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener()

                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 啥都不做，关闭对话框即可
                                    }
                                })

                        .

                                show();

            } else
                // 弹出安装对话框
                showInstallDialog(localFilePath, message);
        }
    }

    /**
     * 保存升级信息
     */
    private void saveUpgradeInfo(UpgradeInfo upgradeInfo) {
        // The earlier task is dealt with before task_id is overwritten with -1, the value that
        // makes resumeDownloads enqueue a fresh download.
        final long taskId = getTaskId();
        final int status = getStatus();

        // 是否有同版本的下载
        if (upgradeInfo.data.version == getVersion())
            if (status == 1)
                // 返回
                return;
            else if (status == 2 && taskId > 0) {
                // A finished download of the same version is recorded in cancel_task_id so that
                // resumeDownloads removes it before enqueueing the replacement. A still-enqueued
                // one (status 1) instead keeps every stored value, because of the early return
                // above.
                prefs.edit().putLong("cancel_task_id", taskId).apply();
            }

        // A task for any other version is also marked for removal. For example, stored version 12
        // with task 55 and incoming version 13 set cancel_task_id to 55.
        if (upgradeInfo.data.version != getVersion() && taskId > 0) {
            prefs.edit().putLong("cancel_task_id", taskId).apply();
        }

        // type stores the server status (0, 1 or 2). It later decides the Wi-Fi limit, whether
        // progress is shown and whether the install dialog is forced.
        final int type = upgradeInfo.data.status;
        prefs.edit().putString("url", upgradeInfo.data.url)
                .putInt("type", type)
                .putInt("version", upgradeInfo.data.version)
                .putString("msg", upgradeInfo.data.msg)
                .putInt("status", 0)
                .putLong("task_id", -1)
                .apply();
    }

    /**
     * 读取已经下载但是尚未安装的安装包
     */
    private String findCachedApk(int version) {
        // Returns a path only when version equals the stored version and the stored task finished
        // successfully with its file still present. Otherwise it returns null, which callers treat
        // as nothing cached.
        final long taskId = getTaskId();
        final int currentVersion = prefs.getInt("version", 0);

        if (version == currentVersion && currentVersion >= 0)
            return getLocalFilePath(taskId);

        return null;
    }


    /**
     * 恢复下载
     */
    private void resumeDownloads() {
        // Runs on every connectivity broadcast, so it only starts or restarts a download and
        // leaves running or finished ones as they are.
        final long taskId = getTaskId();
        final String url = getUrl();

        // 如果尚未下载过，就不要恢复
        if (taskId < 0 && TextUtils.isEmpty(url))
            return;

        final int status = getStatus();
        final int type = getType();

        // type 0 (no update needed) stops here, whatever task is stored.
        if (type == 0)
            // 不需要升级
            return;

        // A task_id of -1 is the state saveUpgradeInfo leaves behind: an upgrade has been saved
        // but not yet enqueued.
        if (taskId < 0) {
            /** 还未开始过下载 */
            if (url == null)
                return;

            // 是否需要取消同版本旧的下载
            final long cancelTaskId = prefs.getLong("cancel_task_id", -1);
            // The older task marked by saveUpgradeInfo is removed once, and the marker is reset to
            // -1, before the new request is enqueued.
            if (cancelTaskId > 0) {
                downloadManager.remove(cancelTaskId);
                prefs.edit().putLong("cancel_task_id", -1).apply();
            }

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            /**    如果是静默下载，那么需要限定WIFI    **/

            if (1 == type && silentMode)
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

            /**    通知显示类型。对于系统升级来说，我们显示下载进度    **/
            try {
                // A failure to set the visible notification is ignored, and the request is still
                // enqueued.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            } catch (Exception e) {
            }

            /**    设定通知信息    **/
            request.setTitle(activity.getString(R.string.upgrade_prompt_app_latest_version, activity.getString(R.string.app_name)));
            // Storing status 1 with the new id marks the download as active. onReceive compares
            // this id with each completed download.
            long newTaskId = downloadManager.enqueue(request);
            prefs.edit().putInt("status", 1)
                    .putLong("task_id", newTaskId)
                    .apply();

        } else if (status == 2)
            // 不要取消下载结果
            return;
        else {
            /** 曾经开始下载过 */
            DownloadManager.Query query = new DownloadManager.Query();
            // The stored, unfinished task is looked up. Only a failed one is replaced; pending,
            // running, paused or successful tasks are left as they are.
            query.setFilterById(taskId);
            Cursor cursor = downloadManager.query(query);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int currentStatus = cursor.getInt(columnIndex);
                switch (currentStatus) {
                    case DownloadManager.STATUS_FAILED:
                        // 删除最新的下载
                        final long cancelTaskId = prefs.getLong("cancel_task_id", -1);
                        if (cancelTaskId > 0) {
                            downloadManager.remove(cancelTaskId);
                            prefs.edit().putLong("cancel_task_id", -1).apply();
                        }

                        // The failed task is removed before a new request for the same url is
                        // enqueued.
                        downloadManager.remove(taskId);

                        Uri uri = Uri.parse(url);
                        DownloadManager.Request request = new DownloadManager.Request(uri);

                        /**    如果是静默下载，那么需要限定WIFI    **/

                        if (1 == type && silentMode)
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

                        /**    通知显示类型。对于系统升级来说，我们显示下载进度    **/
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                        long newTaskId;
                        try {
                            // If enqueueing throws, the error is logged and status and task_id are
                            // not rewritten.
                            newTaskId = downloadManager.enqueue(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        prefs.edit().putInt("status", 1)
                                .putLong("task_id", newTaskId)
                                .apply();
                        break;
                }
            }
            cursor.close();
        }
    }

    /**
     * Called by ProgressObserver on provider changes. It reads only the row of the stored task and
     * passes a whole-number percentage to showProgress.
     */
    private void updateProgress() {
        long taskId = getTaskId();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        Cursor c = downloadManager.query(query);
        // The cursor may be null or empty, for example when task_id is -1. In that case nothing is
        // updated.
        if (c != null && c.moveToFirst()) {
            int bytes_downloaded_index = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int total_bytes_index = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int bytes_downloaded = c.getInt(bytes_downloaded_index);
            final int bytes_total = c.getInt(total_bytes_index);
            double progress = bytes_total * 1.0 / bytes_downloaded;
            final int percent = (int) (progress * 100);
            if (bytes_downloaded > 0) {
                showProgress(percent);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Only forced updates (type 2) with an open download dialog show progress. The observer may
     * run off the UI thread, so the dialog is updated through runOnUiThread and checked for null
     * again there, because it may have been dismissed in between.
     */
    private void showProgress(final int percent) {
        if (getType() == 2 && downloadDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null) {
                        downloadDialog.setProgress(percent);
                    }
                }
            });
        }
    }


    /**
     * Installs only when the archive passes verifyApk. FLAG_ACTIVITY_NEW_TASK and the APK MIME
     * type let the system package installer open the file.
     */
    private void installApk(String apkPath) {
        if (verifyApk(activity, apkPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

            activity.startActivity(intent);
        }
    }



    private boolean verifyApk(Context context,String filePath) {
        boolean isPass = compareSignatures(context,filePath);
        if (!isPass) {
            Toaster.showText("安装包异常,请前往官网下载！");
        }
        return isPass;
    }

    /**
     * 对比已经安装的app和下载的安装包的签名是否一致
     */
    private boolean compareSignatures(Context context, String filePath) {
        // Accepts the archive only when its package name matches the installed app and the
        // hashCode of its first signature equals that of the installed app's first signature. Any
        // exception, such as a null result for an unreadable archive, counts as a mismatch.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo downloadApk = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            int downloadApkCode = downloadApk.signatures[0].hashCode();
            PackageInfo currentApk = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            int currentCode = currentApk.signatures[0].hashCode();
            return downloadApk.packageName.equals(currentApk.packageName) && downloadApkCode == currentCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used only for forced updates, where the app cannot continue without the new version: both
     * the button and cancelling exit the process.
     */
    private void showDownloadFailed() {
        new MessageDialog.Builder(activity)
                .setCanceledOnTouchOutside(false)
                .setMessage("下载失败")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                })
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).show();
    }

    /**
     * 显示更新提示框
     */
    private void showInstallDialog(final String localFilePath, String message) {
        // type 2 means a forced update: the download dialog is replaced, the install dialog has no
        // decline button, and both cancelling and choosing install exit the process.
        final int updateType = getType();

        // A missing file means the download failed. Forced updates show the exit dialog; optional
        // ones show only a toast, which silent mode suppresses.
        if (TextUtils.isEmpty(localFilePath)) {
            if (updateType == 2) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                showDownloadFailed();
            } else {
                showToast("下载失败");
            }
            return;
        }

        if (updateType == 2 && downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        // Any previous install dialog is dismissed first, so repeated completion broadcasts do not
        // stack dialogs.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(activity)
                .setCanceledOnTouchOutside(false)
                .setTitle("安装更新")
                .setMessage(message)
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(localFilePath);
                        // For a forced update the process exits right after the installer is
                        // started.
                        if (updateType == 2) {
                            System.exit(0);
                        }
                    }
                });

        if (updateType != 2) {
            builder.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog = null;
                }
            });
        }

        if (updateType == 2) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
        }

        // The shown dialog is kept so that a later call can dismiss it.
        updateDialog = builder.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions are checked independently, although an intent carries only one of them.
        String action = intent.getAction();

        // 监听网络变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == manager) {
                return;
            }
            // Any network in the CONNECTED state counts, not only the active one.
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            boolean isConnected = false;
            if (infos != null && infos.length > 0) {
                for (NetworkInfo info : infos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
            // Reconnecting repeats a failed check and resumes or restarts the stored download.
            // These are also the calls that start a download after register().
            if (isConnected) {
                retryPendingCheck();
                resumeDownloads();
            }
        }

        // 下载完成
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long finishedTaskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of other downloads are ignored. Only the stored task_id marks the update
            // as finished (status 2).
            long currentTaskId = prefs.getLong("task_id", -1);
            if (currentTaskId == finishedTaskId) {
                prefs.edit().putInt("status", 2)
                        .apply();
                // 弹出安装对话框
                showInstallDialog(getLocalFilePath(currentTaskId), getMsg());
            }
        }
    }

    /**
     * Returns null for ids not above 0, for missing rows, for unfinished downloads and when the
     * file was deleted after downloading. The cursor is registered with a CloseableStack that is
     * closed in finally.
     */
    private String getLocalFilePath(long taskId) {
        if (taskId > 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(taskId);
            CloseableStack closeableStack = new CloseableStack();
            Cursor c = closeableStack.register(downloadManager.query(query));
            try {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String localFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (status == DownloadManager.STATUS_SUCCESSFUL && new File(localFilePath).exists())
                        return localFilePath;
                }
            } finally {
                closeableStack.close();
            }
        }
        return null;
    }

    /**
     * Toasts routed here or through showToastRes are suppressed in silent mode. verifyApk calls
     * Toaster directly and is not affected.
     */
    private void showToast(final String message) {
        if (!silentMode) {
            Toaster.showText(message);
        }
    }

    private void showToastRes(final int res) {
        if (!silentMode) {
            Toaster.showToastResId(res);
        }
    }

    /**
     * -1 means no download has been enqueued since the last save.
     */
    private long getTaskId() {
        return prefs.getLong("task_id", -1);
    }

    /**
     * -1 means nothing has been saved yet; otherwise 0 means saved, 1 enqueued and 2 finished.
     */
    private int getStatus() {
        return prefs.getInt("status", -1);
    }

    private String getMsg() {
        return prefs.getString("msg", null);
    }

    /**
     * Server status of the saved upgrade: 0 none, 1 optional, 2 forced, and -1 when nothing is
     * saved.
     */
    private int getType() {
        return prefs.getInt("type", -1);
    }

    private String getUrl() {
        return prefs.getString("url", null);
    }

    /**
     * Returns 0 when nothing is saved, so it matches a server version only if that version is also
     * 0.
     */
    private int getVersion() {
        return prefs.getInt("version", 0);
    }

    /**
     * Created with a null Handler, so onChange is delivered on a binder thread rather than the
     * main thread. This is why showProgress posts to the UI thread.
     */
    private class ProgressObserver extends ContentObserver {
        public ProgressObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G" or "UNKNOWN" for a connected network, and null when offline
     * or on other network types such as Ethernet. For example, an LTE connection gives "4G" and an
     * unlisted mobile subtype gives "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo aNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (aNetworkInfo != null && aNetworkInfo.isConnected()) {
            int type = aNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = aNetworkInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "UNKNOWN";
                }
            }
        }
        return null;
    }
}
