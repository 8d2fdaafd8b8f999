/*
 * Renders question and answer rows with alternating background colors. When a row is inflated, the
 * holder saves the layout's own question and answer title texts. A null item blanks all four
 * texts, and a later non-null item puts the saved titles back, so a recycled row never loses its
 * labels.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ProductItemDetailBottomResult;

public class ProductQuestionAdapter extends BaseListAdapter {

    /**
     * The constructor is package-private, so this adapter can be created only from this package,
     * for example by ProductQuestionGroupAdapter for its nested lists.
     */
    ProductQuestionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProductQuestionHolder holder;
        if (view == null) {
            holder = new ProductQuestionHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_product_detail_common_question, parent, false);
            holder.questionText = (TextView) view.findViewById(R.id.question_tv);
            holder.answerText = (TextView) view.findViewById(R.id.answer_tv);
            holder.questionTitle = (TextView) view.findViewById(R.id.question_tv_title);
            holder.answerTitle = (TextView) view.findViewById(R.id.answer_tv_title);
            // The title texts are copied from the freshly inflated layout before any bind can
            // overwrite them.
            holder.questionTitleText = holder.questionTitle.getText();
            holder.answerTitleText = holder.answerTitle.getText();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.common_question_item_rl);
            view.setTag(holder);
        } else {
            holder = (ProductQuestionHolder) view.getTag();
        }
        ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean.Question question = (ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean.Question) getItem(position);
        if (question != null) {
            holder.questionText.setText(question.getQuestion());
            holder.answerText.setText(question.getAnswer());
            // The saved titles are restored here because the null branch below clears them.
            holder.questionTitle.setText(holder.questionTitleText);
            holder.answerTitle.setText(holder.answerTitleText);
        } else {
            holder.questionText.setText("");
            holder.answerText.setText("");
            holder.questionTitle.setText("");
            holder.answerTitle.setText("");
        }
        // Positions count from 0, so odd indices 1 and 3 are the second and fourth rows and get
        // the tinted color, while index 0 stays white.
        int backgroudColorId = position % 2 == 1 ?
                R.color.product_detail_common_questions_even_position : R.color.white;
        holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, backgroudColorId));
        return view;
    }

    class ProductQuestionHolder {

        TextView questionTitle;
        TextView answerTitle;
        CharSequence questionTitleText;
        CharSequence answerTitleText;
        TextView questionText;
        TextView answerText;
        RelativeLayout itemLayout;
    }
}
