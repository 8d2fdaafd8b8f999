/*
 * Shows one category channel tab: a banner slider on top and a vertical list of category sections,
 * each with its own two-column grid of products, all filled from one request keyed by the tab id.
 * The tab id comes in through the arguments set by newInstance. onViewReady builds the views, and
 * onViewCreated starts the first load unless the view is being reused. loadChannel hands a
 * successful result to bindLoops for the slider and bindCategories for the list, while
 * pull-to-refresh and retry run the same request again. onVisible and onHidden start and stop the
 * slider's auto cycle and record this in loopRunning, so a slider that is filled later knows
 * whether to cycle.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.CategoryChannelResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.net.CategoryChannelRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.HomeContentRecyclerView;
import com.taltevik.b2c.view.HomeContentScrollView;
import com.taltevik.b2c.view.ImageLoopSlider;
import com.taltevik.b2c.view.SuperSwipeRefreshLayout;
import com.taltevik.b2c.view.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PageStateListener so that page visibility, reported through onVisible and onHidden,
 * drives the banner's auto cycle.
 */
public class CategoryChannelFragment extends NetworkFragment implements PageStateListener {

    private final static String TAG = CategoryChannelFragment.class.getSimpleName();

    private SuperSwipeRefreshLayout refreshLayout;

    private ImageLoopSlider loopSlider;

    private HomeContentRecyclerView categoryList;
    private CategoryChannelAdapter channelAdapter;
    private CategoryChannelRequest channelRequest;

    /**
     * True between onVisible and onHidden. bindLoops reads it because the page can become visible
     * before any data arrives, and a slider filled afterwards must then start cycling on its own.
     */
    protected boolean loopRunning = false;

    /**
     * Starts empty, and onCreate overwrites it from the arguments; Bundle.getString yields null
     * there if the key is absent.
     */
    private String tabId = "";

    /**
     * The "tabId" key written here must match the key onCreate reads back.
     */
    public static CategoryChannelFragment newInstance(String tabId) {
        CategoryChannelFragment fragment = new CategoryChannelFragment();
        Bundle args = new Bundle();
        args.putString("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            tabId = bundle.getString("tabId");
        }

        // Works together with the isViewReused check in onViewCreated, which skips the initial
        // load when the existing view is reused.
        setRetainView(true);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_channel_category;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isViewReused()) {  //如果是重新加载
            showLoading();      //显示loading
            // With both flags false there is no blocking dialog, and a failure shows the error
            // page rather than a toast.
            loadChannel(false, false);  //加载数据 第2个参数是否下拉加载
        }
    }


    @Override
    public void onRetry() {
        loadChannel(true, false);
    }

    private void initViews(View view) {
        initRefreshLayout(view);
        initRecyclerView(view);
    }

    /**
     * The header view is inflated without a parent and handed to the refresh layout as its pull
     * header; only onRefresh does work.
     */
    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_refresh_head, null);
        refreshLayout.setHeaderView(headView);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                loadChannel(false, true);
                // The slider stays disabled until the result listener re-enables it, which it does
                // whatever the outcome.
                loopSlider.setEnabled(false);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onPullDistance(int distance) {

            }
        });
    }

    /**
     * Besides the list, this wires the slider to the refresh layout and to the enclosing scroll
     * view that holds both the slider and the list, and turns its cycling off until onVisible or
     * bindLoops starts it.
     */
    private void initRecyclerView(View view) {
        final HomeContentScrollView scrollView = view.findViewById(R.id.scrollView);
        loopSlider = view.findViewById(R.id.imageLoopSlider);
        loopSlider
                .setSwipeContainer(refreshLayout)
                .setConflictParent(scrollView)
                .setLogEnabled(false)
                .bindFragment(this)
                .setCycleEnabled(false);

        categoryList = view.findViewById(R.id.listCategory);
        // Section rows are inflated with a null parent, so they carry no layout params and
        // RecyclerView uses these defaults: full width, wrapped height and a 10 dp top margin that
        // spaces the sections apart.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = DisplayUtil.dpToPx(10);
                return lp;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(llm);
        // The list scrolls together with the slider inside the outer scroll view, and
        // setHasFixedSize(false) lets its height follow the number and size of the bound sections.
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setHasFixedSize(false);
        channelAdapter = new CategoryChannelAdapter();
        categoryList.setAdapter(channelAdapter);
    }

    /**
     * Each call builds a new request and replaces channelRequest. showDialog controls the blocking
     * dialog, and refresh chooses how a failure is shown: a toast keeps the current content on
     * screen, while the error page replaces it.
     */
    private void loadChannel(boolean showDialog, final boolean refresh) {
        channelRequest = new CategoryChannelRequest(getActivity(), tabId);
        channelRequest.setShowDialog(showDialog);
        channelRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // These three resets run on every outcome, so the loading or error state, the
                // disabled slider and the refresh spinner are all cleared before the branch.
                hideAll();
                loopSlider.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (task.resultCode == 0 && result != null) {
                    CategoryChannelResult channelResult = (CategoryChannelResult) result;
                    if (channelResult == null) {
                        showNetError();
                    } else {
                        // Binding is skipped when the fragment is no longer attached to an
                        // activity, because the response can arrive after the user has left.
                        if (getActivity() != null) {
                            bindChannel(channelResult);
                        }
                    }
                } else {
                    if (refresh) {
                        Toaster.showText("刷新失败");
                    } else {
                        showNetError();
                    }
                }
            }
        });
        channelRequest.start();

    }

    /**
     * When the response has no data, nothing is bound and the previous slider and list stay as
     * they were.
     */
    private void bindChannel(CategoryChannelResult channelResult) {
        if (null != channelResult.getData()) {
            bindLoops(channelResult.getData().getLoops());
            bindCategories(channelResult.getData().getCategories());
        }
    }

    /**
     * An empty banner list hides the slider. Otherwise each banner becomes an ImageItem tagged
     * with its own LoopsBean, so the click handler can read the link of the tapped banner.
     */
    private void bindLoops(List<CategoryChannelResult.DataBean.LoopsBean> loops) {

        if (ListUtils.isEmpty(loops)) {
            loopSlider.setVisibility(View.GONE);
        } else {
            final List<ImageLoopSlider.ImageItem> images = new ArrayList<>();
            for (int i = 0; i < loops.size(); i++) {
                images.add(new ImageLoopSlider.ImageItem().setUrl(loops.get(i).getPic()).setTag(loops.get(i)));
            }

            loopSlider.setIndexerBackgroundRes(R.drawable.selector_product_detail_imageviewpager_dot);
            loopSlider.setImages(images);
            // Cycling starts here only if the page is already visible; otherwise onVisible starts
            // it later.
            if (loopRunning) {
                loopSlider.startAutoCycle();
            }

            //设置显示比例
            DisplayUtil.setHeightByRatio(loopSlider, 375, 210);

            loopSlider.setOnItemClickListener(new ImageLoopSlider.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object tag) {
                    // The tag is the LoopsBean attached while the images were built, and a null
                    // tag is ignored.
                    if (tag != null) {
                        CategoryChannelResult.DataBean.LoopsBean channelCategoryModel = (CategoryChannelResult.DataBean.LoopsBean) tag;
                        //跳转链接
                        UrlRouter.redirect(CategoryChannelFragment.this.getActivity(), channelCategoryModel.getUrl());
                    }
                }
            });
            loopSlider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing first means a refresh replaces the sections instead of appending duplicates.
     */
    private void bindCategories(List<CategoryChannelResult.DataBean.CategoriesBean> cates) {
        channelAdapter.clearItems();
        channelAdapter.addItems(cates);
    }

    /**
     * The null check covers onVisible arriving before initViews has created the slider;
     * loopRunning still becomes true in that case, and bindLoops starts the cycle once data is
     * bound.
     */
    private void startLoopSlider() {
        Logger.logVerbose(TAG, "startLoopSlider, tabId is " + tabId);
        if (null != loopSlider) {
            loopSlider.startAutoCycle();
        }
    }

    /**
     * Like startLoopSlider, this tolerates onHidden arriving before the slider exists.
     */
    private void stopLoopSlider() {
        Logger.logVerbose(TAG, "stopLooperSlider, tabId is " + tabId);
        if (null != loopSlider) {
            loopSlider.stopAutoCycle();
        }
    }

    /**
     * Acts only on the change from hidden to visible, so repeated onVisible calls do not restart
     * the cycle.
     */
    @Override
    public void onVisible() {
        if (!loopRunning) {
            startLoopSlider();
            loopRunning = true;
        }
    }

    @Override
    public void onHidden() {
        if (loopRunning) {
            stopLoopSlider();
            loopRunning = false;
        }
    }

    /**
     * Each row shows one category with a title, a subtitle and a nested grid of that category's
     * products.
     */
    private class CategoryChannelAdapter extends HeaderFooterAdapter<CategoryChannelResult.DataBean.CategoriesBean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The null parent leaves the row without layout params, which is why the outer layout
            // manager's generateDefaultLayoutParams sets its size and margin.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_channel_list, null, false);
            CategoryChannelItemHolder holder = new CategoryChannelItemHolder(view);
            holder.titleView = (TextView) view.findViewById(R.id.cateTitle);
            holder.subTitleView = (TextView) view.findViewById(R.id.cateSubTitle);
            holder.itemList = (RecyclerView) view.findViewById(R.id.itemCateList);
            // The inner grid does not scroll by itself; together with the auto-measuring layout
            // manager, it is sized to show all of its products inside the row.
            holder.itemList.setHasFixedSize(true);
            holder.itemList.setNestedScrollingEnabled(false);
            holder.itemList.setLayoutManager(holder.itemLayoutManager);
            holder.itemList.setAdapter(holder.itemAdapter);

            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder h, int position, CategoryChannelResult.DataBean.CategoriesBean model) {
            CategoryChannelItemHolder holder = (CategoryChannelItemHolder) h;
            holder.titleView.setText(model.getName());
            holder.subTitleView.setText(model.getDesc());
            if (ListUtils.isNotEmpty(model.getItemList())) {
                holder.itemList.setVisibility(View.VISIBLE);
                holder.itemAdapter.clearItemsAndNotify(false);
                holder.itemAdapter.addItems(model.getItemList());
            } else {
                holder.itemList.setVisibility(View.GONE);
            }
        }

        /**
         * Each holder creates its own product adapter and two-column grid manager once and reuses
         * them on every bind.
         */
        class CategoryChannelItemHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subTitleView;
            RecyclerView itemList;
            RecommendProductsAdapter itemAdapter;
            GridLayoutManager itemLayoutManager;

            public CategoryChannelItemHolder(View itemView) {
                super(itemView);
                itemAdapter = new RecommendProductsAdapter(itemView.getContext());
                itemAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object tag) {
                        // The tag is cast to RecommendResult, and its numeric item id is turned
                        // into a string for the product detail screen.
                        RecommendResult result = (RecommendResult) tag;

                        ProductDetailActivity.start(getActivity(), String.valueOf(result.getItemId()));
                    }
                });
                itemLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
                itemLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                itemLayoutManager.setSmoothScrollbarEnabled(true);
                itemLayoutManager.setAutoMeasureEnabled(true);
            }
        }
    }
}
