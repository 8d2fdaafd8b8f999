/*
 * Keeps an app configuration in memory, starting from local defaults and refreshing it from the
 * server at most once per check interval. refreshConfig either skips because the last successful
 * fetch is recent, or starts a GeneralConfigRequest. The request's callback copies selected fields
 * into the held config, and the getters read from that same object.
 */
package com.taltevik.b2c.common;

import android.app.Activity;
import android.os.SystemClock;

import com.taltevik.b2c.model.GeneralConfig;
import com.taltevik.b2c.net.GeneralConfigRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.Logger;

public class GeneralConfigManager {
    private static final String TAG = GeneralConfigManager.class.getSimpleName();

    private static GeneralConfigManager instance;

    private GeneralConfig config;
    /**
     * elapsedRealtime of the last successful fetch; 0 means none yet, which forces a fetch.
     */
    private long lastFetchTime;

    public static synchronized GeneralConfigManager getInstance() {
        if (instance == null) {
            instance = new GeneralConfigManager();
        }
        return instance;
    }

    private GeneralConfigManager() {
        config = createDefaultConfig();
        lastFetchTime = 0;
    }

    public void refreshConfig(Activity activity) {
        // With the default interval of 3,600,000 ms, a fetch that succeeded at 10,000 ms makes a
        // call at 1,000,000 ms skip, because 990,000 is below the interval. The clock counts from
        // boot, so wall-clock changes do not affect it.
        if (lastFetchTime > 0 && SystemClock.elapsedRealtime() - lastFetchTime < config.getConfigCheckIntervalMs()) {
            // still valid
            Logger.logVerbose(TAG, "config is still valid");
        } else {
            GeneralConfigRequest request = new GeneralConfigRequest(activity);
            request.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object result) {
                    if (task.resultCode == 0 && result != null) {
                        // Only success updates the timestamp, so after a failure the next
                        // refreshConfig call fetches again.
                        lastFetchTime = SystemClock.elapsedRealtime();
                        GeneralConfig config = (GeneralConfig) result;
                        // A zero or negative interval from the server is ignored and the previous
                        // interval kept.
                        if (config.getConfigCheckIntervalMs() > 0) {
                            // Fields are copied into the existing object instead of replacing it,
                            // so any value not copied keeps its default.
                            GeneralConfigManager.this.config.setConfigCheckIntervalMs(config.getConfigCheckIntervalMs());
                        }
                        GeneralConfigManager.this.config.setDisableImageScale(config.getDisableImageScale());
                        GeneralConfigManager.this.config.setCurrentMHost(config.getCurrentMHost());
                    } else {
                        Logger.logVerbose(TAG, "failed to update general config");
                    }
                }
            });
            request.start();
        }
    }

    public boolean isImageScaleDisabled() {
        return config.getDisableImageScale();
    }

    public String getCurrentHost() {
        return config.getCurrentMHost();
    }

    private static GeneralConfig createDefaultConfig() {
        GeneralConfig config = new GeneralConfig();
        // One hour in milliseconds.
        config.setConfigCheckIntervalMs(3600 * 1000);
        config.setDisableImageScale(false);
        return config;
    }
}
