/*
 * Covers what a user can do on the product detail page: choose spec and quantity in the spec
 * dialog, add to the cart, book a presell, panic buy, start a seckill, claim coupons, pick a
 * delivery area and toggle the favourite. Each test logs in as its own user or logs out and opens
 * pages through ProductPages. It then checks both the views and the server-side State.User records
 * (cart, presells, coupons, favorites). ProductPages.open and click wait for the requests they
 * start, so assertions can follow them directly.
 */
package com.taltevik.b2c.product;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.CartActivity;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MyPresellActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopstub.State;

import static com.taltevik.b2c.product.ProductPages.act;
import static com.taltevik.b2c.product.ProductPages.classifyDialog;
import static com.taltevik.b2c.product.ProductPages.click;
import static com.taltevik.b2c.product.ProductPages.latestPopup;
import static com.taltevik.b2c.product.ProductPages.open;
import static com.taltevik.b2c.product.ProductPages.openController;
import static com.taltevik.b2c.product.ProductPages.pick;
import static com.taltevik.b2c.product.ProductPages.row;
import static com.taltevik.b2c.testing.StandIn.settle;
import static com.taltevik.b2c.product.ProductPages.shown;
import static com.taltevik.b2c.product.ProductPages.started;
import static com.taltevik.b2c.product.ProductPages.text;
import static com.taltevik.b2c.product.ProductPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the product page does: spec choice, cart, presell, panic buy, seckill, coupons, area, favourite, and the rules under them. */
public class ProductActionTest extends AppTest {

    @After
    public void closePages() {
        ProductPages.closeAll();
    }

    @Test
    public void completeSpecChoiceReloadsThePageAndConfirmAddsToTheCart() {
        State.User user = StandIn.login("13900000801");
        ProductDetailActivity page = open("1001");
        // The page of sku 1001 opens with its default spec choice and a quantity of 1 in the
        // selected row.
        assertEquals("黑色, 64G, 1件", text(page, R.id.tv_selected_msg));
        View dialog = classifyDialog(page);

        // Picking 128G moves the page to another sku, so the page reloads and the title names the
        // 128G variant. The cart check at the end expects that sku to be 1002.
        click(withText(dialog, "128G"));
        assertEquals("星河 X1 智能手机 黑色 128G", text(page, R.id.product_name_tv));
        // the dialog follows the page: there is no white 128G, so white is greyed
        assertEquals(color(page, R.color.product_detail_cannot_selected_color), withText(dialog, "白色").getCurrentTextColor());
        assertEquals(color(page, R.color.product_detail_selected_color), withText(dialog, "128G").getCurrentTextColor());

        // Increasing from 1 gives 2, and the page's selected row follows the dialog. Confirming
        // then adds 2 of sku 1002 and opens the cart.
        click(dialog.findViewById(R.id.img_increase));
        assertEquals("黑色, 128G, 2件", text(page, R.id.tv_selected_msg));
        click(dialog.findViewById(R.id.tv_button_state));
        started(page, CartActivity.class);
        assertEquals(2, user.cart.get(1002L).num);
    }

    /**
     * Resolves a color resource to an ARGB int so it can be compared with getCurrentTextColor.
     */
    private static int color(ProductDetailActivity page, int id) {
        return ContextCompat.getColor(page, id);
    }

    @Test
    public void pickingAGreyedOptionDropsTheOtherChoice() {
        StandIn.login("13900000802");
        ProductDetailActivity page = open("1002");
        View dialog = classifyDialog(page);
        click(withText(dialog, "白色"));
        // no white 128G: the size choice is dropped and asked for, the page stays
        assertTrue(withText(dialog, "请选择版本").isShown());
        assertEquals("星河 X1 智能手机 黑色 128G", text(page, R.id.product_name_tv));
        // Once 64G is picked, the pair is complete again and the page loads the white 64G variant.
        click(withText(dialog, "64G"));
        assertEquals("星河 X1 智能手机 白色 64G", text(page, R.id.product_name_tv));
    }

    @Test
    public void quantityStaysBetweenOneAnd200() {
        StandIn.login("13900000803");
        ProductDetailActivity page = open("1004");
        View dialog = classifyDialog(page);
        View decrease = dialog.findViewById(R.id.img_decrease);
        View increase = dialog.findViewById(R.id.img_increase);
        // At the lower bound the count stays at 1 and decrease is not selected. After 200 further
        // clicks the count stops at 200, where increase is no longer selected and decrease is.
        click(decrease);
        assertEquals("1", text(dialog, R.id.cart_product_txt_count));
        assertFalse(decrease.isSelected());
        for (int i = 0; i < 200; i++) {
            // performClick is used without the click helper to skip settling on every step; the
            // single settle after the loop lets the page's selected row catch up.
            increase.performClick();
        }
        assertEquals("200", text(dialog, R.id.cart_product_txt_count));
        assertFalse(increase.isSelected());
        assertTrue(decrease.isSelected());
        settle();
        assertEquals("200件", text(page, R.id.tv_selected_msg));
    }

    @Test
    public void addToCartOpensTheCartAndTheBadgeCountsIt() {
        State.User user = StandIn.login("13900000804");
        // The controller is kept so the page can be paused and resumed below.
        ActivityController<ProductDetailActivity> controller = openController("1004");
        ProductDetailActivity page = controller.get();
        assertFalse(shown(page, R.id.product_detail_txt_cart_num));
        assertEquals("加入购物车", text(page, R.id.product_detail_action_button));
        act(page);
        started(page, CartActivity.class);
        assertEquals(1, user.cart.get(1004L).num);
        // The badge, hidden while the cart was empty, shows the new count of 1 only after the page
        // is paused, resumed and its requests answered.
        controller.pause().resume();
        settle();
        assertEquals("1", text(page, R.id.product_detail_txt_cart_num));
        assertTrue(shown(page, R.id.product_detail_txt_cart_num));
    }

    @Test
    public void presellIsBookedOnce() {
        State.User user = StandIn.login("13900000805");
        ProductDetailActivity page = open("1013");
        // the presell hides its price until panic buying
        assertTrue(shown(page, R.id.product_detail_rush_hall_no_price));
        assertFalse(shown(page, R.id.tv_product_detail_price_symbol));
        assertEquals("暂无报价", text(page, R.id.tv_product_detail_price));
        assertEquals("距预约结束", text(page, R.id.tv_appointment_time_title));
        assertEquals("立即预约", text(page, R.id.product_detail_action_button));

        // The first booking records item 1013 in the user's presells and shows a success dialog
        // whose positive button opens the presell list.
        act(page);
        assertEquals(1013L, (long) user.presells.get(0));
        Dialog booked = ShadowDialog.getLatestDialog();
        assertEquals("预约成功", text(booked.getWindow().getDecorView(), R.id.txtTitle));
        click(booked.findViewById(R.id.btnPositive));
        started(page, MyPresellActivity.class);

        // Booking again shows the already-booked dialog and leaves exactly one entry, so a repeat
        // booking adds no duplicate.
        act(page);
        assertEquals("已预约", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(1, user.presells.size());
    }

    @Test
    public void panicBuyFillsTheCartAndSeckillOpensItsPage() {
        State.User user = StandIn.login("13900000806");
        ProductDetailActivity page = open("1014");
        assertEquals("立即抢购", text(page, R.id.product_detail_action_button));
        // Panic buying goes through the spec dialog like add to cart and puts one of item 1014 in
        // the cart.
        act(page);
        started(page, CartActivity.class);
        assertEquals(1, user.cart.get(1014L).num);

        page = open("1015");
        assertEquals("立即秒杀", text(page, R.id.product_detail_action_button));
        // seckill skips the spec dialog
        click(page, R.id.product_detail_action_button);
        // The seckill URL is built from the server host, item id 1015 and venderId 2, and it is
        // opened in SingleWebViewActivity.
        assertEquals("http://" + server.host() + "/gotoseckill.html?itemId=1015&venderId=2",
                started(page, SingleWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void soldOutItemHasNoAction() {
        StandIn.login("13900000807");
        ProductDetailActivity page = open("1008");
        assertEquals("已售罄", text(page, R.id.product_detail_action_button));
        // The sold-out button opens no fragment. Confirming in the dialog opened from the spec row
        // starts no screen either.
        click(page, R.id.product_detail_action_button);
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());
        View dialog = classifyDialog(page);
        click(dialog.findViewById(R.id.tv_button_state));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void couponIsClaimedFromThePopupAndMarkedReceived() {
        State.User user = StandIn.login("13900000808");
        ProductDetailActivity page = open("1001");
        // Claiming the first coupon stores "c-x1-100" for the user and changes the row's label.
        // row() draws through the adapter, so the changed text is visible without a layout pass.
        click(page, R.id.product_detail_get_discount_rl);
        ListView coupons = (ListView) latestPopup().findViewById(R.id.presell_info_list_lv);
        View coupon = row(coupons, 0);
        assertEquals("立即领取", text(coupon, R.id.ticket_action));
        click(coupon.findViewById(R.id.ticket_action));
        assertEquals("领取成功", StandIn.latestToast());
        assertTrue(user.coupons.containsKey("c-x1-100"));
        assertEquals("已领取", text(row(coupons, 0), R.id.ticket_action));

        // a page loaded later shows it received
        page = open("1002");
        click(page, R.id.product_detail_get_discount_rl);
        assertEquals("已领取", text(row((ListView) latestPopup().findViewById(R.id.presell_info_list_lv), 0), R.id.ticket_action));
    }

    @Test
    public void couponClaimedElsewhereComesBackAlreadyClaimed() {
        State.User user = StandIn.login("13900000809");
        ProductDetailActivity first = open("1001");
        // Both pages of item 1001 are opened before the claim, so the second still holds the
        // unclaimed list. Claiming there gets the server's already-claimed toast, the row turns to
        // claimed, and the user still has one coupon.
        ProductDetailActivity second = open("1001");
        click(first, R.id.product_detail_get_discount_rl);
        click(row((ListView) latestPopup().findViewById(R.id.presell_info_list_lv), 1).findViewById(R.id.ticket_action));
        assertEquals("领取成功", StandIn.latestToast());

        click(second, R.id.product_detail_get_discount_rl);
        ListView coupons = (ListView) latestPopup().findViewById(R.id.presell_info_list_lv);
        click(row(coupons, 1).findViewById(R.id.ticket_action));
        assertEquals("您已领取过该优惠券", StandIn.latestToast());
        assertEquals("已领取", text(row(coupons, 1), R.id.ticket_action));
        assertEquals(1, user.coupons.size());
    }

    @Test
    public void deliveryAreaDecidesStock() {
        StandIn.logout();
        ProductDetailActivity page = open("1003");
        // For the default area, item 1003 is sold out and shows an arrival notice instead of a buy
        // action.
        assertEquals("江苏省 南京市 玄武区", text(page, R.id.txt_address));
        assertEquals("已售罄", text(page, R.id.product_detail_action_button));
        assertEquals("江苏地区预计 3 天后到货", text(page, R.id.tv_reserve_info));

        click(page, R.id.get_address_rl);
        ListView levels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_dialog_list);
        // Goes back to the province tab first, then picks each level in turn; pick() idles the
        // looper so each level's rows are laid out before it searches them.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.address_dialog_tab_province));
        pick(levels, "广东省");
        pick(levels, "深圳市");
        pick(levels, "南山区");
        settle();
        // The chosen area is saved under "product_area" as three area codes and a trailing 0. For
        // that area the page reloads in stock with the reserve row hidden.
        assertEquals("440000,440300,440305,0",
                PreferenceHelper.getInstance(page, "b2c_app_settings").getString("product_area", null));
        assertEquals("广东省 深圳市 南山区", text(page, R.id.txt_address));
        assertEquals("加入购物车", text(page, R.id.product_detail_action_button));
        assertFalse(shown(page, R.id.ll_reserve));

        // later pages take the saved area
        assertEquals("广东省 深圳市 南山区", text(open("1001"), R.id.txt_address));
    }

    @Test
    public void favouriteToggles() {
        State.User user = StandIn.login("13900000810");
        ProductDetailActivity page = open("1005");
        View favourite = page.findViewById(R.id.favorite_iv);
        assertFalse(favourite.isSelected());
        // The favourite is kept on the server: a new page for 1005 reads it as set, and a second
        // click on the first page removes it and empties the user's favorites.
        click(page, R.id.favorite_ll);
        assertTrue(favourite.isSelected());
        assertEquals("收藏成功", StandIn.latestToast());
        assertEquals(1005L, (long) user.favorites.get(0));

        assertTrue(open("1005").findViewById(R.id.favorite_iv).isSelected());

        click(page, R.id.favorite_ll);
        assertFalse(favourite.isSelected());
        assertEquals("已取消收藏", StandIn.latestToast());
        assertTrue(user.favorites.isEmpty());
    }

    @Test
    public void loggedOutActionsOpenTheLogin() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        // While logged out, the buy button, favourite, cart entry and coupon claim each start
        // LoginActivity instead of acting; the coupon popup itself still opens.
        click(page, R.id.product_detail_action_button);
        started(page, LoginActivity.class);
        click(page, R.id.favorite_ll);
        started(page, LoginActivity.class);
        click(page, R.id.shop_cart_enter_rl);
        started(page, LoginActivity.class);
        click(page, R.id.product_detail_get_discount_rl);
        click(row((ListView) latestPopup().findViewById(R.id.presell_info_list_lv), 0).findViewById(R.id.ticket_action));
        started(page, LoginActivity.class);
    }
}
