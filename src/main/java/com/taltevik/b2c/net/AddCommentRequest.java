/*
 * Builds the JSON body for submitting product comments on one order and posts it to
 * app/comment/addComment. The constructor stores the order ID and the sku list, getRequestBody
 * turns each list entry into one comment object inside commentList, and parseResponse hands any
 * non-empty reply to the base JSON parsing.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.application.FlavorSelector.PayFlags;
import com.taltevik.b2c.model.EvaluateSubmitProduct;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价提交接口
 */
public class AddCommentRequest extends JsonApiTask {

	/**
	 * 评价的sku列表
	 */
	private List<Object> skus;

	/**
	 * 订单ID
	 */
	private String orderId;

	public AddCommentRequest(Context context, List<Object> skus,
			String orderId) {
		super(context, true);
		this.skus = skus;
		this.orderId = orderId;
	}

	@Override
	public String getRequestBody() {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONArray picArray;
		JSONObject tempObj;
		String result = null;
		try {
			jsonObj.put("orderId", orderId);

			// Each entry is cast to EvaluateSku. An entry of any other type throws
			// ClassCastException, which the JSONException catch does not handle.
			for (Object object : skus) {
				tempObj = new JSONObject();
				picArray = new JSONArray();
				EvaluateSubmitProduct.EvaluateData.EvaluateSku sku = (EvaluateSubmitProduct.EvaluateData.EvaluateSku) object;
				// The score field is added only when PayFlags reports scoring enabled, so some
				// bodies have no score at all.
				if (PayFlags.isScoreEnabled()) {
					tempObj.put("score", sku.getMarkNum());
				}
				tempObj.put("content", sku.getContent());
				tempObj.put("skuId", sku.getSkuId());
				// When there are no uploaded URLs, picUrlList is left out of the comment object
				// instead of being sent as an empty array.
				if (ListUtils.isNotEmpty(sku.getUploadUrl())) {
					for (int i = 0; i < sku.getUploadUrl().size(); i++) {
						picArray.put(sku.getUploadUrl().get(i));
					}
					tempObj.put("picUrlList", picArray);
				}
				jsonArray.put(tempObj);
			}
			jsonObj.put("commentList", jsonArray);
			result = jsonObj.toString();
		} catch (JSONException e) {
			Logger.logDebug("EvaluateAddRequest", e.toString());
		}
		return result;
	}

	@Override
	public Object parseResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			return super.parseResponse(result);
		}
	}

	@Override
	public String getApiPath() {
		return "app/comment/addComment";
	}

}
