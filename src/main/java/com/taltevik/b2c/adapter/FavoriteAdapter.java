/*
 * Binds favorite products to list rows and, outside the default mode, lets the user tick rows for
 * a batch action. Ticks are kept in checkedItems keyed by list position; each tick writes there
 * and then hands the whole array to the SelectionListener. Rows show a new mode only when they are
 * next bound, because setMode does not refresh the list itself.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyFavoriteActivity;
import com.taltevik.b2c.model.FavoriteList;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;

public class FavoriteAdapter extends BaseListAdapter {

    /** 当前商品收藏列表操作模式 */
    private int mode = MyFavoriteActivity.MODE_DEFAULT;

    /** 勾选的商品 */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /** 勾选监听回调 */
    private SelectionListener listener;

    public FavoriteAdapter(Context context) {
        super(context);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The stored item is cast, so items must hold FavoriteList.FavoriteProduct objects; an
     * out-of-range position throws.
     */
    public String getFavoriteItemId(int position) {
        return ((FavoriteList.FavoriteProduct) items.get(position)).getItemId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder;

        // A new row is inflated and its views are cached in a holder on the tag; recycled rows
        // take the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_my_favorite, parent, false);
            holder = new FavoriteViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_cb);
            holder.productImage = (ImageView) convertView.findViewById(R.id.favorite_product_img_lv);
            holder.statusText = (TextView) convertView.findViewById(R.id.favorite_product_statue_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.favorite_product_title_tv);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.favorite_product_subtitle_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.favorite_product_price_tv);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        FavoriteList.FavoriteProduct item = (FavoriteList.FavoriteProduct) getItem(position);

        if (item != null) {
            ImageLoaderHelper.displayImage(holder.productImage, item.getSkuPictureUrl());
            // title
            holder.titleText.setText(item.getSkuName());
            // subtitle
            if (StringUtils.isEmpty(item.getSubTitle())) {
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                // Visibility is set back explicitly because a recycled row may have hidden the
                // subtitle for an earlier item.
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(item.getSubTitle());
            }
            // price
            holder.priceText.setText(item.getPriceSale());
            // Any product state other than 1 shows the out-of-stock label.
            if (item.getProductState() != 1) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.item_no_stock);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            // The new listener is attached before setChecked, so the recycled checkbox's change is
            // recorded under this row's position rather than through the listener of the item it
            // showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the final parameter captured by this callback, so the tick is
                    // stored against the row the view now shows.
                    checkedItems.put(position, isChecked);
                    listener.onSelectionChanged(checkedItems);
                }
            });
            // Restores this position's tick, defaulting to unticked; because the listener is
            // already attached, a change here writes the same value back and notifies the
            // listener.
            holder.checkBox.setChecked(checkedItems.get(position, false));
            // In default mode the checkbox is hidden, but its stored tick stays in checkedItems.
            if (mode == MyFavoriteActivity.MODE_DEFAULT) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Receives the full checked map after every checkbox change, including changes caused by
     * rebinding a row.
     */
    public interface SelectionListener {
        void onSelectionChanged(SparseBooleanArray checkedItems);
    }

    private class FavoriteViewHolder {
        CheckBox checkBox;
        ImageView productImage;
        TextView statusText;
        TextView titleText;
        TextView subtitleText;
        TextView priceText;
    }
}
