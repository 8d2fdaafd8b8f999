/*
 * Robolectric tests of the order list screen: its tabs, rows, action buttons, badges, paging,
 * empty state and login gate. Orders are made directly on the server, then MyOrderActivity is
 * opened on a tab through Orders.openOrders or through MainActivity. Assertions read the row views
 * the adapter builds and the badge views of the tab strip. The private scrollToTheEnd and pullDown
 * helpers drive paging and refresh by scrolling the inner ListView, then giving the
 * pull-to-refresh view the scroll-state callback or touch sequence a user would. Each change that
 * loads in the background is awaited with StandIn.waitUntil.
 */
package com.taltevik.b2c.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends AppTest {

    /**
     * Opens the list the way a user does, from MainActivity's mine tab and its my-order entry,
     * instead of through MyOrderActivity.start.
     */
    @Test
    public void mineTabOpensTheOrderListWithRowsAndBadges() {
        State.User u = StandIn.login("order-list");
        String toPay = Orders.toPay(server, u, 1001L, 1005L);
        String shipped = Orders.shipped(server, u, 1006L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.tabMine).performClick();
        // Idling runs what the tab click posted before the my-order entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_my_order).performClick();
        final MyOrderActivity orders = Orders.follow(main, MyOrderActivity.class);

        View row = Orders.row(orders, 0, toPay);
        assertEquals("订单号：" + toPay, text(row, R.id.txtOrderId));
        assertEquals("待付款", text(row, R.id.txtStatus));
        assertEquals(Color.parseColor("#FF3C32"), ((TextView) row.findViewById(R.id.txtStatus)).getCurrentTextColor());
        // The list row prints its total with a space after the currency sign, unlike the detail
        // screen.
        assertEquals("¥ 2198.00", text(row, R.id.txtTotalPrice));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.productRvList)).getAdapter().getItemCount());
        // Orders.buttons marks a selected button with "*", so the pay button is shown selected.
        assertEquals(Collections.singletonList("去支付*"), Orders.buttons(row));
        assertEquals(Arrays.asList("查看物流", "确认收货"), Orders.buttons(Orders.row(orders, 0, shipped)));
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.badge(orders, 1).length() > 0;
            }
        });
        // One to-pay order and one shipped order give counts of 1 on tabs 1 and 2; tabs 0 and 3
        // show no badge.
        assertEquals(Arrays.asList("", "1", "1", ""), Arrays.asList(Orders.badge(orders, 0), Orders.badge(orders, 1),
                Orders.badge(orders, 2), Orders.badge(orders, 3)));
    }

    @Test
    public void eachStateShowsItsActions() {
        State.User u = StandIn.login("order-states");
        String toPay = Orders.toPay(server, u, 1005L);
        // Paid but never shipped, so it waits for shipping and its row has no actions.
        String paid = Orders.toPay(server, u, 1005L);
        server.order.paid(u, paid);
        String shipped = Orders.shipped(server, u, 1005L);
        String completed = Orders.completed(server, u, 1005L);
        String cancelled = Orders.toPay(server, u, 1005L);
        // Cancelled through the app API with the logged-in token, as the app would do it.
        Orders.call("app/order/cancelOrder", ShopServer.obj("orderId", cancelled, "reason", "不想买了"));
        MyOrderActivity orders = Orders.openOrders(0);

        assertEquals(Collections.singletonList("去支付*"), Orders.buttons(Orders.row(orders, 0, toPay)));
        assertEquals("待发货", text(Orders.row(orders, 0, paid), R.id.txtStatus));
        assertEquals(Collections.<String>emptyList(), Orders.buttons(Orders.row(orders, 0, paid)));
        assertEquals(Arrays.asList("查看物流", "确认收货"), Orders.buttons(Orders.row(orders, 0, shipped)));
        // A completed order offers logistics and evaluate, with evaluate shown selected.
        assertEquals(Arrays.asList("查看物流", "去评价*"), Orders.buttons(Orders.row(orders, 0, completed)));
        assertEquals("已取消", text(Orders.row(orders, 0, cancelled), R.id.txtStatus));
        assertEquals(Collections.<String>emptyList(), Orders.buttons(Orders.row(orders, 0, cancelled)));
    }

    /**
     * Creates 100 to-pay orders on tab 1: the badge shows "..." instead of a number, a page holds
     * 10 rows, scrolling to the end adds the next 10 and a pull-down reloads the first 10.
     */
    @Test
    public void overNinetyNineShowsDotsAndPagesLoadOnScrollAndRefresh() {
        State.User u = StandIn.login("order-many");
        for (int i = 0; i < 100; i++) {
            Orders.toPay(server, u, 1010L);
        }
        final MyOrderActivity orders = Orders.openOrders(1);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.badge(orders, 1).length() > 0 && Orders.adapter(orders, 1).getCount() > 0;
            }
        });
        assertEquals("...", Orders.badge(orders, 1));
        assertEquals(10, Orders.adapter(orders, 1).getCount());

        scrollToTheEnd(orders, 1);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.adapter(orders, 1).getCount() == 20;
            }
        });
        // pulling down starts again from the first page
        pullDown(orders, 1);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.adapter(orders, 1).getCount() == 10;
            }
        });

        // one order: no next page, so the end of the list only says so
        Orders.toPay(server, StandIn.login("order-one"), 1010L);
        final MyOrderActivity one = Orders.openOrders(0);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.adapter(one, 0).getCount() == 1;
            }
        });
        scrollToTheEnd(one, 0);
        assertEquals("没有更多订单了", StandIn.latestToast());
        assertEquals(1, Orders.adapter(one, 0).getCount());
    }

    @Test
    public void anEmptyTabSaysSoAndLeadsHome() {
        StandIn.login("order-none");
        final MyOrderActivity orders = Orders.openOrders(3);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // page returns null until the tab's fragment has created its view, so that is
                // checked before findViewById.
                return Orders.page(orders, 3) != null
                        && Orders.page(orders, 3).findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        View empty = Orders.page(orders, 3).findViewById(R.id.layout_empty);
        assertEquals("没有待评价的订单", text(empty, R.id.txt_empty_content));
        // The empty state's action starts MainActivity.
        empty.findViewById(R.id.txt_empty_action).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without a login the list starts LoginActivity; a cancelled result finishes the list.
     */
    @Test
    public void loggedOutTheListAsksForLoginAndClosesWithout() {
        StandIn.logout();
        MyOrderActivity orders = Orders.openOrders(0);
        Intent login = shadowOf(orders).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(orders).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(orders.isFinishing());
    }

    @Test
    public void loggingInFromTheListLoadsTheBadgesAndOrders() {
        StandIn.logout();
        final MyOrderActivity orders = Orders.openOrders(0);
        Intent login = shadowOf(orders).getNextStartedActivity();
        StandIn.settle();
        // The order is created after the list has opened logged out, so it can only appear through
        // the reload that the RESULT_OK result triggers.
        final String toPay = Orders.toPay(server, StandIn.login("order-late"), 1005L);
        shadowOf(orders).receiveResult(login, Activity.RESULT_OK, null);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Orders.badge(orders, 1).length() > 0 && Orders.stateOf(orders, 0, toPay) != null;
            }
        });
        // The new order counts on tab 1's badge.
        assertEquals("1", Orders.badge(orders, 1));
    }

    /** Shows the last row and reports the scroll's end, as the list does when the user flings to the bottom. */
    private static void scrollToTheEnd(MyOrderActivity orders, int tab) {
        // Each try scrolls 1000 px and advances the main looper by 100 ms, repeating until the
        // last adapter position, which includes any footer, is visible.
        final ListView list = Orders.list(orders, tab);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollListBy(1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        ((AbsListView.OnScrollListener) Orders.page(orders, tab).findViewById(R.id.ptr_order_list)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The scroll-state callback above is called by hand on the pull-to-refresh view, which
        // acts as the list's scroll listener; idling then runs what it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down from its top past the header and lets go, as the user pulls to refresh. */
    private static void pullDown(MyOrderActivity orders, int tab) {
        // Scrolls up 1000 px per try until the first row sits at the top with its top edge not
        // above the list.
        final ListView list = Orders.list(orders, tab);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollListBy(-1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
            }
        });
        View ptr = Orders.page(orders, tab).findViewById(R.id.ptr_order_list);
        // Every event shares this down time; event times step 10 ms apart.
        long now = SystemClock.uptimeMillis();
        // Down at y 50, two short moves, a jump to y 450 and release there: a 400 px pull from the
        // down point.
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 90, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 100, 450, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /**
     * Casts to TextView, so an id that names another view type throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
