/*
 * Parses one page of orders: hasNextPage defaults to false, and each "orderList" entry becomes an
 * OrderItem at the same index.
 */
package com.taltevik.b2c.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListResult extends BaseResult {

	public boolean hasNextPage;
	public OrderItem[] orderItems;
	
	public OrderListResult(JSONObject json) {
		if (json != null) {
			hasNextPage = json.optBoolean("hasNextPage", false);
			JSONArray array = json.optJSONArray("orderList");
			// A null json, a missing array or an empty one leaves orderItems null rather than
			// zero-length.
			if(array != null && array.length() > 0){
				orderItems = new OrderItem[array.length()];
				for(int i = 0; i < orderItems.length; i++){
					 JSONObject temp =array.optJSONObject(i);
					 orderItems[i] = new OrderItem(temp);
				}
			}
		}
	}
}
