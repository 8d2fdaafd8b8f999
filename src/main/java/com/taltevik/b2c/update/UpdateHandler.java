/*
 * Runs the app update flow as a process-wide singleton. start sends a CheckUpdateRequest, onResult
 * reads the UpgradeInfo, and showUpdatePrompt decides whether to show a prompt dialog. Accepting
 * the prompt starts a DownloadTask, whose progress, success and failure callbacks drive a download
 * dialog and a status-bar notification and end by opening the package installer. The status field
 * steers the flow: 0 means up to date, 1 adds a delay button, and 2 forces the update and closes
 * the activity on cancel or finish. The activity is replaced on each start, and the downloading
 * flag blocks new checks while a download runs.
 */
package com.taltevik.b2c.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.net.CheckUpdateRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.NetworkUtils;
import com.taltevik.b2c.util.NotificationColorUtils;
import com.taltevik.b2c.util.ViewUtil;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.io.File;

class UpdateHandler implements ApiTask.ResultListener, DownloadTask.DownloadListener {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UpdateHandler instance;

    private static final String tag = UpdateHandler.class.getSimpleName();

    private CheckUpdateRequest upgradeRequest;
    private Activity activity;
    private UpgradeInfo upgradeInfo;
    private DownloadTask downloader;
    /**
     * Created along with the singleton, so it posts to the looper of the thread that first called
     * getInstance. onProgress and onFailure use it to get off the download thread.
     */
    private Handler handler = new Handler();
    private MessageDialog promptDialog;
    private MessageDialog downloadDialog;
    private Notification notification;
    private NotificationManager notificationManager;
    private boolean autoCheck;
    private boolean downloading;
    /**
     * Used as the notification id in every notify and cancel call, so the progress and completion
     * notices replace each other in one slot.
     */
    private int notificationLayout = R.layout.view_notification;
    /**
     * Stays -1 until getNotificationLayout picks a layout from the notification text color and
     * caches it.
     */
    private int layoutId = -1;

    private UpdateHandler() {

    }

    public static UpdateHandler getInstance() {
        if (instance == null) {
            synchronized (UpdateHandler.class) {
                if (instance == null) {
                    instance = new UpdateHandler();
                }
            }
        }
        return instance;
    }

    /**
     * While a download runs, only a wait toast is shown. Otherwise any pending request is
     * cancelled before a new one is sent with this object as its listener.
     */
    void start(Activity origin, boolean autoCheck) {
        this.activity = origin;
        this.autoCheck = autoCheck;
        if (downloading) {
            Toaster.showToastResId(R.string.upgrade_prompt_downloading_wait);
        } else {
            if (upgradeRequest != null) {
                upgradeRequest.cancel(true);
            }
            upgradeRequest = new CheckUpdateRequest(origin, !autoCheck);
            upgradeRequest.setRequestMethod(0);
            upgradeRequest.setListener(this);
            upgradeRequest.start();
        }
    }

    private void resolveFilePath() {
        // 解析下载文件路径
        String url = upgradeInfo.data.url;
        // Uses the text after the last separator of the URL as the file name in the download
        // directory. A URL ending in /files/app.apk yields app.apk. A URL with no separator is
        // used whole, because lastIndexOf returns -1 and the substring starts at 0.
        File file = new File(AppPaths.getInstance().getDownloadPath(), url.substring(url.lastIndexOf(File.separator) + 1));
        upgradeInfo.data.filePath = file.getPath();
    }

    private void showUpdatePrompt() {
        resolveFilePath();
        promptDialog = buildPromptDialog();
        downloadDialog = buildDownloadDialog();
        // The dialogs and a new DownloadTask are built even when no prompt ends up shown. A new
        // task is needed each time because a Thread may be started only once.
        downloader = createDownloader();
        long delayTime = PreferenceHelper.getInstance(activity, "b2c_app_settings").getLong("delay_update_time", 0L);
        /** 强制更新 **/
        if (upgradeInfo.data.status == 2) {
            promptDialog.show();
            NetworkUtils.showMobileNetworkToast(activity);
        } else {
            if (autoCheck) {
                if (DisplayUtil.isPad()) {
                    // Pad首次安装:一个月内不作更新提示
                    long now = System.currentTimeMillis();
                    // If the key is absent, the default is now, so the elapsed time is 0 and the
                    // prompt is skipped. 2592000000 ms is 30 days.
                    long firstLaunch = PreferenceHelper.getInstance(activity, "b2c_app_settings").getLong(
                            "pre_install_first_network_request", now);
                    if ((now - firstLaunch) < 2592000000L) {
                        // still in delay time;
                        Logger.logVerbose(tag, "still in pre install delay time");

                        return;
                    }
                }
                /** 如果是自动检查：如果距离上次延迟24小时内，则不再提醒 **/
                if (!DeviceUtil.isWithinTime(delayTime, 86400000L)) {
                    promptDialog.show();
                    NetworkUtils.showMobileNetworkToast(activity);
                }
            } else {
                /** 手动检查更新 **/
                promptDialog.show();
                NetworkUtils.showMobileNetworkToast(activity);
            }
        }
    }
    
    private MessageDialog buildPromptDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity)
			.setTitle(R.string.upgrade_prompt_check_update)
			.setMessage(upgradeInfo.data.msg)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelUpdate();
				}
			})
			.setPositiveButton(R.string.upgrade_prompt_update_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownload();
				}
			});
        // Only status 1 offers the delay button. For status 2, cancelling the prompt reaches
        // cleanUp, which finishes the activity.
        if (upgradeInfo.data.status == 1) {
            builder.setNegativeButton(R.string.upgrade_prompt_update_delay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveDelayTime();
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }

    private void saveDelayTime() {
        Logger.logVerbose(tag, "markLastUpdateTime");

        PreferenceHelper.getInstance(activity, "b2c_app_settings").putLong("delay_update_time", System.currentTimeMillis());
    }

    /**
     * Shown only for forced updates, as startDownload decides. Cancel, back and the button all go
     * through cancelUpdate, which stops the download and then either records a delay or closes the
     * activity.
     */
    private MessageDialog buildDownloadDialog() {
            return new MessageDialog.Builder(activity)
			.setCanceledOnTouchOutside(false)
			.setTitle(R.string.upgrade_downloading)
			.setShowProgress(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelUpdate();
				}
			})
			.setPositiveButton(R.string.upgrade_prompt_cancel_download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelUpdate();
				}
			})
			.create();
	}
    
    private DownloadTask createDownloader() {
    	return new DownloadTask(upgradeInfo.data.url, upgradeInfo.data.filePath, false)
		.setListener(this);
    }
    
    /**
     * Does nothing until showDownloadNotification has set notificationManager and notification.
     * The RemoteViews are changed in place and re-posted under the same id so the bar updates.
     */
    private void updateNotificationProgress(int percent) {
        if (notificationManager != null && notification != null && notification.contentView != null) {
            this.notification.contentView.setTextViewText(R.id.progress_txt,
                    percent + "%");
            this.notification.contentView.setProgressBar(R.id.progress, 100,
                    percent, false);
            this.notificationManager.notify(notificationLayout, notification);
        }
    }

    @Override
    public void onSuccess() {
        downloading = false;
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            notificationManager.cancel(notificationLayout);
            showCompleteNotification();
            activity.startActivity(createInstallIntent());

            if (upgradeInfo.data.status == 2) {
                activity.finish();
            }
        }
    }

	@Override
	public void onFailure() {
		cancelUpdate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toaster.showToastResId(R.string.mine_toast_download_fail);
			}
		});
	}

	@Override
	public void onProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadDialog != null) {
                    downloadDialog.setProgress(progress);
                    updateNotificationProgress(progress);
				}
			}
		});
	}
    
    private Intent createInstallIntent() {
        // The same intent is started directly in onSuccess and is also wrapped in the
        // PendingIntent of the completion notification. Its file URI points at the path from
        // resolveFilePath, with the APK MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(upgradeInfo.data.filePath)),
                "application/vnd.android.package-archive");
        return intent;
    }

    private int getNotificationLayout() {
        if (layoutId == -1) {
            layoutId = NotificationColorUtils.isLightTextColor(activity) ? R.layout.view_notification
                    : R.layout.view_notification_white;
        }

        return layoutId;
    }

    private void showCompleteNotification() {
        // Tapping the finished notification opens the installer again, and auto-cancel removes the
        // notice after the tap.
        PendingIntent intent = PendingIntent.getActivity(activity, 0, createInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), getNotificationLayout());
        contentView.setTextViewText(R.id.progress_txt, "100%");
        contentView.setProgressBar(R.id.progress, 100, 100,
                false);
        contentView.setTextViewText(R.id.title,
                activity.getString(R.string.upgrade_download_complete_install));
        this.notification = new NotificationCompat.Builder(activity)
                .setWhen(System.currentTimeMillis())
                .setTicker(activity.getString(R.string.upgrade_download_complete))
                .setSmallIcon(R.drawable.app_nofity_icon)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setContent(contentView)
                .build();
        this.notificationManager.notify(notificationLayout,
                this.notification);
    }

    private void showDownloadNotification() {
        // Sets notificationManager, which later progress, success and cleanup calls depend on. The
        // bar starts at 0% in indeterminate mode until the first progress update.
        this.notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), getNotificationLayout());

        contentView.setTextViewText(R.id.progress_txt, "0%");
        contentView.setProgressBar(R.id.progress, 100, 0, true);

        this.notification = new NotificationCompat.Builder(activity)
                .setSmallIcon(ViewUtil.getNotifyIconRes())
                .setTicker(activity.getString(R.string.upgrade_downloading))
                .setWhen(System.currentTimeMillis())
                .setContent(contentView).setContentIntent(PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        notificationManager.notify(notificationLayout, notification);
    }

    @Override
    public void onResult(ApiTask task, Object data) {
        // resultCode 0 counts as success. A failed manual check shows a network error; otherwise a
        // non-null reply is read as UpgradeInfo.
        boolean succ = (task.resultCode == 0);
        if (!autoCheck && !succ) {
            Toaster.showToastResId(R.string.network_error);
        } else if(data != null) {
            upgradeInfo = (UpgradeInfo) data;
            if (upgradeInfo.data.status != 0) {
                // Posted sticky, so subscribers that register later still receive the latest
                // status.
                EventBus.getDefault().postSticky(new UpgradeEvent(upgradeInfo.data.status));
                showUpdatePrompt();
            } else {
                if (!autoCheck) {
                    Toaster.showToastResId(R.string.upgrade_prompt_latest_version);
                }
            }
        }
    }
    
    /**
     * This is the user-cancel path: cleanUp(true) records the delay time for non-forced updates.
     */
    private void cancelUpdate() {
        cleanUp(true);
    }

    private void cleanUp(boolean saveDelayTime) {
        downloading = false;

    	// The UI and download teardown below runs only while the activity is alive and not
    	// finishing.
    	if (activity != null && !activity.isFinishing() && downloader != null) {
			downloader.detachListener();
        }
        if (activity != null && !activity.isFinishing() && notificationManager != null) {
            notificationManager.cancel(notificationLayout);
        }
    	if (activity != null && !activity.isFinishing() && promptDialog != null) {
			promptDialog.dismiss();
        }
    	if (activity != null && !activity.isFinishing() && downloadDialog != null) {
			downloadDialog.dismiss();
        }

        // upgradeInfo stays null until the first reply arrives, so cancelling before then neither
        // finishes the activity nor saves a delay.
        if(upgradeInfo != null) {
            if (upgradeInfo.data.status == 2) {
                if(activity != null &&!activity.isFinishing()) {
                    activity.finish();
                }
            } else {
                /** 取消升级的情况下，记录延迟时间 **/
                if (saveDelayTime) {
                    saveDelayTime();
                }
            }
        }


	}
    /**
     * Does nothing until showUpdatePrompt has built the downloader. The notification is posted
     * before the thread starts, so progress updates have a notificationManager to use.
     */
    private void startDownload() {
        if (downloader != null) {
        	if (upgradeInfo.data.status == 2 && downloadDialog != null) {
        		downloadDialog.show();
			}
            showDownloadNotification();
        	downloader.start();
            downloading = true;
		}
    }

	/**
	 * Called from UpdateChecker.cancel. The request is cancelled and its listener cleared, and
	 * then cleanUp(false) tears down without recording a delay.
	 */
	void cancel() {
		if (upgradeRequest != null) {
            upgradeRequest.cancel(true);
            upgradeRequest.setListener(null);
        }
		cleanUp(false);
	}
}
