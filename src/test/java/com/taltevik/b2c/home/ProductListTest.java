/*
 * Tests the category product list (ProductListActivity) and the search request behind it. open
 * calls ProductListActivity.start from a bare activity, builds the screen from the Intent that
 * call started, and waits until either products or the empty view show. tap clicks a sort or
 * filter control and waits through Screens.awaitTitles for the reloaded order. The tests cover
 * opening a product, sorting by sales and by price both ways, the in-stock filter, the query
 * parameters SearchItemRequest builds, paging on scroll, and an empty category.
 */
package com.taltevik.b2c.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.ProductListActivity;
import com.taltevik.b2c.net.SearchItemRequest;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The product list of a category (opened from the app channel's hot categories and topics) on app/search/item. */
public class ProductListTest extends AppTest {

    /** The list as ProductListActivity.start opens it, once its first reply is shown. */
    private static ProductListActivity open(int type, String value, String title) {
        // start needs an activity to start from; a plain one serves, and Screens.nextStarted then
        // takes the Intent it fired.
        ProductListActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), type, value, title);
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, Screens.nextStarted())
                .setup().get();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either condition marks the first reply as handled: products fill the adapter, or
                // a category without any shows layout_empty.
                return products(list).getAdapter().getItemCount() > 0
                        || list.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        return list;
    }

    private static RecyclerView products(Activity list) {
        return (RecyclerView) list.findViewById(R.id.rcv_products);
    }

    /** Taps the view and waits until the list shows these products. */
    private static void tap(ProductListActivity list, int id, String... expected) {
        list.findViewById(id).performClick();
        Screens.awaitTitles(products(list), Arrays.asList(expected));
    }

    @Test
    public void aCategorysProductsOpenTheirPage() {
        ProductListActivity list = open(1, "2", "家用电器");
        // The title passed to start must appear somewhere on the screen.
        Screens.waitForText(list.getWindow().getDecorView(), "家用电器");
        assertEquals(Arrays.asList("暖家 智能电饭煲 4L", "暖家 微波炉 20L", "清风 落地电风扇", "清风 塔式循环扇 Pro"),
                Screens.titles(products(list)));
        // clickItem waits for at least four items and layout, then taps position 0.
        Screens.clickItem(products(list), 4, 0);
        assertEquals(ProductDetailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void salesPriceBothWaysAndInStockOnlyReloadTheList() {
        ProductListActivity list = open(2, "21", "厨房电器");
        ImageView arrow = (ImageView) list.findViewById(R.id.imgIndexFilterByPrice);
        // Each tap reloads the list; the expected titles give the order the server returns for
        // that sort.
        tap(list, R.id.txtIndexFilterBySales, "暖家 智能电饭煲 4L", "暖家 电压力锅 5L", "暖家 微波炉 20L", "暖家 空气炸锅 5L");
        tap(list, R.id.layoutFilterByPrice, "暖家 空气炸锅 5L", "暖家 智能电饭煲 4L", "暖家 电压力锅 5L", "暖家 微波炉 20L");
        // The price arrow's drawable level is 1 after the first price tap, 2 after the second, and
        // 0 again once default is chosen.
        assertEquals(1, arrow.getDrawable().getLevel());
        tap(list, R.id.layoutFilterByPrice, "暖家 微波炉 20L", "暖家 电压力锅 5L", "暖家 智能电饭煲 4L", "暖家 空气炸锅 5L");
        assertEquals(2, arrow.getDrawable().getLevel());
        // In stock only drops the microwave, leaving three products.
        tap(list, R.id.layoutFilterByStock, "暖家 电压力锅 5L", "暖家 智能电饭煲 4L", "暖家 空气炸锅 5L");
        assertTrue(list.findViewById(R.id.imgIndexFilterStock).isSelected());
        tap(list, R.id.txtIndexFilterByDefault, "暖家 智能电饭煲 4L", "暖家 空气炸锅 5L", "暖家 电压力锅 5L");
        assertEquals(0, arrow.getDrawable().getLevel());
    }

    @Test
    public void theFilterSendsOnlyWhatIsSet() {
        // Empty keywords send no keyWords, sort type 2 sends sort=desc, state -2 sends state=1,
        // and the page goes as given.
        SearchItemRequest.SearchFilter filter = new SearchItemRequest.SearchFilter().setKeyWords("").setCat2Id("21")
                .setSortType(2).setState(-2).setPage(3);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("cat2Id", "21");
        expected.put("sort", "desc");
        expected.put("state", "1");
        expected.put("page", "3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(expected, new SearchItemRequest(activity, filter).getQueryParams());
        // Sort type 0 removes sort, sale sort 1 adds sortBySale=desc, and state 0 removes state.
        filter.setSortType(0).setSortBySaleType(1).setState(0);
        expected.remove("sort");
        expected.remove("state");
        expected.put("sortBySale", "desc");
        assertEquals(expected, new SearchItemRequest(activity, filter).getQueryParams());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLast() {
        ProductListActivity list = open(1, "2", "家用电器");
        final RecyclerView products = products(list);
        Screens.scrollToEnd(products);
        // The first scroll loads the next page, growing the list from four products to seven.
        List<String> all = Screens.awaitTitles(products, Arrays.asList("暖家 智能电饭煲 4L", "暖家 微波炉 20L",
                "清风 落地电风扇", "清风 塔式循环扇 Pro", "暖家 空气炸锅 5L", "清风 暖风机 2000W", "暖家 电压力锅 5L"));
        Screens.scrollToEnd(products);
        // The second scroll finds no further page: a toast says so and the seven products stay as
        // they were.
        assertEquals("没有更多了", StandIn.latestToast());
        assertEquals(all, Screens.titles(products));
    }

    @Test
    public void aCategoryWithoutProductsShowsTheEmptyView() {
        ProductListActivity list = open(2, "33", "粮油调味");
        // Category 33 has no products, so the empty layout shows and the adapter holds nothing.
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, products(list).getAdapter().getItemCount());
    }
}
