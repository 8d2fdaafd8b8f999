/*
 * Binds "guess you like" recommendation items in a RecyclerView through HeaderFooterAdapter.
 * createItemViewHolder inflates the row, looks up its views and stores them in the holder.
 * bindItemViewHolder clears the image, loads the item's picture, shows the subtitle only when it
 * is non-empty, and sets the name and price.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.SquareImageView;

/**
 * 猜你喜欢
 */

public class RecommendProductsAdapter extends HeaderFooterAdapter<RecommendResult> {

    private Context context;

    public RecommendProductsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so the parent's layout
        // params apply and the RecyclerView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_products, parent, false);
        RecommendProductsHolder holder = new RecommendProductsHolder(view);
        holder.itemArea = view.findViewById(R.id.areaItem);
        holder.productImage = (SquareImageView) view.findViewById(R.id.imgPic);
        holder.subtitleText = (TextView) view.findViewById(R.id.txtSubTitle);
        holder.titleText = (TextView) view.findViewById(R.id.txtTitle);
        holder.priceText = (TextView) view.findViewById(R.id.txtPriceSale);
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i, final RecommendResult item) {
        RecommendProductsHolder holder = (RecommendProductsHolder) viewHolder;
        // The previous drawable is cleared first, so a recycled holder does not show the old
        // product's picture while the new one loads.
        holder.productImage.setImageDrawable(null);
        // An empty or missing image URL is passed to the loader as an empty string, not as the raw
        // value.
        if(StringUtils.isNotEmpty(item.getItemImgSrc())){
            ImageLoaderHelper.displayImage(holder.productImage,item.getItemImgSrc());
        }else{
            ImageLoaderHelper.displayImage(holder.productImage,"");
        }
        // The subtitle view is hidden when the text is empty. Otherwise it is shown with the text,
        // so a recycled row never keeps an earlier subtitle.
        if(StringUtils.isNotEmpty(item.getSubTitle())){
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(item.getSubTitle());
        }else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        holder.titleText.setText(item.getItemName());
        holder.priceText.setText(item.getPrice());
    }

    /**
     * Inner, non-static holder whose view fields are filled by createItemViewHolder, not by its
     * constructor.
     */
    public class RecommendProductsHolder extends RecyclerView.ViewHolder {
        View itemArea;
        SquareImageView productImage;
        TextView subtitleText;
        TextView titleText;
        TextView priceText;

        public RecommendProductsHolder(View itemView) {
            super(itemView);
        }
    }
}
