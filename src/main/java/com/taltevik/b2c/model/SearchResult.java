/*
 * Parses a search response: the "data" value is read as text and bound by Gson into SearchData.
 * SearchData holds the paging fields, the product and recommendation lists and the breadcrumb
 * selections. The constructor then copies SearchData's two lists onto this object through chained
 * setters. As a result, getSearchProductList and getRecommendItemList here return the same list
 * instances as those inside getSearchData.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltevik.b2c.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResult extends BaseResult {

	private static final String TAG = "SearchResult";
	private static final long serialVersionUID = 1L;

	private SearchData searchData;

	/**
	 * Keeps its empty initial list when Gson yields no SearchData. Once data binds, it holds
	 * whatever SearchData had, which is null if "itemList" was absent.
	 */
	private List<ProductResult> searchProductList = new ArrayList<ProductResult>();

	private List<RecommendResult> recommendItemList = new ArrayList<RecommendResult>();

	public static class SearchData implements Serializable{

		@SerializedName("totalCount")
		private int totalCount;
		@SerializedName("totalPage")
		private int totalPage;
		@SerializedName("page")
		private int page;
		@SerializedName("hasNextPage")
		private boolean hasNextPage;
		@SerializedName("updateTimeTxt")
		private String updateTimeTxt;
		/**
		 * The JSON key is "itemList", but its accessors are named getSearchProductList and
		 * setSearchProductList.
		 */
		@Expose
		@SerializedName("itemList")
		private List<ProductResult> itemList;
		@SerializedName("recommendItemList")
		private List<RecommendResult> recommendItemList;
		@Expose
		private Breadcrumbs breadcrumbs;

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getTotalPage() {
			return totalPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public boolean isHasNextPage() {
			return hasNextPage;
		}

		public void setHasNextPage(boolean hasNextPage) {
			this.hasNextPage = hasNextPage;
		}

		public String getUpdateTimeTxt() {
			return updateTimeTxt;
		}

		public void setUpdateTimeTxt(String updateTimeTxt) {
			this.updateTimeTxt = updateTimeTxt;
		}

		public List<ProductResult> getSearchProductList() {
			return itemList;
		}

		/**
		 * Returns this so calls can be chained; the other setters in SearchData return nothing.
		 */
		public SearchData setSearchProductList(
				List<ProductResult> searchProductList) {
			this.itemList = searchProductList;
			return this;
		}

		public List<RecommendResult> getRecommendItemList() {
			return recommendItemList;
		}

		public void setRecommendItemList(
				List<RecommendResult> recommendItemList) {
			this.recommendItemList = recommendItemList;
		}

		public Breadcrumbs getBreadcrumbs() {
			return breadcrumbs;
		}

		public void setBreadcrumbs(Breadcrumbs breadcrumbs) {
			this.breadcrumbs = breadcrumbs;
		}

		/**
		 * Each selected entry pairs a pid with a list of SubsItem objects that each hold one text
		 * value.
		 */
		public static class Breadcrumbs implements Serializable{

			@Expose
			private List<SelectedItem> selected;

			public List<SelectedItem> getSelected() {
				return selected;
			}

			public void setSelected(List<SelectedItem> selected) {
				this.selected = selected;
			}

			public static class SelectedItem implements Serializable{

				@Expose
				private String pid;
				@Expose
				private List<SubsItem> subs;

				public String getPid() {
					return pid;
				}

				public void setPid(String pid) {
					this.pid = pid;
				}

				public List<SubsItem> getSubs() {
					return subs;
				}

				public void setSubs(List<SubsItem> subs) {
					this.subs = subs;
				}

				public static class SubsItem implements Serializable{
					@Expose
					private String text;

					public String getText() {
						return text;
					}

					public void setText(String text) {
						this.text = text;
					}
				}
			}

		}
	}

	/**
	 * data must not be null, since optString is called on it directly. If "data" is absent, the
	 * empty text makes Gson return null, so searchData stays null and both lists keep their empty
	 * initial values.
	 */
	public SearchResult(JSONObject data) {
		String descJson = data.optString("data");

		Logger.logVerbose("SearchResult", "search result data is" +descJson);
		SearchData searchData = new Gson().fromJson(descJson, SearchData.class);
		if (searchData != null) {
			// setSearchData returns this, so the next two setters run on this SearchResult, not on
			// the local searchData.
			setSearchData(searchData)
					.setSearchProductList(searchData.getSearchProductList())
					.setRecommendItemList(searchData.getRecommendItemList());
		}
	}

	public List<ProductResult> getSearchProductList() {
		return searchProductList;
	}

	public SearchResult setSearchProductList(
			List<ProductResult> searchProductList) {
		this.searchProductList = searchProductList;
		return this;
	}

	public List<RecommendResult> getRecommendItemList() {
		return recommendItemList;
	}

	public SearchResult setRecommendItemList(
			List<RecommendResult> recommendItemList) {
		this.recommendItemList = recommendItemList;
		return this;
	}

	public SearchData getSearchData() {
		return searchData;
	}

	public SearchResult setSearchData(SearchData searchData) {
		this.searchData = searchData;
		return this;
	}
}
