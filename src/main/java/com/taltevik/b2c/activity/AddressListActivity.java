/*
 * Shows the user's addresses loaded from the server, either as a plain list (mode 0) or as a
 * picker that marks the current address (mode 1), with an empty-state panel and buttons that open
 * the address editor. onCreate binds views, reads the mode and address id from the intent, builds
 * the adapter for that mode, registers for events and requests the list. A successful response
 * sets the address cap and fills the adapter. Row actions arrive as IntPair events: a second value
 * of 0 opens the editor, and 1 returns the chosen id and finishes.
 */
package com.taltevik.b2c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.AddressListAdapter;
import com.taltevik.b2c.adapter.AddressListAdapter2;
import com.taltevik.b2c.adapter.BaseListAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.event.IntPair;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.model.AddressResult;
import com.taltevik.b2c.net.AddressListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.Toaster;

import java.util.List;

public class AddressListActivity extends NetworkActivity {

    private static final String TAG = AddressListActivity.class.getSimpleName();
    private static final String EXTRA_ADDRESS_MODE = "mode";
    private static final String EXTRA_ADDRESS_ID = "addressId";

    /**
     * 0 selects AddressListAdapter2, and 1 selects AddressListAdapter and turns on marking of the
     * selected address after each load.
     */
    private int mode = 0;

    @BindView(R.id.listAddress)
    ListView listAddress;

    @BindView(R.id.tvNewAddress)
    TextView tvNewAddress;

    private BaseListAdapter adapter;

    /**
     * Latest list from the server; IntPair positions index into it, so they must follow the same
     * order as the adapter rows.
     */
    private List<Address> addresses;

    /**
     * Starts at 10 and is replaced by result.maxLength on each successful load; addClickListener
     * refuses to open the editor once the adapter holds this many rows.
     */
    private int maxAddressCount = 10;

    /**
     * Id to mark as selected in mode 1; null leaves every address unmarked.
     */
    private String addressId;

    @BindView(R.id.layout_empty)
    View layoutEmpty;
    @BindView(R.id.img_empty)
    ImageView imgEmpty;
    @BindView(R.id.txt_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.txt_empty_content)
    TextView tvEmptyContent;
    @BindView(R.id.txt_empty_action)
    TextView tvEmptyAction;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddressListActivity.class);
        context.startActivity(intent);
    }

    /**
     * On a pick, the caller receives result code 13 with the id in the "selectedAddressId" extra.
     */
    public static void startForResult(Activity context, int requestCode, int mode, String addressId) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(EXTRA_ADDRESS_MODE, mode);
        intent.putExtra(EXTRA_ADDRESS_ID, addressId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Binding must follow setContentView and come before initViews, which uses the bound
        // fields.
        ButterKnife.bind(this);
        parseIntent();
        initViews();
        registerEventBus();
        // Both flags true: the loading view is shown and the adapter is cleared before the new
        // rows are added.
        loadAddresses(true, true);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_ADDRESS_MODE, 0);
        addressId = intent.getStringExtra(EXTRA_ADDRESS_ID);
    }

    private void initPageTitle() {
        setTitle(R.string.title_my_address);
        tvNewAddress.setOnClickListener(addClickListener);
    }

    private void initViews() {
        initPageTitle();
        // When the in-page button is disabled, the same add action moves to the title bar's right
        // text.
        if (!FlavorSelector.LoginFlags.isNewAddressButtonEnabled()) {
            tvNewAddress.setVisibility(View.GONE);
            setRightText(R.string.address_page_new_address, addClickListener);
        } else {
            tvNewAddress.setVisibility(View.VISIBLE);
        }
        if(mode == 0) {
            adapter = new AddressListAdapter2(getActivity());
        } else if(mode == 1) {
            adapter = new AddressListAdapter(getActivity());
        }
        listAddress.setAdapter(adapter);

        ImageLoaderHelper.displayDrawable(imgEmpty, R.drawable.address_list_empty);
        tvEmptyTitle.setText(R.string.address_list_empty_view_title);
        tvEmptyContent.setText(R.string.address_list_empty_view_content);
        tvEmptyAction.setVisibility(View.VISIBLE);
        tvEmptyAction.setText(R.string.address_list_empty_view_action_button);
        tvEmptyAction.setOnClickListener(addClickListener);
        // Keeps the empty panel in step with the adapter whenever it reports a change, for example
        // after clear() empties it.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(adapter.getCount() == 0) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose(TAG, "onActivityResult: requestCode=" + requestCode +
                ", resultCode=" + resultCode +
                ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 trigger a full reload; other codes are passed on to the
        // superclass only.
        if(requestCode == 1) {
            loadAddresses(true, true);
        }
    }

    private void loadAddresses(boolean showLoadingView, final boolean refresh) {

        if(showLoadingView) {
            showLoading();
        }
        AddressListRequest addressRequest = new AddressListRequest(getActivity());
        addressRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object data) {
                hideAll();
                // Success needs both result code 0 and non-null data; anything else replaces the
                // page with the network error view, whose retry calls onRetry.
                if(request.resultCode == 0 && data != null) {
                    AddressResult result = (AddressResult)data;
                    maxAddressCount = result.maxLength;
                    onAddressesLoaded(refresh, (AddressResult)data);
                } else {
                    showNetError();
                }
            }
        });
        addressRequest.start();
        // The task is started before it is handed to addTask.
        addTask(addressRequest);
    }

    protected void onAddressesLoaded(boolean refresh, AddressResult result) {
        if (refresh) {
            // Clearing first stops a reload from appending duplicate rows after the old ones.
            adapter.clear();
        }
        addresses = result.address;
        // With an empty or missing list, nothing is added, and the panel is shown directly.
        if(ListUtils.isEmpty(addresses)) {
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            adapter.addAll(addresses);
            // Selection flags are set on the Address objects already in the adapter, then
            // notifyDataSetChanged redraws the rows so the marks appear.
            if(mode == 1) {
                markSelected(addressId);
                adapter.notifyDataSetChanged();
            }
            if (FlavorSelector.LoginFlags.isNewAddressButtonEnabled()) {
                // Hidden when the adapter holds no rows, shown otherwise.
                tvNewAddress.setVisibility(adapter.getCount() == 0? View.GONE: View.VISIBLE);
            }
        }
    }

    /**
     * Two passes: the first clears every flag, and the second sets it only where
     * addressId.equals(address.id), so a null or unmatched id leaves all entries unmarked.
     */
    private void markSelected(String addressId) {
        for (Address address : addresses) {
            address.selected = false;
        }
        for (Address address : addresses) {
            if (addressId != null && addressId.equals(address.id)) {
                address.selected = true;
            }
        }
    }

    @Override
    public void onRetry() {
        loadAddresses(true, true);
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Example: with a cap of 10 and 10 rows, this shows a toast naming the cap, and the
            // editor is not opened.
            if (adapter != null && adapter.getCount() >= maxAddressCount) {
                Toaster.showText(AddressListActivity.this.getString(R.string.my_address_detail_toast_over_maxsize, maxAddressCount));
                return;
            }
            // 跳转到地址编辑界面
            AddressDetailActivity.start(AddressListActivity.this.getActivity(), 0, null, -1, 1);
        }
    };

    public void onEventMainThread(IntPair intPair) {
        if (intPair.getSecond() == 0) {
            // Opens the editor for the row's address, passing its id and list position.
            AddressDetailActivity.start(getActivity(), 2, addresses.get(intPair.getFirst()).id, intPair.getFirst(), 1);
        }
        if (intPair.getSecond() == 1) {// 选择使用当前地址
            Intent intent = new Intent();
            // String.valueOf turns the id into text for the extra; result code 13 is what
            // startForResult callers receive.
            intent.putExtra("selectedAddressId", String.valueOf(addresses.get(intPair.getFirst()).id));
            getActivity().setResult(13, intent);
            getActivity().finish();
        }
    }
}
