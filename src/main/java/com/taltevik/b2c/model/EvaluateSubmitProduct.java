/*
 * Model for the product review screen: a minimum review length plus the SKUs to review. Each SKU
 * carries its id, name, image and mark number, and also fields for optional review content and
 * upload URLs, so the same objects hold both the loaded data and the user's input. EvaluateData
 * and EvaluateSku are non-static inner classes, so creating them needs an outer instance.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaluateSubmitProduct extends BaseResult {

    /**
     * data : {"contentMinLength":8,"commentSkuList":[{"imageUrl":"...","markNum":5,"skuId":50154,"skuName":"CITIZEN 真空兰色女士手表（时意精钢白盘踢被）"}]}
     */

    private EvaluateData data;

    public EvaluateData getData() {
        return data;
    }

    public void setData(EvaluateData data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, each EvaluateData holds a reference to its outer
     * EvaluateSubmitProduct, and Java serialization writes that outer object as well.
     */
    public class EvaluateData implements Serializable {
        /**
         * contentMinLength : 8
         * commentSkuList : [{"imageUrl":"...","markNum":5,"skuId":50154,"skuName":"CITIZEN 真空兰色女士手表（时意精钢白盘踢被）"}]
         */

        private int contentMinLength;
        /**
         * The field keeps the payload key name commentSkuList while its accessors are named
         * getEvaluateSkuList and setEvaluateSkuList, so field-based and accessor-based mapping see
         * different property names.
         */
        private List<EvaluateSku> commentSkuList;

        public int getContentMinLength() {
            return contentMinLength;
        }

        public void setContentMinLength(int contentMinLength) {
            this.contentMinLength = contentMinLength;
        }

        public List<EvaluateSku> getEvaluateSkuList() {
            return commentSkuList;
        }

        public void setEvaluateSkuList(List<EvaluateSku> commentSkuList) {
            this.commentSkuList = commentSkuList;
        }

        /**
         * Also a non-static inner class, so each SKU needs an EvaluateData instance to be created.
         */
        public class EvaluateSku implements Serializable {
            /**
             * markNum : 5
             * skuId : 50154
             * skuName : CITIZEN 真空兰色女士手表（时意精钢白盘踢被）
             */

            private long skuId;
            private String skuName;
            private String imageUrl;
            private int markNum;
            private String content; //选填
            private ArrayList<String> uploadUrl;  //选填

            public long getSkuId() {
                return skuId;
            }

            public void setSkuId(long skuId) {
                this.skuId = skuId;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public int getMarkNum() {
                return markNum;
            }

            public void setMarkNum(int markNum) {
                this.markNum = markNum;
            }

            public ArrayList<String> getUploadUrl() {
                return uploadUrl;
            }

            public void setUploadUrl(ArrayList<String> uploadUrl) {
                this.uploadUrl = uploadUrl;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

    }


}
