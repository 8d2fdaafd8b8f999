/*
 * Robolectric tests of the order detail screen and the actions it and the list offer: cancel,
 * confirm receipt, pay, tracking and shipping in-stock items first. Each test logs in its own
 * user, creates orders straight on the server field, and opens the list or detail through the
 * Orders helpers. It then drives clicks and uses StandIn.waitUntil until the UI or server state
 * loaded in the background matches. The private open helper returns a detail only once its id text
 * shows the expected order, so every assertion after it sees loaded data.
 */
package com.taltevik.b2c.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.activity.MyOrderDetailActivity;
import com.taltevik.b2c.activity.MyOrderHistoryActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.model.MyOrderHistoryResult;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends AppTest {

    /**
     * A to-pay order with skus 1001 and 1005 and a full invoice is opened from the top of its row
     * on tab 0. The checks cover the pay tip and bar, the address, the invoice block, the totals
     * with zero freight, the hidden discount block, the product rows and the service phone.
     */
    @Test
    public void tappingARowShowsTheOrderDetail() {
        State.User u = StandIn.login("order-detail");
        // Passing an invoice object to Orders.toPay is what makes llInvoiceInfo visible; the
        // no-invoice overload passes null.
        JsonObject invoice = ShopServer.obj("dealInvoiceTypeName", "普通发票", "dealInvoiceTitle", "星河科技有限公司",
                "dealInvoiceContentName", "明细", "dealInvoiceCode", "91110000MA0000000X");
        String id = Orders.toPay(server, u, invoice, 1001L, 1005L);
        MyOrderActivity orders = Orders.openOrders(0);
        Orders.row(orders, 0, id).findViewById(R.id.rltTopPart).performClick();
        final MyOrderDetailActivity detail = open(orders, id);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_tips).getVisibility());
        assertEquals("请在24小时内完成付款，逾期订单将自动取消", text(detail, R.id.txt_tips));
        assertEquals("您提交了订单，请等待付款", text(detail, R.id.txt_history_status));
        assertEquals("待付款", text(detail, R.id.txtStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rltToPayBar).getVisibility());
        assertEquals("¥2198.00", text(detail, R.id.txtMoney));
        // Name, phone and address sit in three views; joining them with spaces lets one assertion
        // compare them against the address Orders.toPay sends.
        assertEquals("张三 13800138000 北京市 朝阳区 建国路1号", text(detail, R.id.txt_name) + " "
                + text(detail, R.id.txt_phone) + " " + text(detail, R.id.txt_address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llInvoiceInfo).getVisibility());
        assertEquals("普通发票 星河科技有限公司 91110000MA0000000X 明细", text(detail, R.id.txtInvoiceType) + " "
                + text(detail, R.id.txtInvoiceTitle) + " " + text(detail, R.id.txtInvoiceCode) + " "
                + text(detail, R.id.txtInvoiceContent));
        assertEquals("¥2198.00 ¥0.00 ¥2198.00", text(detail, R.id.txtTotalPrice) + " " + text(detail, R.id.txtFreight)
                + " " + text(detail, R.id.txtRealMoney));
        assertEquals(View.GONE, detail.findViewById(R.id.llDiscount).getVisibility());
        assertEquals("客服时间：9:00-21:00", text(detail, R.id.txtServiceTime));

        ListView products = (ListView) detail.findViewById(R.id.list_products);
        // One product row for each sku passed to toPay, since each goes in with quantity 1.
        assertEquals(2, products.getAdapter().getCount());
        View product = products.getAdapter().getView(0, null, products);
        assertEquals("星河 X1 智能手机 黑色 64G ¥1999.00 x1", text(product, R.id.txt_title) + " "
                + text(product, R.id.txt_price) + " " + text(product, R.id.txt_count));
        // The row click starts ProductDetailActivity with the sku as the string extra "id"; "1001"
        // matches the first sku, so rows keep creation order.
        product.findViewById(R.id.llt_item).performClick();
        Intent productPage = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), productPage.getComponent().getClassName());
        assertEquals("1001", productPage.getStringExtra("id"));

        // Orders.click idles the main looper after the click, so the started dial intent and any
        // toast are in place before they are read.
        Orders.click(detail.findViewById(R.id.txtCustomerTelephone));
        assertEquals("tel:400-600-8800", shadowOf(detail).getNextStartedActivity().getDataString());
        // The recommend block turns visible later than the rest of the detail, so it is awaited
        // instead of asserted at once.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Cancelling needs a reason: a first submit with none only toasts, and a second submit after
     * choosing one cancels on the server and closes the detail.
     */
    @Test
    public void cancellingWithAReasonClosesTheDetailAndRefreshesTheList() {
        State.User u = StandIn.login("order-cancel");
        final String id = Orders.toPay(server, u, 1005L);
        final MyOrderActivity orders = Orders.openOrders(0);
        Orders.row(orders, 0, id).findViewById(R.id.rltTopPart).performClick();
        final MyOrderDetailActivity detail = open(orders, id);

        Orders.click(detail.findViewById(R.id.txtCancel));
        // The cancel button opens a PopupWindow rather than a dialog, so it is fetched as the
        // application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.findViewById(R.id.tv_submit).performClick();
        // The toast is posted to the main looper, so it is visible only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择原因再提交!", StandIn.latestToast());
        RadioGroup reasons = (RadioGroup) content.findViewById(R.id.rg_reason_selection);
        // Child 9 of the RadioGroup is used; asserting its label first makes the test fail clearly
        // if the reason list is reordered.
        assertEquals("不想买了", ((TextView) reasons.getChildAt(9)).getText().toString());
        reasons.getChildAt(9).performClick();
        content.findViewById(R.id.tv_submit).performClick();
        // Both conditions are needed: the detail finishing and the tab 0 row showing the cancelled
        // state, which only happens once the list has reloaded.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing() && "已取消".equals(Orders.stateOf(orders, 0, id));
            }
        });
        assertEquals("订单已取消", StandIn.latestToast());
        // The newest track log entry, read from data.orderDealLogList[0].wlStateDesc of the reply,
        // records the chosen reason.
        assertEquals("您的订单已取消，原因：不想买了", Orders.call("app/order/track", ShopServer.obj("orderId", id))
                .getAsJsonObject("data").getAsJsonArray("orderDealLogList").get(0).getAsJsonObject()
                .get("wlStateDesc").getAsString());
    }

    @Test
    public void confirmingReceiptCompletesTheOrderAndMovesItToEvaluate() {
        State.User u = StandIn.login("order-confirm");
        // A shipped order is listed on tab 2, where its row offers confirm receipt.
        final String id = Orders.shipped(server, u, 1005L);
        final MyOrderActivity orders = Orders.openOrders(2);
        View row = Orders.row(orders, 2, id);
        // Badges load apart from the rows, so the count of 1 for this single order is awaited.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(Orders.badge(orders, 2));
            }
        });

        Orders.button(row, "确认收货").performClick();
        // Confirming asks first; the dialog's positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when the order has left tab 2 (stateOf returns null) and tab 3 counts it.
                return Orders.stateOf(orders, 2, id) == null && "1".equals(Orders.badge(orders, 3));
            }
        });
        assertEquals("已确认收货", StandIn.latestToast());
        // Orders.badge returns "" for a hidden badge, so tab 2 no longer shows a count.
        assertEquals("", Orders.badge(orders, 2));
    }

    /**
     * Both the list row's pay button and the detail's txtPay start PaymentActivity with the order
     * id as ORDER_ID.
     */
    @Test
    public void payingOpensThePaymentScreenFromTheListAndTheDetail() {
        State.User u = StandIn.login("order-pay");
        String id = Orders.toPay(server, u, 1005L);
        MyOrderActivity orders = Orders.openOrders(1);
        View row = Orders.row(orders, 1, id);

        Orders.button(row, "去支付").performClick();
        // getNextStartedActivity removes this intent from the queue, so the open call below
        // follows the detail intent that the row click starts.
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra("ORDER_ID"));

        row.findViewById(R.id.rltTopPart).performClick();
        MyOrderDetailActivity detail = open(orders, id);
        Orders.click(detail.findViewById(R.id.txtPay));
        pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra("ORDER_ID"));
    }

    /**
     * The logistics button of a shipped order opens the history screen, which shows the id and
     * state header and the log with the newest entry first.
     */
    @Test
    public void trackingShowsTheHeaderAndTheLogNewestFirst() {
        State.User u = StandIn.login("order-track");
        String id = Orders.shipped(server, u, 1005L);
        MyOrderActivity orders = Orders.openOrders(2);
        Orders.button(Orders.row(orders, 2, id), "查看物流").performClick();
        MyOrderHistoryActivity history = Orders.follow(orders, MyOrderHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.listOrderHistory);
        // The count is taken from the HeaderViewListAdapter and so includes any header or footer
        // rows; the log entries are read from the wrapped adapter.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });

        assertEquals("订单号：" + id, text(history, R.id.txt_order_id));
        assertEquals("订单状态：待收货", text(history, R.id.txt_status));
        ListAdapter log = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Index 0 is the shipment entry, whose text carries "SF" followed by the order id, then
        // payment, then submission.
        assertEquals("您的订单已出库，快递单号 SF" + id, ((MyOrderHistoryResult.MyOrderHistoryItem) log.getItem(0)).acceptAddress);
        assertEquals("您的订单已付款，等待仓库出库", ((MyOrderHistoryResult.MyOrderHistoryItem) log.getItem(1)).acceptAddress);
        assertEquals("您提交了订单，请等待付款", ((MyOrderHistoryResult.MyOrderHistoryItem) log.getItem(2)).acceptAddress);
    }

    /**
     * A paid order with one missing sku cannot ship; the detail offers in-stock-first, which
     * splits the order so the original can then ship.
     */
    @Test
    public void shippingInStockItemsFirstSplitsOffTheMissingOnes() {
        State.User u = StandIn.login("order-split");
        String id = Orders.toPay(server, u, 1005L, 1008L);
        server.order.paid(u, id);
        try {
            server.order.ship(u, id);
            fail("the warehouse waits for the missing item");
        } catch (ShopServer.ApiError expected) {
            // 1008 is out of stock
        }
        // A bare Activity serves as the caller, so MyOrderDetailActivity.start can be followed
        // like a real launch.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyOrderDetailActivity.start(caller, id);
        final MyOrderDetailActivity detail = open(caller, id);

        LinearLayout bar = (LinearLayout) detail.findViewById(R.id.llt_section_bottom_bar);
        // In this state the bottom bar holds exactly one action.
        assertEquals(1, bar.getChildCount());
        assertEquals("有货先发", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action opens a DialogFragment tagged StockFirstFragment; each of its two lists holds
        // one line, matching the two skus.
        View dialog = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("StockFirstFragment")).getView();
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.rlv_stock)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.rlv_no_stock)).getAdapter().getItemCount());
        Orders.click(dialog.findViewById(R.id.btnPositive));
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });

        assertEquals("已优先为您保留有货商品", StandIn.latestToast());
        // After the split this user holds two orders, the original and the part split off.
        assertEquals(2, u.orders.size());
        // Shipping the same id must now succeed; an ApiError here fails the test.
        server.order.ship(u, id);
    }

    /**
     * A discount entry with only an id and a title, and none of the sale-term fields, must not
     * stop the detail from loading.
     */
    @Test
    public void anOrderWhoseDiscountHasNoSaleTermsStillShowsItsDetail() {
        State.User u = StandIn.login("order-discount");
        String id = Orders.toPay(server, u, 1005L);
        JsonArray discounts = new JsonArray();
        discounts.add(ShopServer.obj("id", "9001", "batch_title", "新人券"));
        // get(0) is the only order this user has; it is edited while holding the user's monitor.
        synchronized (u) {
            u.orders.get(0).add("discountList", discounts);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyOrderDetailActivity.start(caller, id);
        MyOrderDetailActivity detail = open(caller, id);
        assertEquals("待付款", text(detail, R.id.txtStatus));
    }

    /** The detail the caller started, once loaded. */
    private static MyOrderDetailActivity open(Activity caller, final String id) {
        // follow checks that the caller's next started intent targets the detail class and builds
        // the activity from it; the data still arrives later, hence the wait on txtId.
        final MyOrderDetailActivity detail = Orders.follow(caller, MyOrderDetailActivity.class);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.equals(text(detail, R.id.txtId));
            }
        });
        return detail;
    }

    /**
     * Casts to TextView, so an id that names another view type throws ClassCastException, and a
     * missing id throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
