/*
 * Shows a vertical run of channel images, each of which can open a link. Clicking an image with a
 * non-empty URL hands it to UrlRouter together with the context, which this adapter casts to an
 * Activity. The divider below each image is hidden on the last row, so the run ends without a
 * trailing line.
 */
package com.taltevik.b2c.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.model.ImageLoop;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;

public class ChannelImageAdapter extends BaseListAdapter {
    public ChannelImageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;
        if (null == convertView) {
            // Inflated with a null parent, so no layout parameters from the parent are applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian_channel_layout, null);
            holder = new ImageHolder();
            holder.imageView = convertView.findViewById(R.id.contentImage);
            holder.dividerView = convertView.findViewById(R.id.dividerView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Final so the click listener below reads this row's item; the item is used without a null
        // check, so every entry must be a non-null ImageLoop.
        final ImageLoop imageLoop = (ImageLoop) getItem(position);
        ImageLoaderHelper.displayImage(holder.imageView, imageLoop.getPic());
        // With 4 images, positions 0 to 2 show a divider and position 3 does not.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, replacing the one a recycled view held for its
        // previous item.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(imageLoop.getUrl())) {
                    // The cast requires the adapter to be built with an Activity context; an empty
                    // or null URL makes the click do nothing.
                    UrlRouter.redirect((Activity) context, imageLoop.getUrl());
                }
            }
        });

        return convertView;
    }

    class ImageHolder {
        ImageView imageView;
        View dividerView;
    }
}
