/*
 * Shows each bundled item of a presell result as a RecyclerView row that holds only its picture.
 * The header/footer base class calls createItemViewHolder to inflate a row and cache its
 * ImageView, then calls bindItemViewHolder to load the item's image URL into that cached view.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.MyPresellResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.HeaderFooterAdapter;

/**
 *
 * 捆绑商品适配器
 */
public class AssociateItemAdapter extends HeaderFooterAdapter<MyPresellResult.ItemListBean.AssociateItemsBean> {

    private Context context;

    public AssociateItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_my_appoinyment_other, parent, false);
        AssociateViewHolder holder = new AssociateViewHolder(view);
        // The ImageView is looked up once here, so each later bind reuses it instead of searching
        // the row again.
        holder.image = (ImageView) view.findViewById(R.id.imgPic);

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, MyPresellResult.ItemListBean.AssociateItemsBean associateItemsBean) {
        AssociateViewHolder viewHolder = (AssociateViewHolder) holder;
        // The cast relies on item holders being created by createItemViewHolder above.
        ImageLoaderHelper.displayImage(viewHolder.image, associateItemsBean.getImgUrl());
    }

    public class AssociateViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public AssociateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
