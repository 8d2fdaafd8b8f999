/*
 * Builds the rows of a list of order products, each with an image, name, quantity and sold-out
 * badge, and a nested list of gifts under products that have them. getView inflates a row once,
 * keeps a ViewHolder with its own GiftAdapter in the view's tag, and rebinds that holder for each
 * position. Stock state "1" hides the badge and, when the product has gift SKUs, refills the
 * nested adapter from them. Any other state shows the badge and hides the gifts. GiftAdapter shows
 * each gift's name in a child row.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerListView;

public class SubmitOrderNoStockAdapter extends BaseListAdapter {

    /**
     * Used to inflate rows; it is also passed to the base adapter.
     */
    private Context mContext;

    public SubmitOrderNoStockAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is built once here and stored in the tag, so reused views skip the view
            // lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_no_stock_dialog_item, null);
            holder = new ViewHolder(convertView);
            // The nested adapter is attached when the row is created; later binds refill it.
            holder.listGifts.setAdapter(holder.giftAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean item = (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean) getItem(position);

        ImageLoaderHelper.displayImage(holder.imageProduct, item.getImage());
        holder.txtTitle.setText(item.getName());
        // For example, a count of 3 is shown as "x3".
        holder.txtCount.setText(StringUtils.format("x%d", item.getNum()));

        //若该商品无货，显示无货图标
        if (item.getStockState().equals("1")) {
            holder.imageSoldOut.setVisibility(View.GONE);
        } else {
            holder.imageSoldOut.setVisibility(View.VISIBLE);
        }

        // Gifts show only for in-stock products with a non-empty gift SKU list; otherwise the list
        // is hidden, so a reused row drops the gifts of an earlier product.
        if (item.getStockState().equals("1") && ListUtils.isNotEmpty
                (item.getCartProductGift().getCartProductGiftSkuList())) {
            holder.listGifts.setVisibility(View.VISIBLE);
            // Emptied first because this adapter belongs to the reused holder and may still hold
            // the previous product's gifts.
            holder.giftAdapter.clear(true);
            for (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean.CartProductGiftBean.CartProductGiftSkuListBean bean : item.getCartProductGift().getCartProductGiftSkuList()) {
                holder.giftAdapter.addFirst(bean);
            }
            holder.listGifts.setAdapter(holder.giftAdapter);
            holder.giftAdapter.notifyDataSetChanged();
        } else {
            holder.listGifts.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        @BindView(R.id.imageProduct)
        public ImageView imageProduct;
        @BindView(R.id.imageSoldOut)
        public ImageView imageSoldOut;
        @BindView(R.id.txtTitle)
        public TextView txtTitle;
        @BindView(R.id.txtCount)
        public TextView txtCount;
        @BindView(R.id.listGifts)
        ScrollContainerListView listGifts;

        /**
         * One per row holder, created with it and reused for every product that row displays.
         */
        GiftAdapter giftAdapter;
        View rootView;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
            giftAdapter = new GiftAdapter(rootView.getContext());
        }
    }


    /**
     * Adapter for the gift rows inside one product row, filled by the outer getView.
     */
    public static class GiftAdapter extends BaseListAdapter {

        public GiftAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated through the context of the nested list passed in as parent.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_no_stock_dialog_child_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean.CartProductGiftBean.CartProductGiftSkuListBean
                    item = (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean.CartProductGiftBean.CartProductGiftSkuListBean) getItem(position);
            holder.tv_title.setText(item.getName());
            holder.tv_count.setVisibility(View.VISIBLE);

            return convertView;
        }

        public static class ViewHolder {
            @BindView(R.id.cart_buyfree_product_title_tv)
            TextView tv_title;
            @BindView(R.id.cart_buyfree_product_count_tv)
            TextView tv_count;

            public ViewHolder(View rootView) {
                ButterKnife.bind(this, rootView);
            }
        }

    }

}
