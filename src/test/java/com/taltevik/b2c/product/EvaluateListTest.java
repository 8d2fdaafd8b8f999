/*
 * Drives the review list of item 1001 end to end. The detail page's review row starts
 * EvaluateListActivity, whose two pager tabs each hold an EvaluateDetailFragment with a
 * pull-to-refresh list. The helpers below find a tab's list by the fragment's "type" argument and
 * count its data rows without the list's header views. They also call the scroll callbacks that
 * ask for the next page and replay a touch drag that triggers a refresh. Each step that starts
 * server work ends with settle(), so the assertions that follow see the answered requests.
 */
package com.taltevik.b2c.product;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.BigImageShowActivity;
import com.taltevik.b2c.activity.EvaluateListActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.fragment.EvaluateDetailFragment;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static com.taltevik.b2c.product.ProductPages.click;
import static com.taltevik.b2c.product.ProductPages.open;
import static com.taltevik.b2c.testing.StandIn.settle;
import static com.taltevik.b2c.product.ProductPages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review list of an item: all / with pictures, paging, pull to refresh, pictures full screen. */
public class EvaluateListTest extends AppTest {

    /**
     * Runs after each test, so the detail pages this test opened are paused, stopped and destroyed
     * once their requests are answered and do not react to later tests.
     */
    @After
    public void closePages() {
        ProductPages.closeAll();
    }

    @Test
    public void reviewListPagesRefreshesAndOpensPictures() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        click(page, R.id.ll_have_evaluate);
        // Clicking the review row only records an Intent, because Robolectric does not launch
        // started activities; the list page is therefore built here from that recorded Intent.
        EvaluateListActivity reviews = Robolectric.buildActivity(EvaluateListActivity.class,
                started(page, EvaluateListActivity.class)).setup().get();
        settle();
        ViewPager pager = (ViewPager) reviews.findViewById(R.id.evaluate_pager);
        // The tab titles carry the counts: 7 reviews in all, 3 of them with pictures.
        assertEquals("全部(7)", pager.getAdapter().getPageTitle(0));
        assertEquals("有图(3)", pager.getAdapter().getPageTitle(1));

        PullToRefreshListView all = list(reviews, 0);
        // The first page holds 5 of the 7 reviews. Reaching the end loads the other 2, and pulling
        // down reloads from the first page, so the count goes 5, then 7, then 5.
        assertEquals(5, count(all));
        scrollToTheEnd(all);
        assertEquals(7, count(all));
        pullDown(all);
        assertEquals(5, count(all));

        PullToRefreshListView withPictures = list(reviews, 1);
        assertEquals(3, count(withPictures));
        ListView rows = withPictures.getRefreshableView();
        // Draws the first data row, the position right after the header views, to reach its
        // picture grid. Clicking its second picture (position 1) must start the viewer at position
        // 1 with that review's 2 picture URLs.
        AdapterView<?> pictures = (AdapterView<?>) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.gv_show_evaluate_imgs);
        pictures.performItemClick(null, 1, 1);
        android.content.Intent big = started(reviews, BigImageShowActivity.class);
        assertEquals(1, big.getIntExtra("position", -1));
        ArrayList<String> urls = big.getStringArrayListExtra("imageCycleViewImgUrls");
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).startsWith(server.image("img/r1-b")));
    }

    /**
     * Finds a tab's list by the fragment's "type" argument (0 for all, 1 for with pictures) rather
     * than by pager position. Throws an AssertionError when no fragment has that type.
     */
    private static PullToRefreshListView list(EvaluateListActivity reviews, int type) {
        for (Fragment f : reviews.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvaluateDetailFragment && f.getArguments().getInt("type") == type) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.ptr_evaluate_list);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    /**
     * Counts data rows only. The list wraps its adapter in a HeaderViewListAdapter whose count
     * includes header and footer views, so the wrapped adapter is asked instead.
     */
    private static int count(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : adapter.getCount();
    }

    /** The list reports its last row visible and its scrolling stopped, as AbsListView does. */
    private static void scrollToTheEnd(PullToRefreshListView list) {
        // total comes from the outer adapter, headers included, so a first visible row of 0 with
        // total rows visible out of total marks the last row as visible.
        int total = list.getRefreshableView().getAdapter().getCount();
        list.onScroll(list.getRefreshableView(), 0, total, total);
        // Reporting the idle state after the last-row scroll is what makes the list announce that
        // it reached its end; settle then answers the next-page request.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** A finger pulls the list down from its top, 10px a move, and lets go. */
    private static void pullDown(PullToRefreshListView list) {
        // All events share one down time, and each move's event time is offset by its y in ms, so
        // the gesture reads as one continuous drag.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves in 10px steps from y=20 to y=600: 59 moves and a 590px drag from the starting
        // y=10, which is long enough for the assertion after it to see a refresh.
        for (int y = 20; y <= 600; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Running the main looper lets the list's release handling and refresh callback run before
        // settle answers the reload request.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }
}
