/*
 * Exercises the submit-order screen against server state that each test builds first: a shopper
 * with cart lines, and optionally an address and a claimed coupon. The tests check the address,
 * invoice, product rows and price lines. They follow the no-address prompt through the address
 * form and back, and check that submitting needs the agreement box. They also check which order
 * and cart the server ends up with. The out-of-stock cases share submitted, which ticks the
 * agreement, presses pay and waits for the result dialog.
 */
package com.taltevik.b2c.checkout;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AddressDetailActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import shopstub.State;

import static com.taltevik.b2c.checkout.Checkouts.clickDialogButton;
import static com.taltevik.b2c.checkout.Checkouts.waitFinishing;
import static com.taltevik.b2c.checkout.Checkouts.waitFor;
import static com.taltevik.b2c.checkout.Checkouts.waitText;
import static com.taltevik.b2c.checkout.Checkouts.waitToast;
import static com.taltevik.b2c.checkout.Checkouts.dialogTitle;
import static com.taltevik.b2c.checkout.Checkouts.text;
import static com.taltevik.b2c.checkout.Checkouts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The submit-order screen (job 1), adding the first address from it (job 2), submitting (job 6). */
public class SubmitOrderTest extends AppTest {

    @Test
    public void showsAddressInvoiceProductsPricesAndCouponsAndBackAsksFirst() {
        // Two cart lines, 1001 and 1008, one unit each. The claimed coupon is counted as one
        // usable, while the coupon-discount line below stays hidden.
        State.User u = Checkouts.shopper(server, "co-show", 1001, 1, 1008, 1);
        Checkouts.address(server, u, "张三");
        Checkouts.claim(server, u, "c-x1-100");
        SubmitOrderActivity a = Checkouts.openSubmitOrder();

        assertEquals("张三", text(a, R.id.txtAddressName));
        assertEquals("江苏省南京市玄武区梅园新村街道长江路1号", text(a, R.id.txtAddressDetail));
        assertTrue(texts(a.findViewById(R.id.areaBillInfo)).contains("普通发票-个人-商品明细"));
        assertTrue(texts(a.findViewById(R.id.areaCouponInfo)).contains("1张可用"));
        ListView products = (ListView) a.findViewById(R.id.lisProducts);
        // Rows follow the cart order, 1001 then 1008. The expected strings show texts separating a
        // view's texts with bars, so the phone row also lists its gift line.
        View phone = products.getChildAt(0);
        View oven = products.getChildAt(1);
        assertTrue(texts(phone).contains("星河 X1 智能手机 黑色 64G|黑色 64G|¥1999.00|x1|[赠品]|星河 快充充电器 20W|x1"));
        assertEquals(View.GONE, phone.findViewById(R.id.indexStatusImage).getVisibility());
        assertEquals(View.VISIBLE, oven.findViewById(R.id.indexStatusImage).getVisibility());
        // 2299 + 529 original, 1999 + 459 to pay, freight free from 99
        assertEquals("商品金额|¥2828.00|", texts(a.findViewById(R.id.txtPriceTotal)));
        // The cashback is the gap between the two sums, 2828 − 2458 = 370. The amount to pay is
        // 2828 − 370 + 0 freight = 2458.
        assertEquals("返现|-¥370.00|", texts(a.findViewById(R.id.txtDiscount)));
        assertEquals(View.GONE, a.findViewById(R.id.txtCouponDiscount).getVisibility());
        assertEquals("运费|¥0.00|", texts(a.findViewById(R.id.txtFreight)));
        assertEquals("¥2458.00", text(a, R.id.txtAmountToPay));

        // Back asks first: cancel keeps the screen, and only confirming on a second press finishes
        // it.
        a.onBackPressed();
        assertEquals("温馨提示", dialogTitle());
        clickDialogButton("取消");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        clickDialogButton("确定");
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAddressPromptsAndTheNewOneIsUsed() {
        Checkouts.shopper(server, "co-first-address", 1004, 1);
        SubmitOrderActivity a = Checkouts.openSubmitOrder();
        // Without an address, the screen shows its no-address area and also raises a prompt dialog
        // straight away.
        assertEquals(View.VISIBLE, a.findViewById(R.id.areaNoAddress).getVisibility());
        assertEquals("温馨提示", dialogTitle());

        clickDialogButton("去添加");
        AddressDetailActivity detail = Checkouts.next(a, AddressDetailActivity.class);
        Checkouts.fillAddress(detail, "李四", new String[]{"浙江省", "杭州市", "西湖区", "北山街道"}, "北山路2号",
                "13912345678");
        // Saving the form finishes it. returnResult then hands its result to the submit screen,
        // which shows the new address as the one in use.
        Checkouts.clickRight(detail);
        waitFinishing(detail);
        Checkouts.returnResult(detail, a);

        waitText(a, R.id.txtAddressName, "李四");
        assertEquals("浙江省杭州市西湖区北山街道北山路2号", text(a, R.id.txtAddressDetail));
        assertEquals(View.GONE, a.findViewById(R.id.areaNoAddress).getVisibility());
    }

    @Test
    public void submitNeedsTheAgreementThenOpensPaymentAndEmptiesTheCart() {
        State.User u = Checkouts.shopper(server, "co-submit", 1004, 2, 1010, 1);
        // 1012 is added but unchecked, so it must stay out of the order and remain in the cart
        // afterwards.
        server.cart.addSku(u, 1012, 1);
        u.cart.get(1012L).checked = false;
        Checkouts.address(server, u, "王五");
        SubmitOrderActivity a = Checkouts.openSubmitOrder();

        // Without the agreement ticked, the pay button only shows a toast and creates no order.
        a.findViewById(R.id.btnStartPay).performClick();
        Checkouts.idle();
        assertEquals("请先阅读并同意《购买协议》", StandIn.latestToast());

        a.findViewById(R.id.cbx_select_agreement).performClick();
        a.findViewById(R.id.btnStartPay).performClick();
        waitFinishing(a);
        Intent payment = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The server's first order is the one just created. Its id must match the extra passed to
        // PaymentActivity, and its _state stays 1 until it is paid.
        JsonObject d = u.orders.get(0).getAsJsonObject("orderDetail");
        assertEquals(d.get("orderId").getAsString(), payment.getStringExtra("ORDER_ID"));
        assertEquals(1, u.orders.get(0).get("_state").getAsInt());
        assertEquals("王五", d.get("recvName").getAsString());
        assertEquals("1887.90", d.get("shouldPay").getAsString());
        // the unchecked line stays in the cart
        assertEquals("[1012]", u.cart.keySet().toString());
    }

    @Test
    public void outOfStockPartlyOrdersTheRestWhollyGoesBackAndOtherErrorsShowTheMessage() {
        // 1004 is in stock and 1008 is not, so the order goes through only in part. The dialog
        // lists the missing line, and continuing drops it from the cart and cuts the product list
        // to one row while the screen stays open.
        State.User u = Checkouts.shopper(server, "co-partly", 1004, 1, 1008, 1);
        Checkouts.address(server, u, "赵六");
        SubmitOrderActivity a = submitted();
        assertEquals("部分商品已无货", dialogTitle());
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.listView)).contains("暖家 微波炉 20L|x1"));
        clickDialogButton("继续下单");
        final ListView products = (ListView) a.findViewById(R.id.lisProducts);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return products.getAdapter().getCount() == 1;
            }
        });
        assertFalse(u.cart.containsKey(1008L));
        assertFalse(a.isFinishing());

        // With only 1008 in the cart nothing can be ordered, and choosing to go back to the cart
        // finishes the screen.
        State.User v = Checkouts.shopper(server, "co-wholly", 1008, 1);
        Checkouts.address(server, v, "钱七");
        SubmitOrderActivity b = submitted();
        assertEquals("所选商品均已无货", dialogTitle());
        clickDialogButton("返回购物车");
        assertTrue(b.isFinishing());

        State.User w = Checkouts.shopper(server, "co-gone", 1004, 1);
        Checkouts.address(server, w, "孙八");
        SubmitOrderActivity c = Checkouts.openSubmitOrder();
        // The address is removed on the server after the screen has loaded it. Submitting then
        // fails with the server's message as a toast, and no order is stored.
        w.addresses.clear();
        c.findViewById(R.id.cbx_select_agreement).performClick();
        c.findViewById(R.id.btnStartPay).performClick();
        waitToast("请填写收货地址");
        assertFalse(c.isFinishing());
        assertTrue(w.orders.isEmpty());
    }

    /** The screen of the logged-in shopper, after its agreed submit has come back with a dialog. */
    private static SubmitOrderActivity submitted() {
        // The wait skips the 温馨提示 title, which the screen also uses for its own prompts, so it
        // returns only once the submit result dialog is up. A null title means no dialog yet.
        SubmitOrderActivity a = Checkouts.openSubmitOrder();
        a.findViewById(R.id.cbx_select_agreement).performClick();
        a.findViewById(R.id.btnStartPay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTitle() != null && !"温馨提示".equals(dialogTitle());
            }
        });
        return a;
    }
}
