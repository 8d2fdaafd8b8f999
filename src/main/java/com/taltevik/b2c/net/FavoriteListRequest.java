/*
 * Fetches one page of the user's favorites with request method 0 and maps the data object to a
 * FavoriteList with Gson. pageSize is added only when the three-argument constructor was used.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.FavoriteList;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class FavoriteListRequest extends JsonApiTask {

	private static final String TAG = FavoriteListRequest.class.getSimpleName();
	/**
	 * Records which constructor ran; when it is false, pageSize keeps its default 0 and is never
	 * sent.
	 */
	private boolean hasPageSize = false;
	private int page;
	private int pageSize;


	@Override
	public Object parseResponse(String result) {
		return parseFavoriteList(result);
	}

	/**
	 * Both constructors pass false to the base task and set request method 0 before storing the
	 * page.
	 */
	public FavoriteListRequest(Context context, int iPage) {
		super(context,false);
		setRequestMethod(0);
		this.hasPageSize = false;
		this.page = iPage;
	}

	public FavoriteListRequest(Context context, int iPage, int nPageSize) {
		super(context,false);
		setRequestMethod(0);
		this.hasPageSize = true;
		this.page = iPage;
		this.pageSize = nPageSize;
	}

	@Override
	public String getApiPath() {
		return "app/profile/findFavorite";
	}


	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		// page is always sent; a caller passing 1 sends "1".
		params.put("page", String.valueOf(page));
		if(hasPageSize){
			params.put("pageSize", String.valueOf(pageSize));
		}
		return params;
	}

	/**
	 * 解析获取商品收藏列表
	 */
	public FavoriteList parseFavoriteList(String result) {
		// There is no empty-string check here, so every reply reaches the base parser.
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if(jsonObject == null)
			return null;

		JSONObject dataObject = jsonObject.optJSONObject("data");
		if(dataObject == null)
			return null;
		// Only the data object is given to Gson; a parse failure is logged as a warning with the
		// exception and yields null.
		try{
			Gson gson = new Gson();
			FavoriteList list = gson.fromJson(dataObject.toString(), FavoriteList.class);
			return list;
		}catch (Exception e){
			Logger.logWarn(TAG,"FavoriteListRequest.parseJSONObject(), Gson parse exception", e);
		}
		return null;
	}
}
