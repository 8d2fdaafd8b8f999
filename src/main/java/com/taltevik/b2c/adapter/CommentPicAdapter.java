/*
 * Shows the photos picked for one reviewed product as a grid, followed by an add tile while there
 * is room. The position field records which product row owns the grid, and the delete button only
 * posts an ImageDeleteEvent on the default EventBus; this adapter never removes an image itself.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.EvaluateSubmitActivity;
import com.taltevik.b2c.event.ImageDeleteEvent;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.SquareImageView;

import de.greenrobot.event.EventBus;

public class CommentPicAdapter extends BaseListAdapter {
    /**
     * Index of the owning product row; getView's parameter of the same name shadows it, which is
     * why the click handler reads it through getPosition().
     */
    private int position;

    public CommentPicAdapter(Context context) {
        super(context);
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        int count = items.size() + 1;
        // One extra slot holds the add tile unless the list is full: three images below the limit
        // give a count of four, while exactly the limit gives the limit, so no add tile appears.
        return items.size() == EvaluateSubmitActivity.maxImageCount ? EvaluateSubmitActivity.maxImageCount : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view, so no state carries over between binds.
        View view = LayoutInflater.from(context).inflate(R.layout.order_comment_pic_item, parent, false);
        SquareImageView imageView = (SquareImageView) view
                .findViewById(R.id.evaluate_pic);
        final ImageView btnDelete = (ImageView) view.findViewById(R.id.ivDelete);
        // The slot right after the last image is the add tile, which has no delete button.
        if (position == items.size()) {
            btnDelete.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.evaluate_add_photo);

            if (position == 10) {
                imageView.setVisibility(View.GONE);
            }
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            int width = DisplayUtil.getScreenWidth() / 4;
            int height = DisplayUtil.getScreenWidth() / 4;
            String url = ImageLoaderHelper.resolveImageUrl((String) getItem(position), width, height, "socc");
            ImageLoaderHelper.displayImage(imageView, url);
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ImageDeleteEvent(getPosition(), position));
            }
        });
        return view;
    }

}
