/*
 * Shows the user's saved addresses as list rows and turns taps into server calls: the checkbox
 * sets the default address, the edit button opens the detail screen, and the delete button asks
 * for confirmation first. Rows are bound from Address objects in the inherited items list, and a
 * successful server reply changes those objects or the list itself before rebinding through
 * notifyDataSetChanged. Deleting runs confirmDelete, then deleteAddress, then removal by id;
 * setting the default runs setDefaultAddress, then clearDefaultAddresses, then setDefault.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AddressDetailActivity;
import com.taltevik.b2c.activity.AddressListActivity;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.net.DeleteAddressRequest;
import com.taltevik.b2c.net.SetDefaultAddressRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every item must be an Address, because getView, the helpers and the delete lookup all cast items
 * to it without checking.
 */
public class AddressListAdapter2 extends BaseListAdapter {

    public AddressListAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AddressViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_address, parent, false);
            viewHolder = new AddressViewHolder();

            viewHolder.itemLayout = convertView.findViewById(R.id.rlt_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txtAddressName);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.txtAddressPhone);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.txtAddressDetail);
            viewHolder.selectLayout = (RelativeLayout)convertView.findViewById(R.id.cbx_select_ll);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbx_select);
            viewHolder.defaultView = (TextView) convertView.findViewById(R.id.txtSetDefault);
            viewHolder.editView = (TextView) convertView.findViewById(R.id.ivEditAddress);
            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.ivDeleteAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        // A null item skips all binding and listener setup, so the row is returned as it is.
        final Address address = (Address) getItem(position);
        if (address != null) {
            viewHolder.nameView.setText(address.userName);
            viewHolder.phoneView.setText(address.mobile);
            viewHolder.detailView.setText(address.fullAddress);
            viewHolder.checkBox.setChecked(address.defaultAddress);
            // The current default's checkbox is disabled so it cannot be tapped again; every other
            // row keeps it enabled and shows the set-as-default label instead of the default
            // label.
            if (address.defaultAddress) {
                viewHolder.checkBox.setEnabled(false);
                viewHolder.defaultView.setText("默认地址");
            } else {
                viewHolder.checkBox.setEnabled(true);
                viewHolder.defaultView.setText("设为默认");
            }

            // Listeners are replaced on every bind, so they capture the address and position of
            // the row this view shows now.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultAddress(parent.getContext(), address.id, position);
                }
            });

            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter's context to be an AddressListActivity; any
                    // other context throws ClassCastException on tap.
                    AddressDetailActivity.start((AddressListActivity) context, 1, address.id, position, 1);
                }
            });

            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(context, address.id, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Sends the set-default request for one address id; position is the row index captured at bind
     * time and is used to mark the model locally once the server agrees.
     */
    private void setDefaultAddress(Context context, String addressId, final int position) {
        SetDefaultAddressRequest request = new SetDefaultAddressRequest(context, addressId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Only a zero result code with non-null data is parsed; the data's string form
                // must be a JSON object, and a missing isSuccess counts as false because
                // optBoolean defaults to false.
                if (task.resultCode == 0 && data != null) {
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        if (json.optBoolean("isSuccess")) {
                            // All flags are cleared before the chosen row is set, so exactly one
                            // Address ends up default: with three rows where row 0 was default and
                            // row 2 is tapped, the flags go from true,false,false to
                            // false,false,true.
                            clearDefaultAddresses();
                            setDefault(position, true);

                            notifyDataSetChanged();
                            Toaster.showText("设置成功");
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the model stays unchanged, and the
                        // rebind below puts the checkbox back to the model's state.
                        e.printStackTrace();
                    }
                }
                // Rebind rows from the model so a checkbox tapped without success shows its real state.
                notifyDataSetChanged();
            }
        });
        request.start();
    }

    /**
     * Shows a two-button dialog; only the positive button goes on to deleteAddress, and it passes
     * the adapter's own context rather than the one given here.
     */
    private void confirmDelete(Context context, final String addressId, final int position) {
        new MessageDialog.Builder(context).setTitle(R.string.my_address_detail_delete_dialog_title)
                .setMessage(R.string.my_address_detail_delete_dialog_message)
                .setPositiveButton(R.string.my_address_detail_delete_dialog_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(AddressListAdapter2.this.context, addressId, position);
                    }
                })
                .setNegativeButton(R.string.my_address_detail_delete_dialog_negative_btn, null).show();
    }

    /**
     * Being public, this can be called without the confirmation dialog; it deletes on the server
     * first and changes the local list only after a success reply.
     */
    public void deleteAddress(Context context, final String addressId, final int position) {
        DeleteAddressRequest request = new DeleteAddressRequest(context, addressId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Anything other than a zero result code, non-null data and isSuccess true leaves
                // both the list and the screen as they were.
                if (task.resultCode == 0 && data != null) {
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        if (json.optBoolean("isSuccess")) {
                            Toaster.showToastResId(R.string.my_address_detail_toast_delete_success);
                            // The row is looked up by id, since the list order may have changed
                            // since the row was bound.
                            Object target = null;
                            for (Object obj : getItems()) {
                                if (addressId.equals(((Address) obj).id)) {
                                    target = obj;
                                    break;
                                }
                            }
                            // If no row carries the id, for example because it was already
                            // removed, nothing is removed but the list is still redrawn.
                            if (target != null) {
                                items.remove(target);
                            }

                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.start();
    }

    /**
     * Resets the flag on every Address without notifying, so the caller must rebind afterwards.
     */
    private void clearDefaultAddresses() {
        for (Object obj : getItems()) {
            ((Address) obj).defaultAddress = false;
        }
    }

    /**
     * Assumes position still lies within the list.
     */
    private void setDefault(int position, boolean isDefault) {
        Address address = (Address) getItem(position);
        address.defaultAddress = isDefault;
    }

    /**
     * Holds a row's child views so getView looks them up only when a row is first inflated.
     */
    public static class AddressViewHolder {
        View itemLayout;
        TextView nameView;
        TextView phoneView;
        TextView detailView;
        RelativeLayout selectLayout;
        CheckBox checkBox;
        TextView defaultView;
        TextView editView;
        TextView deleteView;
    }
}
