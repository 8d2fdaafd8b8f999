/*
 * Shows each promotion gift's item name as a single-text title row. It uses the same inflate-once,
 * holder-in-tag reuse as the gift count rows, but with a separate layout.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ProductItemDetailUpResult;

/**
 * 促销—赠品信息
 */
public class BuyFreeTitleAdapter extends BaseListAdapter {

    private Context mContext;
    public BuyFreeTitleAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * A row is inflated only when no recycled view is passed in. Otherwise the cached holder is
     * read back from the view's tag.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        BuyFreeTitleHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BuyFreeTitleHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_detail_buyfree_product_title, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.buyfree_default_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BuyFreeTitleHolder) convertView.getTag();
        }
        // The item is cast to Gift without a check, so the list must contain only Gift objects.
        // Only the item name is bound.
        ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift skuGifiList = (ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift) getItem(i);
        viewHolder.titleText.setText(skuGifiList.getItemName());
        return convertView;
    }

    /**
     * Holds the single title TextView looked up when the row was inflated.
     */
    class BuyFreeTitleHolder {
        TextView titleText;
    }
}
