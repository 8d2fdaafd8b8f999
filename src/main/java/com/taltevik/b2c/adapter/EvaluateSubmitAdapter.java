/*
 * Builds one editable row per product in the review form: product image and name, an optional star
 * bar, a comment box with a character count, and a grid of attached photos. Each row writes
 * straight back into its EvaluateSku: star changes set the mark, typing sets the content, and the
 * photo list goes to a CommentPicAdapter. Taps in the photo grid call into EvaluateSubmitActivity,
 * so the adapter's context must be that activity.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.EvaluateSubmitActivity;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.model.EvaluateSubmitProduct;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerGridView;
import com.taltevik.b2c.view.StarBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Submit Evaluation of Product List
 */
public class EvaluateSubmitAdapter extends BaseListAdapter {

    public EvaluateSubmitAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row without recycling, so the text watcher and listeners
        // below attach to a new EditText rather than stacking on one left from an earlier product.
        View view = LayoutInflater.from(context).inflate(R.layout.item_evaluate, null);

        final EvaluateSubmitHolder holder = new EvaluateSubmitHolder();
        holder.skuImageView = (ImageView) view.findViewById(R.id.sivImage);
        holder.skuTitleView = (TextView) view.findViewById(R.id.productTitle);
        holder.starLayout = (LinearLayout) view.findViewById(R.id.llStarBar);
        holder.skuStarBar = (StarBar) view.findViewById(R.id.starBar);
        holder.skuStarBar.setIntegerMark(true);
        holder.picGridView = (ScrollContainerGridView) view.findViewById(R.id.gv_comment_imgs);
        holder.commentEdit = (EditText) view.findViewById(R.id.etCommentContent);
        holder.lengthView = (TextView) view.findViewById(R.id.tvLength);


        final EvaluateSubmitProduct.EvaluateData.EvaluateSku sku = (EvaluateSubmitProduct.EvaluateData.EvaluateSku)getItem(position);
        if(sku != null) {

            // Content that StringUtils reports empty is stored as an empty string before binding,
            // so the field and the model start from the same text.
            if(StringUtils.isEmpty(sku.getContent())) {
                sku.setContent("");
            }
            // The text is set before the watcher is added, so this initial value is not written
            // back through afterTextChanged.
            holder.commentEdit.setText(sku.getContent());

            ImageLoaderHelper.displayImage(holder.skuImageView, sku.getImageUrl());
            holder.skuTitleView.setText(sku.getSkuName());

            // Only the star bar's container depends on the flag; the mark is bound and tracked
            // either way.
            if (FlavorSelector.PayFlags.isStarRatingEnabled()) {
                holder.starLayout.setVisibility(View.VISIBLE);
            } else{
                holder.starLayout.setVisibility(View.GONE);
            }
            holder.skuStarBar.setStarMark(sku.getMarkNum());
            holder.skuStarBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
                @Override
                public void onStarChange(float mark) {
                    // The float mark is truncated to an int, so 3.5 would be stored as 3.
                    sku.setMarkNum((int)mark);
                }
            });

            // The photo grid is hidden when the flavor code is 0, but it is still bound below.
            if (FlavorSelector.PayFlags.getFlavorCode() == 0) {
                holder.picGridView.setVisibility(View.GONE);
            } else {
                holder.picGridView.setVisibility(View.VISIBLE);
            }

            holder.commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    int length = s.length();
                    holder.lengthView.setText(length + context.getString(R.string.evaluate_product_list_edittext_text_length));

                }

                @Override
                public void afterTextChanged(Editable s) {
                    sku.setContent(s.toString());
                }
            });

            // The count is set here once because onTextChanged has not fired for the text set
            // before the watcher was attached.
            int length = holder.commentEdit.getText().length();
            holder.lengthView.setText(length + context.getString(R.string.evaluate_product_list_edittext_text_length));

            // While a finger is on the comment box, the parent is asked not to intercept touches
            // so the box can scroll its own text; the request is lifted on ACTION_UP, and
            // returning false lets the EditText still handle the touch.
            holder.commentEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    switch (v.getId()) {
                        case R.id.etCommentContent:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (arg1.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                            break;
                    }
                    return false;
                }
            });

            // A missing photo list is replaced with an empty one, so bindPics always receives a
            // list.
            if (sku.getUploadUrl() == null) {
                sku.setUploadUrl(new ArrayList<String>());
            }
            bindPics(holder.picGridView, sku.getUploadUrl(), position);
        }
        return view;

    }

    class EvaluateSubmitHolder{
        ImageView skuImageView;
        TextView skuTitleView;
        LinearLayout starLayout;
        StarBar skuStarBar;
        ScrollContainerGridView picGridView;
        EditText commentEdit;
        TextView lengthView;
    }

    /**
     * Gives the grid a new CommentPicAdapter holding the sku's photos and tagged with the row
     * index; a tap on the add tile asks the activity to pick images for that row, and a tap on a
     * photo opens it large.
     */
    private void bindPics(ScrollContainerGridView gridView, List<String> pics, final int position) {
        final CommentPicAdapter adapter = new CommentPicAdapter(context);
        gridView.setAdapter(adapter);
        adapter.addAll(pics);
        adapter.setPosition(position);

        //on item click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                EvaluateSubmitActivity fragment = (EvaluateSubmitActivity)context;
                // The add tile sits at index items.size(); when the list is full there is no such
                // tile, so every tap opens a photo.
                if (pos == adapter.items.size()) {
                    fragment.pickImages(position);
                } else{
                    fragment.openLargeImage((String)adapter.getItem(pos), position);
                }
            }
        });
    }
}
