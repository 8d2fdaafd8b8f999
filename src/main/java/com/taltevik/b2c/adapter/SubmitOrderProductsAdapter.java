/*
 * Builds the product rows of a submit-order list: image, name, spec, price, quantity, an optional
 * status text, an out-of-stock image and a nested list of gift products. getView inflates a row
 * once, keeps a ViewHolder with its own GiveProductsAdapter in the view's tag, and rebinds that
 * holder for each position. Each element that can change is set in both branches of its condition,
 * so reused rows keep nothing from an earlier product. Rows with gifts get a different bottom
 * padding and a filled nested list. GiveProductsAdapter draws each gift and removes the bottom
 * padding on the last one.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerListView;

public class SubmitOrderProductsAdapter extends BaseListAdapter {
    /**
     * Used to inflate rows; resources are read through the context field that comes from
     * BaseListAdapter.
     */
    private Context mContext;

    public SubmitOrderProductsAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submit_order_list, null);
            holder = new ViewHolder(convertView);
            // Attached when the row is created; later binds replace the adapter's contents.
            holder.listGiftProducts.setAdapter(holder.giveProductsAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean item = (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean) getItem(position);
        ImageLoaderHelper.displayImage(holder.imageProduct, item.getImage());
        holder.txtTitle.setText(item.getName());
        holder.txtProductSpec.setText(item.getColorSizeTxt());
        // The price text is shown as given, with no currency formatting here.
        holder.txtPrice.setText(item.getPrice());
        holder.txtCount.setText(StringUtils.format("x%d", item.getNum()));

        // The status label shows only for non-empty status text and is hidden otherwise, so a
        // reused row does not keep an old label.
        if (StringUtils.isNotEmpty(item.getStatusTxt())) {
            holder.indexStatusTxt.setVisibility(View.VISIBLE);
            holder.indexStatusTxt.setText(item.getStatusTxt());
        } else {
            holder.indexStatusTxt.setVisibility(View.GONE);
        }

        // The out-of-stock image needs a non-empty state other than "1"; a null or empty state
        // hides it.
        if (!DeviceUtil.isEmptyOrNull(item.getStockState()) && !item.getStockState().equals("1")) {
            holder.indexStatusImage.setVisibility(View.VISIBLE);
        } else {
            holder.indexStatusImage.setVisibility(View.GONE);
        }
        if (ListUtils.isNotEmpty(item.getCartProductGift().getCartProductGiftSkuList())) {
            // Bottom padding is set on every bind because a reused row may come from a product
            // with or without gifts. The cast truncates the dimension, so 12.6 px becomes 12.
            convertView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen
                    .submit_order_product_list_has_child_bottom_padding));
            holder.listGiftProducts.setVisibility(View.VISIBLE);
            // addAll is called on the value returned by clear(false) and loads this product's gift
            // SKUs in place of the previous product's list.
            holder.giveProductsAdapter.clear(false).addAll(item.getCartProductGift().getCartProductGiftSkuList());
            holder.listGiftProducts.setAdapter(holder.giveProductsAdapter);
        } else {
            convertView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.submit_order_product_list_normal_bottom_padding));
            holder.listGiftProducts.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Adapter for the gift rows under one product, filled from that product's gift SKU list.
     */
    public static class GiveProductsAdapter extends BaseListAdapter {
        public GiveProductsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_group_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean.CartProductGiftBean.CartProductGiftSkuListBean item = (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean.CartProductGiftBean.CartProductGiftSkuListBean) getItem(position);

            // 最后一个列表，padding=0
            if (position == getCount() - 1) {
                holder.itemView.setPadding(0, 0, 0, 0);
            } else { // 除最后一个外，底部留出间距
                holder.itemView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.submit_order_product_list_gift_bottom_padding));
            }

            ImageLoaderHelper.displayImage(holder.ivGiftImage, item.getImage());
            holder.tv_title.setText(item.getName());
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tvGiftSpec.setText(item.getColorSizeTxt());
            // For example, a gift quantity of 2 is shown as "x2".
            holder.tv_count.setText(StringUtils.format("x%d", item.getNum()));
            return convertView;
        }

        public static class ViewHolder {
            @BindView(R.id.cart_child_child_item)
            LinearLayout itemView;
            @BindView(R.id.ivCartProductGiftImage)
            ImageView ivGiftImage;
            @BindView(R.id.tvCartProductGiftTitle)
            TextView tv_title;
            @BindView(R.id.tvCartProductGiftSpec)
            TextView tvGiftSpec;
            @BindView(R.id.tvCartProductGiftNums)
            TextView tv_count;

            public ViewHolder(View rootView) {
                ButterKnife.bind(this, rootView);
            }
        }
    }

    public static class ViewHolder {
        @BindView(R.id.imageProduct)
        ImageView imageProduct;
        @BindView(R.id.txtTitle)
        TextView txtTitle;
        @BindView(R.id.txtProductSpec)
        TextView txtProductSpec;
        @BindView(R.id.txtPrice)
        TextView txtPrice;
        @BindView(R.id.txtCount)
        TextView txtCount;
        @BindView(R.id.txtExtraInfo)
        TextView txtExtraInfo;
        @BindView(R.id.indexStatusImage)
        ImageView indexStatusImage;
        @BindView(R.id.indexStatusTxt)
        TextView indexStatusTxt;
        @BindView(R.id.listGiftProducts)
        ScrollContainerListView listGiftProducts;
        /**
         * Created with the holder and reused for each product the row displays.
         */
        GiveProductsAdapter giveProductsAdapter;

        View rootView;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
            giveProductsAdapter = new GiveProductsAdapter(rootView.getContext());
        }
    }

}
