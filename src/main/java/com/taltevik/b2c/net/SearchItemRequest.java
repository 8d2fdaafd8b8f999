/*
 * Runs a product search against "app/search/item". A SearchFilter holds keywords, category and
 * brand ids, state, paging and sort choices, and getQueryParams turns its non-empty values into
 * query parameters. parseResponse wraps the base-parsed JSON in a SearchResult. nextPage advances
 * the page only after setHasMore(true), so paging depends on that flag being set between requests.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.SearchResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class SearchItemRequest extends JsonApiTask {
	private SearchFilter filter;

	public SearchItemRequest(Context c, SearchFilter filter) {
		super(c, true);
		this.filter = filter;

		// A null filter is replaced by a default one, so the request always sends at least page=0.
		if (this.filter == null) {
			this.filter = new SearchFilter();
		}
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		if (filter != null) {
			// Keywords and category or brand ids are sent only when non-null and not empty.
			if (filter.getKeyWords() != null && !filter.getKeyWords().equals("")) {
				map.put("keyWords", filter.getKeyWords());
			}
			if (filter.getCat1Id() != null && !filter.getCat1Id().equals("")) {
				map.put("cat1Id", filter.getCat1Id());
			}
			if (filter.getCat2Id() != null && !filter.getCat2Id().equals("")) {
				map.put("cat2Id", filter.getCat2Id());
			}
			if (filter.getCat3Id() != null && !filter.getCat3Id().equals("")) {
				map.put("cat3Id", filter.getCat3Id());
			}
			if (filter.getBrandId() != null && !filter.getBrandId().equals("")) {
				map.put("brandId", filter.getBrandId());
			}

			// Only state 1 is sent; 0 and any other value leave the parameter out.
			if (filter.getState() == 1) {
				map.put("state", (filter.getState() + ""));
			}

			map.put("page", (filter.getPage() + ""));

			if (!TextUtils.isEmpty(filter.getSort())) {
				map.put("sort", filter.getSort());
			}
			if (!TextUtils.isEmpty(filter.getSortBySale())) {
				map.put("sortBySale", filter.getSortBySale());
			}

		}
		return map;
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(final String result) {
		Logger.logVerbose("SearchRequest", "response:" + result);

		SearchResult sr = null;
		if (TextUtils.isEmpty(result)) {
			return sr;
		}

		JSONObject json = (JSONObject) super.parseResponse(result);

		if (json == null) {
			return sr;
		} else {

			sr = new SearchResult(json);
		}

		return sr;
	}

	@Override
	public String getApiPath() {
		return "app/search/item";
	}

	public static class SearchFilter {
		/**
		 * Stored through setState, which turns -2 into 1.
		 */
		int state;
		// 排序类型 0:默认 1:asc 2:desc 3:weight
		int sortType;
		int pageSize;
		int page;
		/**
		 * Only setHasMore changes this flag, and nextPage reads it.
		 */
		boolean hasMore;
		// 销量 是否降序 0:否 1：是
		int sortBySaleType = 0;
		String cat1Id = "";
		String brandId = "";
		String keyWords = "";
		String sort = "";
		String cat2Id = "";
		String cat3Id = "";
		/**
		 * Empty-string defaults make getQueryParams skip every text filter that was never set.
		 */
		String sortBySale = "";

		public int getPageSize() {

			return pageSize;
		}

		public SearchFilter setPageSize(int size) {
			this.pageSize = size;
			return this;
		}

		public String getSort() {
			return sort;
		}

		public SearchFilter setCat1Id(String categoryId) {
			this.cat1Id = categoryId;
			return this;
		}

		public String getSortBySale() {

			return sortBySale;
		}

		public SearchFilter setKeyWords(String keyWords) {
			this.keyWords = keyWords;
			return this;
		}

		public String getKeyWords() {
			return keyWords;
		}

		public void setBrandId(String brandId) {
			this.brandId = brandId;
		}

		public int getState() {
			return state;
		}

		public SearchFilter setState(int state) {
			// -2 is stored as 1, so it is sent as state=1 just like an explicit 1.
			if (state == -2) {
				this.state = 1;
			} else {
				this.state = state;
			}
			return this;
		}

		public int getSortType() {
			return sortType;
		}

		public SearchFilter setSortType(int sortType) {

			// Values outside 0 to 3 keep the previous sort string while sortType still records the
			// new number; e.g. setSortType(2) then setSortType(7) still sends sort=desc.
			if (sortType == 0) {
				this.sort = "";
			}
			if (sortType == 1) {
				this.sort = "asc";
			}
			if (sortType == 2) {
				this.sort = "desc";
			}
			if (sortType == 3) {
				this.sort = "weight";
			}
			this.sortType = sortType;
			return this;
		}

		public SearchFilter setSortBySaleType(int sortBySaleType) {

			// Only 0 and 1 change sortBySale: 1 sends sortBySale=desc, and 0 clears it.
			if (sortBySaleType == 0) {
				this.sortBySale = "";
			}
			if (sortBySaleType == 1) {
				this.sortBySale = "desc";
			}
			this.sortBySaleType = sortBySaleType;
			return this;
		}

		public int getPage() {
			return page;
		}

		public SearchFilter nextPage() {
			// Without a prior setHasMore(true) the page stays put; e.g. page 2 with hasMore true
			// becomes 3.
			if (hasMore()) {
				page++;
			}
			return this;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public boolean hasMore() {
			return hasMore;
		}

		public SearchFilter setPage(int page) {
			this.page = page;
			return this;
		}

		public String getCat1Id() {
			return cat1Id;
		}

		public SearchFilter setCat2Id(String cat2Id) {
			this.cat2Id = cat2Id;
			return this;
		}

		public String getCat2Id() {
			return cat2Id;
		}

		public String getCat3Id() {
			return cat3Id;
		}

		public String getBrandId() {
			return brandId;
		}
	}
}
