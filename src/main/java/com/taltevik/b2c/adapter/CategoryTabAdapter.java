/*
 * Draws the category tab list and highlights the single row whose position equals selectedIndex.
 * That row gets a background drawable, red text and a larger size, and every other row gets a
 * white background, dark text and the normal size. Callers change the highlight with
 * setSelectedIndex and then need to redraw the list for the change to show.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CategoryListBean;

public class CategoryTabAdapter extends BaseListAdapter {

  /**
   * Starts at 0, so the first tab is highlighted until a caller chooses another.
   */
  private int selectedIndex = 0;

  public CategoryTabAdapter(  Context context) {
    super(context);
  }

  /**
   * Only stores the index; the rows keep their old styling until the list is redrawn.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    TabHolder holder;
    if (null == convertView) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false);
      holder = new TabHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.tv);
      convertView.setTag(holder);
    } else {
      holder = (TabHolder) convertView.getTag();
    }
    // Reads the base class's items directly and casts each entry, so every entry must be a
    // non-null CategoryListBean.
    CategoryListBean categoryListBean = (CategoryListBean) items.get(position);
    holder.nameView.setText(categoryListBean.getName());
    if (position == selectedIndex) {
      holder.nameView.setBackgroundResource(R.drawable.category_list_item_bg);
      holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.red16));
      // setTextSize with one argument takes scaled pixels, so 18 and 14 follow the user's font
      // scale.
      holder.nameView.setTextSize(18);
    } else {
      // Every style property is reset in this branch so that a recycled view that was once
      // selected loses its highlight.
      holder.nameView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
      holder.nameView.setTextSize(14);
    }

    return convertView;
  }

  class TabHolder{
    TextView nameView;
  }
}
