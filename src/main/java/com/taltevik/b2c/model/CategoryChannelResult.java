/*
 * Response of the category channel page: banner loops and titled product sections under data. The
 * classes have only getters, so values come from mapping into the private fields, and any list or
 * string is null when the response omits it. Section products reuse RecommendResult.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分类频道 (app/channel/categoryChannel): banner images and product sections.
 */
public class CategoryChannelResult extends BaseResult {

    /**
     * Null if the response has no data key; check it before reading loops or categories.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<LoopsBean> loops;
        private List<CategoriesBean> categories;

        public List<LoopsBean> getLoops() {
            return loops;
        }

        public List<CategoriesBean> getCategories() {
            return categories;
        }

        /**
         * One banner image and the URL it routes to.
         */
        public static class LoopsBean implements Serializable {
            private String pic;
            private String url;

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * One section: title, subtitle and its products.
         */
        public static class CategoriesBean implements Serializable {
            private String name;
            private String desc;
            private List<RecommendResult> itemList;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public List<RecommendResult> getItemList() {
                return itemList;
            }
        }
    }
}
