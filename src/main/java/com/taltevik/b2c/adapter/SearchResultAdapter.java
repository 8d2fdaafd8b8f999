/*
 * Shows product search results in a RecyclerView through HeaderFooterAdapter's item hooks.
 * createItemViewHolder inflates a row and caches its views, and bindItemViewHolder fills them from
 * a ProductResult. Each row shows an image, an HTML-rendered title, an optional subtitle, the
 * price, promotion tags when showTags is on, and a no-stock marker. Tag labels are built in code
 * rather than inflated.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ProductResult;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.SquareImageView;

import java.util.List;

/**
 * 搜索结果商品列表的Adapter
 */
public class SearchResultAdapter extends HeaderFooterAdapter<ProductResult> {

    private Context context;
    /**
     * Defaults to true; when false, bindItemViewHolder does not touch the tags layout.
     */
    private boolean showTags = true;

    public SearchResultAdapter(Context context) {
        this.context = context;

    }

    public boolean isShowTags() {
        return showTags;
    }

    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result_products, parent, false);
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        viewHolder.areaItem = view.findViewById(R.id.areaItem);
        viewHolder.imageView = (SquareImageView) view.findViewById(R.id.imgPic);
        viewHolder.titleView = (TextView) view.findViewById(R.id.txtTitle);
        viewHolder.subTitleView = (TextView) view.findViewById(R.id.txtSubTitle);
        viewHolder.priceView = (TextView) view.findViewById(R.id.txtPriceSale);
        viewHolder.noStockView = view.findViewById(R.id.indexNoProduct);
        viewHolder.tagsLayout = (LinearLayout) view.findViewById(R.id.llTags);
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, ProductResult product) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;

        String url = product.getItemImgSrc();
        ImageLoaderHelper.displayImage(viewHolder.imageView, url);
        String name = product.getItemName();
        // Html.fromHtml renders markup in the item name instead of showing the tags as text.
        viewHolder.titleView.setText(Html.fromHtml(name));

        String subTitle = product.getSubTitle();
        if (StringUtils.isNotEmpty(subTitle)) {
            viewHolder.subTitleView.setVisibility(View.VISIBLE);
            viewHolder.subTitleView.setText(subTitle);

        } else {
            viewHolder.subTitleView.setVisibility(View.GONE);
        }

        viewHolder.priceView.setText(product.getPrice());

        if (isShowTags()) {
            List<String> tags = product.getPromotionTags();
            // Old tags are removed first because recycled holders still carry the previous
            // product's tags; a null or empty tag list leaves the row without tags.
            viewHolder.tagsLayout.removeAllViews();
            if (ListUtils.isNotEmpty(tags)) {
                for (String tag : tags) {
                    addTagView(viewHolder.tagsLayout, tag);
                }
            }
        }

        // The no-stock marker is shown only when hasStock is false.
        viewHolder.noStockView.setVisibility(product.hasStock() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one tag label with 11sp white text on the common red colour, padded 6dp on the sides
     * and 2dp vertically. A 5dp right margin separates it from the next tag in the row.
     */
    private void addTagView(LinearLayout layout, String tag) {
        TextView tagView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagView.setBackgroundResource(R.color.common_red);
        tagView.setTextColor(ContextCompat.getColor(context, R.color.white));
        tagView.setTextSize(11);
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(tag);
        tagView.setPadding(DeviceUtil.dpToPx(context, 6), DeviceUtil.dpToPx(context, 2),
                DeviceUtil.dpToPx(context, 6), DeviceUtil.dpToPx(context, 2));

        params.setMargins(0, 0, DeviceUtil.dpToPx(context, 5), 0);
        tagView.setLayoutParams(params);
        layout.addView(tagView);
    }


    /**
     * Views of one result row, filled by createItemViewHolder.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        View areaItem;
        SquareImageView imageView;
        TextView titleView;
        TextView subTitleView;
        TextView priceView;
        View noStockView;
        LinearLayout tagsLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
        }
    }

}
