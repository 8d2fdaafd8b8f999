/*
 * Shows one category's products as swipeable tabs, one per subcategory, with the page title
 * following the current tab's name. onCreate binds views, reads the category id and starting tab
 * from the intent, creates an empty tab adapter and requests the category detail. On success,
 * renderTabs adds a title and a fragment for each subcategory, attaches the pager and strip, and
 * moves to the start tab. A failed request leaves the page without tabs.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.FragmentTabAdapter;
import com.taltevik.b2c.fragment.CategoryProductListFragment;
import com.taltevik.b2c.model.CategoryDetailResult;
import com.taltevik.b2c.model.CategoryListBean;
import com.taltevik.b2c.net.CategoryDetailRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

public class CategoryProductListActivity extends TopBarActivity {

    private static final String TAG = CategoryProductListActivity.class.getSimpleName();

    private FragmentTabAdapter pagerAdapter;

    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;

    @BindView(R.id.pager)
    ViewPager pager;

    private int tabIndex;
    private String categoryId;

    public static void start(Context context, int tabIndex, String categoryId) {
        Intent intent = new Intent(context, CategoryProductListActivity.class);
        intent.putExtra("tab", tabIndex);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_product_list);
        // The binding needs the layout set first.
        ButterKnife.bind(this);
        parseIntent();

        pagerAdapter = new FragmentTabAdapter(this, getSupportFragmentManager());
        loadCategoryDetail();
    }

    private void parseIntent() {
        categoryId = getExtraSafely("categoryId");
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra("tab", 0);
    }

    private void loadCategoryDetail() {
        CategoryDetailRequest task = new CategoryDetailRequest(getActivity(), false, categoryId);
        task.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object data) {
                // A failed request or missing data is ignored, so no tabs and no error view
                // appear.
                if(request.resultCode == 0 && data != null) {
                    renderTabs((CategoryDetailResult)data);
                }
            }
        });
        task.start();
    }

    private void renderTabs(final CategoryDetailResult result) {
        // Cleared before anything else, so even an empty result leaves no tabs from an earlier
        // render.
        pagerAdapter.clear();
        if(result == null || ListUtils.isEmpty(result.getCategoryList())) {
            return;
        }

        final List<CategoryListBean> items = new ArrayList<>();
        // Counts only non-null entries before tabIndex, so the index stays on the same category
        // after nulls are dropped. Example: [A, null, B, C] with tabIndex 3 gives startIndex 2,
        // which is C in [A, B, C].
        int startIndex = 0;
        for (int i = 0; i < result.getCategoryList().size(); i++) {
            if (result.getCategoryList().get(i) != null) {
                if (i < tabIndex) {
                    startIndex++;
                }
                items.add(result.getCategoryList().get(i));
            }
        }
        if (items.isEmpty()) {
            return;
        }
        // Clamps a start tab past the end to the last tab: 3 items with tabIndex 9 give startIndex
        // 3, which becomes 2.
        startIndex = Math.min(startIndex, items.size() - 1);

        setTitle(items.get(startIndex).getName());

        CategoryListBean item;
        for(int i=0; i<items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                pagerAdapter.addTitle(item.getName());
                pagerAdapter.addFragment(CategoryProductListFragment.newInstance(item.getId()));
            }
        }
        // The adapter is filled and notified before it is attached, and the strip is linked only
        // after the pager has its adapter.
        pagerAdapter.notifyDataSetChanged();

        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);

        pager.setCurrentItem(startIndex, true);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each item adds exactly one tab, so the page position indexes items directly.
                setTitle(items.get(position).getName());
            }
        });
    }
}
