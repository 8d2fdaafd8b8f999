/*
 * Parses a product suggestion response. fromJson sets success from the "isSuccess" key (default
 * false), then errorCode (default "-1") and message. It binds the "data" text to SuggestProduct
 * objects with Gson only when success is true. Each SuggestProduct maps snake_case keys through
 * @SerializedName, and its setters return the object for chaining.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SuggestProductsResult extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no initial value, so it stays null when the response is not successful or parsing fails.
	 */
	private List<SuggestProduct> suggestProducts;

	public static class SuggestProduct implements Serializable {

		@SerializedName("item_id")
		String itemId;

		String title;

		@SerializedName("short_desc")
		String shortDesc;

		@SerializedName("img_content")
		List<String> imgContent;
		/**
		 * A primitive double, so an absent "price_sale" leaves 0.0.
		 */
		@SerializedName("price_sale")
		double priceSale;

		@SerializedName("list_tag")
		String listTag;

		String url;

		public String getItemId() {
			return itemId;
		}

		public SuggestProduct setItemId(String itemId) {
			this.itemId = itemId;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public SuggestProduct setTitle(String title) {
			this.title = title;
			return this;
		}

		public String getShortDesc() {
			return shortDesc;
		}

		public SuggestProduct setShortDesc(String shortDesc) {
			this.shortDesc = shortDesc;
			return this;
		}

		public List<String> getImgContent() {
			return imgContent;
		}

		public SuggestProduct setImgContent(List<String> imgContent) {
			this.imgContent = imgContent;
			return this;
		}

		public double getPriceSale() {
			return priceSale;
		}

		public SuggestProduct setPriceSale(double priceSale) {
			this.priceSale = priceSale;
			return this;
		}

		public String getListTag() {
			return listTag;
		}

		public SuggestProduct setListTag(String listTag) {
			this.listTag = listTag;
			return this;
		}

		public String getUrl() {
			return url;
		}

		public SuggestProduct setUrl(String url) {
			this.url = url;
			return this;
		}
	}

	public static SuggestProductsResult fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson mGson = gsonBuilder.create();
		SuggestProductsResult mResult = new SuggestProductsResult();
		try {
			mResult.setSuccess(json.optBoolean("isSuccess", false));
			mResult.setErrorCode(json.optString("errorCode", "-1"));
			mResult.setMessage(json.optString("message"));
			String suggestProductsJson = json.optString("data");
			// Success is set before this check, so the list is parsed only when "isSuccess" was
			// true; otherwise suggestProducts stays null.
			if (mResult.isSuccess()) {
				List<SuggestProduct> suggestProducts = mGson.fromJson(suggestProductsJson,
						new TypeToken<List<SuggestProduct>>() {
						}.getType());
				mResult.suggestProducts = suggestProducts;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mResult;
	}



	public List<SuggestProduct> getSuggestProducts() {
		return suggestProducts;
	}

	public SuggestProductsResult setSuggestProducts(List<SuggestProduct> suggestProducts) {
		this.suggestProducts = suggestProducts;
		return this;
	}
}
