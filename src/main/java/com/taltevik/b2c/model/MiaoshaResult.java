/*
 * Carries a flash-sale listing: MiaoshaResult extends BaseResult and adds a single DataBean. That
 * bean holds timing fields for the current period, a list of GroupListBean time slots and a list
 * of SkuListBean products. None of these classes parse or compute anything; they are filled
 * through setters and read back through getters that hand out the stored references.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * Null until setData is called, so readers must check it before reaching the time fields or lists.
 */
public class MiaoshaResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested and Serializable, so a DataBean can be stored or passed without a
     * MiaoshaResult; the element types of both lists are Serializable as well.
     */
    public static class DataBean implements Serializable {

        /**
         * The long time fields read 0 until set; endTimeMs, remainTimeMs and refreshRemainTimeMs
         * are separate values and nothing here derives one from another.
         */
        private long endTimeMs; //时间戳，这个时间差并不准确
        private long groupId; //当前是哪一个时间点
        private String tips; //描述
        private long remainTimeMs; //时间差，这个并不准确
        /**
         * Kept as text, so it cannot be compared or counted down without parsing; the long fields
         * are the only numeric timing values here.
         */
        private String remainTimeTxt; //这个是准确的时间差
        private String infoUrl;
        private long refreshRemainTimeMs; //距离刷新时间差

        /**
         * Both lists stay null until set, which callers see differently from an empty list.
         */
        private List<GroupListBean> groupList; //整体时间列表
        private List<SkuListBean> skuList; //当前时间内所有商品

        public long getRefreshRemainTimeMs() {
            return refreshRemainTimeMs;
        }

        public void setRefreshRemainTimeMs(long refreshRemainTimeMs) {
            this.refreshRemainTimeMs = refreshRemainTimeMs;
        }

        public String getInfoUrl() {
            return infoUrl;
        }

        public void setInfoUrl(String infoUrl) {
            this.infoUrl = infoUrl;
        }

        public long getEndTimeMs() {
            return endTimeMs;
        }

        public void setEndTimeMs(long endTimeMs) {
            this.endTimeMs = endTimeMs;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public long getRemainTimeMs() {
            return remainTimeMs;
        }

        public void setRemainTimeMs(long remainTimeMs) {
            this.remainTimeMs = remainTimeMs;
        }

        public String getRemainTimeTxt() {
            return remainTimeTxt;
        }

        public void setRemainTimeTxt(String remainTimeTxt) {
            this.remainTimeTxt = remainTimeTxt;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public List<GroupListBean> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<GroupListBean> groupList) {
            this.groupList = groupList;
        }

        public List<SkuListBean> getSkuList() {
            return skuList;
        }

        public void setSkuList(List<SkuListBean> skuList) {
            this.skuList = skuList;
        }

        /**
         * One product in the sale; the prices are Strings, so no arithmetic happens here and their
         * format is whatever the setter received.
         */
        public static class SkuListBean implements Serializable {
            private long skuId;
            private long groupId; //所在秒杀时间点
            private String skuName; //描述
            private String price; //原价格
            private String miaoshaPrice; //秒杀理论价格（商家报给我们的秒杀价格）
            private String imageUrl; //图片url
            /**
             * A separate flag, not computed from this item's groupId and DataBean.groupId, so the
             * two can disagree if set inconsistently.
             */
            private boolean currentGroup; //是否当前时间段
            /**
             * soldNum, soldOut and soldRate are independent ints; none is derived from the others,
             * so each must be set on its own.
             */
            private int soldNum; //秒杀卖出数量
            private int specialKill;
            /**
             * An int rather than a boolean, so readers test its value; it is 0 until set.
             */
            private int soldOut; //是否已经卖完了
            /**
             * Stored with no range check, so a progress display reading it gets whatever scale the
             * setter passed.
             */
            private int soldRate; //卖出比率（给进度条用）
            private String tipsTxt;
            private String subTitle; //秒杀商品的副标题（副标题说明）

            public String getSubTitle() {
                return subTitle;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public long getGroupId() {
                return groupId;
            }

            public void setGroupId(long groupId) {
                this.groupId = groupId;
            }

            public int getSoldNum() {
                return soldNum;
            }

            public void setSoldNum(int soldNum) {
                this.soldNum = soldNum;
            }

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

            public boolean isCurrentGroup() {
                return currentGroup;
            }

            public void setCurrentGroup(boolean currentGroup) {
                this.currentGroup = currentGroup;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getMiaoshaPrice() {
                return miaoshaPrice;
            }

            public void setMiaoshaPrice(String miaoshaPrice) {
                this.miaoshaPrice = miaoshaPrice;
            }

            public int getSoldOut() {
                return soldOut;
            }

            public void setSoldOut(int soldOut) {
                this.soldOut = soldOut;
            }

            public int getSoldRate() {
                return soldRate;
            }

            public void setSoldRate(int soldRate) {
                this.soldRate = soldRate;
            }

            public String getTipsTxt() {
                return tipsTxt;
            }

            public void setTipsTxt(String tipsTxt) {
                this.tipsTxt = tipsTxt;
            }

            public int getSpecialKill() {
                return specialKill;
            }

            public void setSpecialKill(int specialKill) {
                this.specialKill = specialKill;
            }
        }

        /**
         * One time slot in groupList: an id plus two display texts, with no numeric timing of its
         * own.
         */
        public static class GroupListBean implements Serializable {
            private long id;
            private String timeTxt;
            private String statusTxt;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getTimeTxt() {
                return timeTxt;
            }

            public void setTimeTxt(String timeTxt) {
                this.timeTxt = timeTxt;
            }

            public String getStatusTxt() {
                return statusTxt;
            }

            public void setStatusTxt(String statusTxt) {
                this.statusTxt = statusTxt;
            }
        }

    }
}
