/*
 * Wraps a list of search guesses. fromJson copies errorCode (default "-1") and message from the
 * top level, then reads "data" as text and binds it with Gson to a List of SearchGuess through a
 * TypeToken.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchGuessResult extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, but fromJson replaces it with whatever Gson returns for "data".
	 */
	private List<SearchGuess> searchGuessList = new ArrayList<SearchGuess>();

	/**
	 * Gson fills its private fields by matching the keys name, cat1Id, cat2Id and link.
	 */
	public static class SearchGuess implements Serializable {
		private String name;
		private String cat1Id;
		private String cat2Id;
		private String link;

		public String getCat1Id() {
			return cat1Id;
		}

		public void setCat1Id(String cat1Id) {
			this.cat1Id = cat1Id;
		}

		public String getCat2Id() {
			return cat2Id;
		}

		public void setCat2Id(String cat2Id) {
			this.cat2Id = cat2Id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

	}

	public static SearchGuessResult fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson mGson = gsonBuilder.create();
		SearchGuessResult mResult = new SearchGuessResult();
		try {
			String errorCode = json.optString("errorCode", "-1");
			String message = json.optString("message");
			mResult.setErrorCode(errorCode);
			mResult.setMessage(message);
			// optString gives the text of "data" whatever its JSON type, and an empty string when
			// the key is absent. If parsing throws, the catch below skips the setter, so the
			// initial empty list stays.
			String descJson = json.optString("data");
			List<SearchGuess> mGuessList = mGson.fromJson(descJson,
					new TypeToken<List<SearchGuess>>() {
					}.getType());
			mResult.setSearchGuessList(mGuessList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mResult;
	}

	public List<SearchGuess> getSearchGuessList() {
		return searchGuessList;
	}

	public void setSearchGuessList(List<SearchGuess> searchGuessList) {
		this.searchGuessList = searchGuessList;
	}
}
