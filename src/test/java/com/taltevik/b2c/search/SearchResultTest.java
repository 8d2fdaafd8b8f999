/*
 * Exercises the search results screen, reached the way a user reaches it. search opens the home
 * tab, types a keyword into the suggest screen, submits it, builds SearchResultActivity from the
 * intent that was started, and waits until the loading dialog of its request is gone. tap clicks a
 * sort or filter control and waits the same way, so every later read of cards, titles or prices
 * sees the answer to the latest request. A card is a grid child that holds a title, which leaves
 * out the footer row. The tests cover the two-column grid, price, sales and stock sorting, a late
 * reply racing a newer sort, paging, no result and a new search from the box.
 */
package com.taltevik.b2c.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SearchResultActivity;
import com.taltevik.b2c.activity.SearchSuggestActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results of a keyword searched from the home tab's search screen: grid, sort, stock filter, pages, no result. */
public class SearchResultTest extends AppTest {

    @Test
    public void resultsShowAsTwoColumnCardsAndATapOpensTheProduct() {
        SearchResultActivity results = search("暖家").get();
        RecyclerView grid = (RecyclerView) results.findViewById(R.id.listSearchResult);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        View first = grid.getChildAt(0);
        assertEquals("暖家 智能电饭煲 4L", text(first, R.id.txtTitle));
        // The subtitle is compared with the server catalogue's product 1007 rather than a literal.
        // 1007 is the first card, and it is also the id the click is expected to pass on.
        assertEquals(server.catalogue.product(1007).get("subtitle").getAsString(), text(first, R.id.txtSubTitle));
        assertEquals("329.00", text(first, R.id.txtPriceSale));
        assertEquals("直降", ((TextView) ((ViewGroup) first.findViewById(R.id.llTags)).getChildAt(0)).getText().toString());
        // The first card's sold-out marker is hidden, while the microwave card shows it; that is
        // the card the stock filter drops later in the second test.
        assertEquals(View.GONE, first.findViewById(R.id.indexNoProduct).getVisibility());
        assertEquals(View.VISIBLE, card(results, "暖家 微波炉 20L").findViewById(R.id.indexNoProduct).getVisibility());

        first.performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("id"));
    }

    @Test
    public void priceTogglesAscendingAndDescendingSalesSortsAndStockOnlyDropsTheSoldOut() {
        SearchResultActivity results = search("暖家").get();
        ImageView arrow = (ImageView) results.findViewById(R.id.imgIndexFilterByPrice);

        List<Double> up = prices(tap(results, R.id.layoutFilterByPrice));
        // The arrow's drawable level encodes the price sort: the first tap gives 1 (ascending),
        // the second 2 (descending), the third 1 again. A sales tap resets it to 0.
        assertEquals(1, arrow.getDrawable().getLevel());
        List<Double> down = prices(tap(results, R.id.layoutFilterByPrice));
        assertEquals(2, arrow.getDrawable().getLevel());
        assertEquals(up.size(), down.size());
        // The sizes are compared first, so both orders hold the same number of cards. Starting at
        // 1, each neighbouring pair is checked: ascending must never drop and descending must
        // never rise.
        for (int i = 1; i < up.size(); i++) {
            assertTrue(up.get(i - 1) <= up.get(i) && down.get(i - 1) >= down.get(i));
        }
        tap(results, R.id.layoutFilterByPrice);
        assertEquals(1, arrow.getDrawable().getLevel());

        // 暖家: 电饭煲 95 sold, 微波炉 40, 电压力锅 80, 空气炸锅 10
        assertEquals(Arrays.asList("暖家 智能电饭煲 4L", "暖家 电压力锅 5L", "暖家 微波炉 20L", "暖家 空气炸锅 5L"),
                titles(tap(results, R.id.txtIndexFilterBySales)));
        assertEquals(0, arrow.getDrawable().getLevel());

        // The stock filter keeps the sales order and removes only the sold-out microwave, 4 cards
        // down to 3. A second tap on the filter brings all 4 back.
        List<String> inStock = titles(tap(results, R.id.layoutFilterByStock));
        assertEquals(Arrays.asList("暖家 智能电饭煲 4L", "暖家 电压力锅 5L", "暖家 空气炸锅 5L"), inStock);
        assertTrue(results.findViewById(R.id.imgIndexFilterStock).isSelected());

        assertEquals(4, titles(tap(results, R.id.layoutFilterByStock)).size());
    }

    @Test
    public void aLateReplyForAnEarlierSortDoesNotReplaceTheList() throws InterruptedException {
        SearchResultActivity results = search("暖家").get();
        // The first latch opens when the server thread receives the descending-sales request. The
        // second holds that reply until the price sort has been answered, so the older reply
        // arrives last.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        // The handler for the search path is replaced; only requests with sortBySale=desc are
        // held, and all others are answered at once by the normal search.
        server.route("app/search/item", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) throws Exception {
                if ("desc".equals(r.param("sortBySale"))) {
                    asked.countDown();
                    answer.await();
                }
                return server.home.search(r);
            }
        });
        List<String> byPrice;
        try {
            // The sales control is clicked directly, not through tap, because waiting for its
            // loading dialog would run into the 20 s limit while its reply is held.
            results.findViewById(R.id.txtIndexFilterBySales).performClick();
            // The price tap waits for this, so the sales request is already inside the handler and
            // the order of the two requests is fixed.
            asked.await();
            byPrice = titles(tap(results, R.id.layoutFilterByPrice));
        } finally {
            answer.countDown();
            server.route("app/search/item", new ShopServer.Handler() {
                @Override
                public Object handle(ShopServer.Request r) {
                    return server.home.search(r);
                }
            });
        }
        // settle waits until the released sales reply has finished and passed through the main
        // looper. Only then does the last check show that the late reply left the price-sorted
        // list in place.
        StandIn.settle();
        assertEquals(Arrays.asList("暖家 空气炸锅 5L", "暖家 智能电饭煲 4L", "暖家 电压力锅 5L", "暖家 微波炉 20L"), byPrice);
        assertEquals(byPrice, titles(results));
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheListUntilTheLast() {
        final SearchResultActivity results = search("手机").get();
        final RecyclerView grid = (RecyclerView) results.findViewById(R.id.listSearchResult);
        // The first page of 手机 holds 4 products; the observer then records where each later page
        // is inserted.
        assertEquals(4, titles(results).size());
        final List<Integer> insertedAt = new ArrayList<Integer>();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedAt.add(positionStart);
            }
        });

        // Reaching the end of the grid starts the load of the next page. The wait ends at 6
        // products plus the footer row.
        scrollToEnd(grid);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 手机 matches 6 products, pages of 4; the footer is the last row
                return grid.getAdapter().getItemCount() == 6 + 1;
            }
        });
        // the next page goes in after the 4 products, before the footer
        assertEquals(Arrays.asList(4), insertedAt);
        scrollToEnd(grid);
        // After the last page, the grid's last child is the footer; id 0 reads its own text, which
        // must be the no-more string.
        assertEquals(results.getString(R.string.search_no_more), text(grid.getChildAt(grid.getChildCount() - 1), 0));
    }

    @Test
    public void noResultShowsTheTipsAndTheRecommendations() {
        SearchResultActivity results = search("不存在的东西").get();
        assertEquals(View.GONE, results.findViewById(R.id.layoutSearchResultArea).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutSearchNoResultArea).getVisibility());
        // The tip is looked up from the window's root view rather than through the activity.
        assertEquals(results.getString(R.string.not_find_search_content), text(results.getWindow().getDecorView(),
                R.id.txtTipsNoResult));
        assertEquals(View.VISIBLE, results.findViewById(R.id.txtRecommendTitle).getVisibility());
        RecyclerView recommend = (RecyclerView) results.findViewById(R.id.listSuggestProducts);
        assertTrue(recommend.getAdapter().getItemCount() > 0);
        // Child count equal to item count means that every recommendation was laid out at once,
        // with none left off screen.
        assertEquals(recommend.getAdapter().getItemCount(), recommend.getChildCount());
    }

    @Test
    public void theBoxReturnsToSuggestionsWithItsTextAndANewKeywordSearchesAgain() {
        ActivityController<SearchResultActivity> controller = search("暖家");
        SearchResultActivity results = controller.get();

        // Tapping the box does not edit in place; it starts the suggest screen and passes the
        // current keyword as an extra.
        results.findViewById(R.id.editTextSearch).performClick();
        Intent back = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchSuggestActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("暖家", back.getStringExtra("keyword"));

        SearchSuggestActivity suggest = Robolectric.buildActivity(SearchSuggestActivity.class, back).setup().get();
        EditText input = (EditText) suggest.findViewById(R.id.editTextSearch);
        assertEquals("暖家", input.getText().toString());
        input.setText("云岭");
        suggest.findViewById(R.id.txtSearch).performClick();
        // the results screen is singleTask: the one open gets the new keyword
        controller.newIntent(shadowOf(suggest).getNextStartedActivity());
        waitForResults(results);
        assertEquals("云岭", ((EditText) results.findViewById(R.id.editTextSearch)).getText().toString());
        for (String title : titles(results)) {
            // Every title starting with 云岭 shows that the new results replaced the old 暖家 ones
            // rather than being added after them.
            assertTrue(title, title.startsWith("云岭"));
        }
    }

    /** Types the keyword into the search screen opened from the home tab and submits it; waits for the results. */
    private static ActivityController<SearchResultActivity> search(String keyword) {
        // openFromHome is shared with SearchSuggestTest, so both tests reach the screen along the
        // same path.
        SearchSuggestActivity suggest = SearchSuggestTest.openFromHome();
        ((EditText) suggest.findViewById(R.id.editTextSearch)).setText(keyword);
        suggest.findViewById(R.id.txtSearch).performClick();
        Intent open = shadowOf(suggest).getNextStartedActivity();
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, open)
                .setup();
        waitForResults(controller.get());
        return controller;
    }

    /** Waits until the screen's latest request has been answered: its loading dialog is gone. */
    private static void waitForResults(SearchResultActivity results) {
        // Takes the most recent dialog at the time of the call to be the loading dialog of the
        // request just started; the wait ends as soon as it is no longer showing.
        final Dialog loading = ShadowDialog.getLatestDialog();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    private static SearchResultActivity tap(SearchResultActivity results, int id) {
        results.findViewById(id).performClick();
        waitForResults(results);
        return results;
    }

    /** Flings the grid down to its end and lets it settle. */
    private static void scrollToEnd(RecyclerView grid) {
        // 10000 px is far beyond the content. The smooth scroll runs on the main looper, so the
        // loop moves the clock on 50 ms at a time until the grid is idle, at most 100 steps, or 5
        // s.
        grid.smoothScrollBy(0, 10000);
        for (int i = 0; i < 100 && grid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The cards laid out in the result grid, in order. */
    private static List<View> cards(SearchResultActivity results) {
        RecyclerView grid = (RecyclerView) results.findViewById(R.id.listSearchResult);
        List<View> cards = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children are looked at, not the adapter's items, and the footer row
            // has no title view, so it is skipped.
            if (grid.getChildAt(i).findViewById(R.id.txtTitle) != null) {
                cards.add(grid.getChildAt(i));
            }
        }
        return cards;
    }

    private static View card(SearchResultActivity results, String title) {
        for (View card : cards(results)) {
            if (title.equals(text(card, R.id.txtTitle))) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static List<String> titles(SearchResultActivity results) {
        List<String> titles = new ArrayList<String>();
        for (View card : cards(results)) {
            titles.add(text(card, R.id.txtTitle));
        }
        return titles;
    }

    private static List<Double> prices(SearchResultActivity results) {
        List<Double> prices = new ArrayList<Double>();
        for (View card : cards(results)) {
            // The sale price text is parsed as a number, so "329.00" becomes 329.0 and the sort
            // checks compare values, not strings.
            prices.add(Double.parseDouble(text(card, R.id.txtPriceSale)));
        }
        return prices;
    }

    /** The text of a view (id 0: the view itself). */
    private static String text(View v, int id) {
        // id 0 is used for the footer row, whose view is itself the TextView.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
