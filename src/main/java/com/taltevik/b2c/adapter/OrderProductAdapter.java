/*
 * Shows the skus of one order inside the order card's horizontal strip. A single sku fills the
 * width and shows its name beside the image. With two or more skus, each cell wraps to its content
 * and shows only the image, so the strip reads as a row of thumbnails.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.OrderItem;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;

/**
 * 我的订单列表中的商品列表适配器。
 */
public class OrderProductAdapter extends HeaderFooterAdapter<OrderItem.Sku> {

    private Context context;

    public OrderProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_product_list, parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        productViewHolder.imageView = (ImageView) view.findViewById(R.id.imgPic);
        productViewHolder.titleText = (TextView) view.findViewById(R.id.productTitle);
        return productViewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, OrderItem.Sku sku) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        if (sku != null) {
            // The layout is chosen from getItemCount on every bind; both branches set width and
            // title visibility, so a reused holder never keeps the other branch's state.
            if (getItemCount() > 1) {
                // Params are adjusted only when the view already has them; a view without params
                // keeps its inflated width.
                if (viewHolder.itemView.getLayoutParams() != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) (viewHolder.itemView.getLayoutParams());
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolder.itemView.setLayoutParams(params);
                }
                viewHolder.titleText.setVisibility(View.GONE);
            } else {
                if (viewHolder.itemView.getLayoutParams() != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) (viewHolder.itemView.getLayoutParams());
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolder.itemView.setLayoutParams(params);
                }
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText(sku.skuName);
            }

            if (StringUtils.isNotEmpty(sku.imageUrl)) {
                ImageLoaderHelper.displayImage(viewHolder.imageView, sku.imageUrl);
            }
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText;

        public ProductViewHolder(View itemView) {
            super(itemView);
        }
    }
}
