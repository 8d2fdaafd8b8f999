/*
 * Builds the category tab page: a left-hand list of top-level categories and a child container
 * holding the selected category's detail. onViewCreated builds the views, shows loading and
 * requests the list. On success the list is filled and the first category's CategoryDetailFragment
 * is placed in the container. Tapping a different row updates the adapter's selected index and
 * swaps in a new detail fragment.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.SearchSuggestActivity;
import com.taltevik.b2c.adapter.CategoryTabAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.CategoryListBean;
import com.taltevik.b2c.net.CategoryListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;

import java.util.List;

/**
 * 分类Tab页
 */

public class CategoryFragment extends NetworkFragment implements AdapterView.OnItemClickListener {

    private CategoryTabAdapter categoryAdapter;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        showLoading();
        loadCategories();
    }

    private void initViews(View view) {
        // The search bar opens the search suggestion screen with no initial text.
        LinearLayout llSearch = (LinearLayout) view.findViewById(R.id.llTitleBarArea);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchSuggestActivity.launch(getActivity(), "");
            }
        });
        ListView categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryAdapter = new CategoryTabAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(this);
    }

    @Override
    public void onRetry() {
        loadCategories();
    }

    private void loadCategories() {
        CategoryListRequest request = new CategoryListRequest(getActivity());
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // A failed result code and a null result both end on the error page; otherwise the
                // result is cast to a list of CategoryListBean.
                hideAll();
                if (task.resultCode != 0) {
                    showNetError();
                } else {
                    if (null == result) {
                        showNetError();
                        return;
                    }
                    bindCategories((List<CategoryListBean>) result);
                }
            }
        });
        request.start();
    }

    private void bindCategories(final List<CategoryListBean> categories) {
        // An empty list changes nothing, so any rows and detail pane already shown remain.
        if (!ListUtils.isEmpty(categories)) {
            categoryAdapter.clear();
            categoryAdapter.addAll(categories);

            // The first category is shown by default, so the detail pane is filled as soon as the
            // list loads.
            CategoryListBean defaultCategory = categories.get(0);
            showCategoryDetail(defaultCategory.getId(), defaultCategory.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected is ignored, so its detail pane is not rebuilt
        // or reloaded.
        if (categoryAdapter.getSelectedIndex() != position) {
            categoryAdapter.setSelectedIndex(position);
            categoryAdapter.notifyDataSetChanged();
            CategoryListBean categoryModel = (CategoryListBean) categoryAdapter.getItem(position);
            showCategoryDetail(categoryModel.getId(), categoryModel.getName());
        }
    }

    private void showCategoryDetail(String categoryId, String categoryName) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace removes the previous detail fragment, and its view and data go with it.
        ft.replace(R.id.fragment_container, CategoryDetailFragment.newInstance(categoryId, categoryName));
        // The list response can arrive after the host's state has been saved, when a plain commit
        // would throw an IllegalStateException; this variant commits anyway.
        ft.commitAllowingStateLoss();
    }
}
