/*
 * Tests the mine tab of the main screen against the shop server's user state. Each test logs a
 * user in or out through StandIn, prepares orders or favourites on the server, opens the tab with
 * MineScreens.openMineTab and checks the header, the order badges, or which screen each row
 * starts. The After hook closes every screen MineScreens opened once its requests are answered, so
 * no screen from one test reacts to a later test's replies.
 */
package com.taltevik.b2c.mine;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AddressListActivity;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.MyCouponListActivity;
import com.taltevik.b2c.activity.MyFavoriteActivity;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.activity.MyPresellActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SettingActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.activity.UserProfileActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTest {

    @After
    public void closeScreens() {
        // closeAll waits for pending requests before pausing, stopping and destroying each screen
        // opened through MineScreens.
        MineScreens.closeAll();
    }

    @Test
    public void loggedInHeaderShowsNameOrderBadgesAndFavourites() {
        State.User u = StandIn.login("mine-header");
        // The user's fields are changed while holding its monitor; add(0, ...) puts 1007 ahead of
        // 1005, so 1007 is the newest favourite.
        synchronized (u) {
            u.nickname = "小明";
            u.favorites.add(1005L);
            u.favorites.add(0, 1007L);
        }
        // One order for sku 1004 leaves exactly one order to pay, so the to-pay badge reads 1.
        MineScreens.order(server, u, 1004);
        final MainActivity main = MineScreens.openMineTab();
        final GridView favourites = (GridView) main.findViewById(R.id.gv_show_favorite_img);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The favourites, the to-pay badge and the nickname may fill in at different
                // times, so the wait covers all three.
                return favourites.getAdapter() != null && main.findViewById(R.id.txt_to_pay_count).isShown()
                        && "小明".equals(text(main, R.id.txt_username));
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.rlt_not_login).getVisibility());
        assertEquals("1", text(main, R.id.txt_to_pay_count));
        // No order is waiting to be received, so that badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.txt_to_receive_count).getVisibility());
        assertEquals(2, favourites.getAdapter().getCount());

        // the newest favourite comes first and opens its product page
        favourites.performItemClick(null, 0, 0);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product page gets the favourite's id as a string extra.
        assertEquals("1007", product.getStringExtra("id"));
    }

    @Test
    public void loggedOutHeaderAndRowsOpenLogin() {
        StandIn.logout();
        MainActivity main = MineScreens.openMineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlt_not_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_favorite).getVisibility());
        // Each of these rows, tapped while logged out, starts login for a result with request code
        // 1001 instead of its own screen.
        for (int id : new int[]{R.id.rlt_not_login, R.id.layout_my_discount_ticket, R.id.rlt_to_pay}) {
            main.findViewById(id).performClick();
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(1001, login.requestCode);
        }
    }

    @Test
    public void rowsOpenTheirScreens() {
        StandIn.login("mine-rows");
        MainActivity main = MineScreens.openMineTab();
        // rows and screens are parallel arrays: the first five open MyOrderActivity with tab
        // extras 0 to 4 in that order, the last opens the return list page in a web view on the
        // server's host.
        int[] rows = {R.id.rl_my_order, R.id.rlt_to_pay, R.id.rlt_to_receive, R.id.rlt_to_comment, R.id.rlt_complete,
                R.id.layout_my_address, R.id.layout_my_discount_ticket, R.id.rlt_my_favorite,
                R.id.layout_my_appointment, R.id.layout_my_setting, R.id.layout_my_return};
        Class<?>[] screens = {MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class,
                MyOrderActivity.class, MyOrderActivity.class, AddressListActivity.class, MyCouponListActivity.class,
                MyFavoriteActivity.class, MyPresellActivity.class, SettingActivity.class, SingleWebViewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 5) {
                assertEquals(i, started.getIntExtra("tab", -1));
            }
            if (i == rows.length - 1) {
                assertEquals("http://" + server.host() + "/myreturnlist.html", started.getStringExtra("url"));
            }
        }
        // After all rows, nothing more was started, so no row started two screens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingTheAvatarOpensTheProfile() {
        StandIn.login("mine-avatar");
        MainActivity main = MineScreens.openMineTab();
        main.findViewById(R.id.img_avatar).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // A missing start is compared as null, so the assertion reports the class instead of
        // throwing a NullPointerException.
        assertEquals(UserProfileActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    @Test
    public void orderBadgeShowsUpTo99AndDotsAbove() {
        State.User u = StandIn.login("mine-badges");
        // A hundred to-pay orders pass the 99 a badge can show, so it reads three dots.
        for (int i = 0; i < 100; i++) {
            MineScreens.order(server, u, 1010);
        }
        final MainActivity main = MineScreens.openMineTab();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.txt_to_pay_count).isShown();
            }
        });
        assertEquals("...", text(main, R.id.txt_to_pay_count));
        // Nothing has been received, so no order waits for a comment and that badge is hidden.
        assertFalse(main.findViewById(R.id.txt_to_comment_count).isShown());
    }

    /**
     * Reads the text of a TextView on the main screen by id.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
