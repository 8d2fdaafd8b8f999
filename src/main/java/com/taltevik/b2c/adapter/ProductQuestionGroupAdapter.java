/*
 * Renders groups of common questions. Each group row holds a nested ListView with its own
 * ProductQuestionAdapter, created once when the row is inflated and refilled on every bind. The
 * group's title section is shown only when there is more than one group.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ProductItemDetailBottomResult;

public class ProductQuestionGroupAdapter extends BaseListAdapter {

    public ProductQuestionGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProductQuestionGroupHolder holder;
        if (view == null) {
            holder = new ProductQuestionGroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_product_detail_common_question_parent, parent, false);
            holder.titleText = (TextView) view.findViewById(R.id.tv_question_title);
            holder.questionLayout = (LinearLayout) view.findViewById(R.id.ll_question);
            holder.questionList = (ListView) view.findViewById(R.id.lv_question);
            // The nested adapter lives in the holder, so a recycled group row reuses it rather
            // than building a new one.
            holder.questionAdapter = new ProductQuestionAdapter(context);
            holder.questionList.setAdapter(holder.questionAdapter);
            view.setTag(holder);
        } else {
            holder = (ProductQuestionGroupHolder) view.getTag();
        }
        ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean questionListBean = (ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean) getItem(position);
        if (questionListBean != null) {
            holder.questionLayout.setVisibility(View.VISIBLE);
            // With a single group the title section is hidden and only that group's questions
            // show. With two or more, each group shows its title.
            int count = getCount();
            if (count > 1 ) {
                holder.questionLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(questionListBean.getTitle());
            } else {
                holder.questionLayout.setVisibility(View.GONE);
            }
            // The nested adapter is cleared and refilled with this group's questions on every
            // bind.
            holder.questionAdapter.clear(false);
            holder.questionAdapter.addAll(questionListBean.getQuestions());
        } else {
            // A null group hides the title section. The nested list keeps whatever it held before.
            holder.questionLayout.setVisibility(View.GONE);
        }
        return view;
    }

    class ProductQuestionGroupHolder {

        TextView titleText;
        LinearLayout questionLayout;
        ListView questionList;
        ProductQuestionAdapter questionAdapter;
    }
}
