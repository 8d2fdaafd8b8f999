/*
 * Renders each address as a row of a selectable list and turns taps into EventBus events carrying
 * the row position. Tapping the row or its check box posts an IntPair of the position and 1.
 * Tapping the modify label posts the position and 0. The adapter keeps no selection of its own;
 * the check box only mirrors each Address's selected flag, and subscribers to the event decide
 * what happens next.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.event.IntPair;
import com.taltevik.b2c.model.Address;

/**
 *  选择收货地址适配器
 */
public class AddressListAdapter extends BaseListAdapter {

  /**
   * Held alongside the base class's copy so the inflater below has a context; the constructor
   * passes the same context to the superclass.
   */
  private Context context;

  public AddressListAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    AddressHolder holder;
    if (null == convertView) {
      // Inflated with a null parent, so the inflater applies no layout parameters from the row's
      // root element; the holder is built only on first inflation and reused through the view tag.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_address, null);
      holder = new AddressHolder();
      holder.itemLayout = convertView.findViewById(R.id.rlt_item);
      holder.nameView = convertView.findViewById(R.id.txt_name);
      holder.phoneView = convertView.findViewById(R.id.txt_phone);
      holder.defaultView = convertView.findViewById(R.id.txtAddressDefault);
      holder.addressView = convertView.findViewById(R.id.txt_address);
      holder.checkBox = convertView.findViewById(R.id.imgSelected);
      holder.modifyView = convertView.findViewById(R.id.txt_modify_address);
      convertView.setTag(holder);
    } else {
      holder = (AddressHolder) convertView.getTag();
    }
    Address address = (Address) getItem(position);
    // Both listeners capture the final position, so a recycled row reports the position it was
    // last bound to, never an earlier one.
    View.OnClickListener checkListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        de.greenrobot.event.EventBus.getDefault().post(new IntPair(position, 1));
      }
    };
    View.OnClickListener modifyListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        de.greenrobot.event.EventBus.getDefault().post(new IntPair(position, 0));
      }
    };
    // Cleared first so that a recycled row bound to a null address has no check box listener left
    // over from its previous position.
    holder.checkBox.setOnClickListener(null);
    if (address != null) {
      holder.itemLayout.setOnClickListener(checkListener);
      holder.nameView.setText(address.userName);
      holder.phoneView.setText(address.mobile);
      holder.addressView.setText(address.fullAddress);
      // Shows the model's flag as given; the click only posts an event and does not itself update
      // address.selected.
      holder.checkBox.setChecked(address.selected);
      holder.checkBox.setOnClickListener(checkListener);
      holder.modifyView.setOnClickListener(modifyListener);
      // Only the default address shows the marker; GONE rather than INVISIBLE lets the row
      // collapse the space.
      holder.defaultView.setVisibility(address.defaultAddress ? View.VISIBLE : View.GONE);
    }
    return convertView;
  }

  public static class AddressHolder {
    TextView nameView;
    TextView phoneView;
    TextView addressView;
    TextView defaultView;
    CheckBox checkBox;
    View itemLayout;
    TextView modifyView;
  }
}
