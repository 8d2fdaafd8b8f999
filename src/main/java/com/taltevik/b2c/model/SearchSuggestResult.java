/*
 * Follows the same flow as the search-guess parser, but for suggestion keywords. fromJson copies
 * errorCode (default "-1") and message, then Gson binds the "data" text to a List of
 * SearchSuggest, each holding one keyword.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchSuggestResult extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SearchSuggest> searchSuggestList = new ArrayList<SearchSuggest>();

	public static class SearchSuggest implements Serializable {
		private String keyword;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
	}

	public static SearchSuggestResult fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson mGson = gsonBuilder.create();
		SearchSuggestResult mResult = new SearchSuggestResult();
		try {
			String errorCode = json.optString("errorCode", "-1");
			String message = json.optString("message");
			mResult.setErrorCode(errorCode);
			mResult.setMessage(message);
			String descJson = json.optString("data");
			List<SearchSuggest> mSuggestList = mGson.fromJson(descJson,
					new TypeToken<List<SearchSuggest>>() {
					}.getType());
			// The list is stored through setSearchGuessList, which is the accessor name this class
			// uses for its suggestion list.
			mResult.setSearchGuessList(mSuggestList);
		} catch (Exception e) {
			// Any parse failure is printed and the result is still returned, keeping the empty
			// list it started with.
			e.printStackTrace();
		}

		return mResult;
	}

	public List<SearchSuggest> getSearchGuessList() {
		return searchSuggestList;
	}

	public void setSearchGuessList(List<SearchSuggest> searchSuggestList) {
		this.searchSuggestList = searchSuggestList;
	}
}
