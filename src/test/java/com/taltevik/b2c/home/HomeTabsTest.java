/*
 * Covers the home tab of MainActivity against the test server: the search bar, how the channel
 * list becomes tabs and pages, and what each channel page shows and opens. main builds the screen
 * and waits for the home tab to load its channels. openChannel taps a tab title and waits for that
 * page's fragment. assertStarted checks the next started intent and takes it off the queue.
 * Several tests instead set fromPay and post a sticky ChannelListHolder before building the
 * screen, which hands the home tab a fixed or failed channel list.
 */
package com.taltevik.b2c.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.AppHost;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.NewReleaseActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.ProductListActivity;
import com.taltevik.b2c.activity.SearchSuggestActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.event.ChannelListHolder;
import com.taltevik.b2c.fragment.AppChannelFragment;
import com.taltevik.b2c.fragment.CategoryChannelFragment;
import com.taltevik.b2c.fragment.HomeFragment;
import com.taltevik.b2c.fragment.NewReleaseFragment;
import com.taltevik.b2c.fragment.TuijianChannelFragment;
import com.taltevik.b2c.model.ChannelListResult;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab: search bar, channel tabs and the page of each channel type, against the stand-in. */
public class HomeTabsTest extends AppTest {

    /** The main screen as MainActivity.start opens it; its home tab loads the channels itself. */
    static MainActivity main() {
        // An empty intent is enough; the wait covers the channel request the home tab makes after
        // setup.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.channelTabs(main).isEmpty();
            }
        });
        return main;
    }

    /** Taps the channel tab with the title and returns its page once it has a view. */
    static <T extends Fragment> T openChannel(MainActivity main, String title, final Class<T> cls) {
        final HomeFragment home = Screens.home(main);
        // Pages are child fragments of the home fragment that appear only after their tab is
        // tapped, hence the wait and the second lookup.
        Screens.clickText(home.getView().findViewById(R.id.viewPagerTabs), title);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                T page = Screens.fragment(home.getChildFragmentManager(), cls);
                return page != null && page.getView() != null;
            }
        });
        return Screens.fragment(home.getChildFragmentManager(), cls);
    }

    private static void assertStarted(Class<?> screen, String extra, String value) {
        // nextStarted takes the intent off the queue, so successive calls check successive starts.
        Intent intent = Screens.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void searchBarOpensTheSearchScreen() {
        main().findViewById(R.id.tvHomeSearchTitleBar).performClick();
        // The search bar opens the search screen with an empty keyword.
        assertStarted(SearchSuggestActivity.class, "keyword", "");
    }

    @Test
    public void fromTheStartEachChannelTabGetsThePageOfItsType() {
        // Started from the app's entry, the four channels become four tabs in the server's order.
        MainActivity main = AppHost.start(new ArrayList<String>());
        assertEquals(Arrays.asList("推荐", "新品", "手机数码", "家电"), AppHost.channelTabs(main));
        ViewPager pager = (ViewPager) Screens.home(main).getView().findViewById(R.id.viewPager);
        List<Class<?>> pages = new ArrayList<Class<?>>();
        // The pager's adapter is asked for the fragment at each position. Each channel type maps
        // to its own fragment class.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(TuijianChannelFragment.class, NewReleaseFragment.class,
                CategoryChannelFragment.class, AppChannelFragment.class), pages);
        assertEquals(View.VISIBLE, Screens.home(main).getView().findViewById(R.id.viewPagerTabs).getVisibility());
    }

    @Test
    public void aFailedChannelListShowsTheErrorViewAndRetryLoadsTheChannels() {
        // A sticky holder with no result makes the home tab show its network error view. Retry
        // then loads the four channels from the server and hides that view.
        B2CApplication.getInstance().setFromPay(true);
        EventBus.getDefault().postSticky(new ChannelListHolder(null));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View retry = Screens.home(main).getView().findViewById(R.id.tvNetErrorRefresh);
        assertTrue(retry.isShown());

        retry.performClick();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.channelTabs(main).size() == 4;
            }
        });
        assertTrue(!retry.isShown());
    }

    @Test
    public void aSingleChannelHasNoTabStrip() {
        B2CApplication.getInstance().setFromPay(true);
        // With a single channel, the tab strip is hidden and the pager has just one page.
        EventBus.getDefault().postSticky(new ChannelListHolder(new Gson().fromJson(
                "{\"data\":[{\"id\":\"1\",\"name\":\"手机数码\",\"type\":\"categoryChannel\"}]}", ChannelListResult.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        HomeFragment home = Screens.home(main);
        assertEquals(View.GONE, home.getView().findViewById(R.id.viewPagerTabs).getVisibility());
        assertEquals(1, ((ViewPager) home.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // its page is the category channel of the tab's id
        RecyclerView sections = (RecyclerView) Screens.fragment(home.getChildFragmentManager(),
                CategoryChannelFragment.class).getView().findViewById(R.id.listCategory);
        // The single page is the category channel for id 1, whose sections include 智能手机.
        Screens.waitForText(sections, "智能手机");
    }

    @Test
    public void aChannelOfAnUnknownTypeGetsNoTabAndTheOthersKeepTheirTitles() {
        B2CApplication.getInstance().setFromPay(true);
        // The live channel has no matching page type, so it gets no tab. The other two keep their
        // titles and their order.
        EventBus.getDefault().postSticky(new ChannelListHolder(new Gson().fromJson("{\"data\":["
                + "{\"id\":\"1\",\"name\":\"手机数码\",\"type\":\"categoryChannel\"},"
                + "{\"id\":\"9\",\"name\":\"直播\",\"type\":\"live\"},"
                + "{\"id\":\"2\",\"name\":\"家电\",\"type\":\"categoryChannel\"}]}", ChannelListResult.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList("手机数码", "家电"), AppHost.channelTabs(main));
    }

    @Test
    public void recommendImagesRouteTheirUrlsAndPullingReloads() {
        MainActivity main = main();
        final PullToRefreshListView list = (PullToRefreshListView) openChannel(main, "推荐", TuijianChannelFragment.class)
                .getView().findViewById(R.id.contentList);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list adds header rows, so the item count is read from the adapter that
                // HeaderViewListAdapter wraps.
                return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        ListView rows = list.getRefreshableView();
        ListAdapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // best seller first: its /item/N.html opens the product page; the shop's page opens in the web view
        adapter.getView(0, null, rows).findViewById(R.id.contentImage).performClick();
        assertStarted(ProductDetailActivity.class, "id", "1010");
        // Rows are built from the adapter, so the last one can be clicked even when it is not laid
        // out. Its image opens the about page on the server host in the web view.
        adapter.getView(adapter.getCount() - 1, null, rows).findViewById(R.id.contentImage).performClick();
        assertStarted(SingleWebViewActivity.class, "url", "http://" + server.host() + "/page/about.html");

        // Dragging the list by 800 starts a refresh, and the wait lets the reload finish before
        // the test ends.
        Screens.drag(list, 800);
        assertTrue(list.isRefreshing());
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
    }

    @Test
    public void newReleasesShowABannerAndAGridThatOpensTheProduct() {
        NewReleaseFragment page = openChannel(main(), "新品", NewReleaseFragment.class);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.new_release_list);
        // The clicked cell opens the product page with its id. Equal child and item counts mean
        // the whole grid is laid out.
        Screens.clickItem(grid, 6, 0);
        assertStarted(ProductDetailActivity.class, "id", "1020");
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.new_release_imageLoopSlider).getVisibility());
    }

    @Test
    public void theAppSchemeOpensTheNewReleasesScreen() {
        // resolveActivity checks that the manifest routes a VIEW intent with this scheme, the
        // server host and /newRelease to NewReleaseActivity. The screen is then built from that
        // same intent.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("blacksharkmall://" + server.host() + "/newRelease"));
        assertEquals(NewReleaseActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        NewReleaseActivity screen = Robolectric.buildActivity(NewReleaseActivity.class, view).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.new_release_list);
        Screens.clickItem(grid, 6, 1);
        assertStarted(ProductDetailActivity.class, "id", "1019");
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
    }

    @Test
    public void categoryChannelShowsASectionPerSubCategoryWhoseProductsOpen() {
        CategoryChannelFragment page = openChannel(main(), "手机数码", CategoryChannelFragment.class);
        final RecyclerView sections = (RecyclerView) page.getView().findViewById(R.id.listCategory);
        Screens.waitForText(sections, "智能手机");
        // Two sections, one per sub-category, are both laid out. The first is titled 手机, and its
        // inner row opens the product page.
        assertEquals(2, sections.getAdapter().getItemCount());
        assertEquals(2, sections.getChildCount());
        assertEquals("手机", ((TextView) sections.getChildAt(0).findViewById(R.id.cateTitle)).getText().toString());
        RecyclerView phones = (RecyclerView) sections.getChildAt(0).findViewById(R.id.itemCateList);
        Screens.clickItem(phones, 4, 3);
        assertStarted(ProductDetailActivity.class, "id", "1004");
    }

    @Test
    public void appChannelHotCategoriesAndTopicsOpenTheirLists() {
        AppChannelFragment page = openChannel(main(), "家电", AppChannelFragment.class);
        final GridView hot = (GridView) page.getView().findViewById(R.id.listCategory);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three laid-out hot categories mean the channel has loaded.
                return hot.getChildCount() == 3;
            }
        });
        hot.getChildAt(0).findViewById(R.id.imgPic).performClick();
        Intent level1 = Screens.nextStarted();
        assertEquals(ProductListActivity.class.getName(), level1.getComponent().getClassName());
        // The first hot category opens the product list with type 1, value 2 and its title. The
        // third opens it with type 2 and value 22.
        assertEquals(1, level1.getIntExtra("type", 0));
        assertEquals("2", level1.getStringExtra("value"));
        assertEquals("家用电器", level1.getStringExtra("title"));
        hot.getChildAt(2).findViewById(R.id.imgPic).performClick();
        Intent level2 = Screens.nextStarted();
        assertEquals(2, level2.getIntExtra("type", 0));
        assertEquals("22", level2.getStringExtra("value"));

        // one topic per sub-category: banner → its list, product row → product page, "more" → its page
        View topic = ((android.view.ViewGroup) page.getView().findViewById(R.id.container)).getChildAt(0);
        // The first topic's banner opens the product list with value 21.
        topic.findViewById(R.id.imageActivity).performClick();
        assertEquals("21", Screens.nextStarted().getStringExtra("value"));
        RecyclerView row = (RecyclerView) topic.findViewById(R.id.listActivity);
        Screens.clickItem(row, 5, 0);
        assertStarted(ProductDetailActivity.class, "id", "1007");
        // Scrolling first lays out the fifth cell, which opens the topic page. Its URL carries as
        // cat2Id the same 21 that the banner passed.
        row.scrollToPosition(4);
        Screens.clickItem(row, 5, 4);
        assertStarted(SingleWebViewActivity.class, "url", "http://" + server.host() + "/page/topic.html?cat2Id=21");
    }
}
