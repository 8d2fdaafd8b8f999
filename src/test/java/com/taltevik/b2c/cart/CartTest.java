/*
 * Tests the shopping cart in MainActivity's cart tab and in CartActivity against the cart kept by
 * `server`: vendor grouping, the badge, totals and discount, selection, quantity limits, edit
 * mode, long-press actions, refresh and the empty state. user() logs in a fresh account and fills
 * its cart on the server before a screen opens; openCartScreen and openMainScreen start the
 * screens through their own start methods from a plain launcher activity. Replies arrive in the
 * background, so the helpers wait on visible text or visibility, and clickAndWait waits for the
 * totals line to change. list() measures and lays out the list so its rows exist as children to
 * read.
 */
package com.taltevik.b2c.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.CartActivity;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart from the main screen's cart tab or the cart screen a product opens, against the stand-in.
 * Catalogue: 1001 1999.00 (was 2299.00) with a gift; 1002 2299.00 (was 2599.00), limit 2; 1005 199.00 (was 259.00);
 * 1006 59.00; 1008 459.00 (was 529.00), no stock; 1009 169.00. Vendor 1: 1001, 1005, 1009; vendor 2: 1002, 1006, 1008.
 */
public class CartTest extends AppTest {

    /**
     * Counts the accounts made so far; being static, it keeps names unique across all tests in the
     * same JVM.
     */
    private static int accounts;

    /** A new logged-in user whose cart holds the given sku/num pairs. */
    private static State.User user(long... skuNums) {
        // Each call logs in a new account, cart1, cart2 and so on, so carts from earlier tests
        // never mix in.
        State.User u = StandIn.login("cart" + (++accounts));
        // Values are read in sku/num pairs: with an odd count the last value is ignored, and no
        // arguments give an empty cart.
        for (int i = 0; i + 1 < skuNums.length; i += 2) {
            server.cart.addSku(u, skuNums[i], (int) skuNums[i + 1]);
        }
        return u;
    }

    private static Activity launcher() {
        // A bare Activity serves only to record the intent the screen's start method sends.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the code's own start(...) asked the launcher for, created and resumed. */
    private static <T extends Activity> ActivityController<T> started(Activity launcher, Class<T> cls) {
        // Builds the activity from the intent the launcher's shadow recorded, so the extras set by
        // start reach it; start must have been called on that launcher first.
        return Robolectric.buildActivity(cls, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** The cart screen as the product page opens it, once its first load has come in. */
    private static Activity openCartScreen() {
        Activity launcher = launcher();
        CartActivity.start(launcher, true);
        final Activity cart = started(launcher, CartActivity.class).get();
        // The first load ends with either the bottom payment bar or the empty layout visible,
        // depending on whether the cart holds items.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart.findViewById(R.id.cartBottomPaymentLayout).getVisibility() == View.VISIBLE
                        || cart.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        return cart;
    }

    private static ActivityController<MainActivity> openMainScreen() {
        Activity launcher = launcher();
        MainActivity.start(launcher);
        ActivityController<MainActivity> main = started(launcher, MainActivity.class);
        // it asks for the cart count 10 ms after its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return main;
    }

    private static void waitVisible(final Activity a, final int id) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void waitText(final View v, final int id, final String text) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(v, id));
            }
        });
    }

    /** Clicks the view, then waits until the cart's total or checkout count changes (the server's reply). */
    private static void clickAndWait(final Activity a, View v) {
        // The checkout label and the total are joined into one string, so a change to either ends
        // the wait; the click must change one of them for the wait to end.
        final String before = text(a, R.id.txt_goto_order) + text(a, R.id.txt_total_price);
        v.performClick();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(text(a, R.id.txt_goto_order) + text(a, R.id.txt_total_price));
            }
        });
    }

    /** Clicks the view and lets the main looper show what it posted (toasts). */
    private static void clickAndIdle(View v) {
        v.performClick();
        // performClick runs the listener at once; idling the main looper then runs what it posted,
        // such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static ExpandableListView list(Activity a) {
        ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.expandablelistview)).getRefreshableView();
        // Without a measure and layout pass the ExpandableListView has no child views; a 480 by
        // 4000 box gives it room to lay out the rows as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The product rows shown, in order. */
    private static List<View> rows(Activity a) {
        ExpandableListView list = list(a);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding cart_parent_group_item are product rows; gift rows and other
            // children are skipped, so index 0 is the first product shown.
            if (list.getChildAt(i).findViewById(R.id.cart_parent_group_item) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View row(Activity a, int index, int id) {
        // The index counts product rows only, as rows returns them.
        return rows(a).get(index).findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** A finger pulling the list down from its top in small steps and letting go. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves in 4-pixel steps from 24 to 800 with event times
        // rising with y, and lifts at 800 after 900 ms, a pull long enough to start a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 24; y <= 800; y += 4) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @Test
    public void cartTabListsTheCartByVendorWithGiftsAndTotalsAndSetsTheBadge() {
        // The badge starts at 4: one 1001, two 1002 and one 1008.
        State.User u = user(1001, 1, 1002, 2, 1008, 1);
        Activity main = openMainScreen().get();
        View cartTab = main.findViewById(R.id.tabCart);
        waitText(cartTab, R.id.tabBadge, "4");
        // the cart page (built beside the home page) has its first load in
        waitVisible(main, R.id.cart_edit_tv);
        // one more from elsewhere: the cart's own load brings the badge to 5
        server.cart.addSku(u, 1005, 1);
        cartTab.performClick();
        waitText(cartTab, R.id.tabBadge, "5");

        List<View> rows = rows(main);
        // vendor 1 (1001, 1005) before vendor 2 (1002, 1008); 1001's gift is a child row under it
        assertEquals(4, rows.size());
        assertEquals("星河 X1 智能手机 黑色 64G", text(rows.get(0), R.id.cart_product_title_tv));
        assertEquals("黑色 64G", text(rows.get(0), R.id.cart_product_spec_tv));
        assertEquals("¥1999.00", text(rows.get(0), R.id.cart_product_price_tv));
        // The list's second child is 1001's gift row, so it is read from list() directly, not from
        // rows().
        assertEquals("星河 快充充电器 20W", text(list(main).getChildAt(1), R.id.tvCartProductGiftTitle));
        // Row 2 is 1002, the first of vendor 2, showing its limit of 2.
        assertEquals("限购2件", text(rows.get(2), R.id.limitTxt));
        assertEquals("2", text(rows.get(2), R.id.cart_product_txt_count));
        // Row 3 is 1008, which has no stock.
        assertEquals("无货", text(rows.get(3), R.id.indexStatusTxt));
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.indexStatusImage).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.indexStatusImage).getVisibility());
        // all checked: 1999 + 199 + 2 x 2299 + 459, saving 300 + 60 + 2 x 300 + 70 on the original prices
        assertEquals("¥7255.00", text(main, R.id.txt_total_price));
        assertEquals("¥1030.00", text(main, R.id.txt_discount_price));
        // The checkout count is in pieces: 1 + 1 + 2 + 1 = 5, not the four rows, and the totals
        // above come to 7255 and 1030.
        assertEquals("去结算(5)", text(main, R.id.txt_goto_order));
        assertTrue(checked(main, R.id.cbx_select_all));
        assertEquals("5", text(cartTab, R.id.tabBadge));
    }

    @Test
    public void aChangeInTheCartTabBringsTheBadgeToTheServersCount() {
        State.User u = user(1005, 1, 1006, 1);
        Activity main = openMainScreen().get();
        View cartTab = main.findViewById(R.id.tabCart);
        // The badge starts at 2, one each of 1005 and 1006.
        waitText(cartTab, R.id.tabBadge, "2");
        clickAndIdle(cartTab);
        waitVisible(main, R.id.cartBottomPaymentLayout);
        clickAndWait(main, row(main, 0, R.id.img_increase));
        StandIn.settle();
        // Plus on 1005 takes the server's count from 2 to 3, and the badge shows that same number.
        assertEquals(3, u.cartCount());
        assertEquals("3", text(cartTab, R.id.tabBadge));
    }

    @Test
    public void pullToRefreshShowsTheServersCart() {
        State.User u = user(1005, 1);
        Activity cart = openCartScreen();
        // The 3 of 1006 added on the server after the first load appear only through the refresh:
        // 1 + 3 gives 去结算(4).
        server.cart.addSku(u, 1006, 3);
        pullDown(cart.findViewById(R.id.expandablelistview));
        waitText(cart.getWindow().getDecorView(), R.id.txt_goto_order, "去结算(4)");
        assertEquals(2, rows(cart).size());
    }

    @Test
    public void loggedOutCartTabAsksForLoginShowsTheEmptyViewAndLoadsAfterLogin() {
        StandIn.logout();
        ActivityController<MainActivity> controller = openMainScreen();
        MainActivity main = controller.get();
        clickAndIdle(main.findViewById(R.id.tabCart));
        // A logged-out tap on the cart tab starts LoginActivity while the tab shows the empty
        // layout.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cartBottomPaymentLayout).getVisibility());

        // the login screen logs in and answers RESULT_OK; the main screen resumes on the cart tab
        user(1005, 2);
        // Pausing before receiveResult and resuming after follows the platform's order, where
        // onActivityResult comes before onResume.
        controller.pause();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        controller.resume();
        waitVisible(main, R.id.cartBottomPaymentLayout);
        // The count is the 2 pieces of 1005 in the cart of the account logged in above.
        assertEquals("去结算(2)", text(main, R.id.txt_goto_order));
    }

    @Test
    public void emptyCartOffersShoppingAndRecommendationsThatOpenTheProduct() {
        user();
        Activity cart = openCartScreen();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_empty).getVisibility());
        waitVisible(cart, R.id.ll_recommend);
        // scrolled to its end, the cart's list lays out every recommendation of its footer
        ExpandableListView products = ((PullToRefreshExpandableListView) cart.findViewById(R.id.expandablelistview))
                .getRefreshableView();
        products.setSelection(products.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recommend = (RecyclerView) cart.findViewById(R.id.listSuggestProducts);
        // After scrolling to the end, each recommendation the adapter holds is laid out as a
        // child.
        assertEquals(recommend.getAdapter().getItemCount(), recommend.getChildCount());
        // the best seller first
        assertEquals("山野 每日坚果 750g", text(recommend.getChildAt(0), R.id.txtTitle));
        recommend.getChildAt(0).performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product's id travels as the string extra "id".
        assertEquals("1010", product.getStringExtra("id"));

        // The empty layout's action button leads back to MainActivity.
        cart.findViewById(R.id.txt_empty_action).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectingOneOrAllFollowsTheServersTotals() {
        State.User u = user(1005, 2, 1006, 1);
        Activity cart = openCartScreen();
        // Before, the total is 2 × 199 + 59 = 457; unchecking 1005 leaves only 1006, so ¥59.00 and
        // 1 piece.
        clickAndWait(cart, row(cart, 0, R.id.cbx_select_ll));
        assertFalse(u.cart.get(1005L).checked);
        assertEquals("¥59.00", text(cart, R.id.txt_total_price));
        assertEquals("去结算(1)", text(cart, R.id.txt_goto_order));
        assertFalse(((CheckBox) row(cart, 0, R.id.cbx_select)).isChecked());
        assertFalse(checked(cart, R.id.cbx_select_all));

        // select all checks every item; again unchecks them all
        clickAndWait(cart, cart.findViewById(R.id.cbx_select_all_ll));
        // All checked again gives 2 × 199 + 59 = 457.
        assertEquals("¥457.00", text(cart, R.id.txt_total_price));
        assertTrue(checked(cart, R.id.cbx_select_all));
        clickAndWait(cart, cart.findViewById(R.id.cbx_select_all_ll));
        // The second tap unchecks all: ¥0.00, count 0, and the server marks each item unchecked.
        assertEquals("¥0.00", text(cart, R.id.txt_total_price));
        assertEquals("去结算(0)", text(cart, R.id.txt_goto_order));
        assertFalse(u.cart.get(1006L).checked);
    }

    @Test
    public void quantityStaysBetweenOneAndTheItemsMaximum() {
        // 3 of 1002 were added before its limit of 2 counted
        State.User u = user(1005, 1, 1002, 3);
        Activity cart = openCartScreen();
        // At quantity 1 the minus button has no OnClickListener, so performClick returns false.
        assertFalse(row(cart, 0, R.id.img_decrease).performClick());
        clickAndWait(cart, row(cart, 0, R.id.img_increase));
        // Plus on 1005 raises it from 1 to 2, both on the server and in the row.
        assertEquals(2, u.cart.get(1005L).num);
        assertEquals("2", text(rows(cart).get(0), R.id.cart_product_txt_count));

        // minus on a line above its maximum sets the maximum and says so; plus at the maximum only says so
        clickAndWait(cart, row(cart, 1, R.id.img_decrease));
        assertEquals("该商品最多只能购买2件", StandIn.latestToast());
        assertEquals(2, u.cart.get(1002L).num);
        // The total is 2 × 199 + 2 × 2299 = 398 + 4598 = 4996.
        assertEquals("¥4996.00", text(cart, R.id.txt_total_price));
        // Plus at the limit leaves the count at 2 and the totals as they were, so clickAndIdle is
        // used, as clickAndWait waits for a change.
        clickAndIdle(row(cart, 1, R.id.img_increase));
        assertEquals("已达到可购买的最大数量", StandIn.latestToast());
        assertEquals(2, u.cart.get(1002L).num);
    }

    @Test
    public void editModeDeletesOrMovesTheCheckedItemsOnly() {
        State.User u = user(1005, 1, 1006, 1, 1009, 1);
        Activity cart = openCartScreen();
        cart.findViewById(R.id.cart_edit_tv).performClick();
        // Edit mode swaps the checkout button for the delete button.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_goto_delete).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.txt_goto_order).getVisibility());

        // nothing checked: both buttons ask for a selection first
        clickAndWait(cart, cart.findViewById(R.id.cbx_select_all_ll));
        int dialogs = ShadowDialog.getShownDialogs().size();
        clickAndIdle(cart.findViewById(R.id.cart_goto_delete));
        assertEquals("请先选择商品", StandIn.latestToast());
        cart.findViewById(R.id.cart_remove_to_favoirte).performClick();
        // With nothing checked, move-to-favourites opens no confirmation dialog, so the count of
        // shown dialogs stays the same.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // rows 1005, 1009 (vendor 1), 1006: delete the checked 1005
        clickAndWait(cart, row(cart, 0, R.id.cbx_select_ll));
        cart.findViewById(R.id.cart_goto_delete).performClick();
        // Delete asks for confirmation first; btnPositive confirms it, and the totals then change
        // with the server's reply.
        clickAndWait(cart, dialogView(R.id.btnPositive));
        assertFalse(u.cart.containsKey(1005L));
        assertEquals(2, rows(cart).size());

        // now 1006's vendor comes first: check it and move it to the favourites
        clickAndWait(cart, row(cart, 0, R.id.cbx_select_ll));
        cart.findViewById(R.id.cart_remove_to_favoirte).performClick();
        clickAndWait(cart, dialogView(R.id.btnPositive));
        assertEquals(1, rows(cart).size());
        assertFalse(u.cart.containsKey(1006L));
        // Moved items go into the user's favourites list, where 1006 is first.
        assertEquals(Long.valueOf(1006), u.favorites.get(0));
    }

    @Test
    public void longPressOffersDeleteOrMoveForThatRow() {
        State.User u = user(1005, 1, 1009, 1);
        Activity cart = openCartScreen();
        // Row 1 is 1009, the second item of vendor 1.
        row(cart, 1, R.id.cart_parent_group_item).performLongClick();
        assertEquals("请选择对该商品的操作", ((TextView) dialogView(R.id.txtContentText)).getText().toString());
        // In the long-press dialog btnNegative moves the row's item to the favourites, and
        // btnPositive deletes it.
        clickAndWait(cart, dialogView(R.id.btnNegative));
        assertEquals(1, rows(cart).size());
        assertEquals(Long.valueOf(1009), u.favorites.get(0));

        row(cart, 0, R.id.cart_parent_group_item).performLongClick();
        dialogView(R.id.btnPositive).performClick();
        // Deleting the last item switches the screen to the empty layout, which ends the wait; the
        // favourites still hold only 1009.
        waitVisible(cart, R.id.layout_empty);
        assertTrue(u.cart.isEmpty());
        assertEquals(1, u.favorites.size());
    }

    @Test
    public void rowOpensTheProductAndCheckoutNeedsACheckedItem() {
        user(1005, 1);
        Activity cart = openCartScreen();
        // The row click opens the product page with the sku id as a string extra.
        row(cart, 0, R.id.cart_parent_group_item).performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1005", product.getStringExtra("id"));

        cart.findViewById(R.id.txt_goto_order).performClick();
        // The single item starts checked, so checkout opens SubmitOrderActivity.
        assertEquals(SubmitOrderActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        clickAndWait(cart, row(cart, 0, R.id.cbx_select_ll));
        cart.findViewById(R.id.txt_goto_order).performClick();
        // With the only item unchecked, the checkout button starts no activity.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
