/*
 * Shows the products matching a search keyword in a two-column grid, paged through
 * SearchItemRequest with the sort and stock filter held in searchParams. Fresh searches from
 * onCreate, onNewIntent, a filter tap or a retry reset searchParams to page 1 and call
 * doSearch(false). Scrolling to the bottom calls doSearch(true) to append the next page. The
 * searchRequest field marks the current request, so replies from older requests are dropped, and
 * onDestroy cancels it. When a fresh search reports zero pages, the grid is hidden and recommended
 * products are shown instead.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.adapter.SearchResultAdapter;
import com.taltevik.b2c.model.ProductResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.model.SearchResult;
import com.taltevik.b2c.net.SearchItemRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.HomeContentRecyclerView;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.HeaderFooterAdapter;

import java.util.List;

public class SearchResultActivity extends NetworkActivity implements View.OnClickListener {
    private EditText searchInput;
    private RecyclerView resultRecyclerView;
    private SearchResultAdapter productAdapter;

    private View searchResultArea;
    private View noResultArea;
    private TextView noResultTipsText;
    private TextView recommendTitleText;
    private RecommendProductsAdapter recommendAdapter;

    private TextView defaultFilterText;
    private TextView priceFilterText;
    private ImageView priceFilterIcon;
    private TextView salesFilterText;
    private TextView stockFilterText;
    private ImageView stockFilterIcon;

    private SearchItemRequest.SearchFilter searchParams = new SearchItemRequest.SearchFilter();
    private SearchItemRequest searchRequest;
    private String keyword;

    private static void logTrace(String method) {
        Logger.logVerbose("trace_view", String.format("we are here : SearchFragment method %s", method));
    }

    /**
     * Starts this screen with the keyword stored under the "keyword" extra, which loadKeyword
     * reads back in onCreate and onNewIntent.
     */
    public static void launch(Context context, String keyword) {
        Intent starter = new Intent(context, SearchResultActivity.class);
        starter.putExtra("keyword", keyword);
        context.startActivity(starter);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before loadKeyword, otherwise getExtraSafely would still read the
        // keyword of the first launch.
        setIntent(intent);
        loadKeyword();
        searchInput.setText(keyword);
        // Resets the sort to default so a new keyword doesn't keep the previous price or sales
        // order; the stock state in searchParams is not reset here, so a stock filter carries over
        // to the new keyword.
        filterByDefault();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The keyword must be loaded before initSearchBar, which copies it into the search box.
        loadKeyword();

        initSearchBar();
        initSearchResultArea();
        initFilterViews();
        initSuggestArea();
        // Runs last because filterByDefault touches the filter views, and doSearch uses
        // noResultArea and recommendAdapter, which only the init methods above assign.
        filterByDefault();
    }

    private void loadKeyword() {
        keyword = getExtraSafely("keyword");
    }

    @Override
    public void onRetry() {
        // Retries as a fresh search from page 1 with the current filter, never as a load-more.
        searchParams.setPage(1);
        doSearch(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasks(searchRequest);
    }

    private void initSearchBar() {
        logTrace("initSearchBar");
        View searchBar = inflateTitleContent(R.layout.section_search_top_bar);
        setTitleBarBackgroundColor(DisplayUtil.getColor(this, R.color.search_fragment_bg_color));

        searchBar.findViewById(R.id.layoutBackArea).setOnClickListener(this);

        //set search button gone from search bar.
        TextView searchButton = searchBar.findViewById(R.id.txtSearch);
        searchButton.setVisibility(View.GONE);

        searchInput = searchBar.findViewById(R.id.editTextSearch);
        // The box never shows a cursor and its clicks go to onClick, so tapping it opens
        // SearchSuggestActivity instead of editing text here.
        searchInput.setCursorVisible(false);

        searchInput.setText(keyword);
        searchInput.setOnClickListener(this);
    }

    private void initSearchResultArea() {
        logTrace("initSearchResultArea");
        searchResultArea = findViewById(R.id.layoutSearchResultArea);
        resultRecyclerView = findViewById(R.id.listSearchResult);

        productAdapter = new SearchResultAdapter(getActivity());

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        resultRecyclerView.setLayoutManager(layoutManager);
        resultRecyclerView.setNestedScrollingEnabled(false);
        resultRecyclerView.setAdapter(productAdapter);

        productAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, Object item) {
                ProductDetailActivity.start(getActivity(), ((ProductResult) item).getItemId());
            }
        });

        // The footer must stay a TextView, because the scroll listener casts getFooterView() to
        // TextView to show loading or no-more text.
        addLoadMoreFooter();

        resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True only when the latest scroll step moved the list down (dy > 0), so a list that
            // comes to rest at the bottom after an upward scroll does not trigger a page load.
            boolean autoLoadEnabled = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work happens only when scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    TextView searchFooter = (TextView) productAdapter.getFooterView();
                    if (searchParams.hasMore()) {
                        searchFooter.setText(getString(R.string.search_loading));

                        int pos = lastVisibleItem + 1;
                        // pos equals the adapter's item count only when the last visible position
                        // is the adapter's last one: with 21 adapter items, lastVisibleItem must
                        // be 20. The layout must also hold more than 4 items.
                        if (pos == productAdapter.getItemCount() - 1 + 1 && totalItemCount > 4) {
                            // A page load starts only while no request is running, so two page
                            // requests never overlap; searchRequest is already assigned here
                            // because onCreate ends with a search.
                            if (autoLoadEnabled && searchRequest.getStatus() == AsyncTask.Status.FINISHED) {
                                doSearch(true);
                            }
                        }
                    } else {
                        searchFooter.setText(getString(R.string.search_no_more));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Set on every scroll step, so it holds the direction of the most recent movement.
                autoLoadEnabled = dy > 0;
            }
        });
    }

    /**
     * Builds the centered footer text view with 16dp vertical padding on the page background
     * color; the scroll listener sets its text later.
     */
    private void addLoadMoreFooter() {
        TextView txt = new TextView(getActivity());
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(14);
        txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_dark));
        txt.setPadding(0, DeviceUtil.dpToPx(getActivity(), 16), 0, DeviceUtil.dpToPx(getActivity(), 16));
        txt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.search_fragment_bg_color));
        productAdapter.setFooterView(txt);
    }

    @SuppressWarnings("ConstantConditions")
    private void initFilterViews() {
        logTrace("initSearchResultFilter");
        defaultFilterText = findViewById(R.id.txtIndexFilterByDefault);
        if (defaultFilterText != null) {
            defaultFilterText.setOnClickListener(this);
        }
        priceFilterIcon = findViewById(R.id.imgIndexFilterByPrice);
        View priceFilterLayout = findViewById(R.id.layoutFilterByPrice);
        if (priceFilterLayout != null) {
            priceFilterLayout.setOnClickListener(this);
        }
        salesFilterText = findViewById(R.id.txtIndexFilterBySales);
        if (salesFilterText != null) {
            salesFilterText.setOnClickListener(this);
        }
        View stockFilterLayout = findViewById(R.id.layoutFilterByStock);
        if (stockFilterLayout != null) {
            stockFilterLayout.setOnClickListener(this);
        }
        stockFilterIcon = findViewById(R.id.imgIndexFilterStock);
        priceFilterText = findViewById(R.id.txtIndexFilterPrice);
        stockFilterText = findViewById(R.id.txtIndexFilterStock);
    }

    private void initSuggestArea() {
        noResultArea = findViewById(R.id.layoutSearchNoResultArea);
        noResultTipsText = findViewById(R.id.txtTipsNoResult);
        recommendTitleText = findViewById(R.id.txtRecommendTitle);
        HomeContentRecyclerView suggestRecyclerView = findViewById(R.id.listSuggestProducts);
        recommendAdapter = new RecommendProductsAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        suggestRecyclerView.setLayoutManager(layoutManager);
        suggestRecyclerView.setHasFixedSize(true);
        suggestRecyclerView.setNestedScrollingEnabled(false);
        suggestRecyclerView.setAdapter(recommendAdapter);
        recommendAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, Object item) {
                final RecommendResult product = (RecommendResult) item;
                // The recommendation's item id is turned into a string before the product detail
                // screen opens.
                ProductDetailActivity.start(getActivity(), String.valueOf(product.getItemId()));
            }
        });
    }

    /**
     * Sends one search request and renders its reply. With loadMore false it sends searchParams
     * with the current keyword set. With loadMore true it sends the filter returned by
     * searchParams.nextPage(). Callers reset the page to 1 before a fresh search.
     */
    private void doSearch(final boolean loadMore) {
        logTrace("doSearch");
        setNoResultAreaVisible(false);

        // Recommendations are cleared on every search, so the addItems call in fillSuggestProducts
        // starts from an empty list each time.
        recommendAdapter.clearItems();

        if (loadMore) {
            searchRequest = new SearchItemRequest(getActivity(), searchParams.nextPage());
        } else {
            searchRequest = new SearchItemRequest(getActivity(), searchParams.setKeyWords(keyword));
        }
        searchRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object result) {
                // A newer doSearch has replaced searchRequest, so this stale reply is dropped and
                // cannot overwrite newer results.
                if (request != searchRequest) {
                    return;
                }
                // All areas are hidden first; the branches below then show what fits this reply.
                hideAll();

                // A non-zero resultCode is a failure. A page load also shows a toast, and both
                // kinds of search show the network error view.
                if (request.resultCode != 0) {
                    if (loadMore) {
                        Toaster.showToastResId(R.string.network_error);
                    }
                    showNetError();
                } else if (result != null) {
                    SearchResult searchResult = (SearchResult) result;
                    // hasMore drives the scroll listener: it picks the loading or no-more footer
                    // text and decides whether another page may be requested.
                    searchParams.setHasMore(searchResult.getSearchData().isHasNextPage());
                    // Only a fresh search with zero total pages counts as no result; a load-more
                    // reply goes to fillSearchResults whatever its page count.
                    if (searchResult.getSearchData().getTotalPage() == 0 && !loadMore) {
                        showNoResult(searchResult.getRecommendItemList());
                    } else {
                        fillSearchResults(searchResult.getSearchProductList(), loadMore);
                    }
                }
            }
        }).start();
    }

    private void fillSearchResults(List<ProductResult> datas, boolean loadMore) {
        logTrace("fillSearchResultProducts");
        setResultAreaVisible(true);

        // A page load appends to the grid. A fresh search jumps back to the top and replaces all
        // items, so results from a previous filter or keyword don't remain.
        if (loadMore) {
            productAdapter.addItems(datas);
        } else {
            resultRecyclerView.scrollToPosition(0);
            productAdapter.replaceItems(datas);
        }
    }

    private void filterByDefault() {
        logTrace("filterSearchProductByDefault");

        defaultFilterText.setSelected(true);
        salesFilterText.setSelected(false);
        priceFilterText.setSelected(false);

        // Default order: page 1, sortType 0 and sortBySaleType 0.
        searchParams
                .setPage(1)
                .setSortType(0)
                .setSortBySaleType(0);

        // The price icon's drawable level follows sortType; here it returns to 0, the same level
        // set whenever price sorting is not active.
        priceFilterIcon.getDrawable().setLevel(searchParams.getSortType());

        doSearch(false);
    }

    private void filterBySales() {
        logTrace("filterSearchProductByDefault");

        salesFilterText.setSelected(true);
        defaultFilterText.setSelected(false);
        priceFilterText.setSelected(false);

        // Sales order: sortBySaleType 1 with price sorting off (sortType 0).
        searchParams
                .setPage(1)
                .setSortType(0)
                .setSortBySaleType(1);

        priceFilterIcon.getDrawable().setLevel(searchParams.getSortType());

        doSearch(false);
    }

    private void filterByPrice() {
        logTrace("filterSearchProductByPrice");

        priceFilterText.setSelected(true);
        defaultFilterText.setSelected(false);
        salesFilterText.setSelected(false);

        // Each tap on price moves sortType among 1 and 2. From 0 (default or sales) it becomes 1,
        // and from 1 it becomes 2. From 2 it wraps back to 1, because 3 is not below 3. Sales
        // sorting is switched off.
        searchParams
                .setPage(1)
                .setSortBySaleType(0)
                .setSortType((searchParams.getSortType() + 1) < 3 ? (searchParams.getSortType() + 1) : 1);

        priceFilterIcon.getDrawable().setLevel(searchParams.getSortType());

        doSearch(false);
    }

    private void filterByStock() {
        logTrace("filterSearchProductByStock");

        // XOR with 1 toggles the stock state between 0 and 1 and leaves the sort order as it is,
        // so the stock filter combines with any sort.
        searchParams
                .setPage(1)
                .setState(searchParams.getState() ^ 1);

        // The text and icon stay selected only while the state is 1.
        stockFilterText.setSelected(searchParams.getState() == 1);
        stockFilterIcon.setSelected(searchParams.getState() == 1);

        doSearch(false);
    }

    /**
     * Shows the no-result tip together with the recommended products that came with the empty
     * reply.
     */
    private void showNoResult(List<RecommendResult> datas) {
        logTrace("onSearchNoResult");
        setResultAreaVisible(false);
        setNoResultAreaVisible(true);

        noResultTipsText.setText(R.string.not_find_search_content);

        fillSuggestProducts(datas);
    }

    private void setResultAreaVisible(boolean show) {
        logTrace("areaLayoutSearchResultShow");
        searchResultArea.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setNoResultAreaVisible(boolean visible) {
        logTrace("areaSearchNoResultShow");
        noResultArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void fillSuggestProducts(List<RecommendResult> datas) {
        logTrace("fillSuggestProducts");
        // The recommendation title is hidden when the list is null or empty, leaving only the
        // no-result tip.
        if (!ListUtils.isEmpty(datas)) {
            recommendTitleText.setVisibility(View.VISIBLE);
            recommendAdapter.addItems(datas);
        } else {
            recommendTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutBackArea:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.editTextSearch:
                // Opens the input screen prefilled with the current keyword; when the user picks a
                // keyword there, that screen launches a new result screen and finishes itself.
                SearchSuggestActivity.launch(this, searchInput.getText().toString());
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.txtIndexFilterByDefault:
                filterByDefault();
                break;
            case R.id.layoutFilterByPrice:
                filterByPrice();
                break;
            case R.id.txtIndexFilterBySales:
                filterBySales();
                break;
            case R.id.layoutFilterByStock:
                filterByStock();
                break;
        }
    }
}
