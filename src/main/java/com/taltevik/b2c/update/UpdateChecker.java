/*
 * Throttles repeated manual update checks and hands real checks to the shared UpdateHandler, or to
 * an UpdateManager when isManagerSupported allows. A manual tap within 3000 ms of the last
 * completed check only shows escalating toasts counted by tapCount. Automatic checks and the very
 * first check always go through.
 */
package com.taltevik.b2c.update;

import android.app.Activity;
import android.content.Context;

import com.taltevik.b2c.view.Toaster;

public class UpdateChecker {
    private Activity activity;
    private long lastCheckTime;
    private UpdateHandler handler;
    private UpdateManager manager;

    private int tapCount = 0;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * lastCheckTime moves only when a check actually runs. A tap at 800 ms shows a toast and bumps
     * tapCount, a tap at 1500 ms picks its message by tapCount, and a tap past 3000 ms starts a
     * new check and resets tapCount to 0.
     */
    public void checkUpdate(boolean autoCheck) {
        long now = System.currentTimeMillis();
        long delta = (now - lastCheckTime);
        if (lastCheckTime != 0 && !autoCheck) {
            if (delta <= 1000L) {
                // 短时间内多次点“检查更新”，防接口滥刷
                Toaster.showText("请稍后再点");
                tapCount ++;

                return;
            } else if(delta <= 2000L) {
                // 第一次点击
                if (tapCount == 0) {
                    Toaster.showText("请稍后再点");
                    tapCount ++;
                } else if(tapCount == 1) {
                    // 第二次点击，提示
                    Toaster.showText("不要再点啦");
                    tapCount ++;
                }

                return;
            } else if(delta <= 3000L) {
                // 提示不要连续点
                if (tapCount == 0) {
                    Toaster.showText("请稍后再点");
                }
                if (tapCount == 1) {
                    Toaster.showText("不要再点啦");
                }
                if (tapCount == 2) {
                    Toaster.showText("都说了不要再点啦");
                }

                return;
            }

        }

        if (isManagerSupported(activity)) {
            manager = new UpdateManager(activity);
            manager.checkUpdate(autoCheck);
        } else {
            handler = UpdateHandler.getInstance();
            handler.start(activity, autoCheck);
        }

        lastCheckTime = System.currentTimeMillis();
        tapCount = 0;
    }

    /**
     * 判断应用是否支持update-manager模块。
     */
    private boolean isManagerSupported(Context context) {
        return false;
    }

    /**
     * Stops whichever path was used last. Both may be null if no check has run yet.
     */
    public void cancel() {
        if (manager != null) {
            manager.unregister();
        }
        if (handler != null) {
           handler.cancel();
        }
    }
}
