/*
 * Fetches the first-level category list with request method 0 and converts the data.categoryList
 * array into CategoryListBean objects with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevik.b2c.model.CategoryListBean;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListRequest extends JsonApiTask {

	/**
	 * The one-argument form passes false as bshowDialog.
	 */
	public CategoryListRequest(Context context) {
		this(context, false);
	}

	public CategoryListRequest(Context context, boolean bshowDialog) {
        super(context, bshowDialog);
	}

	@Override
	public String getApiPath() {
		return "app/category/firstLevelList";
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(String result) {
		return parseCategoryList(result);
	}

	public List<CategoryListBean> parseCategoryList(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null)
			return null;
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if (dataObject == null)
			return null;
		JSONArray categoryList = dataObject.optJSONArray("categoryList");
		// A reply with no categoryList array returns null, not an empty list.
		if(categoryList == null){
		    return null;
		}
		
		// The array is serialised back to text and parsed with a TypeToken so Gson knows the
		// element type of List<CategoryListBean>; a Gson failure is printed and yields null.
		try {
		    Gson gson = new Gson();
		    List<CategoryListBean> list = gson.fromJson(categoryList.toString(), new TypeToken<List<CategoryListBean>>(){}.getType()) ;
		    return list; 
		} catch (Exception e) {
		    e.printStackTrace();
		}
			return null;
	}
}
