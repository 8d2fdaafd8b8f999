/*
 * Renders channel products in a RecyclerView, each row showing an image, an HTML title and a price
 * block. The base HeaderFooterAdapter calls createItemViewHolder to inflate a row and look up its
 * four views once, then bindItemViewHolder for each AppChannelItem to fill them. An item with a
 * price shows the sale price, plus a struck-through market price when the sale price is lower; an
 * item without one shows the no-price string.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.AppChannelItem;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.HeaderFooterAdapter;

public class AppChannelAdapter extends HeaderFooterAdapter<AppChannelItem> {

    private Context context;

    public AppChannelAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // but leaves adding the view to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_app_channel_activity_list, parent, false);
        ChannelItemViewHolder holder = new ChannelItemViewHolder(v);

        holder.image =(ImageView)v.findViewById(R.id.imgPic);
        holder.title=(TextView)v.findViewById(R.id.txtTitle);
        holder.priceSale=(TextView)v.findViewById(R.id.txtPriceSale);
        holder.priceMarket=(TextView)v.findViewById(R.id.txtPriceMarket);
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int pos, AppChannelItem model) {
        ChannelItemViewHolder holder = (ChannelItemViewHolder) viewHolder;
        // Called on every bind, so a reused row gets the same DisplayUtil.setWidthByRatio call
        // with 0.3 as a new one.
        DisplayUtil.setWidthByRatio(holder.itemView,0.3);
        ImageLoaderHelper.displayImage(holder.image,model.getImg());
        // Html.fromHtml turns markup in the title into styled text, so tags are not shown
        // literally.
        holder.title.setText(Html.fromHtml(model.getTitle()));
        //有价格时才显示售价，否则只显示：暂无报价
        if (model.isHasPrice()) {
            // For example, a price of "59.9" is shown as "¥ 59.9".
            holder.priceSale.setText(String.format("¥ %s", model.getPrice()));
            //售价低于市场价时显示市场价，添加删除线
            if (DeviceUtil.isLessThan(model.getPrice(),model.getPriceMarket())){
                // Visibility is set in both branches because holders are reused; otherwise a row
                // that last showed a market price would keep it.
                holder.priceMarket.setVisibility(View.VISIBLE);
            }else{
                //不显示市场价格
                holder.priceMarket.setVisibility(View.GONE);
            }
            holder.priceMarket.setText(String.format("¥ %s", model.getPriceMarket()));
            // setFlags replaces the paint's flags with exactly strike-through plus anti-aliasing.
            holder.priceMarket.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        } else {
            holder.priceSale.setText(R.string.item_no_price);
            // Hidden here too, so a reused row does not keep the market price of an earlier item.
            holder.priceMarket.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the four views found in createItemViewHolder, so binding does no view lookups.
     */
    public class ChannelItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView priceSale;
        TextView priceMarket;

        public ChannelItemViewHolder(View itemView) {
            super(itemView);
        }

    }
}
