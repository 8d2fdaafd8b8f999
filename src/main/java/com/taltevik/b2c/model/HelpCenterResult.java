/*
 * Models the help center: data holds sections, each section holds items, and each item pairs a
 * title with a URL. Every class only stores what it is given, so data, a section list or an item
 * list may be null. Code that walks the tree should check each level.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 帮助中心
 */
public class HelpCenterResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Sections come in the order received; they carry no title of their own, only their items.
         */
        private List<SectionListBean> sectionList;

        public List<SectionListBean> getSectionList() {
            return sectionList;
        }

        public void setSectionList(List<SectionListBean> sectionList) {
            this.sectionList = sectionList;
        }

        public static class SectionListBean implements Serializable {
            private List<ItemListBean> itemList;

            public List<ItemListBean> getItemList() {
                return itemList;
            }

            public void setItemList(List<ItemListBean> itemList) {
                this.itemList = itemList;
            }

            public static class ItemListBean implements Serializable {
                private String title;
                /**
                 * Stored as text; nothing here checks that it is a valid URL.
                 */
                private String url;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
