/*
 * Exercises the favourites screen opened from the mine tab, against the server user's favourites
 * list, which the tests fill directly under the user's lock. `list` unwraps the pull-to-refresh
 * ListView and `count` reads the app adapter behind the header wrapper. `waitForCount` polls that
 * count, because pages load asynchronously. The first test covers paging, opening a product by tap
 * and deleting by long press; the second checks that unfavouring on the product screen reloads
 * this list.
 */
package com.taltevik.b2c.mine;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyFavoriteActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyFavoriteTest extends AppTest {

    private static ListView list(MyFavoriteActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.my_favorite_list)).getRefreshableView();
    }

    private static int count(MyFavoriteActivity screen) {
        // Counts the app adapter's rows inside the HeaderViewListAdapter, so the pull header row
        // is not counted.
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Polls until exactly n favourites are listed. A count that passes n without stopping at it
     * keeps the wait going.
     */
    private static void waitForCount(final MyFavoriteActivity screen, final int n) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(screen) == n;
            }
        });
    }

    @After
    public void closeScreens() {
        MineScreens.closeAll();
    }

    @Test
    public void favouritesPageOnTapOpensTheProductAndLongPressDeletes() {
        State.User u = StandIn.login("favourite-pages");
        synchronized (u) {
            // Cleared first, so only the twelve skus below are listed whatever the login left
            // behind.
            u.favorites.clear();
            for (long sku = 1001; sku <= 1012; sku++) {
                // Each sku goes in at index 0, leaving the list newest first: 1012, 1011, …, 1001.
                // That order is why row 1 shows 1012.
                u.favorites.add(0, sku);
            }
        }
        MyFavoriteActivity screen = MineScreens.openFromMineTab(MyFavoriteActivity.class, R.id.rlt_my_favorite);
        // The first page holds 10 favourites, 1012 down to 1003. The scroll below loads the
        // remaining 2.
        waitForCount(screen, 10);
        // the list says so once, at the first end it reaches after the last page (perhaps while the last page comes)
        int toasts = ShadowToast.shownToastCount();
        MineScreens.scrollToEnd(list(screen));
        waitForCount(screen, 12);
        // A second end reached once all 12 are loaded should show the prompt_no_more toast.
        MineScreens.scrollToEnd(list(screen));
        assertTrue(StandIn.toastsSince(toasts).contains(screen.getString(R.string.prompt_no_more)));

        // list position 1 is the first favourite (0 is the pull header): the newest, 1012
        View first = MineScreens.row(list(screen), 1);
        TextView title = (TextView) first.findViewById(R.id.favorite_product_title_tv);
        assertEquals("云岭 挂耳咖啡 20袋", title.getText().toString());
        // Position 1 is the first favourite. The started intent carries the sku as a String "id"
        // extra.
        list(screen).performItemClick(first, 1, 0);
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1012", product.getStringExtra("id"));

        // A long press opens a confirm dialog. Its positive button deletes the favourite on the
        // server, and the list then reloads to 11.
        first.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitForCount(screen, 11);
        // Read under the user's lock, because the server's handling of the delete changed this
        // list.
        synchronized (u) {
            assertFalse(u.favorites.contains(1012L));
            assertEquals(11, u.favorites.size());
        }
    }

    @Test
    public void unfavouringOnTheProductPageReloadsTheList() {
        State.User u = StandIn.login("favourite-event");
        synchronized (u) {
            u.favorites.clear();
            // A single favourite, 1009, so unfavouring it leaves the list empty.
            u.favorites.addAll(Arrays.asList(1009L));
        }
        MyFavoriteActivity screen = MineScreens.openFromMineTab(MyFavoriteActivity.class, R.id.rlt_my_favorite);
        waitForCount(screen, 1);
        // Taps the only row and opens the product screen from the intent the list started.
        list(screen).performItemClick(MineScreens.row(list(screen), 1), 1, 0);
        final ProductDetailActivity product = MineScreens.open(ProductDetailActivity.class,
                shadowOf(screen).getNextStartedActivity());
        // Waits until the product screen has loaded and marked its favourite icon selected. Only
        // then does the click below unfavour rather than favour.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return product.findViewById(R.id.favorite_iv).isSelected();
            }
        });
        // Unfavouring on the product screen has to reach the favourites screen that is still open.
        // That screen reloads to an empty list and shows its empty layout.
        product.findViewById(R.id.favorite_ll).performClick();
        waitForCount(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
    }
}
