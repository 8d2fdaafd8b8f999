/*
 * Checks the category tab of the main screen and the sub-category product list screen against the
 * test server. The first test selects first levels and reads the detail fragment's grid through
 * subCategories. The second opens CategoryProductListActivity from its start helper, pages and
 * refreshes one sub-category's products, then switches to a tab with none. page and products find
 * a tab's fragment by its cateId argument and wait until it has a view.
 */
package com.taltevik.b2c.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.CategoryProductListActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.adapter.CategoryTabAdapter;
import com.taltevik.b2c.fragment.CategoryDetailFragment;
import com.taltevik.b2c.fragment.CategoryFragment;
import com.taltevik.b2c.fragment.CategoryProductListFragment;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The category tab: first-level list, the selected one's detail, and the product list of its sub-categories. */
public class CategoryTabTest extends AppTest {

    /** The names in the detail's sub-category grid, once the detail of that first level is shown. */
    private static List<String> subCategories(CategoryFragment tab) {
        // The detail is a child fragment of the tab. Its view and grid fill in asynchronously,
        // hence the wait for at least one item.
        final CategoryDetailFragment detail = Screens.fragment(tab.getChildFragmentManager(), CategoryDetailFragment.class);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getView() != null && ((GridView) detail.getView().findViewById(R.id.categoryList)).getCount() > 0;
            }
        });
        GridView grid = (GridView) detail.getView().findViewById(R.id.categoryList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each item view is built afresh from the adapter instead of read from laid-out
            // children, so names off screen are included too.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_tag)).getText().toString());
        }
        return names;
    }

    @Test
    public void theSelectedFirstLevelShowsItsSubCategoriesWhichOpenTheirProducts() {
        MainActivity main = HomeTabsTest.main();
        main.findViewById(R.id.tabCategory).performClick();
        CategoryFragment tab = Screens.fragment(main.getSupportFragmentManager(), CategoryFragment.class);
        final ListView firstLevels = (ListView) tab.getView().findViewById(R.id.category_list);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three laid-out first-level rows mean the list has loaded.
                return firstLevels.getChildCount() == 3;
            }
        });
        // The first level is selected by default, and its sub-categories fill the detail.
        assertEquals(0, ((CategoryTabAdapter) firstLevels.getAdapter()).getSelectedIndex());
        assertEquals(Arrays.asList("手机", "数码配件"), subCategories(tab));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ivAdImg).getVisibility());

        // Selecting the second first level swaps the detail. Waiting for one of its names keeps
        // subCategories from reading the old grid.
        firstLevels.performItemClick(firstLevels.getChildAt(1), 1, 1);
        Screens.waitForText(tab.getView(), "厨房电器");
        assertEquals(Arrays.asList("厨房电器", "生活电器"), subCategories(tab));
        GridView grid = (GridView) tab.getView().findViewById(R.id.categoryList);
        // The grid is looked up from the tab's view, which also holds the detail's grid. Clicking
        // its second item starts the product list screen.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = Screens.nextStarted();
        assertEquals(CategoryProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab", 0));
        assertEquals("2", next.getStringExtra("categoryId"));
    }

    @Test
    public void eachSubCategoryTabListsItsProductsWithPagesRefreshAndEmptyView() {
        // start is called on a plain activity only to record the intent. nextStarted picks that
        // intent up, and the real screen is built from it with tab 1 and category 3.
        CategoryProductListActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 1, "3");
        final CategoryProductListActivity screen = Robolectric.buildActivity(CategoryProductListActivity.class,
                Screens.nextStarted()).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager is ready once its adapter has the three sub-category tabs. The title
                // follows the selected tab.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        });
        TextView title = (TextView) screen.findViewById(R.id.txt_title);
        assertEquals("饮料冲调", title.getText().toString());

        RecyclerView drinks = products(screen, "32");
        // The first page holds four products. Scrolling to the end loads a second page with one
        // more, and a further scroll only shows a toast that there is nothing more.
        Screens.awaitTitles(drinks, Arrays.asList("云岭 绿茶 250g", "云岭 挂耳咖啡 20袋", "云岭 普洱茶饼 357g", "云岭 茉莉花茶 100g"));
        Screens.scrollToEnd(drinks);
        Screens.awaitTitles(drinks, Arrays.asList("云岭 绿茶 250g", "云岭 挂耳咖啡 20袋", "云岭 普洱茶饼 357g",
                "云岭 茉莉花茶 100g", "山野 蜂蜜柚子茶 1kg"));
        Screens.scrollToEnd(drinks);
        assertEquals("没有更多了", StandIn.latestToast());

        // back at the top, a pull reloads the first page
        drinks.scrollToPosition(0);
        // Dragging the refresh layout by 600 from the top reloads only the first page, so the list
        // drops back to four titles.
        Screens.drag(page(screen, "32").findViewById(R.id.srl_refresh), 600);
        Screens.awaitTitles(drinks, Arrays.asList("云岭 绿茶 250g", "云岭 挂耳咖啡 20袋", "云岭 普洱茶饼 357g", "云岭 茉莉花茶 100g"));

        // The click opens the product page, passing the product id as a string extra.
        Screens.clickItem(drinks, 4, 2);
        Intent product = Screens.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1018", product.getStringExtra("id"));

        // Switching tabs updates the title. The 33 tab's fragment then shows its empty view, and
        // its adapter holds no items.
        Screens.clickText(screen.findViewById(R.id.tabs), "粮油调味");
        assertEquals("粮油调味", title.getText().toString());
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(screen, "33").findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, products(screen, "33").getAdapter().getItemCount());
    }

    /** The tab page of the sub-category, once it has its view. */
    private static View page(final CategoryProductListActivity screen, final String cateId) {
        // A one-element array lets the callable hand out the view it finds, since an anonymous
        // class can only capture final locals.
        final View[] view = new View[1];
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    // Fragments are matched by their cateId argument. Until one has a view the
                    // wait keeps polling, and if several match, the last one wins.
                    if (f instanceof CategoryProductListFragment && cateId.equals(f.getArguments().getString("cateId"))) {
                        view[0] = f.getView();
                    }
                }
                return view[0] != null;
            }
        });
        return view[0];
    }

    private static RecyclerView products(CategoryProductListActivity screen, String cateId) {
        return (RecyclerView) page(screen, cateId).findViewById(R.id.rcv_products);
    }
}
