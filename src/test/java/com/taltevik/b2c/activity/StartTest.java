/*
 * Walks the launch sequence through AppHost.start, which fills the given list with the names of
 * the screens passed through and returns the MainActivity reached. Each test sets need_show_guide
 * first, and that flag picks the path: true leads SplashActivity through GuideActivity, false goes
 * straight on to MainActivity after the countdown. Both paths end with the same four channel tabs.
 */
package com.taltevik.b2c.activity;

import android.content.Intent;
import android.os.Looper;

import com.taltevik.b2c.AppHost;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: Splash, the guide on a first run or the countdown later, then the main screen's channels. */
public class StartTest extends AppTest {

    @Test
    public void firstRunGoesThroughTheGuide() {
        // PreferenceHelper keeps its preferences for the JVM's life: a first run is one without the guide seen
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication(), "b2c_app_settings")
                .putBoolean("need_show_guide", true);
        List<String> screens = new ArrayList<String>();
        MainActivity main = AppHost.start(screens);
        assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "MainActivity"), screens);
        assertEquals(Arrays.asList("推荐", "新品", "手机数码", "家电"), AppHost.channelTabs(main));
        // Passing the guide clears the flag; reading it with the default true makes the assertion
        // fail if the key was never written.
        assertEquals(false, PreferenceHelper.getInstance(main, "b2c_app_settings").getBoolean("need_show_guide", true));
    }

    @Test
    public void backDuringTheCountdownOpensNoScreenLater() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication(), "b2c_app_settings")
                .putBoolean("need_show_guide", false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Back is pressed 1 s into the countdown, the splash is then destroyed and 5 s more are
        // idled, past the countdown, so any screen it would still open would show up as a started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunsGoThroughTheCountdown() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication(), "b2c_app_settings")
                .putBoolean("need_show_guide", false);
        List<String> screens = new ArrayList<String>();
        MainActivity main = AppHost.start(screens);
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), screens);
        assertEquals(4, AppHost.channelTabs(main).size());
    }
}
