package com.taltevik.b2c.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 频道列表 (app/channel/list). Gson maps the whole response, so the tab list is read from its
 * "data" key.
 */
public class ChannelListResult extends BaseResult {

    @SerializedName("data")
    private List<TabInfo> tabInfoList;

    public List<TabInfo> getTabInfoList() {
        return tabInfoList;
    }

    /**
     * One home tab. type picks the page: tuijian, newRelease, categoryChannel or the app channel.
     */
    public static class TabInfo implements Serializable {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
