package com.taltevik.b2c;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.activity.GuideActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.SplashActivity;
import com.taltevik.b2c.fragment.HomeFragment;
import com.taltevik.b2c.service.AppPreparerService;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start the way its host runs it: the stand-in shop server on this machine, then the launcher activity
 * under Robolectric, followed from screen to screen to the main screen (`scripts/start` runs it and prints the way).
 */
public class AppHost extends AppTest {

    /**
     * Launches SplashActivity as the launcher does and follows what it opens: the guide on a first run (skip to its
     * last page, then start), else the skippable countdown, to MainActivity, whose home tab has loaded its channels.
     * Each screen reached is added to {@code screens}.
     */
    public static MainActivity start(List<String> screens) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screens.add(splash.getClass().getSimpleName());
        // the system runs the services an activity starts: so does the host
        Intent service;
        while ((service = shadowOf(splash).getNextStartedService()) != null) {
            Robolectric.buildService(AppPreparerService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            screens.add(guide.getClass().getSimpleName());
            ViewPager pager = (ViewPager) guide.findViewById(R.id.vpg_guide);
            pager.findViewById(R.id.btn_skip).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View page = pager.getChildAt(pager.getChildCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.btn_start).getVisibility() == View.VISIBLE) {
                    page = pager.getChildAt(i);
                }
            }
            page.findViewById(R.id.btn_start).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        screens.add(main.getClass().getSimpleName());
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !channelTabs(main).isEmpty();
            }
        });
        return main;
    }

    /** The titles of the home tab's channel tabs, as shown. */
    public static List<String> channelTabs(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getView() != null) {
                collectTexts(f.getView().findViewById(R.id.viewPagerTabs), titles);
            }
        }
        return titles;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void run() {
        System.out.println("stand-in shop server: http://" + server.host() + "/");
        List<String> screens = new ArrayList<String>();
        MainActivity main = start(screens);
        System.out.println("screens: " + String.join(" -> ", screens));
        System.out.println("reached " + main.getClass().getSimpleName() + ", home tab channels: " + channelTabs(main));
    }
}
