/*
 * Drives the coupon list screen, opened from the mine tab, against the shop server whose per-user
 * state the tests edit directly. `claim` copies a catalogue coupon into a user's coupon map before
 * the screen opens. `page`, `list` and `count` reach through the ViewPager's fragments to each
 * tab's list: tab 0 holds usable coupons, tab 1 used ones and tab 2 expired ones, as the first
 * test's assertions show. Lists load asynchronously, so every check first waits with
 * StandIn.waitUntil, and `closeScreens` closes the opened screens after each test.
 */
package com.taltevik.b2c.mine;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyCouponListActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCouponListTest extends AppTest {

    /** A copy of the catalogue's coupon of this key, claimed by the user under its own key. */
    private JsonObject claim(State.User u, String catalogueKey, String key) {
        // Scans the catalogue's "coupons" array for a matching "key" and takes the first match. A
        // key that is not there ends the test with an AssertionError that carries the key.
        for (JsonElement e : server.catalogue.root.getAsJsonArray("coupons")) {
            if (catalogueKey.equals(e.getAsJsonObject().get("key").getAsString())) {
                // Deep copy, so changing the claimed coupon's key, "usableTime" or "_usedOrderId"
                // never alters the catalogue entry that later claims copy from.
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("key", key);
                // The write to the user's coupon map takes the lock on `u`, the same lock these
                // tests hold for every other edit of user state.
                synchronized (u) {
                    u.coupons.put(key, c);
                }
                // Returns the stored object itself, not a copy, so callers can still change the
                // claimed coupon, as the first test does with "usableTime".
                return c;
            }
        }
        throw new AssertionError(catalogueKey);
    }

    private static View page(MyCouponListActivity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.discount_ticket_pager);
        // The root view of the fragment the pager's adapter gives for this tab.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static ListView list(MyCouponListActivity screen, int tab) {
        // The pull-to-refresh widget wraps the real ListView, and that ListView is the one holding
        // the adapter.
        return ((PullToRefreshListView) page(screen, tab).findViewById(R.id.ptr_discount_ticket_list)).getRefreshableView();
    }

    /** The number of coupons the tab's list holds. */
    private static int count(MyCouponListActivity screen, int tab) {
        // The ListView's adapter is a HeaderViewListAdapter around the app's own adapter, so the
        // wrapped count leaves out the pull header row. An empty list reads 0.
        return ((HeaderViewListAdapter) list(screen, tab).getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void closeScreens() {
        MineScreens.closeAll();
    }

    @Test
    public void tabsListUsableUsedAndExpiredCouponsAndHelpOpensItsPage() throws Exception {
        // usable, and expired (its last day has passed); none used
        State.User u = StandIn.login("coupon-tabs");
        // Claimed under the catalogue key itself, so the map key equals the coupon's "key".
        claim(u, "c-x1-100", "c-x1-100");
        // This "usableTime" range has already ended, which moves this coupon to the expired tab.
        claim(u, "c-digital-20", "c-digital-20").addProperty("usableTime", "2020.01.01-2020.12.31");
        final MyCouponListActivity screen = MineScreens.openFromMineTab(MyCouponListActivity.class,
                R.id.layout_my_discount_ticket);
        // The three tabs load separately, so the test waits for all three: one coupon on tab 0,
        // one on tab 2, and the empty layout on tab 1.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen, 0) == 1 && count(screen, 2) == 1
                        && page(screen, 1).findViewById(R.id.layout_empty).isShown();
            }
        });
        // Position 1 is the first coupon, because position 0 of the ListView is the pull header.
        View usable = MineScreens.row(list(screen, 0), 1);
        assertEquals("100", text(usable, R.id.ticket_value));
        assertEquals("满1500元可用", text(usable, R.id.ticket_type));
        assertEquals("2024.01.01-2030.12.31", text(usable, R.id.ticket_time));
        assertEquals("20", text(MineScreens.row(list(screen, 2), 1), R.id.ticket_value));
        assertEquals(screen.getString(R.string.coupon_list_empty_content_already_use),
                text(page(screen, 1), R.id.txt_empty_content));
        // Tab 0 holds a coupon, so its empty layout stays GONE while tab 1 shows it.
        assertEquals(View.GONE, page(screen, 0).findViewById(R.id.layout_empty).getVisibility());

        // The title bar's right button opens the coupon usage help in SingleWebViewActivity.
        screen.findViewById(R.id.txt_right_btn).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleWebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help URL is built from the server's host, and the fetch below checks that the server
        // actually serves a page with that title.
        assertEquals("http://" + server.host() + "/help/couponUsage.html", help.getStringExtra("url"));
        assertTrue(MineScreens.fetch(help.getStringExtra("url"), Collections.<String, String>emptyMap())
                .contains("<title>优惠券使用说明</title>"));
    }

    @Test
    public void loadMoreStopsAfterTheLastPageAndPullRefreshesPageOne() {
        State.User u = StandIn.login("coupon-pages");
        // Twelve coupons against a first page of 10, as the wait for 10 below shows, so a second
        // page of 2 follows.
        for (int i = 0; i < 12; i++) {
            claim(u, "c-digital-20", "c" + i);
        }
        final MyCouponListActivity screen = MineScreens.openFromMineTab(MyCouponListActivity.class,
                R.id.layout_my_discount_ticket);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen, 0) == 10;
            }
        });
        // the list says so once, at the first end it reaches after the last page (perhaps while the last page comes)
        int toasts = ShadowToast.shownToastCount();
        // Reaching the end requests page two, and the wait below sees all 12 coupons.
        MineScreens.scrollToEnd(list(screen, 0));
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen, 0) == 12;
            }
        });
        // A second end reached after the last page should raise the prompt_no_more toast.
        // toastsSince(toasts) looks only at toasts after the count taken before the first scroll,
        // because the toast may come while the last page is still loading.
        MineScreens.scrollToEnd(list(screen, 0));
        // The failure message lists every toast since the start, so a missing prompt shows what
        // appeared instead.
        assertTrue("toasts: " + StandIn.toastsSince(0),
                StandIn.toastsSince(toasts).contains(screen.getString(R.string.prompt_no_more)));

        // an order took one coupon: pulling the list down shows page one anew
        synchronized (u) {
            // "_usedOrderId" takes c0 off the usable list on the server. The screen does not
            // change until it is refreshed.
            u.coupons.get("c0").addProperty("_usedOrderId", "2");
        }
        // The list must be at its top before a pull-down can refresh, so the selection goes back
        // to position 0 first.
        list(screen, 0).setSelection(0);
        MineScreens.pullDown(page(screen, 0).findViewById(R.id.ptr_discount_ticket_list));
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eleven usable coupons remain. A count of exactly 10 shows that the refresh
                // replaced the two loaded pages with page one instead of appending to them.
                return count(screen, 0) == 10;
            }
        });
    }
}
