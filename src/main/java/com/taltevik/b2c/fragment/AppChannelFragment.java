/*
 * Shows one channel tab as a pull-to-refresh page with an image slider, a grid of hot categories
 * and a list of activity sections, each with a banner and a sideways product row. onCreate reads
 * the tab id, onViewReady finds and wires the views, and onViewCreated starts the first load
 * unless the base class reports the view as reused. loadChannelData sends an AppChannelRequest
 * whose listener resets the loading, slider and refresh states, then passes a result that has a
 * tab category to renderResult. That refills the grid adapter and rebuilds the activity sections.
 * onVisible and onHidden start and stop the slider's auto cycle, and loopSliderStarted keeps those
 * calls paired.
 */
package com.taltevik.b2c.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductListActivity;
import com.taltevik.b2c.adapter.AppChannelAdapter;
import com.taltevik.b2c.adapter.BaseListAdapter;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.AppChannelActivity;
import com.taltevik.b2c.model.AppChannelItem;
import com.taltevik.b2c.model.ChannelAppChannelResult;
import com.taltevik.b2c.net.AppChannelRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.FullyGridLayoutManager;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.HomeActivityListContainer;
import com.taltevik.b2c.view.HomeContentScrollView;
import com.taltevik.b2c.view.ImageLoopSlider;
import com.taltevik.b2c.view.NoScrollViewPager;
import com.taltevik.b2c.view.ScrollContainerGridView;
import com.taltevik.b2c.view.SuperSwipeRefreshLayout;
import com.taltevik.b2c.view.Toaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * PageStateListener supplies onVisible and onHidden, which tie the slider's auto cycle to whether
 * the page is shown.
 */
public class AppChannelFragment extends NetworkFragment
        implements PageStateListener {

    private static final String TAG = AppChannelFragment.class.getSimpleName();

    private View rootView;
    SuperSwipeRefreshLayout swipeRefreshLayout;
    ImageLoopSlider loopSlider;
    ScrollContainerGridView    categoryGrid;
    LinearLayout               activityContainer;
    HomeContentScrollView      scrollView;
    HotCategoryAdapter         hotCategoryAdapter;
    /**
     * Holds the most recent request; each call to loadChannelData replaces it with a new one.
     */
    AppChannelRequest          channelRequest;
    NoScrollViewPager          viewPager;

    /**
     * Set by onVisible and cleared by onHidden, so repeated calls of either one do not start or
     * stop the slider twice.
     */
    protected boolean loopSliderStarted = false;
    /**
     * Replaced in onCreate by the "tabId" argument when arguments exist; it goes into every
     * request and every slider log line.
     */
    private String tabId = "";
    private String dotId = "";     // 页面 dotId

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString returns null when the key is absent, so tabId can become null here.
            tabId = args.getString("tabId");
        }
        setRetainView(true);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_channel_app_channel;
    }

    @Override
    public void onViewReady(View contentView) {
        super.onViewReady(contentView);
        rootView = contentView;
        initViews(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A reused view gets no loading state and no request here, so only the first creation
        // triggers the initial load.
        if (!isViewReused()) {
            showLoading();
            loadChannelData(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        // Retry shows the request dialog and is not treated as a refresh, so a failure shows the
        // error state again rather than a toast.
        loadChannelData(true, false);
    }

    private void initViews(View view) {
        initRefreshLayout(view);
        initSliderAndGrid(view);
    }

    /**
     * 页面下拉事件管理
     */
    private void initRefreshLayout(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_refresh_head, null);
        swipeRefreshLayout.setHeaderView(headView);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enabled) {

            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefresh() {
                // A pull refresh hides the dialog and sets isRefresh, so a failed refresh only
                // toasts and leaves the current content in place.
                loadChannelData(false, true);
                // 数据返回前暂停轮播器，返回后重新启用
                loopSlider.setEnabled(false);
            }
        });
    }

    /**
     * 首屏轮播管理
     */
    private void initSliderAndGrid(View view) {
        scrollView = view.findViewById(R.id.scrollView);

        loopSlider = view.findViewById(R.id.imageLoopSlider);
        loopSlider
                .setSwipeContainer(swipeRefreshLayout)
                .setConflictParent(scrollView)
                .setLogEnabled(false)
                .bindFragment(this)
                .setCycleEnabled(false);

        categoryGrid = view.findViewById(R.id.listCategory);
        activityContainer = view.findViewById(R.id.sectionActivity);

        // 类目区域
        FullyGridLayoutManager categoryManager = new FullyGridLayoutManager(getActivity(), 2);
        categoryManager.setOrientation(LinearLayoutManager.VERTICAL);

        // 热点
        hotCategoryAdapter = new HotCategoryAdapter(getActivity());
        categoryGrid.setAdapter(hotCategoryAdapter);
    }

    /**
     * 同步数据
     * @param showDialog 是否显示加载
     * @param isRefresh 是否下拉刷新
     */
    private void loadChannelData(boolean showDialog, final boolean isRefresh) {
        // Each load builds a new request bound to the current tabId.
        channelRequest = new AppChannelRequest(getActivity(), tabId);
        channelRequest.setShowDialog(showDialog);
        channelRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // The listener runs for success and failure alike, so the loading view, the slider
                // pause from onRefresh and the refresh spinner are all undone before the result is
                // checked.
                hideAll();
                loopSlider.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                // Success needs resultCode 0 and a non-null result. A success without a tab
                // category shows the net error even during a refresh. With any other code, a
                // refresh toasts "刷新失败" while a first load or retry calls showNetError.
                if (task.resultCode == 0 && result != null) {
                    ChannelAppChannelResult channelResult = (ChannelAppChannelResult) result;
                    if (channelResult.getTabCat() == null) {
                        showNetError();
                    } else {
                        dotId = channelResult.getTabCat().getDotId();
                        // The fragment may no longer be attached when the response arrives;
                        // rendering is then skipped, but dotId is still stored.
                        if (getActivity() != null) {
                            renderResult(channelResult);
                        }
                    }
                } else {
                    if (isRefresh) {
                        Toaster.showText("刷新失败");
                    } else {
                        showNetError();
                    }
                }
            }
        });
        channelRequest.start();
    }

    private void renderResult(ChannelAppChannelResult result) {
        // tabCat is non-null here because onResult only calls this after checking it.
        ChannelAppChannelResult.HomeTabCat tabCat = result.getTabCat();

        // 热点
        List<ChannelAppChannelResult.HomeTabCat.Category> categoryList = tabCat.getHotCategory();
        renderHotCategories(categoryList);

        // 专题
        List<AppChannelActivity> zhuantiList = tabCat.getZhuanti();
        renderActivities(zhuantiList);
    }

    /////////////////////////////////////////////////////////////////
    // 热点（起）
    /////////////////////////////////////////////////////////////////
    private void renderHotCategories(List<ChannelAppChannelResult.HomeTabCat.Category> categoryList) {
        // Clearing first means a null or empty list leaves the grid empty instead of keeping the
        // previous tab's categories.
        hotCategoryAdapter.clear();
        if (!ListUtils.isEmpty(categoryList)) {
            hotCategoryAdapter.addAll(categoryList);
        }
    }

    /**
     * Grid adapter using a view holder kept in each view's tag; the item list lives in
     * BaseListAdapter.
     */
    private class HotCategoryAdapter extends BaseListAdapter {

        private Context context;
        HotCategoryAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // A fresh view is inflated and given a holder only when there is nothing to recycle; a
            // recycled view reuses the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_channel_hot_category,
                        parent, false);
                holder = new CategoryViewHolder();
                holder.imageView = convertView.findViewById(R.id.imgPic);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            final ChannelAppChannelResult.HomeTabCat.Category category = (ChannelAppChannelResult.HomeTabCat.Category)getItem(position);
            if (category != null) {
                // The click listener is set again on every bind, so a recycled view opens the
                // category at its current position.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Priority is cat1Id, then cat2Id, then a non-blank url; with none of them
                        // the click does nothing. For example, cat1Id null and cat2Id 42 opens
                        // ProductListActivity with level 2 and "42".
                        if (category.getCat1Id() != null) {
                            // 跳转一级分类
                            ProductListActivity.start(context, 1, String.valueOf(category.getCat1Id()), category.getName());
                        } else if (category.getCat2Id() != null) {
                            // 跳转二级分类
                            ProductListActivity.start(context, 2, String.valueOf(category.getCat2Id()), category.getName());
                        } else if (StringUtils.isNotBlankSequence(category.getUrl())) {
                            UrlRouter.redirect(getActivity(), category.getUrl());
                        }
                    }
                });
                ImageLoaderHelper.displayImage(holder.imageView, category.getPic());
            }

            return convertView;
        }

        class CategoryViewHolder {
            ImageView imageView;
        }
    }

    /////////////////////////////////////////////////////////////////
    // 专题（起）
    /////////////////////////////////////////////////////////////////
    private void showSection(View sectionView, String title) {
        sectionView.setVisibility(View.VISIBLE);
        TextView txtTitle = sectionView.findViewById(R.id.txt_section_title);
        txtTitle.setText(title);
    }

    /**
     * 专题
     */
    private void renderActivities(List<AppChannelActivity> activityList) {
        // A null or empty list hides the whole activity section, title included.
        if (ListUtils.isEmpty(activityList)) {
            activityContainer.setVisibility(View.GONE);
        } else {
            // Sections are rebuilt from scratch on every render, and the inner container is
            // emptied first so a refresh replaces the old views rather than appending to them.
            activityContainer.setVisibility(View.VISIBLE);

            // 列表容器
            LinearLayout container = activityContainer.findViewById(R.id.container);
            // 重置容器
            container.removeAllViews();
            // 专题
            String activityTitle = "活动专题";
            showSection(activityContainer, activityTitle);
            // 专题列表
            for (int i = 0; i < activityList.size(); i++) {
                // Only views after the first get a 10dp top margin, so three activities are spaced
                // 0, 10dp and 10dp.
                if (i > 0) {
                    LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    margin.topMargin = DeviceUtil.dpToPx(getActivity(), 10.0F);
                    container.addView(createActivityView(getActivity(), activityList.get(i)), margin);
                } else {
                    container.addView(createActivityView(getActivity(), activityList.get(i)));
                }
            }
        }
    }

    /**
     * 专题列 + 专题商品
     */
    private View createActivityView(Context context, final AppChannelActivity channelActivity) {
        // Builds one activity view: a clickable banner above a horizontal product list that ends
        // in a footer.
        View columnView = LayoutInflater.from(context).inflate(R.layout.section_app_channel_activity_column, null);
        // 专题图片
        ImageView activityImage = columnView.findViewById(R.id.imageActivity);
        // The banner height comes from the 360 by 210 ratio handed to DisplayUtil.
        DisplayUtil.setHeightByRatio(activityImage, 360, 210);
        // Banners skip the memory cache and decode as RGB_565, two bytes per pixel instead of
        // four, which keeps large images cheaper.
        DisplayImageOptions.Builder builder = ImageLoaderHelper.defaultOptionsBuilder()
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565);
        ImageLoaderHelper.displayImage(activityImage, channelActivity.getImgSrc(), builder.build());
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same priority as the hot categories: cat1Id, then cat2Id, then a non-blank link.
                if (channelActivity.getCat1Id() != null) {
                    // 跳转一级分类
                    ProductListActivity.start(getActivity(), 1, String.valueOf(channelActivity.getCat1Id()), channelActivity.getName());
                } else if (channelActivity.getCat2Id() != null) {
                    // 跳转二级分类
                    ProductListActivity.start(getActivity(), 2, String.valueOf(channelActivity.getCat2Id()), channelActivity.getName());
                } else if (StringUtils.isNotBlankSequence(channelActivity.getLink())) {
                    UrlRouter.redirect(getActivity(), channelActivity.getLink());
                }
            }
        });

        // 商品
        RecyclerView productContainer = columnView.findViewById(R.id.listActivity);
        HomeActivityListContainer contentContainer = columnView.findViewById(R.id.listContainer);
        contentContainer
                .setSlideConflictContainer(scrollView)
                .setParentViewPager(viewPager);
        final AppChannelAdapter productAdapter = new AppChannelAdapter(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View footerView = inflater.inflate(R.layout.item_app_channel_activity_list_footer, null);
        // The footer opens the activity link directly, with none of the banner's category checks.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.redirect(getActivity(), channelActivity.getLink());
            }
        });
        // The footer is attached even when there are no products; in that case the whole row is
        // hidden below.
        productAdapter.setFooterView(footerView);

        // 商品填充
        if (ListUtils.isEmpty(channelActivity.getProductList())) {
            contentContainer.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            productAdapter.replaceItems(channelActivity.getProductList());
        }

        // Items come from getProductList and are cast to AppChannelItem, whose url decides the
        // target.
        productAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                AppChannelItem channelItem = (AppChannelItem)item;
                UrlRouter.redirect(getActivity(), channelItem.getUrl());
            }
        });

        // A horizontal manager makes the product row scroll sideways inside the vertical page.
        LinearLayoutManager manager2 = new LinearLayoutManager(context);
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        productContainer.setLayoutManager(manager2);
        productContainer.setAdapter(productAdapter);
        return columnView;
    }

    /////////////////////////////////////////////////////////////////
    // 轮播（起）
    /////////////////////////////////////////////////////////////////
    private void startLoopSlider() {
        Logger.logVerbose(TAG, "startLoopSlider, tabId is " + tabId);
        // loopSlider is only assigned in initSliderAndGrid, so this does nothing before the views
        // are set up.
        if (loopSlider != null)
            loopSlider.startAutoCycle();
    }

    private void stopLoopSlider() {
        Logger.logVerbose(TAG, "stopLooperSlider, tabId is " + tabId);
        // Same guard as startLoopSlider; without it a hide before setup would throw.
        if (loopSlider != null)
            loopSlider.stopAutoCycle();
    }

    @Override
    public void onVisible() {
        // The flag pairs the calls: visible, visible, hidden starts the slider once and stops it
        // once.
        if (!loopSliderStarted) {
            startLoopSlider();
            loopSliderStarted = true;
        }
    }

    @Override
    public void onHidden() {
        // Stops only a slider that this fragment started, then clears the flag so the next
        // onVisible starts it again.
        if (loopSliderStarted) {
            stopLoopSlider();
            loopSliderStarted = false;
        }
    }
}
