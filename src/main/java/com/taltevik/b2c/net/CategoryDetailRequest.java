/*
 * Loads the detail of one first-level category with request method 0. getQueryParams adds
 * categoryId only when it is non-empty, and parseCategoryDetail peels the reply down to its data
 * object before building a CategoryDetailResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.CategoryDetailResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class CategoryDetailRequest extends JsonApiTask {

	private String categoryId = null;

	public CategoryDetailRequest(Context context, boolean bshowDialog, String categoryId) {
		super(context, bshowDialog);
		this.categoryId = categoryId;
	}

	@Override
	public String getApiPath() {
		return "app/category/firstLevelDetail";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		// categoryId is sent only when StringUtils.isNotEmpty accepts it; otherwise the parameter
		// is absent.
		if (StringUtils.isNotEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		return params;
	}

    @Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(String result) {
		return parseCategoryDetail(result);
	}


	public CategoryDetailResult parseCategoryDetail(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null)
			return null;
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if (dataObject == null)
			return null;
		// A failure in the CategoryDetailResult constructor is printed and null is returned, the
		// same as for an empty reply or missing data.
		try{
			return new CategoryDetailResult(dataObject);
		}catch(Exception e){
			e.printStackTrace();
		}


        return null;
	}
}
