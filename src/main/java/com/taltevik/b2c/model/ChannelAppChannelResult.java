package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.taltevik.b2c.util.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 频道页 (app/channel/appChannel). The channel content is read from the response's "data" key.
 */
public class ChannelAppChannelResult extends BaseResult {

    @SerializedName("data")
    private HomeTabCat tabCat;

    /**
     * Maps the whole response. Returns null when the text is not valid JSON.
     */
    public static ChannelAppChannelResult fromString(String json) {
        try {
            return new Gson().fromJson(json, ChannelAppChannelResult.class);
        } catch (Exception e) {
            Logger.logWarn("ChannelAppChannelResult", "parse app channel response, json exception", e);
            return null;
        }
    }

    public HomeTabCat getTabCat() {
        return tabCat;
    }

    public static class HomeTabCat implements Serializable {
        private String dotId;
        private List<Category> hotCategory; // 热点
        private List<AppChannelActivity> zhuanti; // 专题

        public String getDotId() {
            return dotId;
        }

        public List<Category> getHotCategory() {
            return hotCategory;
        }

        public List<AppChannelActivity> getZhuanti() {
            return zhuanti;
        }

        /**
         * A hot category cell: opens level 1 cat1Id, else level 2 cat2Id, else url.
         */
        public static class Category implements Serializable {
            private Long cat1Id;
            private Long cat2Id;
            private String name;
            private String url;
            private String pic;

            public Long getCat1Id() {
                return cat1Id;
            }

            public Long getCat2Id() {
                return cat2Id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
