/*
 * Shows each promotion gift as a row with the gift's item name and a " x" count, with a marker
 * view visible only on the first row. getView inflates a row once, caches its child views in a
 * holder stored as the view's tag, and later reuses that holder when the list hands back a
 * recycled view.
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
 * 促销-赠品信息
 */
public class BuyFreeGiftAdapter extends BaseListAdapter {

    /**
     * Context used only to get the LayoutInflater for new rows.
     */
    private Context mContext;
    public BuyFreeGiftAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Every item must be a PromotionDetailBean.Gift, because getItem's result is cast to that type
     * without a check.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        BuyFreeGiftHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BuyFreeGiftHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_detail_buyfree, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.buyfree_title_tv);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.buyfree_count_tv);
            viewHolder.firstMarker = convertView.findViewById(R.id.tv_product_detail_buyfree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BuyFreeGiftHolder) convertView.getTag();
        }
        ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift skuGifiList = (ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift) getItem(i);
        // Only position 0 shows the marker. Other rows use INVISIBLE rather than GONE, so the
        // marker still takes its space in the layout.
        if (i == 0) {
            viewHolder.firstMarker.setVisibility(View.VISIBLE);
        } else {
            viewHolder.firstMarker.setVisibility(View.INVISIBLE);
        }
        viewHolder.titleText.setText(skuGifiList.getItemName());
        // The count is appended after a leading space and an "x", so a num of 2 displays as " x2".
        viewHolder.countText.setText(" x"+skuGifiList.getNum());
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class BuyFreeGiftHolder {
        TextView titleText;
        TextView countText;
        View firstMarker;
    }
}
