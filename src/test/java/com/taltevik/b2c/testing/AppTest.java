package com.taltevik.b2c.testing;

import com.taltevik.b2c.common.PreferenceHelper;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shopstub.ShopServer;

/**
 * Base of the app's tests: Robolectric with the real Application, manifest and resources, and the stand-in shop
 * server started before the first Application of the sandbox reads the API host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startStandIn() {
        server = StandIn.server();
    }

    /**
     * PreferenceHelper keeps its preferences for the JVM's life: each test starts in the default delivery area, with
     * the automatic update prompt put off ("later" just now), so that MainActivity's update check shows nothing.
     * ButterKnife's clicks stay shut until the main looper runs the re-enable their click posted: a test that ended
     * before it ran must not swallow the next test's clicks. The screens of earlier tests stay registered with the
     * EventBus of their time, and it keeps their sticky results: each test gets a bus of its own.
     */
    @Before
    public void defaultSettings() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication(), "b2c_app_settings");
        prefs.putString("product_area", null);
        prefs.putLong("delay_update_time", System.currentTimeMillis());
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.setBoolean(null, true);
    }

    /**
     * The requests a test started are answered within it: none of their answers reaches the next test. Then the
     * windows of the screens it left open are closed, as the system does when they end: views still attached keep
     * working on their own (an ImageLoopSlider's cycle Timer posts page turns to the main looper, whose layout asks
     * the Choreographer for a frame, which moves the shared clock on by 15 ms) in the middle of a later test.
     */
    @After
    public void answerOpenRequests() {
        StandIn.settle();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            windows.removeViewImmediate(window);
        }
    }
}
