/*
 * Shows a list of image URL strings, one SquareImageView per item, built in code rather than
 * inflated. The image view is itself the row and carries its ImageHolder as a tag, so recycled
 * rows reuse it; every item must be a String.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.SquareImageView;

/**
 * Adapter for evaluate images
 */
public class EvaluateImageAdapter extends BaseListAdapter {
    private Context mContext;

    public EvaluateImageAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;

        if(convertView == null) {
            holder = new ImageHolder();
            holder.imageView = new SquareImageView(mContext);
            convertView = holder.imageView;
            convertView.setTag(holder);
        }else{
            holder = (ImageHolder) convertView.getTag();
        }

        // Every bind reloads the image, so a recycled view switches to the URL for its new
        // position.
        String imageUrl = (String) getItem(position);
        ImageLoaderHelper.displayImage(holder.imageView, imageUrl);
        return convertView;
    }

    class ImageHolder{
        SquareImageView imageView;
    }
}
