/*
 * Parses a category detail response: an ad image and link, plus a category list that Gson decodes
 * from the categoryList value fetched as a string.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.ListUtils;

import java.util.List;

import org.json.JSONObject;

public class CategoryDetailResult extends BaseResult {

    private String adImgSrc;
    private String adLink;
    private List<CategoryListBean> categoryList;

    public CategoryDetailResult(JSONObject d) {
        if (d == null) {
            return;
        }
        setAdImgSrc(AppUtil.getJsonString(d, "adImgSrc"));
        setAdLink(AppUtil.getJsonString(d, "adLink"));
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class would lose to erasure.
        List<CategoryListBean> tempList = gson.fromJson(AppUtil.getJsonString(d, "categoryList"),
                new TypeToken<List<CategoryListBean>>() {
                }.getType());
        // An empty or absent list leaves categoryList null rather than empty, so callers must
        // check for null.
        if (ListUtils.isNotEmpty(tempList)) {
            setCategoryList(tempList);
        }
    }

    public String getAdImgSrc() {
        return adImgSrc;
    }

    public void setAdImgSrc(String adImgSrc) {
        this.adImgSrc = adImgSrc;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public List<CategoryListBean> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryListBean> categoryList) {
        this.categoryList = categoryList;
    }

}
