/*
 * Shows a centered dialog that lists an order's sub-items as two horizontal image strips: those
 * whose stockState is "1", and all others. onCreate reads the SubItem array and order id from the
 * "data" and "orderId" arguments, before onCreateView binds the views and fills the strips.
 * Confirm sends a SplitOrderRequest for the order. On a reply with isSuccess true, the dialog
 * closes, shows a success toast, posts "event_update_order_list" on EventBus and finishes the host
 * activity. Cancel only dismisses the dialog.
 */
package com.taltevik.b2c.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.OrderDetailResult;
import com.taltevik.b2c.net.SplitOrderRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockFirstFragment extends DialogFragment {
    @BindView(R.id.rlv_stock)
    RecyclerView stock_rlv;

    @BindView(R.id.rlv_no_stock)
    RecyclerView no_stock_rlv;

    @BindView(R.id.btnNegative)
    TextView cancel;

    @BindView(R.id.btnPositive)
    TextView confirm;

    /**
     * A null or empty array leaves both strips without adapters.
     */
    private OrderDetailResult.SubItem[] subItems;
    private String orderId;

    public static void show(FragmentManager fm, Bundle args) {
        StockFirstFragment fragment = new StockFirstFragment();
        fragment.setArguments(args);
        // Callers supply the "data" SubItem array and the "orderId" string in args, and onCreate
        // reads both.
        fragment.show(fm, "StockFirstFragment");
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_first, container, false);
        ButterKnife.bind(this, view);
        setupLists();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's title bar; this runs while the dialog is built, before any content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Starts from the window's current attributes, so only width, height and gravity
            // change.
            params.copyFrom(window.getAttributes());
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog is 150 px narrower than the screen, e.g. 930 px wide on a 1080 px
            // display, and its height follows the content.
            params.width = dm.widthPixels - 150;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present, as show() sets them; the array is read back from the
        // Serializable stored under "data".
        subItems = (OrderDetailResult.SubItem[]) bundle.getSerializable("data");
        orderId = bundle.getString("orderId");
    }

    private void setupLists() {
        if (!ListUtils.isEmpty(subItems)) {
            List<OrderDetailResult.SubItem> items = new ArrayList<>();
            List<OrderDetailResult.SubItem> items_t = new ArrayList<>();

            for (OrderDetailResult.SubItem subItem : subItems) {
                // Comparing against the literal puts any other value, including null, in the
                // second list.
                if ("1".equals(subItem.stockState)) {
                    items.add(subItem);
                } else {
                    items_t.add(subItem);
                }
            }
            SubItemAdapter adapter = new SubItemAdapter();
            adapter.addItems(items);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            // Both strips scroll horizontally, one image per sub-item.
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            stock_rlv.setLayoutManager(llm);
            stock_rlv.setAdapter(adapter);

            SubItemAdapter adapter_t = new SubItemAdapter();
            adapter_t.addItems(items_t);
            LinearLayoutManager llm_t = new LinearLayoutManager(getActivity());
            llm_t.setOrientation(LinearLayoutManager.HORIZONTAL);
            no_stock_rlv.setLayoutManager(llm_t);
            no_stock_rlv.setAdapter(adapter_t);
        }
    }

    @OnClick(R.id.btnNegative)
    public void onCancel() {
        dismiss();
    }

    @OnClick(R.id.btnPositive)
    public void onSubmit() {
        if (getActivity() != null) {
            SplitOrderRequest request = new SplitOrderRequest(getActivity(), orderId);
            request.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object obj) {
                    // A non-zero result code shows a network error and leaves the dialog open.
                    if (task.resultCode != 0) {
                        Toaster.showToastResId(R.string.network_error);
                    } else {
                        try {
                            // A null body ends the callback with no message.
                            if (obj == null) return;
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            // optBoolean yields false when the key is missing or not boolean-like,
                            // so such replies are ignored silently and the dialog stays open.
                            boolean isSuccess = jsonObject.optBoolean("isSuccess");
                            if (isSuccess) {
                                dismiss();
                                Toaster.showToastResId(R.string.stock_first_success);
                                //刷新订单列表
                                EventBus.getDefault().post("event_update_order_list");
                                // The host activity is finished after the event is posted; the
                                // null check covers a fragment already detached by then.
                                if ( null != getActivity()) {
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON only prints the stack trace, and the user
                            // sees nothing.
                            e.printStackTrace();
                        }
                    }
                }
            });
            request.start();
        }
    }

    private class SubItemAdapter extends HeaderFooterAdapter<OrderDetailResult.SubItem> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_image, parent, false);
            ImageViewHolder viewHolder = new ImageViewHolder(itemView);
            // The image view is looked up once here and kept on the holder, so binding does no
            // lookups.
            viewHolder.image = (ImageView) itemView.findViewById(R.id.iv);
            return viewHolder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, OrderDetailResult.SubItem data) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            // Each sub-item's img is loaded into its holder's image view.
            ImageLoaderHelper.displayImage(viewHolder.image, data.img);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public ImageViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
