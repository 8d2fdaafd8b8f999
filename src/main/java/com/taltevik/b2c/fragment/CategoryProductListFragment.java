/*
 * Shows a paged two-column product grid for one sub-category, using the search request with a
 * filter keyed only on that category id. The first load, pull-to-refresh and retry reset the
 * filter to page 1 and replace the list. Scrolling down near the end asks for the next page and
 * appends it. The shared pageInfo carries the page number, total page count and has-more flag
 * between requests, and productRequest holds the latest request so load-more can wait for it and
 * onDestroy can cancel it.
 */
package com.taltevik.b2c.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.adapter.SearchResultAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.ProductResult;
import com.taltevik.b2c.model.SearchResult;
import com.taltevik.b2c.net.SearchItemRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.SuperSwipeRefreshLayout;
import com.taltevik.b2c.view.Toaster;

import java.util.List;

/**
 * 分类商品列表
 */
public class CategoryProductListFragment extends NetworkFragment {

    private final static String TAG = CategoryProductListFragment.class.getSimpleName();

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView productList;
    private GridLayoutManager layoutManager;
    private SearchResultAdapter productAdapter;
    private View emptyView;
    private String categoryId;
    private SearchItemRequest productRequest;

    private PullRefreshListener pullRefreshListener = new PullRefreshListener();
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener();
    /**
     * Paging state for every request. Keyword and brand are blank, and cat2Id (the sub-category)
     * comes from the arguments.
     */
    private SearchItemRequest.SearchFilter pageInfo = new SearchItemRequest.SearchFilter();


    public static CategoryProductListFragment newInstance(String cateId) {
        CategoryProductListFragment fragment = new CategoryProductListFragment();
        Bundle args = new Bundle();
        args.putString("cateId", cateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            categoryId = bundle.getString("cateId");
            // The filter is set only when arguments exist; otherwise requests go out with the
            // filter's own defaults.
            pageInfo.setKeyWords("").setCat2Id(categoryId).setBrandId("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
        loadProducts(false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_category_product_list;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        initViews(view);
    }

    private void initViews(View view) {
        refreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        productList = (RecyclerView) view.findViewById(R.id.rcv_products);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        productList.setLayoutManager(layoutManager);

        productAdapter = new SearchResultAdapter(getActivity());
        productAdapter.setShowTags(false);  //禁用标签
        productList.setAdapter(productAdapter);

        emptyView = view.findViewById(R.id.layout_empty);

        refreshLayout.setOnPullRefreshListener(pullRefreshListener);
        productList.addOnScrollListener(loadMoreListener);
        productAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object tag) {
                ProductResult productModel = (ProductResult) tag;
                ProductDetailActivity.start(getActivity(), productModel.getItemId());
            }
        });
    }

    /**
     * manual is true only for load-more from the scroll listener. Load-more passes three guards
     * before advancing the page and shows a dialog while it runs, whereas any other load resets to
     * page 1 without waiting for a request in flight, which it replaces in productRequest.
     */
    private void loadProducts(final boolean manual) {
        emptyView.setVisibility(View.GONE);
        if (manual) {
            // getPageSize holds the total page count from the last successful response, so it is 0
            // before any response or for an empty category. Since it is non-zero only after a
            // request has been made, productRequest is set whenever the next check runs.
            if (pageInfo.getPageSize() == 0) {
                return;
            }

            // No next page is asked for while a request is still loading.
            if (productRequest.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            if (!pageInfo.hasMore()) {
                Toaster.showText("没有更多了");
                return;
            }

            // The page is advanced before the request is built, so the request asks for the new
            // page.
            pageInfo.nextPage();
        } else {
            pageInfo.setPage(1);
        }

        productRequest = new SearchItemRequest(getActivity(), pageInfo);
        productRequest.setShowDialog(manual);
        productRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // The loading state and refresh spinner are cleared on every outcome, and any
                // failure, including a failed load-more, switches to the error page.
                hideAll();
                refreshLayout.setRefreshing(false);
                if (task.resultCode != 0) {
                    showNetError();
                } else if (null != result) {
                    SearchResult searchResult = (SearchResult) result;
                    // The has-more flag and page count are refreshed on each success and drive the
                    // guards in the next load-more.
                    pageInfo.setHasMore(searchResult.getSearchData().isHasNextPage());
                    pageInfo.setPageSize(searchResult.getSearchData().getTotalPage());

                    // emptyView was hidden at the start of loadProducts, so it is visible only
                    // while the latest response reports zero pages.
                    if (searchResult.getSearchData().getTotalPage() == 0) { //总页数为0
                        productAdapter.clearItems();    //清除数据
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        List<ProductResult> pList = searchResult.getSearchProductList();
                        bindProducts(pList, manual);
                    }
                }
            }
        }).start();
    }

    /**
     * A first-page load replaces the list and a load-more appends to it; for example, page 2 of a
     * category adds its products below those of page 1.
     */
    private void bindProducts(List<ProductResult> products, boolean manual) {
        if (!manual) {
            productAdapter.clearItems();
        }
        productAdapter.addItems(products);
    }

    @Override
    public void onRetry() {
        // Resets to page 1 behind the loading state, the same as the first load.
        showLoading();
        loadProducts(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (productRequest != null) {
            // cancel(false) does not interrupt a background thread that is already running.
            productRequest.cancel(false);
        }
    }

    private class PullRefreshListener implements SuperSwipeRefreshLayout.OnPullRefreshListener {
        @Override
        public void onRefresh() {
            // A pull reloads from page 1 and replaces the list.
            loadProducts(false);
        }

        @Override
        public void onPullEnable(boolean enable) {
        }

        @Override
        public void onPullDistance(int distance) {
        }
    }

    /**
     * When scrolling settles with the last visible position inside the final four items, it asks
     * for the next page. For example, with 20 items it triggers once the last visible index is 16
     * or more.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean canLoadMore = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition >= layoutManager.getItemCount() - 4) {
                    if (canLoadMore) {
                        loadProducts(true);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a downward movement allows loading. RecyclerView also reports dy 0 after layout
            // changes, so a settle after an upward scroll or a relayout does not trigger
            // load-more.
            if (dy > 0) {
                canLoadMore = true;
            } else {
                canLoadMore = false;
            }
        }
    }


}
