/*
 * Bottom popup listing the gifts of a promotion. BasePopup inflates the layout and binds the list,
 * title and close views. This constructor then stores the gift list and fills a BuyFreeGiftAdapter
 * with it. Both the close icon and the close text dismiss the popup.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.BuyFreeGiftAdapter;
import com.taltevik.b2c.model.ProductItemDetailUpResult;

import java.util.List;

public class BuyFreePopup extends BasePopup implements android.view.View.OnClickListener {
	private List<ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift> gifts;
	private ListView giftList;
	private View closeButton;
	private View closeTextButton;
	private TextView titleView;

	public BuyFreePopup(Activity activity, List<ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift> gifts) {
		super(activity);
		this.gifts = gifts;
		// Must run after gifts is assigned; bindViews, called inside super, has already supplied
		// giftList and titleView.
		initGiftList();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.popwindow_product_detail_buyfree;
	}

	@Override
	protected void bindViews(View root) {
		giftList = (ListView) root.findViewById(R.id.buyfree_product_list_lv);
		closeButton = root.findViewById(R.id.iv_title_shut);
		titleView = (TextView) root.findViewById(R.id.tv_title);
		closeTextButton = root.findViewById(R.id.tv_closed);
	}

	@Override
	protected void initListeners() {
		closeButton.setOnClickListener(this);
		closeTextButton.setOnClickListener(this);
	}

	public void initGiftList() {
		titleView.setText("促销");
		// Each call builds a new adapter from the current gifts, so calling it again replaces the
		// list instead of appending to it.
		BuyFreeGiftAdapter adapter = new BuyFreeGiftAdapter(activity);
		adapter.clear();
		adapter.addAll(gifts);
		giftList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Both close views lead to the same dismiss, which also restores the dimmed window through
		// onDismiss.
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
