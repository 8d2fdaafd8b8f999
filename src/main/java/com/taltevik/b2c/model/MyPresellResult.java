/*
 * Builds the user's presell list from a JSONObject: the constructor pulls out the "itemList" array
 * and lets Gson turn it into ItemListBean objects, each with optional associated items. Every
 * other member only stores and returns values.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 我的预售列表（由接口返回的 data 构造）
 */
public class MyPresellResult implements Serializable {
    private List<ItemListBean> itemList;

    /**
     * A null json, or one whose "itemList" is missing or not an array, leaves itemList null rather
     * than empty, so callers must null-check it; an empty array yields an empty list.
     */
    public MyPresellResult(JSONObject json) {
        if (json != null) {
            JSONArray array = json.optJSONArray("itemList");
            if (array != null) {
                // The array is turned back into text and parsed again. The anonymous TypeToken
                // subclass keeps the generic type List<ItemListBean>, which erasure would
                // otherwise drop, so Gson builds beans instead of maps. A value whose type doesn't
                // match its field, such as text where skuId expects a long, makes fromJson throw
                // JsonSyntaxException out of the constructor.
                itemList = new Gson().fromJson(array.toString(), new TypeToken<List<ItemListBean>>() {
                }.getType());
            }
        }
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemListBean> itemList) {
        this.itemList = itemList;
    }

    /**
     * 预售商品：status 1 为等待抢购，2 为抢购中；endTimeMs 为倒计时结束的时间点
     */
    public static class ItemListBean implements Serializable {
        private long skuId;
        private String name;
        private String imgUrl;
        /**
         * Primitive, so an entry without status reads as 0, which matches neither listed state.
         */
        private int status;
        private String panicbuyingStartTimeTxt;
        private long remainTimeMs;
        /**
         * Filled from JSON only when the key is present; otherwise it stays 0 until setEndTimeMs
         * is called. remainTimeMs is a duration, while this is a point in time.
         */
        private long endTimeMs;
        private List<AssociateItemsBean> associateItems;

        public long getSkuId() {
            return skuId;
        }

        public void setSkuId(long skuId) {
            this.skuId = skuId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPanicbuyingStartTimeTxt() {
            return panicbuyingStartTimeTxt;
        }

        public void setPanicbuyingStartTimeTxt(String panicbuyingStartTimeTxt) {
            this.panicbuyingStartTimeTxt = panicbuyingStartTimeTxt;
        }

        public long getRemainTimeMs() {
            return remainTimeMs;
        }

        public void setRemainTimeMs(long remainTimeMs) {
            this.remainTimeMs = remainTimeMs;
        }

        public long getEndTimeMs() {
            return endTimeMs;
        }

        public void setEndTimeMs(long endTimeMs) {
            this.endTimeMs = endTimeMs;
        }

        public List<AssociateItemsBean> getAssociateItems() {
            return associateItems;
        }

        public void setAssociateItems(List<AssociateItemsBean> associateItems) {
            this.associateItems = associateItems;
        }

        /**
         * 关联商品
         */
        public static class AssociateItemsBean implements Serializable {
            private long skuId;
            private String imgUrl;

            public long getSkuId() {
                return skuId;
            }

            public void setSkuId(long skuId) {
                this.skuId = skuId;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }
        }
    }
}
