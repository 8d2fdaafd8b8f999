/*
 * Tests the booked presell list. The first two tests open MyPresellActivity from the mine tab
 * after setting the server user's presells, then read rows through the header-wrapped ListView.
 * The last test builds single rows straight from MyAppointmentAdapter with `bind`, so the choice
 * between the start text and a countdown can be checked for exact remaining times without the
 * server. `seconds` turns a countdown's text into a number, so assertions can bound it instead of
 * matching a clock that keeps moving.
 */
package com.taltevik.b2c.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyPresellActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.adapter.MyAppointmentAdapter;
import com.taltevik.b2c.model.MyPresellResult;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPresellTest extends AppTest {

    @After
    public void closeScreens() {
        MineScreens.closeAll();
    }

    private static ListView list(MyPresellActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.my_presell_list)).getRefreshableView();
    }

    private static int count(MyPresellActivity screen) {
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The seconds a countdown "hh:mm:ss" shows. */
    private static int seconds(String countdown) {
        String[] p = countdown.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    @Test
    public void bookedItemsShowTheirWaitOrBuyState() {
        State.User u = StandIn.login("presell-list");
        synchronized (u) {
            // Cleared, then 1013 and 1014 are added in that order. The rows keep that order at
            // positions 1 and 2, after the pull header.
            u.presells.clear();
            u.presells.add(1013L);
            u.presells.add(1014L);
        }
        final MyPresellActivity screen = MineScreens.openFromMineTab(MyPresellActivity.class, R.id.layout_my_appointment);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen) == 2;
            }
        });
        // 1013 waits for its panic buying (3 h after the stand-in's start: a countdown), 1014 sells until 2 h after
        View waiting = MineScreens.row(list(screen), 1);
        assertEquals("清风 塔式循环扇 Pro", text(waiting, R.id.product_name_tv));
        assertEquals(screen.getString(R.string.presell_list_panic_buy_start_time_countdown_title),
                text(waiting, R.id.product_buy_time_tv));
        // The countdown follows real time, so only bounds are checked: above 0, and no more than
        // the 3 hours until the buying starts.
        assertTrue(seconds(text(waiting, R.id.timer_countdownview)) > 0);
        assertTrue(seconds(text(waiting, R.id.timer_countdownview)) <= 3 * 3600);
        // The waiting row's button carries the wait title, while the row on sale below carries the
        // buy title and is selected.
        assertEquals(screen.getString(R.string.presell_list_panic_buy_wait_title), text(waiting, R.id.go_to_buy));
        View buying = MineScreens.row(list(screen), 2);
        assertEquals(screen.getString(R.string.presell_list_panic_buy_end_time_countdown_title),
                text(buying, R.id.product_buy_time_tv));
        assertTrue(seconds(text(buying, R.id.timer_countdownview)) > 0);
        // 1014 is on sale, so its countdown runs to the end of the sale, at most 2 hours away.
        assertTrue(seconds(text(buying, R.id.timer_countdownview)) <= 2 * 3600);
        assertEquals(screen.getString(R.string.presell_list_panic_buy_do_title), text(buying, R.id.go_to_buy));
        assertTrue(buying.findViewById(R.id.go_to_buy).isSelected());

        // The buy button opens the product screen of 1014, with the sku as a String "id" extra.
        buying.findViewById(R.id.go_to_buy).performClick();
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1014", product.getStringExtra("id"));
        // its associated items: the best sellers of its category
        RecyclerView associates = (RecyclerView) buying.findViewById(R.id.listActivity);
        // The row holds a RecyclerView of associated items. Clicking its first child opens the
        // product screen of 1009, the first best seller in 1014's category.
        associates.getChildAt(0).performClick();
        assertEquals("1009", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theEndOfACountdownReloadsTheList() {
        State.User u = StandIn.login("presell-end");
        synchronized (u) {
            u.presells.clear();
            u.presells.add(1014L);
        }
        final MyPresellActivity screen = MineScreens.openFromMineTab(MyPresellActivity.class, R.id.layout_my_appointment);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen) == 1;
            }
        });
        // the stand-in's clock does not follow the looper's: the sale's end there is stood in for by dropping it
        synchronized (u) {
            // With the booking removed, the reload that follows the countdown's end returns an
            // empty list.
            u.presells.clear();
        }
        // Advancing the main looper by the full 2 hours runs the row's countdown out. Its end
        // reloads the list, and the reload sees the emptied presells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen) == 0;
            }
        });
        // An empty reply leaves the empty layout visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
    }

    /** A row of the presell list for an item of this status, start text and time left. */
    private static View bind(String startText, int status, long remainMs) {
        Context context = RuntimeEnvironment.getApplication();
        // Fills only the fields the row's layout choice reads: status, start text, time left, and
        // an end time that many milliseconds from now.
        MyPresellResult.ItemListBean item = new MyPresellResult.ItemListBean();
        item.setStatus(status);
        item.setPanicbuyingStartTimeTxt(startText);
        item.setRemainTimeMs(remainMs);
        item.setEndTimeMs(System.currentTimeMillis() + remainMs);
        // A fresh adapter holding one item. getView with a null convertView builds a new row, and
        // the new ListView serves only as its parent.
        MyAppointmentAdapter adapter = new MyAppointmentAdapter(context);
        adapter.addAll(Collections.singletonList(item));
        return adapter.getView(0, null, new ListView(context));
    }

    @Test
    public void waitingItemsShowTheStartTimeOrACountdownByTimeLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // One day is 86,400,000 ms, the boundary the cases below sit on.
        long day = 24L * 60 * 60 * 1000;

        // An empty start text shows the coming-soon text alone: no countdown and no buy button,
        // even with a day left.
        View unknown = bind("", 1, day);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.tv_coming_soon).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.timer_countdownview).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.go_to_buy).getVisibility());

        // One millisecond over a day shows the start time, formatted through
        // presell_list_panic_buy_start_time_txt_title, and hides the countdown.
        View later = bind("06月01日 10:00", 1, day + 1);
        assertEquals(context.getString(R.string.presell_list_panic_buy_start_time_txt_title, "06月01日 10:00"),
                text(later, R.id.product_buy_time_tv));
        assertEquals(View.GONE, later.findViewById(R.id.timer_countdownview).getVisibility());

        // Exactly one day shows the countdown as "24:00:00", so a day left counts as within the
        // countdown window.
        View within = bind("06月01日 10:00", 1, day);
        assertEquals(View.VISIBLE, within.findViewById(R.id.timer_countdownview).getVisibility());
        assertEquals("24:00:00", text(within, R.id.timer_countdownview));

        // Nothing left still shows the countdown, at "00:00:00". While the status stays 1, the
        // button keeps its wait title.
        View due = bind("06月01日 10:00", 1, 0);
        assertEquals(View.VISIBLE, due.findViewById(R.id.timer_countdownview).getVisibility());
        assertEquals("00:00:00", text(due, R.id.timer_countdownview));
        assertEquals(context.getString(R.string.presell_list_panic_buy_wait_title), text(due, R.id.go_to_buy));
    }
}
