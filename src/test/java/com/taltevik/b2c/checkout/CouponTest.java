/*
 * Drives the two coupon pickers of the submit-order screen and checks how the order's prices
 * change with them. A shopper with a cart, an address and two claimed coupons is seeded, and the
 * submit screen is opened once its order has loaded. The bottom dialog is reached through the
 * screen's fragment manager, and the coupon page is built as its own activity. The page's result
 * is fed to the submit screen by calling onActivityResult directly. Each change is awaited through
 * the visibility of the coupon discount row before amounts are compared.
 */
package com.taltevik.b2c.checkout;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ChooseCouponActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import shopstub.State;

import static com.taltevik.b2c.checkout.Checkouts.click;
import static com.taltevik.b2c.checkout.Checkouts.text;
import static com.taltevik.b2c.checkout.Checkouts.texts;
import static com.taltevik.b2c.checkout.Checkouts.waitFinishing;
import static com.taltevik.b2c.checkout.Checkouts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons of the order (job 5): the bottom dialog of this flavour, and the coupon page of the other. */
public class CouponTest extends AppTest {

    @Test
    public void theDialogAppliesAndCancelsACouponAndTheOrderReloadsWithItsPrices() {
        // The two skus price the order at 1999 and 199, and both claimed coupons apply, so the
        // coupon area reports two usable.
        State.User u = Checkouts.shopper(server, "co-coupon", 1001, 1, 1005, 1);
        Checkouts.address(server, u, "张三");
        Checkouts.claim(server, u, "c-x1-100");
        Checkouts.claim(server, u, "c-digital-20");
        SubmitOrderActivity a = Checkouts.openSubmitOrder();
        assertTrue(texts(a.findViewById(R.id.areaCouponInfo)).contains("2张可用"));

        // The row shown for the 1500 threshold is the phone coupon, which takes 100 off.
        Checkouts.clickRow(openDialog(a), "满1500元可用");
        waitCouponRow(a, View.VISIBLE);
        // 1999 + 199 less the 100 of the coupon
        assertEquals("优惠券减免|-¥100.00|", texts(a.findViewById(R.id.txtCouponDiscount)));
        // 1999 + 199 = 2198, less the coupon's 100, gives 2098.00.
        assertEquals("¥2098.00", text(a, R.id.txtAmountToPay));
        assertTrue(texts(a.findViewById(R.id.areaCouponInfo)).contains("星河 X1 手机券|已使用优惠券"));

        // closed and opened again, the dialog takes the coupon in use off at a tap
        click(dialog(a).getView().findViewById(R.id.tvClose));
        // Tapping the same row again, now that it is in use, removes the coupon, the discount row
        // hides, and the total returns to 2198.00.
        Checkouts.clickRow(openDialog(a), "满1500元可用");
        waitCouponRow(a, View.GONE);
        assertEquals("¥2198.00", text(a, R.id.txtAmountToPay));
    }

    @Test
    public void theCouponPageIgnoresUnusableCouponsAndReturnsAChoiceOrNone() {
        // Only sku 1004 is in this cart, so of the two claimed coupons only the one with the 199
        // threshold can apply.
        State.User u = Checkouts.shopper(server, "co-coupon-page", 1004, 1);
        Checkouts.address(server, u, "张三");
        Checkouts.claim(server, u, "c-x1-100");
        Checkouts.claim(server, u, "c-digital-20");
        SubmitOrderActivity a = Checkouts.openSubmitOrder();
        ChooseCouponActivity page = open();
        ListView coupons = ((PullToRefreshListView) page.findViewById(R.id.coupon_list_view)).getRefreshableView();

        // the phone coupon names no product of this order
        Checkouts.clickRow(coupons, "满1500元可用");
        assertFalse(page.isFinishing());
        Checkouts.clickRow(coupons, "满199元可用");
        waitFinishing(page);
        // The page finishes with result code 14, the same number the submit screen passes as its
        // request code.
        assertEquals(14, shadowOf(page).getResultCode());
        // what the submit screen's ChooseCouponActivity.start(this, 14) gets back
        a.onActivityResult(14, 14, null);
        waitCouponRow(a, View.VISIBLE);
        assertEquals("优惠券减免|-¥20.00|", texts(a.findViewById(R.id.txtCouponDiscount)));

        ChooseCouponActivity again = open();
        // The option to use no coupon also finishes with code 14, after which the order reloads
        // without any discount.
        click(again.findViewById(R.id.tvNonUse));
        waitFinishing(again);
        assertEquals(14, shadowOf(again).getResultCode());
        a.onActivityResult(14, 14, null);
        waitCouponRow(a, View.GONE);
        assertEquals("¥899.00", text(a, R.id.txtAmountToPay));
    }

    /** The coupon dialog as the coupon row of the submit screen opens it, once its two coupons are listed. */
    private static ListView openDialog(SubmitOrderActivity a) {
        click(a.findViewById(R.id.areaCouponInfo));
        final ListView coupons = (ListView) dialog(a).getView().findViewById(R.id.listCoupons);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both tests claim exactly two coupons, so this wait fits only orders that list
                // two.
                return coupons.getChildCount() == 2;
            }
        });
        return coupons;
    }

    private static DialogFragment dialog(SubmitOrderActivity a) {
        // The dialog is found by its fragment tag, and reading its view only works while the
        // dialog is added.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ChooseCouponDialogFragment");
    }

    private static void waitCouponRow(final SubmitOrderActivity a, final int visibility) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the submit screen has applied or dropped the coupon and reloaded.
                return a.findViewById(R.id.txtCouponDiscount).getVisibility() == visibility;
            }
        });
    }

    /** The coupon page as ChooseCouponActivity.start opens it, once its coupons are listed. */
    private static ChooseCouponActivity open() {
        ChooseCouponActivity page = Robolectric.buildActivity(ChooseCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseCouponActivity.class)).setup().get();
        final ListView coupons = ((PullToRefreshListView) page.findViewById(R.id.coupon_list_view)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading is taken as done once the 199-threshold row appears, so any caller must
                // have claimed that coupon.
                return texts(coupons).contains("满199元可用");
            }
        });
        return page;
    }
}
