/*
 * Checks what the product detail page renders from the server data and where its rows and pictures
 * lead. It covers the upper part, the ad word link, the picture carousel and full-screen viewer,
 * service icons, gifts, reviews, recommendations, the lower part's tabs, share targets and the
 * seckill and presell countdowns. Each test logs out and opens pages through ProductPages, which
 * answers the page's requests before returning; started() then reads the Intent that a tap
 * produced. runOutTheCountdown advances the main looper's clock to drive the countdown views.
 */
package com.taltevik.b2c.product;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.BigImageShowActivity;
import com.taltevik.b2c.activity.EvaluateListActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.taltevik.b2c.product.ProductPages.click;
import static com.taltevik.b2c.product.ProductPages.latestPopup;
import static com.taltevik.b2c.product.ProductPages.loading;
import static com.taltevik.b2c.product.ProductPages.open;
import static com.taltevik.b2c.product.ProductPages.row;
import static com.taltevik.b2c.testing.StandIn.settle;
import static com.taltevik.b2c.product.ProductPages.shown;
import static com.taltevik.b2c.product.ProductPages.started;
import static com.taltevik.b2c.product.ProductPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the product page shows and where its rows lead: upper part, gifts, reviews, recommendations, lower part, share, countdowns. */
public class ProductPageTest extends AppTest {

    @After
    public void closePages() {
        ProductPages.closeAll();
    }

    @Test
    public void productPageShowsTheItemAndItsPicturesOpenFullScreen() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        // open() has already answered the page's requests, so the loading view is gone and the
        // fields show item 1001's data.
        assertFalse(loading(page));
        assertEquals("星河 X1 智能手机 黑色 64G", text(page, R.id.product_name_tv));
        assertEquals("6.1英寸全面屏 双摄", text(page, R.id.tv_subtitle));
        assertEquals("1999.00", text(page, R.id.tv_product_detail_price));
        assertTrue(shown(page, R.id.tv_product_detail_price_symbol));
        // Three service labels are added to the flow layout, and the reserve row stays hidden for
        // this item and area.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layoutDeliverGoodsFlowLayout)).getChildCount());
        assertFalse(shown(page, R.id.ll_reserve));

        // the ad word's link part opens the linked product
        TextView adWord = (TextView) page.findViewById(R.id.my_title_webview_tv);
        assertEquals("购机赠 星河快充充电器 数量有限", adWord.getText().toString());
        ((Spanned) adWord.getText()).getSpans(0, adWord.length(), ClickableSpan.class)[0].onClick(adWord);
        assertEquals("1006", started(page, ProductDetailActivity.class).getStringExtra("id"));

        // a picture of the carousel opens the pictures full screen at its place, "n / total"
        ViewPager carousel = (ViewPager) ((ViewGroup) page.findViewById(R.id.product_detail_imageLoopSlider)).getChildAt(0);
        // The carousel's first child is not assumed to be picture 0, so the expected index is
        // built from the Intent's position, for example position 0 gives "1 / 3".
        click(carousel.getChildAt(0));
        Intent bigImages = started(page, BigImageShowActivity.class);
        int position = bigImages.getIntExtra("position", -1);
        BigImageShowActivity big = Robolectric.buildActivity(BigImageShowActivity.class, bigImages).setup().get();
        assertEquals((position + 1) + " / 3", text(big, R.id.tv_index));
        ((ViewPager) big.findViewById(R.id.viewPager_show_bigPic)).setCurrentItem(2);
        assertEquals("3 / 3", text(big, R.id.tv_index));
    }

    @Test
    public void aServiceIconLoadedFromItsLinkIsDrawn() {
        StandIn.logout();
        final ProductDetailActivity page = open("1001");
        final TextView service = (TextView) ((ViewGroup) page.findViewById(R.id.layoutDeliverGoodsFlowLayout)).getChildAt(0);
        assertEquals("自营", service.getText().toString());
        // The icon is loaded from its link after the page shows, so the test waits until a left
        // compound drawable is set and then checks that it was given non-empty bounds.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getCompoundDrawables()[0] != null;
            }
        });
        assertFalse(service.getCompoundDrawables()[0].getBounds().isEmpty());
    }

    @Test
    public void unknownProductShowsTheServersMessage() {
        StandIn.logout();
        ProductDetailActivity page = open("9999");
        // An unknown sku gets the server's error message as a toast and leaves the title empty.
        assertEquals("商品不存在", StandIn.latestToast());
        assertEquals("", text(page, R.id.product_name_tv));
    }

    @Test
    public void giftsRowOpensTheGiftList() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        assertEquals("星河 快充充电器 20W", text(page, R.id.buyfree_default_title_tv));
        click(page, R.id.buyfree_info_rl);
        View gift = row((ListView) latestPopup().findViewById(R.id.buyfree_product_list_lv), 0);
        assertEquals("星河 快充充电器 20W", text(gift, R.id.buyfree_title_tv));
        // The count text has a leading space, " x1".
        assertEquals(" x1", text(gift, R.id.buyfree_count_tv));
    }

    @Test
    public void reviewSummaryLeadsToTheReviewList() {
        StandIn.logout();
        ProductDetailActivity page = open("1002");
        assertTrue(shown(page, R.id.ll_have_evaluate));
        // Sku 1002 shows 7 reviews, with 2 of them in the summary list. Both the row and a summary
        // picture start the list with itemId 1000, not the sku 1002 that opened the page.
        assertEquals("评价(7)", text(page, R.id.tv_pd_evaluate_count));
        ListView summary = (ListView) page.findViewById(R.id.evaluate_list);
        assertEquals(2, summary.getAdapter().getCount());
        click(page, R.id.ll_have_evaluate);
        assertEquals("1000", started(page, EvaluateListActivity.class).getStringExtra("itemId"));
        // a picture of a summary row leads to the list too
        ((AdapterView<?>) row(summary, 0).findViewById(R.id.gv_show_evaluate_imgs)).performItemClick(null, 0, 0);
        assertEquals("1000", started(page, EvaluateListActivity.class).getStringExtra("itemId"));

        // an item without reviews
        page = open("1006");
        assertTrue(shown(page, R.id.ll_no_evaluate));
        assertFalse(shown(page, R.id.ll_have_evaluate));
    }

    @Test
    public void recommendationsOpenTheirProducts() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        ViewGroup recommendations = (ViewGroup) page.findViewById(R.id.recyclerview_horizontal);
        // the other items of the first category, best sellers first
        assertEquals(3, recommendations.getChildCount());
        View first = recommendations.getChildAt(0);
        assertEquals("星河 快充充电器 20W", text(first, R.id.product_detail_recommend_item_title_tv));
        // Tapping a recommendation opens the detail page for that product's id.
        click(first.findViewById(R.id.product_detail_recommend_item_ll));
        assertEquals("1006", started(page, ProductDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void lowerPartShowsPicturesParametersAndQuestions() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        // loaded by itself (flag) with the page
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"img/p1001.png\""));
        // The server root is the base URL, so relative image paths such as img/p1001.png resolve
        // against it.
        assertEquals("http://" + server.host() + "/", web.getLastLoadDataWithBaseURL().baseUrl);

        click(page, R.id.params_tv);
        // The parameters tab replaces the web view's data with a table. The questions tab then
        // swaps to a list of 2 questions and hides the web view.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<td>品牌</td><td>星河</td>"));

        click(page, R.id.common_question_tv);
        assertTrue(shown(page, R.id.product_listview));
        assertFalse(shown(page, R.id.web_view));
        assertEquals(2, ((ListView) page.findViewById(R.id.product_listview)).getAdapter().getCount());

        // pulled up to the lower part (state 12): back-to-top shows and the lower part reloads
        page.onContentChange(12);
        settle();
        assertTrue(shown(page, R.id.back_top_iv));
        // Switching back to the pictures tab shows the web view again with the picture HTML
        // reloaded.
        click(page, R.id.pic_and_text_tv);
        assertTrue(shown(page, R.id.web_view));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"img/p1001.png\""));
    }

    @Test
    public void shareGoesThroughTheShareStandIns() {
        StandIn.logout();
        ProductDetailActivity page = open("1001");
        click(page, R.id.share_iv);
        View share = latestPopup();
        // Each target is expected to end in its own toast; because the toast can arrive later,
        // each tap waits for its text.
        shareTo(share, R.id.weixin_iv, "抱歉，您未安装微信客户端！");
        shareTo(share, R.id.sina_iv, "微博客户端不支持分享或微博客户端未安装或微博客户端是非官方版本");
        shareTo(share, R.id.qq_iv, "分享失败");
    }

    /**
     * Taps one share target and blocks until the latest toast equals the expected text; it relies
     * on StandIn.waitUntil to stop once the Callable returns true.
     */
    private static void shareTo(View share, int target, final String toast) {
        share.findViewById(target).performClick();
        StandIn.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(StandIn.latestToast());
            }
        });
    }

    @Test
    public void pageReloadsWhenAFlashSaleOrPresellCountdownEnds() {
        StandIn.logout();
        ProductDetailActivity page = open("1015");
        // Item 1015 shows the seckill block and price in place of the normal price row.
        assertTrue(shown(page, R.id.ll_product_detail_second_kill));
        assertFalse(shown(page, R.id.product_detail_price_rl));
        assertEquals("79", text(page, R.id.tv_product_detail_second_kill_price_yuan));
        runOutTheCountdown(page, R.id.product_detail_second_kill_timer_countdownview);

        page = open("1013");
        assertTrue(shown(page, R.id.ll_appointment));
        runOutTheCountdown(page, R.id.product_detail_timer_countdownview);
    }

    /** Lets the countdown run out: the page reloads, and the countdown starts again from the server's time. */
    private static void runOutTheCountdown(ProductDetailActivity page, int countdownId) {
        TextView countdown = (TextView) page.findViewById(countdownId);
        // Reads the countdown as HH:MM:SS; for example, 01:02:03 gives (1*60+2)*60+3 = 3723
        // seconds.
        String[] hms = countdown.getText().toString().split(":");
        long seconds = (Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1])) * 60 + Long.parseLong(hms[2]);
        // More than 2 seconds must remain so the page can be checked just before the end.
        assertTrue(seconds > 2);
        // At 2 seconds before zero no reload may have started. The clock then moves one second at
        // a time, up to 5 times, until the loading view appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 2));
        assertFalse(loading(page));
        for (int s = 0; s < 5 && !loading(page); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(loading(page));
        // Settling answers the reload. The countdown restarts from the server's time, so it must
        // not read 00:00:00.
        settle();
        assertFalse(loading(page));
        assertFalse("00:00:00".equals(countdown.getText().toString()));
    }
}
