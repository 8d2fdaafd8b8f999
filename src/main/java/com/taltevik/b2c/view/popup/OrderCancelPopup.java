/*
 * Popup that asks the user to pick one cancellation reason from a fixed list of radio buttons and
 * hands the chosen text to a ReasonListener on submit. BasePopup binds the group and the submit
 * view and wires the listeners. The constructor then adds one RadioButton per reason to the group.
 * Checking a button records it in selectedReason, which onClick reads.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.Toaster;

public class OrderCancelPopup extends BasePopup implements android.view.View.OnClickListener {
	private ReasonListener listener;
	private RadioGroup reasonGroup;
	private View submitButton;

	public interface ReasonListener {
		void onReasonSelected(String reason);
	}

	/**
	 * Must be set before the user can submit, because onClick calls the listener directly.
	 */
	public void setReasonListener(ReasonListener listener) {
		this.listener = listener;
	}

	public OrderCancelPopup(Activity activity) {
		super(activity);
		initReasonButtons();
	}

	@Override
	protected void bindViews(View root) {
		reasonGroup = (RadioGroup) root.findViewById(R.id.rg_reason_selection);
		submitButton = root.findViewById(R.id.tv_submit);
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(this);
		reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is looked up inside the group to keep the button itself, whose
				// label later becomes the reason.
				selectedReason = (RadioButton) group.findViewById(checkedId);
			}
		});
	}

	private void initReasonButtons() {
		String[] reasons = new String[] { "订单不能按预计时间送达", "配送信息有误", "发票信息有误", "忘记使用优惠券", "商品买错了 （颜色、尺寸、数量等弄错了)", "重复下单/误下单", "支付方式有误/无法支付",
				"其他渠道价格更低", "该商品降价了", "不想买了", "其他原因" };
		for (String s : reasons) {
			// Inflated without a parent, then added with match-parent width and wrap-content
			// height so each reason row fills the group's width.
			RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.common_radio_button, null);
			button.setPadding(10, 10, 0, 0);
			button.setText(s);
			button.setTextColor(activity.getResources().getColor(R.color.common_text_color_grey_dark));
			reasonGroup.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.order_cancel_popwindow;
	}

	/**
	 * Stays null until a button is checked, because no reason is preselected.
	 */
	private RadioButton selectedReason;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				// Submitting with no reason chosen shows a toast and leaves the popup open.
				if (selectedReason == null) {
					Toaster.showText("请选择原因再提交!");
					return;
				}
				// The listener receives the button's visible text rather than an index or id.
				listener.onReasonSelected(selectedReason.getText().toString());
				super.dismiss();
				break;
		}
	}

}
