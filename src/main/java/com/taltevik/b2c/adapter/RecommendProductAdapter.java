/*
 * Supplies the item rows of a horizontal recommendation list on top of HeaderFooterAdapter.
 * createItemViewHolder inflates the row and the holder's constructor looks up its views.
 * bindItemViewHolder sizes the item layout, fills the image, name and price, and sets a click
 * listener that opens the product detail for the item's id.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.SquareImageView;

public class RecommendProductAdapter extends HeaderFooterAdapter<RecommendResult> {
    private Context context;

    public RecommendProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int itemViewType) {
        // View.inflate with a null root attaches nothing to the parent, so the layout parameters
        // of the row's root element in the XML are not applied.
        View view = View.inflate(context, R.layout.item_also_buy_recylerview, null);
        return new RecommendProductHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i, final RecommendResult result) {
        RecommendProductHolder recommendHolder = (RecommendProductHolder) holder;
        // The item layout is passed to DisplayUtil.setWidthByRatio with 1.0 / 3.5, about 0.286, on
        // every bind.
        DisplayUtil.setWidthByRatio(recommendHolder.itemLayout, 1.0 / 3.5);
        ImageLoaderHelper.displayImage(recommendHolder.productImage, result.getItemImgSrc());
        recommendHolder.titleText.setText(result.getItemName());
        // getPrice is set as the text as returned, with no formatting added here.
        recommendHolder.priceText.setText(result.getPrice());
        recommendHolder.itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The item id is converted with String.valueOf, because the product detail screen
                // is started with a string id.
                ProductDetailActivity.start(context,String.valueOf(result.getItemId()));
            }
        });
    }

    /**
     * The holder finds its views in the constructor, so every inflated row is ready once the
     * holder exists.
     */
    public static class RecommendProductHolder extends RecyclerView.ViewHolder {
        SquareImageView productImage;
        TextView titleText;
        TextView priceText;
        LinearLayout itemLayout;

        public RecommendProductHolder(View view) {
            super(view);
            productImage = (SquareImageView) view.findViewById(R.id.product_detail_recommend_item_img_iv);
            titleText = (TextView) view.findViewById(R.id.product_detail_recommend_item_title_tv);
            priceText = (TextView) view.findViewById(R.id.product_detail_recommend_item_price_tv);
            itemLayout = (LinearLayout) view.findViewById(R.id.product_detail_recommend_item_ll);
        }
    }

}
