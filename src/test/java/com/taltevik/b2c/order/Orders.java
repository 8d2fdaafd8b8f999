package com.taltevik.b2c.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.adapter.OrderListAdapter;
import com.taltevik.b2c.adapter.OrderPagerAdapter;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.OrderItem;
import com.taltevik.b2c.testing.StandIn;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Orders for the order tests, made as the stand-in makes them, and the ways to the order screens. */
final class Orders {

    private Orders() {
    }

    /** A to-pay order of one of each sku (some out of stock, as the catalogue says), without invoice; its id. */
    static String toPay(ShopServer server, State.User user, long... skuIds) {
        return toPay(server, user, null, skuIds);
    }

    static String toPay(ShopServer server, State.User user, JsonObject invoice, long... skuIds) {
        Map<Long, Integer> items = new LinkedHashMap<Long, Integer>();
        for (long skuId : skuIds) {
            items.put(skuId, 1);
        }
        JsonObject address = ShopServer.obj("userName", "张三", "mobile", "13800138000",
                "fullAddress", "北京市 朝阳区 建国路1号", "post", "100000");
        JsonObject order = server.order.createOrder(user, items, address, null, invoice);
        return order.getAsJsonObject("orderDetail").get("orderId").getAsString();
    }

    /** Paid (the payment service's notice) and shipped by the warehouse. */
    static String shipped(ShopServer server, State.User user, long... skuIds) {
        String id = toPay(server, user, skuIds);
        server.order.paid(user, id);
        server.order.ship(user, id);
        return id;
    }

    /** Shipped, and its receipt confirmed through the stand-in's API. */
    static String completed(ShopServer server, State.User user, long... skuIds) {
        String id = shipped(server, user, skuIds);
        assertEquals(true, call("app/order/ensureGetGoods", ShopServer.obj("orderId", id)).get("isSuccess").getAsBoolean());
        return id;
    }

    /** Posts a JSON body to the stand-in as the logged-in app does; the reply envelope. */
    static JsonObject call(String path, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIn.server().host() + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("App-Token", AccountManager.getToken());
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A click, and what it posts to the main thread run: toasts, and the end of ButterKnife's click debounce, which
     * is static (a test that ended before it ran would leave every later ButterKnife click ignored).
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order list on a tab, opened the way MyOrderActivity.start opens it. */
    static MyOrderActivity openOrders(int tab) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyOrderActivity.start(caller, tab);
        return follow(caller, MyOrderActivity.class);
    }

    /** Builds the activity the caller started last, from its intent. */
    static <T extends Activity> T follow(Activity caller, Class<T> cls) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The tab's page, once it has its view. */
    static View page(MyOrderActivity orders, int tab) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
        return ((OrderPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static ListView list(MyOrderActivity orders, int tab) {
        View page = page(orders, tab);
        return page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.ptr_order_list)).getRefreshableView();
    }

    static OrderListAdapter adapter(MyOrderActivity orders, int tab) {
        ListView list = list(orders, tab);
        return list == null ? null : (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The state text of the order's row on the tab, or null when the tab does not list it. */
    static String stateOf(MyOrderActivity orders, int tab, String orderId) {
        OrderListAdapter adapter = adapter(orders, tab);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (((OrderItem) adapter.getItem(i)).orderId.equals(orderId)) {
                return ((OrderItem) adapter.getItem(i)).stateTxt;
            }
        }
        return null;
    }

    /** The order's row on the tab as the list draws it, once the tab has loaded it. */
    static View row(final MyOrderActivity orders, final int tab, final String orderId) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stateOf(orders, tab, orderId) != null;
            }
        });
        OrderListAdapter adapter = adapter(orders, tab);
        for (int i = 0; ; i++) {
            if (((OrderItem) adapter.getItem(i)).orderId.equals(orderId)) {
                return adapter.getView(i, null, list(orders, tab));
            }
        }
    }

    /** The row's action buttons as shown, left to right; a selected one is marked with "*". */
    static List<String> buttons(View row) {
        List<String> texts = new ArrayList<String>();
        LinearLayout area = (LinearLayout) row.findViewById(R.id.llTodoActionArea);
        for (int i = 0; i < area.getChildCount(); i++) {
            TextView b = (TextView) area.getChildAt(i);
            texts.add(b.getText() + (b.isSelected() ? "*" : ""));
        }
        return texts;
    }

    static View button(View row, String text) {
        LinearLayout area = (LinearLayout) row.findViewById(R.id.llTodoActionArea);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (((TextView) area.getChildAt(i)).getText().toString().equals(text)) {
                return area.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The badge on a tab: its text when shown, else "". */
    static String badge(MyOrderActivity orders, int tab) {
        View strip = orders.findViewById(R.id.tabs);
        View holder = ((PagerSlidingTabStrip) strip).getTabsContainer().getChildAt(tab);
        // the tabs with a badge are wrapped with it
        View badge = holder instanceof ViewGroup ? ((ViewGroup) holder).getChildAt(1) : null;
        return badge != null && badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }
}
