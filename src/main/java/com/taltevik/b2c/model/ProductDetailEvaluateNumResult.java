/*
 * Reads review counts from the "countInfo" object: the value under key "0" becomes all_num and the
 * value under key "1" becomes pic_num, both through AppUtil.getJsonString.
 */
package com.taltevik.b2c.model;

import com.taltevik.b2c.util.AppUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情评价
 * 
 */
public class ProductDetailEvaluateNumResult extends BaseResult implements
		Serializable {

	public String all_num;// 所有
	public String pic_num;//有图片

	public ProductDetailEvaluateNumResult(JSONObject json) {
		 JSONObject dataJSON = null;
		try {
			dataJSON = json.getJSONObject("countInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		all_num = AppUtil.getJsonString(dataJSON, "0");
		pic_num = AppUtil.getJsonString(dataJSON, "1");
	}

}
