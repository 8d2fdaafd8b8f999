/*
 * Turns each element of "recommendItemList" into a RecommendResult by writing it back to a string
 * and letting Gson bind it. recommendItemsBean stays null when the array is missing or ListUtils
 * reports it empty.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.taltevik.b2c.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendListResult extends BaseResult implements Serializable {
	public List<RecommendResult> recommendItemsBean;

	public RecommendListResult(JSONObject json) {
		JSONArray array = json.optJSONArray("recommendItemList");
		if(ListUtils.isNotEmpty(array)){
			recommendItemsBean = new ArrayList<>();
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				String pro = array.optJSONObject(i)
						.toString();
				RecommendResult product = gson.fromJson(pro, RecommendResult.class);
				recommendItemsBean.add(product);
			}
		}
	}
}
