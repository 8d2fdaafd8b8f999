/*
 * Bottom popup listing the coupons available for a product, with a subtitle passed through to the
 * adapter. BasePopup binds the list, title and close views first. The constructor then stores the
 * coupons and the subtitle and builds the list, so the adapter receives both values. The close
 * icon and the close text each dismiss it.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.CouponStateAdapter;
import com.taltevik.b2c.model.ProductItemDetailUpResult;

import java.util.List;

public class CouponPopup extends BasePopup implements android.view.View.OnClickListener {
	private List<ProductItemDetailUpResult.DetailUpResult.CouponListBean> coupons;
	private String subtitle;
	private ListView couponList;
	private View closeButton;
	private View closeTextButton;
	private TextView titleView;

	public CouponPopup(Activity activity, List<ProductItemDetailUpResult.DetailUpResult.CouponListBean> coupons, String subtitle) {
		super(activity);
		this.coupons = coupons;
		this.subtitle = subtitle;
		// Called only after both fields are set; during bindViews, inside super, coupons and
		// subtitle are still null.
		initCouponList();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.popwindow_product_detail_get_coupon;
	}

	@Override
	protected void bindViews(View root) {
		couponList = (ListView) root.findViewById(R.id.presell_info_list_lv);
		closeButton = root.findViewById(R.id.iv_title_shut);
		titleView = (TextView) root.findViewById(R.id.tv_title);
		closeTextButton = root.findViewById(R.id.tv_closed);
	}

	@Override
	protected void initListeners() {
		closeButton.setOnClickListener(this);
		closeTextButton.setOnClickListener(this);
	}

	private void initCouponList() {
		// The title comes from a string resource, so it follows the device locale.
		titleView.setText(R.string.product_detail_coupon_title);
		CouponStateAdapter adapter = new CouponStateAdapter(activity, 1, subtitle);
		adapter.clear();
		adapter.addAll(coupons);
		couponList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Either close view dismisses the popup, and the window dimming is undone in onDismiss.
		switch (v.getId()) {
			case R.id.tv_closed:
				super.dismiss();
				break;
			case R.id.iv_title_shut:
				super.dismiss();
				break;
		}
	}
}
