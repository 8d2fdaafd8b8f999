/*
 * Holds the lower half of a product page: HTML content, the specification text and grouped common
 * questions. No class here has setters, so values are assigned only through reflection or
 * deserialization, and any part may be null.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情下半部分 (detailUrl of the item): picture-and-text HTML, parameters and common questions.
 */
public class ProductItemDetailBottomResult extends BaseResult {

    private ItemDetailBottom data;

    public ItemDetailBottom getData() {
        return data;
    }

    public static class ItemDetailBottom implements Serializable {
        private String h5content; // 图文详情
        /**
         * Paired with h5content; both are stored as strings, and nothing here combines them.
         */
        private String h5ContentBaseUrl;
        private String specification; // 规格参数
        private List<QuestionListBean> itemQuestionList; // 常见问题

        public String getH5content() {
            return h5content;
        }

        public String getH5ContentBaseUrl() {
            return h5ContentBaseUrl;
        }

        public String getSpecification() {
            return specification;
        }

        public List<QuestionListBean> getItemQuestionList() {
            return itemQuestionList;
        }

        /**
         * One group of common questions under its title.
         */
        public static class QuestionListBean implements Serializable {
            private String title;
            /**
             * Questions keep the order received. A group may have a title but a null or empty
             * list, and that case needs handling.
             */
            private List<Question> questions;

            public String getTitle() {
                return title;
            }

            public List<Question> getQuestions() {
                return questions;
            }

            public static class Question implements Serializable {
                private String question;
                /**
                 * Answer text as received; a question may have a null answer.
                 */
                private String answer;

                public String getQuestion() {
                    return question;
                }

                public String getAnswer() {
                    return answer;
                }
            }
        }
    }
}
