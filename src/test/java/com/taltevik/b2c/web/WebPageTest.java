package com.taltevik.b2c.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.fragment.SingleWebViewFragment;
import com.taltevik.b2c.mine.MineScreens;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shopstub.Placeholder;
import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {

    /**
     * Runs after every test so screens opened through MineScreens don't carry over into the next
     * test.
     */
    @After
    public void closeScreens() {
        MineScreens.closeAll();
    }

    /** The web page screen for a URL, opened with the Intent of SingleWebViewActivity.start. */
    private static SingleWebViewActivity openPage(String url) {
        // A throwaway Activity used only to call start; its recorded next Intent is handed to
        // MineScreens, which opens the real screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SingleWebViewActivity.start(from, url);
        return MineScreens.open(SingleWebViewActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    private String url(String path) {
        return "http://" + server.host() + path;
    }

    @Test
    public void returnsPageLoadsWithTheTokenShowsItsTitleAndGoesBackThroughHistory() throws Exception {
        State.User u = StandIn.login("web-returns");
        synchronized (u) {
            u.nickname = "小红";
        }
        // Opened by clicking the returns row on the Mine tab, which must load /myreturnlist.html.
        SingleWebViewActivity page = MineScreens.openFromMineTab(SingleWebViewActivity.class, R.id.layout_my_return);
        ShadowWebView web = shadowOf(webView(page));
        assertEquals(url("/myreturnlist.html"), web.getLastLoadedUrl());
        // The session token goes in the App-Token header, and fetching the same URL with those
        // headers must render the page for this user by nickname.
        assertEquals(AccountManager.getToken(), web.getLastAdditionalHttpHeaders().get("App-Token"));
        assertTrue(MineScreens.fetch(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders())
                .contains("小红, 您暂无可退货的订单"));

        // the web view reports the page loaded: its title goes to the title bar
        web.getWebViewClient().onPageStarted(webView(page), web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(webView(page), web.getLastLoadedUrl());
        // The title bar must show whatever title the web view reports for the loaded page.
        assertEquals(webView(page).getTitle(), ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

        // With history to go back through, back must call goBack once, show the close button and
        // keep the screen open.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_close).getVisibility());
        assertFalse(page.isFinishing());
        // With no history left, back must finish the screen.
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noTokenGoesToOtherHostsAndAFailedLoadShowsTheErrorViewThatRetries() {
        StandIn.login("web-error");
        // A page on another host is loaded with no extra headers, so the token isn't sent there.
        SingleWebViewActivity page = openPage("http://example.com/help.html");
        ShadowWebView web = shadowOf(webView(page));
        assertTrue(web.getLastAdditionalHttpHeaders().isEmpty());

        // Simulates a failed load in the order a WebView reports one: start, a host-lookup error,
        // then finish.
        WebViewClient client = web.getWebViewClient();
        String url = "http://example.com/help.html";
        client.onPageStarted(webView(page), url, null);
        client.onReceivedError(webView(page), WebViewClient.ERROR_HOST_LOOKUP, "unknown host", url);
        client.onPageFinished(webView(page), url);
        View retry = page.findViewById(R.id.tvNetErrorRefresh);
        // The error view's retry button must be showing, and the title must stay empty rather than
        // being taken from the failed page.
        assertTrue(retry.isShown());
        assertEquals("", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

        // Kept for an identity check: a retry must load again, which records a new header map, and
        // it must load the URL that failed.
        Map<String, String> before = web.getLastAdditionalHttpHeaders();
        retry.performClick();
        assertNotSame(before, web.getLastAdditionalHttpHeaders());
        assertEquals(url, web.getLastLoadedUrl());
    }

    @Test
    public void bridgeRefreshesTheCartBadgeSharesAndLogsIn() throws Exception {
        // The user starts with 3 of item 1001 in the cart, set under the user's lock.
        final State.User u = StandIn.login("web-bridge");
        synchronized (u) {
            u.cart.put(1001L, new State.CartLine(1001L, 3));
        }
        final MainActivity main = MineScreens.openMineTab();
        final TextView badge = (TextView) main.findViewById(R.id.tabCart).findViewById(R.id.tabBadge);
        // Waits until the Mine tab's cart badge shows 3, the count held for this user.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.isShown() && "3".equals(badge.getText().toString());
            }
        });
        main.findViewById(R.id.layout_my_return).performClick();
        // Opens the returns page from the Mine tab and takes the Java object the page registered
        // for scripts as "bridge".
        SingleWebViewActivity page = MineScreens.open(SingleWebViewActivity.class, shadowOf(main).getNextStartedActivity());
        final SingleWebViewFragment.JsBridge bridge =
                (SingleWebViewFragment.JsBridge) shadowOf(webView(page)).getJavascriptInterface("bridge");

        // the page's script calls the bridge on the web view's own thread
        synchronized (u) {
            // The count changes only in the server's state; the badge must follow once the bridge
            // is asked to update.
            u.cart.get(1001L).num = 5;
        }
        // Called off the main thread, so the badge check passes only if the bridge's update
        // reaches the main thread.
        onScriptThread(new Runnable() {
            @Override
            public void run() {
                bridge.update_cart_num();
            }
        });
        // Polls until the badge reads 5.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(badge.getText().toString());
            }
        });

        onScriptThread(new Runnable() {
            @Override
            public void run() {
                bridge.show_share_dialog("退货单", "七天无理由退货", url("/myreturnlist.html"), url("/img/p1001.png"));
            }
        });
        // Idles the main looper so work the bridge posted there runs before the popup is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window must be the showing share dialog, recognised by its weixin_iv
        // view.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertTrue(share.getContentView().findViewById(R.id.weixin_iv) != null);

        onScriptThread(new Runnable() {
            @Override
            public void run() {
                bridge.login();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Calling login on the bridge must start LoginActivity from the page.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs the call on a new thread named JavaBridge and joins it, so the call has returned when
     * this does, though anything it posted to the main looper still needs an idle.
     */
    private static void onScriptThread(Runnable call) throws InterruptedException {
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
    }

    @Test
    public void linksRouteToTheAppsScreensOrStayInThePage() throws Exception {
        // Logged out, so the page is fetched and loaded without a session.
        StandIn.logout();
        SingleWebViewActivity page = openPage(url("/myreturnlist.html"));
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // the page's own link, logged out: its login page opens the app's
        String html = MineScreens.fetch(url("/myreturnlist.html"), shadowOf(view).getLastAdditionalHttpHeaders());
        // The greedy leading .* makes the group capture the last href in the page, and the whole
        // text is replaced by it; the href is a path, so url() adds the host back.
        String href = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // true means the client handled the link itself; here it opens LoginActivity instead of
        // loading the page.
        assertTrue(client.shouldOverrideUrlLoading(view, url(href)));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // An item link opens the product screen with the number from the path as the id extra,
        // here 1006.
        assertTrue(client.shouldOverrideUrlLoading(view, url("/item/1006.html")));
        Intent item = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1006", item.getStringExtra("id"));

        // The pay redirect opens the payment screen and passes orderId on as ORDER_ID.
        assertTrue(client.shouldOverrideUrlLoading(view, url("/app/pay/redirectPay?orderId=77")));
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("77", pay.getStringExtra("ORDER_ID"));

        // An app-scheme link on the shop's host is passed on as an Intent whose data is the link
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "blacksharkmall://" + server.host() + "/order/2"));
        Intent scheme = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("blacksharkmall://" + server.host() + "/order/2"), scheme.getData());

        // The site root opens the main screen.
        assertTrue(client.shouldOverrideUrlLoading(view, url("/")));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a pay link without its order and an app link no screen takes: a toast, nothing opened
        for (String bad : new String[]{url("/app/pay/redirectPay"), "blacksharkmall://" + server.host() + "/shop/1"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, bad));
            // Idles so the toast posted for the bad link is shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page.getString(R.string.web_url_open_error), StandIn.latestToast());
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        // other pages load in the web view
        assertFalse(client.shouldOverrideUrlLoading(view, url("/help/shopping.html")));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/"));
        // Neither plain page may have started a screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void fileInputIsAnsweredWithThePickedPhotoCompressed() throws Exception {
        StandIn.login("web-file");
        SingleWebViewActivity page = openPage(url("/help/couponUsage.html"));
        WebView view = webView(page);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        // Asks the chooser with a callback that records every answer; no chooser params are
        // passed.
        chrome.onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);

        // the picker stand-in asks the system's picker, which hands back a photo
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The page must have started PhotoPickerActivity for a result, and the picker is then
        // built from that exact Intent.
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        // A PNG made by Placeholder.png, written to the cache directory, is the photo the system
        // picker hands back.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(Placeholder.png("photo", 200));
        out.close();
        // The picker receives the system's answer carrying the file's URI and must then finish
        // with a result of its own.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());

        // That result is passed back to the page, which must answer the chooser exactly once with
        // a non-empty .jpg file.
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, answers.size());
        File compressed = new File(answers.get(0)[0].getPath());
        assertTrue(compressed.getName().endsWith(".jpg") && compressed.length() > 0);
    }
}
