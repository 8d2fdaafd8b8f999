/*
 * Common base for the app's activities. It applies the status bar style whenever a layout is set,
 * pins the font scale in getResources, and records a page start in onResume and a page end in
 * onPause. AsyncTasks passed to addTask are held by weak references and cancelled in onDestroy,
 * which also calls unregisterEventBus. The two AtomicBoolean flags, together with isRegistered,
 * decide whether a register or unregister call reaches the bus.
 */
package com.taltevik.b2c.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Weak references let a finished task be collected. Entries are never removed, so cleared
     * references stay in the list for the activity's lifetime.
     */
    private final List<WeakReference<AsyncTask>> asyncTasks;

    private AtomicBoolean eventBusRegistered;
    private AtomicBoolean eventBusUnregistered;

    public BaseActivity() {
        asyncTasks = new ArrayList<>();
        eventBusRegistered = new AtomicBoolean(false);
        eventBusUnregistered = new AtomicBoolean(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        StatusBarUtils.applyStatusBar(this);
    }

    // 固定字体缩放比例，并为特定机型调整屏幕密度
    @Override
    public Resources getResources() {
        // Runs on every resource lookup, and each call replaces the configuration with a fresh
        // default one: font scale 1.0 always, and 480 dpi on one specific device model from API 17
        // on. Every other field comes from setToDefaults, not from the system.
        Resources resources = super.getResources();

        resources.updateConfiguration(createConfiguration(), resources.getDisplayMetrics());

        return resources;
    }

    private Configuration createConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setToDefaults();

        String model = Build.MODEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && model.equals("MI NOTE LTE")) {
            configuration.densityDpi = 480;
        }
        configuration.fontScale = 1.0f;

        return configuration;
    }

    /**
     * 将一个AsyncTask任务加入到APP的BaseActivity的集合中，以便在{@link #onDestroy()}的时候
     * 去run cancel
     */
    public AsyncTask addTask(AsyncTask newTask) {
        // Compares by identity against every entry, so adding the same task twice keeps one
        // reference. The task is returned unchanged so the call can be chained.
        boolean same = false;

        for (WeakReference<AsyncTask> iter : asyncTasks) {
            if (iter.get() == newTask) {
                same = true;
            }
        }

        if (!same) {
            asyncTasks.add(new WeakReference<>(newTask));
        }

        return newTask;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) allows a running task to be interrupted. Tasks already collected or already
        // cancelled are skipped.
        for (WeakReference<AsyncTask> iter : asyncTasks) {
            AsyncTask task = iter.get();
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }

        unregisterEventBus();
    }


    /**
     * 取消asyncTask的执行
     */
    protected void cancelTasks(AsyncTask... asyncTasks) {
        // Cancels only the tasks passed in. They stay in the list that onDestroy walks, where the
        // isCancelled check skips them.
        if (!ListUtils.isEmpty(asyncTasks)) {
            for (AsyncTask task : asyncTasks) {
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
        }
    }


    public void registerEventBus() {
        // Non-sticky registration; toggleEventBus(true) is the sticky form.
        toggleEventBus(false);
    }

    public void toggleEventBus(boolean sticky) {
        // The first call always registers. Later calls register again only while isRegistered(this)
        // is false. sticky selects registerSticky over register.
        if (!eventBusRegistered.getAndSet(true) || !EventBus.getDefault().isRegistered(this)) {
            if (sticky) {
                EventBus.getDefault().registerSticky(this);
            } else {
                EventBus.getDefault().register(this);
            }
        }
    }

    public void unregisterEventBus() {
        // Unregisters once after a registration, since eventBusUnregistered is never reset. After
        // that, only while isRegistered(this) is true.
        if ((eventBusRegistered.getAndSet(false) && !eventBusUnregistered.getAndSet(true)) || EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtil.onResume(this);
        startPageStatistics();
    }

    /**
     * A subclass can override this to change or suppress the page-view start, while onPause still
     * sends the matching page end.
     */
    protected void startPageStatistics() {
        AnalyticsUtil.sendPvStart(getActivity(), AnalyticsUtil.getClassName(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtil.onPause();
        AnalyticsUtil.onPageEnd(getActivity(), AnalyticsUtil.getClassName(this));
    }

    /**
     * Reads a string extra from the incoming intent; returns null if there is no intent or reading fails.
     */
    protected final String getExtraSafely(String keyword) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                return intent.getStringExtra(keyword);
            }
        } catch (Exception e) {
            Logger.logWarn(TAG, "exception getStringExtraSecure", e);
        }
        return null;
    }

}
