/*
 * Help center screen that turns a server-supplied list of sections into rows of tappable titles.
 * onCreate renders from a static cache when one exists, and otherwise loadData shows a loading
 * state and sends a HelpCenterRequest. A successful reply is cached and passed to showSections,
 * which inflates one layout per section and adds a SectionRowView per item. Tapping a row opens
 * its url in SingleWebViewActivity, and onRetry repeats the request after a network error.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.model.HelpCenterResult;
import com.taltevik.b2c.net.HelpCenterRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.SectionRowView;

import java.util.List;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends NetworkActivity {

    /**
     * Static, so it outlives this activity and is reused by every later instance in the same
     * process. It is set only on a successful non-null reply, and showSections resets it when the
     * reply holds no sections.
     */
    private static HelpCenterResult cachedResult;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.parentView)
    LinearLayout parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        ButterKnife.bind(this);

        setTitle("帮助中心");

        // With a cached result no request is sent, so the same content is shown until showSections
        // clears the cache or the process ends.
        if (cachedResult != null) {
            showSections(cachedResult);
        } else {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        HelpCenterRequest request = new HelpCenterRequest(this);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Hides the loading state before branching, so a successful reply with null data
                // leaves the screen empty.
                hideAll();
                if (task.resultCode != 0) {
                    showNetError();
                } else if (data != null) {
                    cachedResult = (HelpCenterResult) data;
                    showSections(cachedResult);
                }
            }
        });
        request.start();
    }

    private void showSections(HelpCenterResult result) {
        // A reply with no data or an empty section list is dropped from the cache and nothing is
        // added to the screen, so the next open fetches again.
        if (result.getData() == null) {
            cachedResult = null;
            return;
        }

        if (ListUtils.isEmpty(result.getData().getSectionList())) {
            cachedResult = null;
            return;
        }

        final List<HelpCenterResult.DataBean.SectionListBean> sectionList = result.getData().getSectionList();
        for (int sectionIndex = 0; sectionIndex < sectionList.size(); sectionIndex++) {
            List<HelpCenterResult.DataBean.SectionListBean.ItemListBean> itemList = sectionList.get(sectionIndex).getItemList();
            // Inflated with a null parent, so each section is a fresh LinearLayout that gets its
            // parent only when it is added to parentView below.
            LinearLayout sectionLayout = (LinearLayout) LayoutInflater.from(HelpCenterActivity.this)
                    .inflate(R.layout.layout_help_center_item, null);
            for (int itemIndex = 0; itemIndex < itemList.size(); itemIndex++) {
                final HelpCenterResult.DataBean.SectionListBean.ItemListBean item = itemList.get(itemIndex);
                SectionRowView rowView = new SectionRowView(HelpCenterActivity.this);
                rowView.setTitleTxt(item.getTitle());
                // The same horizontal dimension is used for both left and right, and the vertical
                // one for both top and bottom.
                rowView.setPadding(
                        (int) getResources().getDimension(R.dimen.help_center_section_row_view_left_and_right_padding),
                        (int) getResources().getDimension(R.dimen.help_center_section_row_view_top_and_bottom_padding),
                        (int) getResources().getDimension(R.dimen.help_center_section_row_view_left_and_right_padding),
                        (int) getResources().getDimension(R.dimen.help_center_section_row_view_top_and_bottom_padding)
                );
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item with an empty url still gets a row, but tapping it does nothing.
                        if (StringUtils.isNotEmpty(item.getUrl())) {
                            SingleWebViewActivity.startWithAltBaseUrl(HelpCenterActivity.this, item.getUrl());
                        }
                    }
                });
                sectionLayout.addView(rowView);
            }
            // Sections are appended in list order after any views already in parentView.
            parentView.addView(sectionLayout);
        }
    }

    @Override
    public void onRetry() {
        loadData();
    }
}
