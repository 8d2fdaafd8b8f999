package com.taltevik.b2c.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import shopstub.ShopServer;
import shopstub.State;

import static org.robolectric.Shadows.shadowOf;

/** The way the tests of the mine tab reach its screens, and the finger gestures their lists take. */
public final class MineScreens {

    private MineScreens() {
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    /** Starts a screen with the Intent that opens it, the way the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Closes the screens a test opened, once their requests are answered, so that none of them hears later tests. */
    public static void closeAll() {
        StandIn.settle();
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The main screen (as the splash screen starts it) with its mine tab tapped. */
    public static MainActivity openMineTab() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.tabMine).performClick();
        return main;
    }

    /** Taps a row of the mine tab and starts the screen it opens. */
    public static <T extends Activity> T openFromMineTab(Class<T> screen, int row) {
        MainActivity main = openMineTab();
        main.findViewById(row).performClick();
        return open(screen, shadowOf(main).getNextStartedActivity());
    }

    /** The row of a list's position, brought into view. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger pulling the list down from its top, as far as a refresh needs. */
    public static void pullDown(View list) {
        drag(list, 50, 450);
    }

    /** A finger pushing the list up to its end, where the list reports its last item visible. */
    public static void scrollToEnd(final ListView list) {
        // the finger goes down within the list's height: where it finds no row, the list does not scroll
        float bottom = list.getHeight() - 10;
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, bottom, bottom - 300);
        }
        drag(list, bottom - 100, bottom - 200);
    }

    private static void drag(View v, float fromY, float toY) {
        shadowOf(Looper.getMainLooper()).idle();
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromY));
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 8));
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    /** A page as the stand-in serves it for these request headers. */
    public static String fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A to-pay order of one piece of the sku, placed for the user as checkout does. */
    public static JsonObject order(ShopServer server, State.User u, long skuId) {
        Map<Long, Integer> items = new LinkedHashMap<Long, Integer>();
        items.put(skuId, 1);
        return server.order.createOrder(u, items, ShopServer.obj("userName", "张三", "mobile", "13800000000",
                "fullAddress", "北京市 东城区 一号", "post", "100000"), null, null);
    }
}
