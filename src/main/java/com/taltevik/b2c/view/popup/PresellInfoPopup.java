/*
 * Bottom popup listing a product's presale notes from a string array through a PresellInfoAdapter.
 * BasePopup binds the list and the close view first. The constructor then stores the array and
 * fills the list. The single close view dismisses it.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.PresellInfoAdapter;

public class PresellInfoPopup extends BasePopup implements android.view.View.OnClickListener {
	private String[] presellInfos;
	private ListView presellList;
	private View closeButton;

	public PresellInfoPopup(Activity activity, String[] presellInfos) {
		super(activity);
		this.presellInfos = presellInfos;
		// Called only after presellInfos is assigned, since bindViews ran inside super before
		// that.
		initPresellList();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.popwindow_product_detail_presell_info;
	}

	@Override
	protected void bindViews(View root) {
		presellList = (ListView) root.findViewById(R.id.presell_info_list_lv);
		closeButton = root.findViewById(R.id.cancel_share);
	}

	@Override
	protected void initListeners() {
		closeButton.setOnClickListener(this);
	}

	private void initPresellList() {
		PresellInfoAdapter adapter = new PresellInfoAdapter(activity);
		adapter.clear();
		adapter.addAll(presellInfos);
		presellList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Dismissing through BasePopup also triggers onDismiss, which restores the activity
			// window's alpha.
			case R.id.cancel_share:
				super.dismiss();
				break;
		}
	}
}
