/*
 * Fetches one page of product comments from app/itemDetail/commentList, by item, comment type and
 * page, and maps the reply to EvaluateListResult. parseResponse delegates to parseCommentList,
 * which checks the reply before running Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.EvaluateListResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 商品评价列表
 */
public class CommentListRequest extends JsonApiTask {
	/**
	 * 评价类型
	 */
	private int type;

	/**
	 * 商品编号
	 */
	private String itemId;

	/**
	 * 页号
	 */
	private int page;

	@Override
	public Object parseResponse(String result) {
		return parseCommentList(result);
	}

	/**
	 * The short constructor passes false as the flag that the long constructor calls saveCache.
	 */
	public CommentListRequest(Context context, int type,
			String itemId, int page) {
		this(context, type, itemId, page, false);
	}

	public CommentListRequest(Context context, int type,
			String itemId, int page, boolean saveCache) {
		super(context, saveCache);
		setRequestMethod(0);
		this.itemId = itemId;
		this.type = type;
		this.page = page;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("itemId", this.itemId);
		// type and page are sent as decimal text, so page 2 becomes "2".
		param.put("type", this.type + "");
		param.put("page", this.page + "");
		return param;
	}

	public EvaluateListResult parseCommentList(String result) {
		// Empty text, a null base parse, or a reply with no data object all return null before
		// Gson runs.
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			JSONObject json = (JSONObject) super.parseResponse(result);
			if (json == null) {
				return null;
			} else if (json.optJSONObject("data") == null) {
				return null;
			} else {
				EvaluateListResult list = null;
				try {
					list = new Gson().fromJson(result, EvaluateListResult.class);
				} catch (Exception e) {
					Logger.logDebug("EvaluateListRequest", e.getMessage());
				}
				return list;
			}
		}
	}

	@Override
	public String getApiPath() {
		return "app/itemDetail/commentList";
	}

}
