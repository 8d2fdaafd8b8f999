/*
 * Binds category entries, each a name and an image, into grid or list cells for the base list
 * adapter. Inflated views are reused through a view holder, and a position with no item leaves the
 * recycled cell's old text and image as they were.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CategoryListBean;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.SquareImageView;

public class CategoryDetailAdapter extends BaseListAdapter{

  public CategoryDetailAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DetailHolder holder;
    if (null == convertView) {
      // Inflated with a null parent, so no layout parameters from the parent are applied.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_category_detail, null);
      holder = new DetailHolder();
      holder.nameView = convertView.findViewById(R.id.txt_tag);
      holder.imageView = convertView.findViewById(R.id.img_pic);
      convertView.setTag(holder);
    }else{
      holder = (DetailHolder) convertView.getTag();
    }

    // A null item skips binding, so a reused cell keeps whatever it showed before.
    CategoryListBean item = (CategoryListBean) getItem(position);
    if (item != null) {
      holder.nameView.setText(item.getName());
      ImageLoaderHelper.displayImage(holder.imageView, item.getImgSrc());
    }
    return convertView;
  }

  class DetailHolder{
    TextView nameView;
    SquareImageView imageView;
  }
}
