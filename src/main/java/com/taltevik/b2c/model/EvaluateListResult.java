/*
 * Wraps one page of reviews; data carries the Evaluate list and whether more pages follow.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评价列表 (app/itemDetail/commentList): one page of reviews.
 */
public class EvaluateListResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<Evaluate> commentList;
        /**
         * Primitive, so a page without the flag reads as the last page.
         */
        private boolean hasNextPage;

        public List<Evaluate> getCommentList() {
            return commentList;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }
    }
}
