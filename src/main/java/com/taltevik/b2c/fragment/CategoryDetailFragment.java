/*
 * Shows the detail pane for one top-level category: an optional banner image above a grid of
 * sub-categories, loaded by a request keyed on the category id from the arguments. onViewReady
 * builds the views, onViewCreated and onRetry call loadCategoryDetail, and a successful result
 * goes to bindCategoryDetail. Tapping a grid cell opens the category product list with the tapped
 * position and the parent category id.
 */
package com.taltevik.b2c.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.CategoryProductListActivity;
import com.taltevik.b2c.adapter.CategoryDetailAdapter;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.CategoryDetailResult;
import com.taltevik.b2c.net.CategoryDetailRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerGridView;

public class CategoryDetailFragment extends NetworkFragment {

    /**
     * Both are read from the arguments in onCreate and stay null without them, in which case
     * loadCategoryDetail sends no request.
     */
    private String categoryId;
    private String categoryName;

    private ImageView adImage;
    private TextView categoryNameView;
    private CategoryDetailAdapter categoryAdapter;

    public static CategoryDetailFragment newInstance(String categoryId, String categoryName) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            categoryId = bundle.getString("categoryId");
            categoryName = bundle.getString("categoryName");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCategoryDetail();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_category_detail;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        initViews(view);
    }

    private void initViews(View view) {
        adImage = view.findViewById(R.id.ivAdImg);
        categoryNameView = view.findViewById(R.id.tvCategoryName);
        ScrollContainerGridView gridView = view.findViewById(R.id.categoryList);
        // Passes the cell position along with the parent id, not a sub-category id, so the opened
        // screen has to resolve the position itself.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //去掉点击时的背景选择器
        categoryAdapter = new CategoryDetailAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryProductListActivity.start(getActivity(), position, categoryId);
            }
        });
    }

    @Override
    public void onRetry() {
        loadCategoryDetail();
    }

    private void loadCategoryDetail() {
        // When the id is empty the method returns without sending a request or changing the page
        // state.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        CategoryDetailRequest request = new CategoryDetailRequest(getActivity(), true, categoryId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // A non-zero result code shows the error page. A success with a null result leaves
                // the pane empty after hideAll.
                hideAll();
                if (task.resultCode != 0) {
                    showNetError();
                } else {
                    if (null != result) {
                        bindCategoryDetail((CategoryDetailResult) result);
                    }
                }
            }
        });
        request.start();
    }

    private void bindCategoryDetail(final CategoryDetailResult result) {
        if (null == result) {
            return;
        }

        /**
         * 宫格上部的广告位 长5 宽9的比例
         */
        if (StringUtils.isNotEmpty(result.getAdImgSrc())) {
            adImage.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(adImage, result.getAdImgSrc());
            // The banner is 110 dp narrower than the screen and keeps a 5:9 height-to-width ratio.
            // For example, on a 1080 px wide screen at 3x density, 110 dp is 330 px, so the width
            // is 750 px and the height is 750 * 5 / 9 = 416 px after integer division.
            int width = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(110);
            if (adImage.getLayoutParams() != null && width > 0) {
                adImage.getLayoutParams().height = width * 5 / 9;
                adImage.setLayoutParams(adImage.getLayoutParams());
            }
        } else {
            adImage.setVisibility(View.GONE);
        }

        // The click handler is set even when the banner is hidden, and it checks the link at click
        // time, so an empty link does nothing.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(result.getAdLink())) {
                    UrlRouter.redirect(getActivity(), result.getAdLink());
                }
            }
        });

        // getString needs the fragment to be attached, and the response may arrive after it is
        // detached.
        if (isAdded() && StringUtils.isNotEmpty(categoryName)) {
            categoryNameView.setText(getString(R.string.category_name_suffix, categoryName));
        }
        // Clearing before adding replaces the grid's contents rather than appending to them.
        categoryAdapter.clear(false);
        categoryAdapter.addAll(result.getCategoryList());
    }
}
