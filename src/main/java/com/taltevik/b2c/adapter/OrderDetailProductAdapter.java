/*
 * Renders the products of an order, treating gift entries differently from paid ones. Gift rows
 * get the smaller image size, show the gift label, show an empty price, and do nothing when
 * tapped. Other rows show the formatted price and open the product detail for the item's skuId.
 * Views are cached in a holder kept in each row's tag.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.model.OrderDetailResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.BorderImageView;

/**
 * 订单详情-订单商品列表
 */
public class OrderDetailProductAdapter extends BaseListAdapter {

    private Context mContext;
    public OrderDetailProductAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * A null item leaves the recycled row's previous contents and click listener in place.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        OrderDetailProductHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_product, null);
            viewHolder = new OrderDetailProductHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llt_item);
            viewHolder.productImage = (BorderImageView) convertView.findViewById(R.id.img_pic);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.giftText = (TextView) convertView.findViewById(R.id.txt_gift);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.txt_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderDetailProductHolder) convertView.getTag();
        }
        final OrderDetailResult.SubItem item = (OrderDetailResult.SubItem) getItem(i);
        if (item != null) {
            // isGift is checked when the row is tapped, so taps on gift rows are ignored.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isGift) {
                        ProductDetailActivity.start(context, item.skuId);
                    }
                }
            });
            // The image's layout params are cast to LinearLayout.LayoutParams, so the image must
            // sit directly inside a LinearLayout. Both size branches set width and height so a
            // recycled row never keeps the other kind's size. getDimension returns float pixels
            // that the int cast truncates, for example 72.5 becomes 72.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.productImage.getLayoutParams();
            if (item.isGift) {
                lp.height = (int) context.getResources().getDimension(R.dimen.order_detail_gift_product_image_size);
                lp.width = (int) context.getResources().getDimension(R.dimen.order_detail_gift_product_image_size);
            } else {
                lp.height = (int) context.getResources().getDimension(R.dimen.order_detail_product_image_size);
                lp.width = (int) context.getResources().getDimension(R.dimen.order_detail_product_image_size);
            }
            // The params are set again so the changed size is applied to the view.
            viewHolder.productImage.setLayoutParams(lp);
            ImageLoaderHelper.displayImage(viewHolder.productImage, item.img);
            viewHolder.titleText.setText(item.title);
            viewHolder.giftText.setVisibility(item.isGift ? View.VISIBLE : View.GONE);
            // The price string resource is a format pattern filled with item_price. Gift rows get
            // an empty string instead.
            viewHolder.priceText.setText(item.isGift ? "" : String.format(mContext.getString(R.string.order_detail_product_price), item.item_price));
            viewHolder.countText.setText(String.format(mContext.getString(R.string.order_detail_product_count), item.item_count));
        }
        return convertView;
    }

    class OrderDetailProductHolder {
        LinearLayout itemLayout;
        BorderImageView productImage;
        TextView titleText;
        TextView giftText;
        TextView priceText;
        TextView countText;
    }
}
