/*
 * Lets the user add a new delivery address or edit an existing one. The caller passes an operation
 * code, an address id and a list index in the intent. With an id, the address is fetched from
 * app/address/getAddressById and shown in the form; without one, an empty Address backs the form.
 * The region line is picked in an AddressDialog. The top bar's save action validates the fields
 * into the Address and submits it with AddAddressRequest or UpdateAddressRequest. A successful
 * reply sets result code 3 or 4 and finishes the activity.
 */
package com.taltevik.b2c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.net.AddAddressRequest;
import com.taltevik.b2c.net.UpdateAddressRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.address.AddressDialog;
import com.taltevik.b2c.view.address.AddressSelectListener;
import com.taltevik.b2c.view.address.listener.AddressDialogListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改收货地址
 */
public class AddressDetailActivity extends NetworkActivity {
    public static final String TAG = AddressDetailActivity.class.getSimpleName();

    @BindView(R.id.editName)
    EditText editName;
    @BindView(R.id.txtLocSelector)
    TextView txtLocSelector;
    @BindView(R.id.editAddress)
    EditText editAddress;
    @BindView(R.id.editPhoneNum)
    EditText editPhoneNum;
    /**
     * Comes from the "op" extra. 0 submits a new address, 1 and 2 submit an edit, and -1 (extra
     * missing) or any other value makes save do nothing.
     */
    private int operation;
    /**
     * Null means add mode: it picks the add title, skips the fetch, and leaves the submitted
     * Address's id unset.
     */
    private String addressId;
    /**
     * The Address that the form edits and save submits. It is replaced by the fetched address or
     * by the dialog's selection, or set to a new empty Address by fillForm.
     */
    private Address address;
    /**
     * Position of the address in the caller's list, sent back under "index" after a successful
     * edit; -1 when the extra is missing.
     */
    private int addressIndex;

    /**
     * requestCode belongs to the caller; on success this activity answers with result code 3 after
     * an add and 4 after an edit.
     */
    public static void start(Activity c, int op, String addressId, int index, int requestCode) {
        Intent intent = createIntent(c, op, addressId, index);
        c.startActivityForResult(intent, requestCode);
    }

    private static Intent createIntent(Context c, int op, String addressId, int index) {
        Intent intent = new Intent(c, AddressDetailActivity.class);
        intent.putExtra("op", op);
        intent.putExtra("address_id", addressId);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        // ButterKnife.bind must run before anything touches the form fields, since it assigns
        // them.
        ButterKnife.bind(this);
        readIntentExtras();
        // initAddress runs after readIntentExtras because it branches on addressId.
        initAddress();
        initSaveButton();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        operation = intent.getIntExtra("op", -1);
        addressId = intent.getStringExtra("address_id");
        addressIndex = intent.getIntExtra("index", -1);
    }

    private void initSaveButton() {
        if (addressId == null) {
            setTitle(R.string.my_address_detail_title_add);
        } else {
            setTitle(R.string.my_address_detail_title_edit);
        }

        setRightText(R.string.address_page_save_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initAddress() {
        if (addressId != null) {
            // With an id, the form is filled only when the fetch returns; until then the fields
            // keep their layout contents.
            fetchAddress(addressId);
        } else {
            fillForm();
        }
    }

    private void fetchAddress(String addressId) {
        // The id is sent in a request header rather than in the path, and GsonApiTask parses the
        // reply into an Address.
        GetRequestSpec addrReq = new GetRequestSpec("app/address/getAddressById");
        GsonApiTask addrTask= new GsonApiTask(getActivity(),addrReq, Address.class);
        addrTask.putHeader("addressId", addressId);
        addrTask.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Any non-zero result code or missing body shows the network error, and onRetry
                // retries with the same id.
                if (task.resultCode != 0 || data == null) {
                    showNetError();
                    return;
                }
                Address addr = (Address) data;
                AddressDetailActivity.this.address = addr;
                fillForm();
            }
        });
        addrTask.start();
    }

    /**
     * Set once the watcher has cleared the phone field, so the clear happens only once per
     * activity instance.
     */
    private boolean phoneReformatting = false;
    /**
     * Fills the form from address. For a null address it first creates an empty one and blanks
     * every field. In both cases it then attaches the phone watcher.
     */
    private void fillForm() {
        if (address == null) {
            address = new Address();
            editName.setText("");
            txtLocSelector.setText("");
            editAddress.setText("");
            editPhoneNum.setText("");

        } else {
            //existing address
            StringBuilder sb  = new StringBuilder();
            // Province, city, district and street each get a trailing space, e.g. "P C D S ";
            // validateInput later strips these spaces.
            sb.append(address.provinceName).append(" ");
            sb.append(address.cityName).append(" ");
            sb.append(address.districtName).append(" ");
            sb.append(address.streetName).append(" ");

            txtLocSelector.setText(sb.toString());
            editName.setText(address.userName);
            editAddress.setText(address.detailAddress);
            editPhoneNum.setText(address.mobile);
        }

        editPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // the first edit clears the whole phone number
            @Override
            public void afterTextChanged(Editable s) {
                if (!phoneReformatting) {

                    phoneReformatting = true;
                    // Clearing the Editable and setting it back both fire afterTextChanged again.
                    // Setting the flag just before makes those nested calls skip the clear.
                    s.clear();
                    editPhoneNum.setText(s);
                }
            }
        });
    }

    /**
     * Replaces address outright with the dialog's pick; validateInput later writes the name,
     * detail, phone and id onto this new object.
     */
    private void onAddressSelected(Address addr) {

        address = addr;
        txtLocSelector.setText(addr.fullAddress);
    }

    @OnClick({R.id.txtLocSelector})
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.txtLocSelector:
                showLocationSelector();
                break;
        }
    }

    private void showLocationSelector() {
        // The dialog receives the current address. Both listeners dismiss it, and a selection
        // first applies the pick.
        final AddressDialog dialog = new AddressDialog(this,address, "");
        dialog.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onSelected(Address addr) {

                    onAddressSelected(addr);
                    dialog.dismiss();
            }
        });

        dialog.setDialogListener(new AddressDialogListener() {
            @Override
            public void onClose() {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void save() {
        switch (operation) {
            case 0:
                submitNewAddress();
                break;
            case 1:
            case 2:
                submitEditAddress();
                break;
        }
    }

    /**
     * Checks name, region, detail and phone in that order and toasts only the first problem found.
     * On failure it returns false and leaves address untouched; on success it copies the trimmed
     * values into address and returns true.
     */
    private boolean validateInput() {
        final String userName = editName.getText().toString().trim();
        final String addr = txtLocSelector.getText().toString().trim();
        final String detailAddr = editAddress.getText().toString().trim();
        final String phoneNum = editPhoneNum.getText().toString().trim();
        int hint = 0;
        if (TextUtils.isEmpty(userName)) {
            hint = R.string.my_address_detail_toast_name_empty;
        } else if (TextUtils.isEmpty(addr)) {
            hint = R.string.my_address_detail_toast_address_empty;
        } else if (TextUtils.isEmpty(detailAddr)) {
            hint = R.string.my_address_detail_toast_address_detail_empty;
        } else if (TextUtils.isEmpty(phoneNum)) {
            hint = R.string.my_address_detail_toast_phone_empty;
        } else {
            // When editing and the phone still equals the loaded mobile, the format check is
            // skipped, so the stored number is accepted as it is.
            boolean noEdit = addressId != null && address != null && phoneNum.equals(address.mobile);
            if (!noEdit && !StringUtils.isValidPhone(phoneNum)){
                hint = R.string.my_address_detail_toast_phone_illegal;
            }
        }

        if (hint != 0) {
            Toaster.showToastResId(hint);
            return false;
        }

        address.userName = userName;
        address.detailAddress = detailAddr;
        // Spaces are removed from the region text before the detail is appended: "P C D S" with
        // detail "No.5" gives "PCDSNo.5".
        address.fullAddress = addr.replaceAll(" ","")+detailAddr;
        // The id is copied only in edit mode, so a new address is sent without one.
        if (addressId != null) {
            address.id = addressId;
        }
        address.mobile = phoneNum;
        return true;
    }

    /**
     * 提交新增地址
     */
    public void submitNewAddress() {
        // Validation also writes the form into address, so it must come before the request is
        // built from that object.
        if (!validateInput()) {
            return;
        }
        AddAddressRequest newAddrTask = new AddAddressRequest(getActivity(), address);
        newAddrTask.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {

                // A non-zero result code or an empty reply returns silently, leaving the form open
                // for another try.
                if (task.resultCode != 0 || data == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data.toString());
                    // Success is read from the reply's isSuccess flag. A false flag, or a reply
                    // that is not a JSON object, keeps the activity open.
                    if (json.optBoolean("isSuccess")) {
                        Toaster.showToastResId(R.string.my_address_detail_toast_add_success);

                        Intent intent = new Intent();
                        // The new id is read from the reply's data object and handed back under
                        // "AddAddressId" with result code 3.
                        intent.putExtra("AddAddressId", AppUtil.getJsonString(json.optJSONObject("data"),"addressId"));
                        getActivity().setResult(3, intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        newAddrTask.start();
        addTask(newAddrTask);
    }

    /**
     * 提交修改地址
     */
    public void submitEditAddress() {
        if (!validateInput()) {
            return;
        }
        UpdateAddressRequest editAddrTask = new UpdateAddressRequest(getActivity(), address);
        editAddrTask.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {

                if (task.resultCode != 0 || data == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data.toString());
                    if (json.optBoolean("isSuccess")) {
                        Toaster.showToastResId(R.string.my_address_detail_toast_edit_success);

                        // An edit returns result code 4 together with the list index the activity
                        // was started with.
                        getActivity().setResult(4, new Intent().putExtra("index",addressIndex));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        editAddrTask.start();
        addTask(editAddrTask);
    }

    @Override
    public void onRetry() {
        fetchAddress(addressId);
    }

}
