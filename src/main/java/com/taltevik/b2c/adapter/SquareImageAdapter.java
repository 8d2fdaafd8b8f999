/*
 * Displays image URL strings as square tiles, creating each SquareImageView in code. The view
 * doubles as the row and keeps a SquareImageHolder as its tag for reuse, and every item must be a
 * String because getView casts it.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.SquareImageView;

/**
 * Adapter for square image
 */
public class SquareImageAdapter extends BaseListAdapter {
    private Context mContext;

    public SquareImageAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareImageHolder holder;

        if(convertView == null) {
            holder = new SquareImageHolder();
            holder.imageView = new SquareImageView(mContext);
            convertView = holder.imageView;
            convertView.setTag(holder);
        }else{
            holder = (SquareImageHolder) convertView.getTag();
        }

        String imageUrl = (String) getItem(position);
        // The image is reloaded on each bind, so a reused tile shows the URL of its new item.
        ImageLoaderHelper.displayImage(holder.imageView, imageUrl);
        return convertView;
    }

    class SquareImageHolder{
        SquareImageView imageView;
    }
}
