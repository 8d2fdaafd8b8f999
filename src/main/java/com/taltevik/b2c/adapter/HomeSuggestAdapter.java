/*
 * Binds product cards for a home channel list inside a header/footer RecyclerView adapter.
 * createItemViewHolder inflates a card and caches its child views in a ProductViewHolder, and
 * bindItemViewHolder fills them from one ProductResult. The type given at construction picks the
 * extra line a card shows: type 0 shows the creation date, and type 1 marks products that are out
 * of stock.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ProductResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 首页频道Adapter
 */
public class HomeSuggestAdapter extends HeaderFooterAdapter<ProductResult> {

    private Context context;
    /**
     * Only 0 and 1 have branches in bindItemViewHolder; any other value leaves the time and
     * no-stock views as the layout or an earlier bind set them.
     */
    int type;

    public HomeSuggestAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_suggest_products, parent, false);
        ProductViewHolder viewHolder = new ProductViewHolder(view);

        viewHolder.areaView = view.findViewById(R.id.areaItem);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imgPic);
        viewHolder.titleView = (TextView) view.findViewById(R.id.txtTitle);
        viewHolder.priceSaleView = (TextView) view.findViewById(R.id.txtPriceSale);
        viewHolder.priceView = (TextView) view.findViewById(R.id.iv_price);
        viewHolder.tagView = (TextView) view.findViewById(R.id.txtProductTag);
        viewHolder.timeView = (TextView) view.findViewById(R.id.txtTime);
        viewHolder.noProductView = view.findViewById(R.id.indexNoProduct);

        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, ProductResult result) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;

        //设置图片
        DisplayImageOptions.Builder optionsBuilder = ImageLoaderHelper.defaultOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565);
        ImageLoaderHelper.displayImage(viewHolder.imageView, result.getItemImgSrc(), optionsBuilder.build());

        //设置名称
        if (result.getItemName() != null) {
            viewHolder.titleView.setText(Html.fromHtml(result.getItemName()));
        } else {
            viewHolder.titleView.setText("");

        }
        //设置价格
        if (result.getHasPrice() == true) {
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.priceSaleView.setText(result.getPrice());
        } else {
            viewHolder.priceView.setVisibility(View.GONE);
            viewHolder.priceSaleView.setText(R.string.item_no_price);

        }
        switch (type) {

            case 0:
                viewHolder.noProductView.setVisibility(View.GONE);
                // An empty or null date hides the time line; otherwise the date is shown followed
                // by a fixed suffix.
                if (TextUtils.isEmpty(result.getCreateDate())) {
                    viewHolder.timeView.setVisibility(View.GONE);
                }else {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText(result.getCreateDate() + "上新");
                }
                break;

            case 1:
                // A product with hasStock false gets the no-stock view made visible, while one in
                // stock hides it.
                viewHolder.noProductView.setVisibility(result.hasStock() ? View.GONE : View.VISIBLE);
                break;
        }
        //设置商品标签
        if (null != result.getTag()) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(result.getTag());
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        View areaView;
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView priceSaleView;
        TextView tagView;
        TextView timeView;
        View noProductView;

        public ProductViewHolder(View itemView) {
            super(itemView);
        }
    }
}
