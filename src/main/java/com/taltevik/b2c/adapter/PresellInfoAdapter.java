/*
 * Shows presale info text rows, each item rendered from HTML markup into a single TextView, with
 * the usual inflate-once holder reuse.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;

/**
 * 预售文案
 */
public class PresellInfoAdapter extends BaseListAdapter {

    private Context mContext;
    public PresellInfoAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * New rows are inflated with a null root. Recycled rows return their cached holder from the
     * tag.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        PresellInfoHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_presell_info, null);
            viewHolder = new PresellInfoHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PresellInfoHolder) convertView.getTag();
        }
        // Items are strings containing HTML markup. A null entry clears the text in the
        // reused view.
        String info = (String) getItem(i);
        if (info != null) {
            // Html.fromHtml turns the markup into styled text before it is set on the view.
            viewHolder.contentText.setText(Html.fromHtml(info));
        } else {
            viewHolder.contentText.setText("");
        }
        return convertView;
    }

    class PresellInfoHolder {
        TextView contentText;
    }
}
