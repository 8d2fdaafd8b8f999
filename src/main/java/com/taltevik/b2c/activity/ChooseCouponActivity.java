/*
 * Shows the user's coupons in a list so that one can be applied, or coupon use declined, and
 * reports the choice back to the activity that opened it with startActivityForResult. onCreate
 * binds the views and sets up the list and its click handlers; loadCoupons then fetches the
 * coupons, and showCoupons fills the adapter and toggles the empty layout. Both a coupon tap and
 * the decline button go through useCoupon. useCoupon sends a CouponRequest and, only when the
 * server reports isSuccess, sets result code 14 and finishes. A network failure while loading
 * shows the base class error view, and onRetry loads again.
 */
package com.taltevik.b2c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.CouponStateAdapter;
import com.taltevik.b2c.model.OrderCouponItem;
import com.taltevik.b2c.net.CouponListRequest;
import com.taltevik.b2c.net.CouponRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCouponActivity extends NetworkActivity {
    @BindView(R.id.coupon_list_view)
    PullToRefreshListView couponListView;
    @BindView(R.id.tvNonUse)
    TextView tvNonUse;
    @BindView(R.id.layout_empty)
    View rltEmpty;
    @BindView(R.id.txt_empty_content)
    TextView txtEmptyContent;
    @BindView(R.id.img_empty)
    ImageView img_empty;

    private CouponStateAdapter adapter;

    /**
     * Called only inside useCoupon's success branch, before the result is set and the activity
     * finishes.
     */
    private interface OnCouponSelectedListener {
        void onSelected();
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseCouponActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and initViews must follow binding
        // because it uses the bound fields. loadCoupons comes last because its result goes into
        // the adapter created in initViews.
        setContentView(R.layout.activity_choose_coupon);
        initPageTitle();
        ButterKnife.bind(this);
        initViews();
        loadCoupons();
    }

    private void initPageTitle() {
        setTitle(R.string.choose_coupon_title);
        setRightIcon(R.drawable.shopping_cart_coupon_ico_question);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleWebViewActivity.startWithAltBaseUrl(ChooseCouponActivity.this, "/help/couponUsage.html");
            }
        });
    }

    private void initViews() {
        ImageLoaderHelper.displayDrawable(img_empty, R.drawable.coupon_list_empty);
        txtEmptyContent.setText(R.string.choose_coupon_empty_text);
        // Pull-to-refresh is turned off, so the list is filled only by loadCoupons.
        couponListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new CouponStateAdapter(this);
        couponListView.setAdapter(adapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the click position minus one, so a tap reported at position
                // 1 reads adapter item 0. Coupons whose isCanUse is false ignore taps.
                final OrderCouponItem item = (OrderCouponItem) adapter.getItem(position - 1);
                if (item.isCanUse()) {
                    useCoupon(false, item.getKey(), new OnCouponSelectedListener() {
                        @Override
                        public void onSelected() {
                            item.setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        tvNonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sends nonUse as true with an empty key and no listener, so success
                // leads only to the result code and finish.
                useCoupon(true, "", null);
            }
        });
    }

    @Override
    public void onRetry() {
        loadCoupons();
    }

    private void loadCoupons() {
        CouponListRequest request = new CouponListRequest(this);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                // A nonzero result code and a null response are both treated as a network error.
                if (task.resultCode != 0) {
                    showNetError();
                } else {
                    if (response == null) {
                        showNetError();
                    } else {
                        List<OrderCouponItem> coupons = (List<OrderCouponItem>) response;
                        showCoupons(coupons);
                    }
                }
            }
        });
        request.start();
    }

    private void showCoupons(List<OrderCouponItem> coupons) {
        adapter.clear();
        adapter.addAll(coupons);
        // The empty layout is shown exactly when the adapter holds no items after the replace,
        // including when the server list is empty.
        rltEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void useCoupon(final boolean nonUse, String couponKey, final OnCouponSelectedListener listener) {
        CouponRequest request = new CouponRequest(this, nonUse, couponKey);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                // Any other outcome leaves the activity open with no message: a nonzero result
                // code, a null response, isSuccess false, or unparsable JSON.
                if (task.resultCode == 0 && response != null) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        boolean isSuccess = json.optBoolean("isSuccess");
                        if (isSuccess) {
                            if (listener != null) {
                                listener.onSelected();
                            }
                            setResult(14);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.start();
    }
}
