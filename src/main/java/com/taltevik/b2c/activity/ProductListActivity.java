/*
 * Shows a two-column grid of products for a category chosen by the launching intent, and lets the
 * user re-sort, filter by stock, pull to refresh and page in more results. start packs type, value
 * and title into the intent, and onCreate copies them into the shared searchParams filter before
 * the first request. loadProducts then issues a SearchItemRequest. Each filter click and each
 * refresh changes searchParams and reloads page 1, while scrolling near the end asks for the next
 * page. Only the result of the latest request, held in searchTask, updates the adapter, the empty
 * view and the paging state in searchParams.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.HomeSuggestAdapter;
import com.taltevik.b2c.model.ProductResult;
import com.taltevik.b2c.model.SearchResult;
import com.taltevik.b2c.net.SearchItemRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.SuperSwipeRefreshLayout;
import com.taltevik.b2c.view.Toaster;

import java.util.List;

public class ProductListActivity extends NetworkActivity {

    /**
     * The type picks which category field of the filter the value fills: 1 for the first-level
     * category id, 2 for the second-level one, and any other type leaves the filter as it is. A
     * null or empty title lets the first response's brand breadcrumb name the page instead.
     */
    public static void start(Context context, int type, String value, String title) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView productList;
    private HomeSuggestAdapter adapter;
    private GridLayoutManager layoutManager;

    private View emptyView;

    private TextView defaultFilterText, salesFilterText, priceFilterText, stockFilterText;
    private ImageView priceSortArrow, stockFilterIcon;
    private View priceFilterLayout, stockFilterLayout;

    private PullRefreshListener pullRefreshListener = new PullRefreshListener();
    private LoadMoreScrollListener scrollListener = new LoadMoreScrollListener();
    private ItemClickListener itemClickListener = new ItemClickListener();
    private FilterClickListener filterClickListener = new FilterClickListener();

    /**
     * One search filter shared by every request this screen makes. Page, sort, stock state and the
     * paging data from the last response all live here, so each reload carries the user's current
     * choices.
     */
    private SearchItemRequest.SearchFilter searchParams = new SearchItemRequest.SearchFilter();

    private int sortType;
    private String filterValue;
    private String pageTitle;

    /**
     * The most recent request. Its own callback compares against it by identity to drop stale
     * results, and loadMore checks its status before asking for another page.
     */
    private SearchItemRequest searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before the base class's onCreate runs, so they are already set
        // while it runs.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        applySearchParams();
        initViews();

        showLoading();

        // First page load. It shows no dialog, because showLoading already covers the screen.
        loadProducts(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // Only the latest request is cancelled, and the false argument asks not to interrupt
            // one that is already running.
            searchTask.cancel(false);
        }
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            // Types without a case here leave filterValue null, and applySearchParams then leaves
            // the filter untouched as well.
            sortType = intent.getIntExtra("type", 0);
            switch (sortType) {
                case 1:
                    filterValue = intent.getStringExtra("value");
                    break;
                case 2:
                    filterValue = intent.getStringExtra("value");
                    break;
                default:
                    break;
            }
            pageTitle = intent.getStringExtra("title");
        }
    }

    private void applySearchParams() {
        switch (sortType) {
            case 1:

                // Keyword and brand are cleared, so only the category restricts the search.
                searchParams.setKeyWords("").setCat1Id(filterValue).setBrandId("");
                break;
            case 2:

                searchParams.setKeyWords("").setCat2Id(filterValue).setBrandId("");
                break;
            default:
                break;
        }
    }

    private void initViews() {
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.srl_refresh);

        productList = (RecyclerView) findViewById(R.id.rcv_products);
        // Two columns. The scroll listener uses this same manager to find the last visible item.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        productList.setLayoutManager(layoutManager);

        adapter = new HomeSuggestAdapter(getActivity(), 1);
        productList.setAdapter(adapter);

        emptyView = findViewById(R.id.layout_empty);

        initFilterViews();

        setTitle(pageTitle);

        refreshLayout.setOnPullRefreshListener(pullRefreshListener);
        productList.addOnScrollListener(scrollListener);
        adapter.setItemClickListener(itemClickListener);
    }

    private void initFilterViews() {
        defaultFilterText = (TextView) findViewById(R.id.txtIndexFilterByDefault);
        defaultFilterText.setOnClickListener(filterClickListener);

        salesFilterText = (TextView) findViewById(R.id.txtIndexFilterBySales);
        if (salesFilterText != null) {
            salesFilterText.setOnClickListener(filterClickListener);
        }

        priceSortArrow = (ImageView) findViewById(R.id.imgIndexFilterByPrice);
        priceFilterLayout = findViewById(R.id.layoutFilterByPrice);
        priceFilterLayout.setOnClickListener(filterClickListener);

        stockFilterLayout = findViewById(R.id.layoutFilterByStock);
        stockFilterLayout.setOnClickListener(filterClickListener);
        stockFilterIcon = (ImageView) findViewById(R.id.imgIndexFilterStock);

        priceFilterText = (TextView) findViewById(R.id.txtIndexFilterPrice);
        stockFilterText = (TextView) findViewById(R.id.txtIndexFilterStock);

        // Starts with the default sort highlighted and the stock filter shown as off.
        defaultFilterText.setSelected(true);
        priceFilterText.setSelected(false);
        stockFilterText.setSelected(false);
        stockFilterIcon.setSelected(false);
    }

    private void loadProducts(boolean loadMore) {
        // Hidden on every load and shown again only when a response reports zero pages.
        emptyView.setVisibility(View.GONE);

        if (loadMore) {
            // No next page is asked for while a request is still loading.
            if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // getPageSize holds the total page count stored from the last response (see
            // setPageSize below), and zero means there is nothing to page through.
            if (searchParams.getPageSize() == 0) {
                return;
            }
            if (!searchParams.hasMore()) {
                Toaster.showText("没有更多了");
                return;
            }
            // The page is advanced on the shared filter before the request is built, so the
            // request asks for the following page.
            searchParams.nextPage();
        } else {
            // Any non-paging load restarts at page 1. The adapter is cleared when the result
            // arrives rather than here, so the old list stays visible until it is replaced.
            searchParams.setPage(1);
        }

        final SearchItemRequest request = new SearchItemRequest(getActivity(), searchParams);
        searchTask = request;
        // Only page-in requests show a dialog. First loads rely on showLoading, and pull refreshes
        // rely on the refresh spinner.
        searchTask.setShowDialog(loadMore);
        searchTask.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // A result from a request that a newer one has replaced is ignored.
                if (searchTask != request) {
                    return;
                }
                // This runs for every current result, success or failure, so the loading state and
                // the refresh spinner end either way.
                hideAll();
                refreshLayout.setRefreshing(false);

                if (task.resultCode != 0) {
                    showNetError();
                } else {
                    if (data != null) {
                        SearchResult result = (SearchResult) data;
                        // The brand breadcrumb becomes the title only when the launcher gave no
                        // title.
                        if (TextUtils.isEmpty(pageTitle)) {
                            applyBrandTitle(result);
                        }

                        final boolean hasNextPage = result.getSearchData().isHasNextPage();
                        final int totalPage = result.getSearchData().getTotalPage();
                        // Paging state for the next loadProducts(true). hasMore decides whether
                        // another page may be asked for, and the total page count is stored
                        // through setPageSize.
                        searchParams.setHasMore(hasNextPage);
                        searchParams.setPageSize(totalPage);

                        // Zero pages clears even a list that was showing, for example when
                        // switching the stock filter on leaves no matches.
                        if (totalPage == 0) {
                            adapter.clearItems();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            showProducts(result.getSearchProductList(), loadMore);
                        }
                    }
                }
            }
        }).start();
    }

    private void showProducts(List<ProductResult> products, boolean loadMore) {
        // A first-page result replaces the list, and a next-page result is appended to it.
        if (!loadMore) {
            adapter.clearItems();
        }
        adapter.addItems(products);
    }

    private void applyBrandTitle(SearchResult result) {
        // Walks the selected breadcrumbs and sets the title from the first sub-item of each one
        // whose pid is brand. If several match, the last one processed wins.
        if (hasBreadcrumbs(result)) {
            List<SearchResult.SearchData.Breadcrumbs.SelectedItem> items = result.getSearchData().getBreadcrumbs().getSelected();
            for (SearchResult.SearchData.Breadcrumbs.SelectedItem selectedItem : items) {
                // 1.品牌
                if (selectedItem != null && selectedItem.getPid().equals("brand")) {
                    List<SearchResult.SearchData.Breadcrumbs.SelectedItem.SubsItem> subsItems = selectedItem.getSubs();
                    if (ListUtils.isEmpty(subsItems)) {
                        continue;
                    }
                    SearchResult.SearchData.Breadcrumbs.SelectedItem.SubsItem subsItem = subsItems.get(0);
                    if (subsItem != null) {
                        setTitle(subsItem.getText());
                    }
                }
            }
        }
    }

    private boolean hasBreadcrumbs(SearchResult result) {
        // Checks each link of the chain for null or emptiness, so applyBrandTitle can walk it
        // without further checks.
        return result != null && result.getSearchData() != null && result.getSearchData().getBreadcrumbs() != null && !ListUtils.isEmpty(result.getSearchData().getBreadcrumbs().getSelected());
    }

    private void selectDefaultFilter() {
        defaultFilterText.setSelected(true);
        salesFilterText.setSelected(false);
        priceFilterText.setSelected(false);

        // Resets the price sort to 0, so the next price click starts again at 1. The arrow
        // drawable's level mirrors the sort type.
        searchParams.setSortType(0).setSortBySaleType(0);
        priceSortArrow.getDrawable().setLevel(searchParams.getSortType());

        loadProducts(false);
    }

    private void selectSalesFilter() {
        salesFilterText.setSelected(true);
        defaultFilterText.setSelected(false);
        priceFilterText.setSelected(false);

        searchParams.setSortType(0).setSortBySaleType(1);
        priceSortArrow.getDrawable().setLevel(searchParams.getSortType());

        loadProducts(false);
    }

    private void selectPriceFilter() {
        priceFilterText.setSelected(true);
        defaultFilterText.setSelected(false);
        salesFilterText.setSelected(false);

        // 0->1->2->1->2
        searchParams.setSortBySaleType(0).setSortType(searchParams.getSortType() + 1 < 3 ? searchParams.getSortType() + 1 : 1);
        // The arrow's drawable level follows the new sort type. From 2 the sum 3 fails the below-3
        // test, so the cycle wraps back to 1 and never returns to 0 until the default filter is
        // chosen.
        priceSortArrow.getDrawable().setLevel(searchParams.getSortType());

        loadProducts(false);
    }

    private void toggleStockFilter() {
        // XOR with 1 flips 0 to 1 and 1 to 0. The text and the icon are shown selected only while
        // the state is 1.
        searchParams.setState(searchParams.getState() ^ 1);
        stockFilterText.setSelected(searchParams.getState() == 1);
        stockFilterIcon.setSelected(searchParams.getState() == 1);

        loadProducts(false);
    }

    @Override
    public void onRetry() {
        // Retry repeats the first load: the full-screen loading state, then page 1 with the
        // current filters.
        showLoading();
        loadProducts(false);
    }

    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.txtIndexFilterByDefault:
                    selectDefaultFilter();
                    break;
                case R.id.txtIndexFilterBySales:
                    selectSalesFilter();
                    break;
                case R.id.layoutFilterByPrice:
                    selectPriceFilter();
                    break;
                case R.id.layoutFilterByStock:
                    toggleStockFilter();
                    break;
                default:
                    break;
            }
        }
    }

    private class ItemClickListener implements HeaderFooterAdapter.ItemClickListener {

        @Override
        public void onItemClick(int position, Object o) {
            ProductResult product = (ProductResult) o;
            ProductDetailActivity.start(getActivity(), product.getItemId());
        }
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set by the latest onScrolled call. It is true only after a scroll toward the end (dy >
         * 0), so coming to rest after scrolling back up never pages in more.
         */
        boolean canLoadMore = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Triggers within the last four items. With 20 items, a last visible position of
                // 16 or more qualifies. loadProducts itself drops the call while a request is
                // still running or when no further page exists.
                if (lastVisibleItemPosition >= totalItemCount - 4 && canLoadMore) {

                    loadProducts(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A zero dy also clears the flag, because only a positive dy counts as scrolling down.
            if (dy > 0) {
                // down
                canLoadMore = true;
            } else {
                // up
                canLoadMore = false;
            }
        }
    }

    private class PullRefreshListener implements SuperSwipeRefreshLayout.OnPullRefreshListener {

        @Override
        public void onRefresh() {
            // A pull refresh keeps the current sort and stock filter and reloads page 1.
            loadProducts(false);
        }

        @Override
        public void onPullDistance(int progress) {

        }

        @Override
        public void onPullEnable(boolean canLoadMore) {

        }
    }
}
