/*
 * Drives payment end to end under Robolectric. A shopper's cart is submitted to open
 * PaymentActivity, and the WebView's last URL and headers are replayed to fetch the cashier page.
 * The JavaScript call found in that page is then made directly on the JsPaymentBridge. The wallet
 * activity the bridge starts is built from its intent, and its result is handed back to the
 * payment screen, so each pay ends with a toast. The other tests open the payment and pay-success
 * screens directly on an order created in server state.
 */
package com.taltevik.b2c.checkout;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.activity.PaySuccessActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.payment.JsPaymentBridge;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.wangyin.payment.jdpaysdk.JDPay;
import com.wangyin.payment.jdpaysdk.JDPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopstub.State;

import static com.taltevik.b2c.checkout.Checkouts.clickDialogButton;
import static com.taltevik.b2c.checkout.Checkouts.text;
import static com.taltevik.b2c.checkout.Checkouts.waitFinishing;
import static com.taltevik.b2c.checkout.Checkouts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment (job 7) through the cashier page and the payment stand-in, and the pay success screen (job 8). */
public class PaymentTest extends AppTest {

    @Test
    public void theCashierPagePaysThroughTheWalletWhichAnswersUnpaidUnlessTheTestPays() throws Exception {
        // A shopper with one unit of 1004 in the cart and an address. Ticking the agreement box
        // first is what lets the pay button submit.
        State.User u = Checkouts.shopper(server, "co-pay", 1004, 1);
        Checkouts.address(server, u, "张三");
        SubmitOrderActivity submit = Checkouts.openSubmitOrder();
        submit.findViewById(R.id.cbx_select_agreement).performClick();
        submit.findViewById(R.id.btnStartPay).performClick();
        waitFinishing(submit);
        // The started PaymentActivity carries the new order's id, which must later reach the
        // success screen unchanged.
        PaymentActivity payment = Checkouts.next(submit, PaymentActivity.class);
        String orderId = payment.getIntent().getStringExtra("ORDER_ID");

        // No result is set before this first pay, and the wallet then answers as cancelled.
        // Neither the cancelled nor the failed answer moves the order from state 1 or closes the
        // payment screen.
        assertEquals("支付已取消", pay(payment));
        assertEquals("支付失败", pay(payment, "JDP_PAY_FAIL"));
        assertEquals(1, u.orders.get(0).get("_state").getAsInt());
        assertFalse(payment.isFinishing());

        // Only a success result moves the order's _state from 1 to 2, finishes the payment screen
        // and starts PaySuccessActivity. The id extra is named ORDER_ID on the payment screen but
        // order_id on the success screen.
        pay(payment, "JDP_PAY_SUCCESS");
        assertTrue(payment.isFinishing());
        assertEquals(2, u.orders.get(0).get("_state").getAsInt());
        Intent success = shadowOf(payment).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(orderId, success.getStringExtra("order_id"));
    }

    @Test
    public void backFromTheCashierAsksThenOpensTheOrderList() {
        // nextId gives each test a distinct login, so orders made by other tests never show up
        // here.
        State.User u = StandIn.login("co-pay-back-" + server.state.nextId());
        PaymentActivity payment = open(PaymentActivity.class, "ORDER_ID", order(u));
        // The first back press only shows a dialog, and choosing to continue keeps the screen.
        // Only the leave button on a second press finishes it and opens the order list on tab 0;
        // the -1 default makes a missing extra fail.
        payment.onBackPressed();
        clickDialogButton("继续支付");
        assertFalse(payment.isFinishing());
        payment.onBackPressed();
        clickDialogButton("确定离开");
        assertTrue(payment.isFinishing());
        Intent orders = shadowOf(payment).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(0, orders.getIntExtra("tab", -1));
    }

    @Test
    public void paySuccessShowsTheOrderAndRecommendationsAndLeadsHomeOrToTheOrders() {
        State.User u = StandIn.login("co-paid-" + server.state.nextId());
        final PaySuccessActivity a = open(PaySuccessActivity.class, "order_id", order(u));
        // The order detail and the recommendations load asynchronously, so the checks below wait
        // until both areas are visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.ll_order_detail).getVisibility() == View.VISIBLE
                        && a.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("张三", text(a, R.id.tv_order_name));
        assertEquals("13800000000", text(a, R.id.tv_order_phone));
        assertEquals("江苏省南京市玄武区梅园新村街道长江路1号", text(a, R.id.tv_order_address));
        assertEquals("¥2198.00", text(a, R.id.tv_order_money));
        RecyclerView recommend = (RecyclerView) a.findViewById(R.id.listSuggestProducts);
        // Equal counts mean every recommended item has been laid out as a child, not only the
        // first screenful.
        assertEquals(recommend.getAdapter().getItemCount(), recommend.getChildCount());

        Checkouts.click(a.findViewById(R.id.btn_start_main));
        // getNextStartedActivity takes the intent off the queue, so the second check sees only
        // what the order button started.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Checkouts.click(a.findViewById(R.id.btn_start_my_order));
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A to-pay order of the user (1001 and 1005 to 张三), as the stand-in keeps it; returns its id. */
    private static String order(State.User u) {
        // The address must exist before createOrder, which is given its first entry.
        Checkouts.address(server, u, "张三");
        // LinkedHashMap keeps 1001 ahead of 1005 in the order lines.
        Map<Long, Integer> items = new LinkedHashMap<Long, Integer>();
        items.put(1001L, 1);
        items.put(1005L, 1);
        JsonObject order = server.order.createOrder(u, items, u.addresses.get(0), null, null);
        return order.getAsJsonObject("orderDetail").get("orderId").getAsString();
    }

    private static <T extends android.app.Activity> T open(Class<T> cls, String extra, String orderId) {
        // The extra name is a parameter because the two screens read the order id under different
        // keys. setup runs the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, orderId);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Pays as the test says: the payment stand-in answers this status. */
    private static String pay(PaymentActivity payment, String status) throws Exception {
        // The result is set before pay(payment) builds the wallet activity, which answers with it.
        JDPay.setNextResultForTest(status);
        return pay(payment);
    }

    /**
     * Presses the cashier page's pay button: the page is fetched as the WebView loads it (its URL and headers) and the
     * call of its button is made on the JS bridge. The wallet's answer goes back to the payment screen; returns the
     * toast shown then.
     */
    private static String pay(PaymentActivity payment) throws Exception {
        WebView webView = (WebView) payment.findViewById(R.id.webView);
        // The page last loaded must be redirectPay for this screen's order id; the URL itself is
        // the failure message.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/app/pay/redirectPay?orderId=" + payment.getIntent().getStringExtra("ORDER_ID")));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Copying the WebView's extra headers makes the server answer this fetch as it would the
        // page load itself.
        for (Map.Entry<String, String> h : shadowOf(webView).getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(h.getKey(), h.getValue());
        }
        // The pattern finds the first JDPaySDk.pay call with three single-quoted arguments. An
        // argument containing a quote would not match. The three groups go to the bridge as they
        // stand.
        Matcher call = Pattern.compile("JDPaySDk\\.pay\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(read(page.getInputStream()));
        assertTrue(call.find());
        ((JsPaymentBridge) shadowOf(webView).getJavascriptInterface("JDPaySDk")).pay(call.group(1), call.group(2), call.group(3));
        // Runs the work the bridge posted, which starts the wallet for a result.
        Checkouts.idle();

        ShadowActivity.IntentForResult wallet = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(JDPayActivity.class.getName(), wallet.intent.getComponent().getClassName());
        // Only create is run, and by then the wallet activity has set its result code and intent.
        // These are fed back through receiveResult, as onActivityResult would deliver them.
        JDPayActivity answer = Robolectric.buildActivity(JDPayActivity.class, wallet.intent).create().get();
        shadowOf(payment).receiveResult(wallet.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        Checkouts.idle();
        // After idling, the latest toast is the payment screen's reaction to the wallet's answer.
        return StandIn.latestToast();
    }

    /**
     * Reads the whole stream in 4096-byte chunks until read returns -1 at the end. It then decodes
     * the bytes as UTF-8 so the page's Chinese text survives for the regex.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
