/*
 * Models the upper half of a product page: ids, the favorite flag, the path of the lower-half
 * request, and ItemInfoBean. ItemInfoBean holds the title, prices, images, spec choices and
 * coupons, plus the presell, seckill, promotion, service, stock and review blocks. Data runs from
 * data to itemInfo to each block, and each block may be null when the item lacks it. Nearly every
 * member is a getter. The only setters are for couponList, a coupon's status and the seckill
 * endTimeMs, so these are the only values these classes let callers change.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情上半部分 (app/itemDetail/item). Gson maps the whole response; the item is under "data".
 */
public class ProductItemDetailUpResult extends BaseResult {

    private DetailUpResult data;

    public DetailUpResult getData() {
        return data;
    }

    public static class DetailUpResult implements Serializable {
        /**
         * skuId and itemId are long here, but ColorSizesBean.skuId is a String, so matching a
         * combination to this sku needs a conversion such as String.valueOf(skuId).
         */
        private long skuId;
        private long itemId;
        /**
         * An int flag, so compare with 1; any other value, including 0 when absent, means not
         * favorited.
         */
        private int isFavo; // 1: 已收藏
        private String detailUrl; // 下半部分接口路径
        private ItemInfoBean itemInfo;

        public long getSkuId() {
            return skuId;
        }

        public long getItemId() {
            return itemId;
        }

        public int getIsFavo() {
            return isFavo;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public ItemInfoBean getItemInfo() {
            return itemInfo;
        }

        /**
         * The item. Serializable as a whole, since ClassifyAndCount carries it in a Bundle.
         */
        public static class ItemInfoBean implements Serializable {
            private String title;
            private String subTitle;
            private List<String> imgContent; // 轮播图片
            /**
             * hasPrice is separate from priceSale. Check the flag first, since priceSale may be
             * null or plain display text.
             */
            private boolean hasPrice;
            private String priceSale;
            /**
             * Primitive, so a missing status reads as 0, not the value that allows adding to the
             * cart.
             */
            private int status; // 1: 可加入购物车
            /**
             * A boxed Long, so it can be null, and unboxing it into a long then throws
             * NullPointerException.
             */
            private Long vendorId;
            private boolean customerFlag; // 是否显示客服
            private String shareUrl;
            private String shareImgUrl;
            /**
             * The codes come as one string, which is held here without being parsed.
             */
            private String area; // 省,市,区 编码
            private String areaName;
            /**
             * color and size list the choices offered, while colorSizes lists only the
             * combinations that exist. A chosen pair of color and size must be looked up there to
             * find its sku.
             */
            private List<String> color;
            private String colorName;
            private List<String> size;
            private String sizeName;
            private List<ColorSizesBean> colorSizes;
            /**
             * The only ItemInfoBean field with a setter. Callers can swap the whole list, and the
             * getter hands back the stored list, not a copy.
             */
            private List<CouponListBean> couponList;
            private AdWordContentBean adWordContent;
            private PresellInfoBean presellInfo;
            private MiaoShaInfoBean miaoshaInfo;
            /**
             * secKillInfo and miaoshaInfo are separate blocks with their own status and stock
             * fields, and either may be null on its own.
             */
            private SecKillInfoBean secKillInfo;
            private PromotionDetailBean promotionDetail;
            private List<ItemServiceInfoBean> itemServiceInfo;
            private ReserveInfo reserveInfo;
            /**
             * The review count is text, not a number; parse it before comparing or adding.
             */
            private String commentTotalCount;
            /**
             * Reviews embedded in the item use the same Evaluate type as the paged review list.
             */
            private List<Evaluate> commentList;

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public List<String> getImgContent() {
                return imgContent;
            }

            public boolean isHasPrice() {
                return hasPrice;
            }

            public String getPriceSale() {
                return priceSale;
            }

            public int getStatus() {
                return status;
            }

            public Long getVendorId() {
                return vendorId;
            }

            public boolean isCustomerFlag() {
                return customerFlag;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public String getShareImgUrl() {
                return shareImgUrl;
            }

            public String getArea() {
                return area;
            }

            public String getAreaName() {
                return areaName;
            }

            public List<String> getColor() {
                return color;
            }

            public String getColorName() {
                return colorName;
            }

            public List<String> getSize() {
                return size;
            }

            public String getSizeName() {
                return sizeName;
            }

            public List<ColorSizesBean> getColorSizes() {
                return colorSizes;
            }

            public List<CouponListBean> getCouponList() {
                return couponList;
            }

            public void setCouponList(List<CouponListBean> couponList) {
                this.couponList = couponList;
            }

            public AdWordContentBean getAdWordContent() {
                return adWordContent;
            }

            public PresellInfoBean getPresellInfo() {
                return presellInfo;
            }

            public MiaoShaInfoBean getMiaoshaInfo() {
                return miaoshaInfo;
            }

            public SecKillInfoBean getSecKillInfo() {
                return secKillInfo;
            }

            public PromotionDetailBean getPromotionDetail() {
                return promotionDetail;
            }

            public List<ItemServiceInfoBean> getItemServiceInfo() {
                return itemServiceInfo;
            }

            public ReserveInfo getReserveInfo() {
                return reserveInfo;
            }

            public String getCommentTotalCount() {
                return commentTotalCount;
            }

            public List<Evaluate> getCommentList() {
                return commentList;
            }
        }

        /**
         * One existing combination of color, size and spec, and its sku.
         */
        public static class ColorSizesBean implements Serializable {
            /**
             * Held as text, unlike the long skuId of DetailUpResult.
             */
            private String skuId;
            private String color;
            private String size;
            private String spec;
            private String specName;

            public String getSkuId() {
                return skuId;
            }

            public String getColor() {
                return color;
            }

            public String getSize() {
                return size;
            }

            public String getSpec() {
                return spec;
            }

            public String getSpecName() {
                return specName;
            }
        }

        /**
         * 赠品
         */
        public static class PromotionDetailBean implements Serializable {
            private List<Gift> gift;

            public List<Gift> getGift() {
                return gift;
            }

            public static class Gift implements Serializable {
                private String itemName;
                /**
                 * Primitive count, 0 when absent.
                 */
                private int num;

                public String getItemName() {
                    return itemName;
                }

                public int getNum() {
                    return num;
                }
            }
        }

        /**
         * 服务信息: text and icon URL.
         */
        public static class ItemServiceInfoBean implements Serializable {
            private String text;
            /**
             * The icon is stored as a URL string; nothing here loads or checks it.
             */
            private String icon;

            public String getText() {
                return text;
            }

            public String getIcon() {
                return icon;
            }
        }

        /**
         * 到货信息
         */
        public static class ReserveInfo implements Serializable {
            private String statusTxt;
            private String arriveInfo;

            public String getStatusTxt() {
                return statusTxt;
            }

            public String getArriveInfo() {
                return arriveInfo;
            }
        }

        /**
         * 广告词: shown as title + linkTitle + suffix, linkTitle linking to link.
         */
        public static class AdWordContentBean implements Serializable {
            /**
             * All four parts are separate strings and any of them may be null, so joining them
             * needs a null check on each.
             */
            private String title;
            private String linkTitle;
            private String link;
            private String suffix;

            public String getTitle() {
                return title;
            }

            public String getLinkTitle() {
                return linkTitle;
            }

            public String getLink() {
                return link;
            }

            public String getSuffix() {
                return suffix;
            }
        }

        /**
         * 预售: status 1 预售未开始, 2 预售中, 3 抢购未开始, 4 抢购中.
         */
        public static class PresellInfoBean implements Serializable {
            private int status;
            /**
             * A duration, not a point in time; unlike MiaoShaInfoBean, this block has no endTimeMs
             * to hold a converted end point.
             */
            private long remainTimeMs;
            private String presellInfoTxt;
            private String panicbuyingStartTimeTxt;
            /**
             * Primitive false by default, so an absent flag reads as disabled.
             * actionButtonDisabledText and actionButtonTips are separate texts, and either may be
             * null.
             */
            private boolean actionButtonEnabled;
            private String actionButtonDisabledText;
            private String actionButtonTips;

            public int getStatus() {
                return status;
            }

            public long getRemainTimeMs() {
                return remainTimeMs;
            }

            public String getPresellInfoTxt() {
                return presellInfoTxt;
            }

            public String getPanicbuyingStartTimeTxt() {
                return panicbuyingStartTimeTxt;
            }

            public boolean isActionButtonEnabled() {
                return actionButtonEnabled;
            }

            public String getActionButtonDisabledText() {
                return actionButtonDisabledText;
            }

            public String getActionButtonTips() {
                return actionButtonTips;
            }
        }

        /**
         * 秒杀: status 1 即将开始, 2 正在秒杀. endTimeMs is set by the page (elapsedRealtime clock).
         */
        public static class MiaoShaInfoBean implements Serializable {
            private int status;
            private String statusTxt;
            private String miaoshaPrice;
            private String price;
            /**
             * remainTimeMs is a duration taken from the response. endTimeMs is a point on the
             * elapsedRealtime clock and stays 0 until setEndTimeMs is called. For example, 90000
             * remaining, read when elapsedRealtime is 500000, corresponds to an endTimeMs of
             * 590000.
             */
            private long remainTimeMs;
            private long endTimeMs;

            public int getStatus() {
                return status;
            }

            public String getStatusTxt() {
                return statusTxt;
            }

            public String getMiaoshaPrice() {
                return miaoshaPrice;
            }

            public String getPrice() {
                return price;
            }

            public long getRemainTimeMs() {
                return remainTimeMs;
            }

            public long getEndTimeMs() {
                return endTimeMs;
            }

            public void setEndTimeMs(long endTimeMs) {
                this.endTimeMs = endTimeMs;
            }
        }

        /**
         * 抢购秒杀: stockState 1 有货.
         */
        public static class SecKillInfoBean implements Serializable {
            /**
             * stockState is an int, unlike the String flags of the cart beans, so compare it with
             * == 1.
             */
            private boolean secKill;
            private int stockState;
            /**
             * Kept as a raw pattern string; nothing here fills it in.
             */
            private String secKillPaymentUrlPattern;

            public boolean isSecKill() {
                return secKill;
            }

            public int getStockState() {
                return stockState;
            }

            public String getSecKillPaymentUrlPattern() {
                return secKillPaymentUrlPattern;
            }
        }

        /**
         * 商品优惠券: status 1 可领取, 2 已领取.
         */
        public static class CouponListBean extends BaseCoupon {
            /**
             * Declared here in addition to what BaseCoupon holds. It has a setter, so a coupon's
             * status can be updated in place, and 0 when absent matches neither listed value.
             */
            private int status;
            /**
             * ruleId, batchId and shortTitleTxt have only getters, and this class never changes
             * them.
             */
            private String ruleId;
            private String batchId;
            private String shortTitleTxt;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getRuleId() {
                return ruleId;
            }

            public String getBatchId() {
                return batchId;
            }

            public String getShortTitleTxt() {
                return shortTitleTxt;
            }
        }
    }
}
