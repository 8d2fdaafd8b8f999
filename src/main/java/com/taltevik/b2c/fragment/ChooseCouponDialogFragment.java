/*
 * Shows a full-width bottom dialog whose list is filled by one CouponListRequest, started in
 * onCreateView right after binding and adapter setup. Taps on usable coupons go through
 * changeSelection, which sends a cancel or an apply depending on the coupon's current selected
 * flag. Its result callback clears every coupon's flag before setting the tapped one, so at most
 * one coupon stays marked locally. The adapter is the state shared by loading, clearing and
 * selecting.
 */
package com.taltevik.b2c.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.CouponStateAdapter;
import com.taltevik.b2c.event.OrderChangedEvent;
import com.taltevik.b2c.model.OrderCouponItem;
import com.taltevik.b2c.net.CancelCouponRequest;
import com.taltevik.b2c.net.CouponListRequest;
import com.taltevik.b2c.net.CouponRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.JsonApiTask;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom dialog listing the order's coupons. Tapping a usable coupon asks the server to apply or
 * cancel it. Local selection changes and OrderChangedEvent is posted only after the server
 * reports success.
 */
public class ChooseCouponDialogFragment extends DialogFragment {

    @BindView(R.id.listCoupons)
    ListView couponListView;
    @BindView(R.id.areaNoCoupon)
    TextView areaNoCoupon;

    private CouponStateAdapter couponAdapter;

    public static void show(FragmentManager fm) {
        new ChooseCouponDialogFragment().show(fm, "ChooseCouponDialogFragment");
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_coupon_dialog, container, false);
        ButterKnife.bind(this, v);
        initList();
        loadCoupons();
        return v;
    }

    private void initList() {
        couponAdapter = new CouponStateAdapter(getActivity(), 2, null);
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OrderCouponItem coupon = (OrderCouponItem) couponAdapter.getItem(position);
                // Unusable coupons ignore taps: no request is sent and the current selection stays
                // as it is.
                if (!coupon.isCanUse()) {
                    return;
                }
                // The coupon's current flag decides the request: a selected coupon is cancelled
                // and an unselected one is applied. The callback receives the new state, so
                // tapping a selected coupon ends in onSelected(false).
                changeSelection(coupon.getSelected(), coupon.getKey(), new SelectCallback() {
                    @Override
                    public void onSelected(boolean selected) {
                        // Clearing all flags first keeps a single selection: applying coupon B
                        // while A is marked leaves only B marked, and cancelling leaves none.
                        clearSelection();
                        coupon.setSelected(selected);
                        couponAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new OrderChangedEvent());
                    }
                });
            }
        });
    }

    private void clearSelection() {
        // The raw List cast lets the adapter's items be iterated as OrderCouponItem; an element of
        // another type would throw ClassCastException inside the loop.
        List<OrderCouponItem> list = (List<OrderCouponItem>) (List) couponAdapter.getItems();
        for (OrderCouponItem item : list) {
            item.setSelected(false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested while the dialog is being created, before the fragment gives it content, since
        // a window feature cannot be requested after content is added.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are changed in onStart because the dialog window exists by then.
        // Copying the current attributes keeps the theme's other settings, while the width becomes
        // the full display width in pixels, the height wraps the content and gravity pins the
        // dialog to the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        wlp.width = dm.widthPixels;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    private void loadCoupons() {
        CouponListRequest request = new CouponListRequest(getActivity());
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // A failed request leaves both the list and the empty hint untouched.
                if (task.resultCode != 0) {
                    return;
                }
                // A null payload on success is treated as having no coupons.
                if (data == null) {
                    areaNoCoupon.setVisibility(View.VISIBLE);
                    return;
                }
                List<OrderCouponItem> list = (List<OrderCouponItem>) data;
                showCoupons(list);
            }
        });
        request.start();
    }

    private void showCoupons(List<OrderCouponItem> list) {
        couponAdapter.clear();
        couponAdapter.addAll(list);
        // The empty hint follows the adapter count, so a server list with zero coupons also shows
        // it.
        areaNoCoupon.setVisibility(couponAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void changeSelection(final boolean doUnselect, final String couponId, final SelectCallback callback) {
        JsonApiTask request;
        if (doUnselect) {
            request = new CancelCouponRequest(getActivity(), couponId);
        } else {
            request = new CouponRequest(getActivity(), false, couponId);
        }
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Failed or empty responses change nothing: the callback is skipped, so the tapped
                // coupon keeps its old state and no OrderChangedEvent is posted.
                if (task.resultCode != 0 || data == null) {
                    return;
                }
                try {
                    // The response is parsed from its string form. A missing isSuccess reads as
                    // false, and malformed JSON is only printed, so neither case changes the
                    // selection.
                    JSONObject json = new JSONObject(data.toString());
                    boolean success = json.optBoolean("isSuccess");
                    if (success && callback != null) {
                        // Passes the state the coupon should have now: true after an apply and
                        // false after a cancel.
                        callback.onSelected(!doUnselect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.start();
    }

    @OnClick(R.id.tvClose)
    void onClose(View view) {
        dismiss();
    }

    private interface SelectCallback {
        void onSelected(boolean selected);
    }
}
