/*
 * Drives the flash-sale hall under Robolectric against the shop server from AppTest, reading tab
 * titles, header texts and product rows straight from views and adapters. open first checks that
 * the app-scheme link resolves to MiaoshaActivity, then builds the activity from it and waits with
 * StandIn.waitUntil until the pager holds three session pages. page instantiates one pager item
 * and waits until its list has products, and row binds a single product row from that list's
 * adapter. The tests cover entry from the recommend channel, pulling down to reload and up to the
 * next session, and a product's session handing back to the running one once its time passes.
 */
package com.taltevik.b2c.home;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.MiaoshaActivity;
import com.taltevik.b2c.fragment.TuijianChannelFragment;
import com.taltevik.b2c.model.ImageLoop;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flash-sale hall (app/miaosha/list): sessions are the catalogue's flash-sale windows counted from the stand-in's
 * start: 1015 and the sold-out 1016 now, 1017 in two hours, 1018 in three.
 */
public class MiaoshaTest extends AppTest {

    /** The hall as the app's scheme opens it, with the extras given (none from a link). */
    private static MiaoshaActivity open(String itemId) {
        // The URI joins the app's own scheme with the server's host, so resolveActivity proves the
        // manifest routes this link to the hall before the activity is built from it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("blacksharkmall://" + server.host() + "/miaosha"));
        assertEquals(MiaoshaActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // setup runs the activity through create, start and resume; item_id is null for a plain
        // link, and a product id when a test wants that product's session selected.
        final MiaoshaActivity hall = Robolectric.buildActivity(MiaoshaActivity.class, view.putExtra("item_id", itemId))
                .setup().get();
        // Three pages match the three session windows (1015 and 1016 share the running one), so
        // reaching that count means the session reply has been applied.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager(hall).getAdapter() != null && pager(hall).getAdapter().getCount() == 3;
            }
        });
        return hall;
    }

    private static ViewPager pager(MiaoshaActivity hall) {
        return (ViewPager) hall.findViewById(R.id.rush_hall_pager);
    }

    /** The list of the hall's page at the position, once the sessions have come and its products are shown. */
    private static PullToRefreshListView page(MiaoshaActivity hall, final int position) {
        final ViewPager pager = pager(hall);
        // The page exists only once the sessions have come, so the first wait is for an adapter
        // that covers the position.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > position;
            }
        });
        // instantiateItem hands back the fragment for that position; its view and products arrive
        // later, hence the second wait.
        final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getView is checked first because products reads the list out of the page's view.
                return page.getView() != null && products(page).getCount() > 0;
            }
        });
        return (PullToRefreshListView) page.getView().findViewById(R.id.rush_hall_product_listview);
    }

    private static ListAdapter products(Fragment page) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.rush_hall_product_listview))
                .getRefreshableView();
        // The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter for its header
        // rows; the wrapped adapter holds only products, so counts and positions leave the header
        // out.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the product at the position, as the page's adapter shows it. */
    private static View row(PullToRefreshListView list, int position) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        // A null convertView makes the adapter build a fresh row, so the row reflects the
        // adapter's data even when it is off screen.
        return adapter.getView(position, null, list.getRefreshableView());
    }

    /** The text of the view with the id under v (0: v itself). */
    private static String text(View v, int id) {
        // An id of 0 reads v itself, as for the tab strip's children, which are TextViews.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    @Test
    public void theRecommendChannelOpensTheHallOnTheRunningSession() {
        MainActivity main = HomeTabsTest.main();
        // The hall's entry is one of the recommend channel's loop images; the list fills only
        // after its reply, hence the wait.
        TuijianChannelFragment recommend = HomeTabsTest.openChannel(main, "推荐", TuijianChannelFragment.class);
        final ListView images = ((PullToRefreshListView) recommend.getView().findViewById(R.id.contentList)).getRefreshableView();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((HeaderViewListAdapter) images.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        ListAdapter adapter = ((HeaderViewListAdapter) images.getAdapter()).getWrappedAdapter();
        // Every loop image whose link ends in /miaosha is tapped; nextStarted then takes the first
        // activity started.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ImageLoop) adapter.getItem(i)).getUrl().endsWith("/miaosha")) {
                adapter.getView(i, null, images).findViewById(R.id.contentImage).performClick();
            }
        }
        Intent link = Screens.nextStarted();
        assertEquals("blacksharkmall://" + server.host() + "/miaosha", link.getDataString());

        // Built from the very Intent the tap started, which carries no item_id, so the running
        // session at page 0 is selected.
        MiaoshaActivity hall = Robolectric.buildActivity(MiaoshaActivity.class, link).setup().get();
        PullToRefreshListView list = page(hall, 0);
        assertEquals(0, pager(hall).getCurrentItem());
        ViewGroup tabs = ((PagerSlidingTabStrip) hall.findViewById(R.id.rush_hall_tabs)).getTabsContainer();
        // A tab title holds two lines, and only the state after the line break is checked, not the
        // time before it.
        assertTrue(text(tabs.getChildAt(0), 0).endsWith("\n抢购中"));
        assertTrue(text(tabs.getChildAt(1), 0).endsWith("\n即将开始"));
        // Three tabs, one per session window.
        assertEquals(3, tabs.getChildCount());
        View header = list.getRefreshableView().findViewById(R.id.ll_rush_hall_header);
        assertEquals("限时限量, 抢完即止", text(header, R.id.txt_title));
        assertEquals("距本场结束", text(header, R.id.txt_remain_prefix));
        // The running session still has time left, so the countdown is not at zero.
        assertNotEquals("00:00:00", text(header, R.id.cv_countdownView));

        View buyable = row(list, 0);
        assertEquals("山野 混合果仁礼盒 1kg", text(buyable, R.id.rush_product_title_tv));
        assertEquals("79.00", text(buyable, R.id.rush_product_sale_price_tv));
        assertEquals("129.00", text(buyable, R.id.rush_hall_product_price_market_tv));
        // The market price must be struck through, tested with the paint's strike-through flag.
        assertTrue((((TextView) buyable.findViewById(R.id.rush_hall_product_price_market_tv)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("马上抢", text(buyable, R.id.rush_hall_button_tv));
        assertEquals(View.VISIBLE, buyable.findViewById(R.id.mCustomProgerssBar).getVisibility());
        // Row 1 is the sold-out product of the same running session, showing its sold count.
        View soldOut = row(list, 1);
        assertEquals("抢光了", text(soldOut, R.id.rush_hall_button_tv));
        assertEquals("已抢 120 件", text(soldOut, R.id.txt_rush_count));
    }

    @Test
    public void pullingDownReloadsAndPullingUpGoesToTheNextSessionWhichIsComing() {
        MiaoshaActivity hall = open(null);
        final PullToRefreshListView running = page(hall, 0);
        // A positive drag starts near the top and pulls down; drag leaves the looper unidled, so
        // the refresh is still running when checked.
        Screens.drag(running, 600);
        assertTrue(running.isRefreshing());
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !running.isRefreshing();
            }
        });

        // the first gesture scrolls the list to its end, the second pulls up past it
        Screens.drag(running, -600);
        // Two seconds let the first gesture's fling come to rest at the list's end before the
        // pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.drag(running, -600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pulling up past the last row moves the pager on to page 1, the session that has not
        // started yet.
        assertEquals(1, pager(hall).getCurrentItem());
        PullToRefreshListView next = page(hall, 1);
        // A coming session's header counts down to its start rather than its end.
        assertEquals("距本场开始", text(next.getRefreshableView(), R.id.txt_remain_prefix));
        assertEquals("即将开始", text(row(next, 0), R.id.rush_hall_button_tv));
        assertEquals("暖家 电压力锅 5L", text(row(next, 0), R.id.rush_product_title_tv));
    }

    @Test
    public void aProductsSessionIsShownAndTheHallGoesBackToTheRunningOneWhenTimeIsUp() {
        // 1018 belongs to the session three hours ahead, so the hall selects page 2 instead of the
        // running one.
        MiaoshaActivity hall = open("1018");
        assertEquals(2, pager(hall).getCurrentItem());
        assertEquals("云岭 普洱茶饼 357g", text(row(page(hall, 2), 0), R.id.rush_product_title_tv));

        // the first session ends (and the second starts) within two hours: the hall reloads its default
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // The reload happens on the main looper after the clock moves, so the test waits for the
        // pager to reselect page 0.
        final ViewPager pager = pager(hall);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 0;
            }
        });
    }
}
