/*
 * Either selects one coupon by key or cancels all coupons on the current order. The cancelAll flag
 * chosen at construction decides both the endpoint and whether the key parameter is sent.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

public class CouponRequest extends JsonApiTask {
	private boolean cancelAll;
	private String key;

	public CouponRequest(Context c,boolean cancelAll, String key) {
		super(c, true);
		this.setRequestMethod(1);
		this.cancelAll = cancelAll;
		this.key = key;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		// With cancelAll true the key is dropped, even if one was given.
		if(!cancelAll)
			map.put("key", key);
		return map;
	}

	@Override
	public Object parseResponse(String result) {
		// The raw text is logged before the empty check, so empty replies are logged too.
		Logger.logVerbose("UseCouponRequest", "result:" + result);
		if(TextUtils.isEmpty(result)){
			return null;
		}
		return super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		if(cancelAll) {
			return "app/currentOrder/cancelAllCoupon";
		} else {
			return "app/currentOrder/selectCoupon";
		}
	}
}
