/*
 * Fetches the coupons usable on the current order from app/currentOrder/couponList and returns
 * them as a list of OrderCouponItem. parseResponse hands off to parseCouponList, which reads the
 * array at data.orderCouponItemList.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevik.b2c.model.OrderCouponItem;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取可用优惠券列表
 */
public class CouponListRequest extends JsonApiTask {

	@Override
	public Object parseResponse(String result) {
		return parseCouponList(result);
	}

	public CouponListRequest(Context context) {
		super(context, true);
		setRequestMethod(0);
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		return param;
	}

	public List<OrderCouponItem> parseCouponList(String result) {
		JSONObject json = (JSONObject) super.parseResponse(result);
		if (json == null) {
			return null;
		} else {
			JSONObject dataObject = json.optJSONObject("data");
			if (dataObject == null) {
				return null;
			} else {
				try {
					// If orderCouponItemList is absent, optJSONArray returns null and calling
					// toString on it throws. The catch turns that exception into a null return.
					JSONArray jsonArray = dataObject
							.optJSONArray("orderCouponItemList");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass carries the generic List<OrderCouponItem>
					// type, so Gson builds typed items instead of generic maps.
					List<OrderCouponItem> list = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<OrderCouponItem>>() {
							}.getType());
					return list;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	@Override
	public String getApiPath() {
		return "app/currentOrder/couponList";
	}

}
