/*
 * Response of the cart calls: BaseResult's success fields plus a data tree of store groups, each
 * holding cart products, each of which may carry gift items. Every level is a Serializable bean
 * with getters and setters over private fields, and each getter returns the held object or list
 * itself, so changing it changes this result. Counts and prices stay text; only per-product type
 * and quantities are ints. The five key fields of a cart product match
 * CheckEditParams.CartSkuRequestListBean, so request entries can be built from these beans.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车列表（勾选、改数量、删除的返回同此结构）
 */
public class CartResult extends BaseResult {
    /**
     * Null until set or mapped; callers check it before reading the nested lists.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the cart response, reachable only through getData and setData on the outer
     * result.
     */
    public static class DataBean implements Serializable {
        /**
         * Kept as the response's text; a caller needing a number must parse it, and null or
         * non-numeric text makes Integer.parseInt throw NumberFormatException.
         */
        private String mainSkuCount;
        /**
         * Sku ids as strings, held apart from the per-product skuId fields inside venderCartList.
         */
        private List<String> skuIdList;
        private List<VenderCartListBean> venderCartList;
        /**
         * Primitive, so a response without this key leaves it false rather than null.
         */
        private boolean mainSkuAllChecked;
        /**
         * Price and cash-back amounts stay text, so any arithmetic on them must parse first; no
         * rounding or currency handling happens here.
         */
        private String totalPrice;
        private String cashBack;
        /**
         * Like mainSkuCount, stored as text.
         */
        private String checkedMainSkuNum;

        public String getMainSkuCount() {
            return mainSkuCount;
        }

        public void setMainSkuCount(String mainSkuCount) {
            this.mainSkuCount = mainSkuCount;
        }

        public List<String> getSkuIdList() {
            return skuIdList;
        }

        public void setSkuIdList(List<String> skuIdList) {
            this.skuIdList = skuIdList;
        }

        public List<VenderCartListBean> getVenderCartList() {
            return venderCartList;
        }

        public void setVenderCartList(List<VenderCartListBean> venderCartList) {
            this.venderCartList = venderCartList;
        }

        public boolean isMainSkuAllChecked() {
            return mainSkuAllChecked;
        }

        public void setMainSkuAllChecked(boolean mainSkuAllChecked) {
            this.mainSkuAllChecked = mainSkuAllChecked;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getCashBack() {
            return cashBack;
        }

        public void setCashBack(String cashBack) {
            this.cashBack = cashBack;
        }

        public String getCheckedMainSkuNum() {
            return checkedMainSkuNum;
        }

        public void setCheckedMainSkuNum(String checkedMainSkuNum) {
            this.checkedMainSkuNum = checkedMainSkuNum;
        }

        /**
         * 店铺下的购物车商品
         */
        public static class VenderCartListBean implements Serializable {
            /**
             * One store's products; the list is null if unset, so loops over it need a null check.
             */
            private List<CartProductListBean> cartProductList;

            public List<CartProductListBean> getCartProductList() {
                return cartProductList;
            }

            public void setCartProductList(List<CartProductListBean> cartProductList) {
                this.cartProductList = cartProductList;
            }

            /**
             * 购物车商品：checkType "1" 为选中，status "1" 为正常
             */
            public static class CartProductListBean implements Serializable {
                /**
                 * skuId, targetId, packId, type and num are the fields a CheckEditParams request
                 * entry carries, so copying them keeps a request aligned with this product.
                 */
                private String skuId;
                private String targetId;
                private String packId;
                /**
                 * Int code that defaults to 0 when absent from the mapped JSON.
                 */
                private int type;
                /**
                 * setNum stores any int; it is not checked against maxNum here.
                 */
                private int num;
                private int maxNum;
                /**
                 * Compared as text, so a test for selection written as "1".equals(checkType) also
                 * handles null.
                 */
                private String checkType;
                private String limitTxt;
                /**
                 * Text code compared as a string like checkType, with statusTxt carried alongside
                 * it.
                 */
                private String status;
                private String statusTxt;
                private String image;
                private String name;
                private String colorSizeTxt;
                private String price;
                /**
                 * May be null; check it and its inner list before reading gift items.
                 */
                private CartProductGiftBean cartProductGift;

                public String getSkuId() {
                    return skuId;
                }

                public void setSkuId(String skuId) {
                    this.skuId = skuId;
                }

                public String getTargetId() {
                    return targetId;
                }

                public void setTargetId(String targetId) {
                    this.targetId = targetId;
                }

                public String getPackId() {
                    return packId;
                }

                public void setPackId(String packId) {
                    this.packId = packId;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public int getMaxNum() {
                    return maxNum;
                }

                public void setMaxNum(int maxNum) {
                    this.maxNum = maxNum;
                }

                public String getCheckType() {
                    return checkType;
                }

                public void setCheckType(String checkType) {
                    this.checkType = checkType;
                }

                public String getLimitTxt() {
                    return limitTxt;
                }

                public void setLimitTxt(String limitTxt) {
                    this.limitTxt = limitTxt;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public String getStatusTxt() {
                    return statusTxt;
                }

                public void setStatusTxt(String statusTxt) {
                    this.statusTxt = statusTxt;
                }

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getColorSizeTxt() {
                    return colorSizeTxt;
                }

                public void setColorSizeTxt(String colorSizeTxt) {
                    this.colorSizeTxt = colorSizeTxt;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public CartProductGiftBean getCartProductGift() {
                    return cartProductGift;
                }

                public void setCartProductGift(CartProductGiftBean cartProductGift) {
                    this.cartProductGift = cartProductGift;
                }

                /**
                 * 赠品
                 */
                public static class CartProductGiftBean implements Serializable {
                    /**
                     * Gift items of this product, null when unset.
                     */
                    private List<CartProductGiftSkuListBean> cartProductGiftSkuList;

                    public List<CartProductGiftSkuListBean> getCartProductGiftSkuList() {
                        return cartProductGiftSkuList;
                    }

                    public void setCartProductGiftSkuList(List<CartProductGiftSkuListBean> cartProductGiftSkuList) {
                        this.cartProductGiftSkuList = cartProductGiftSkuList;
                    }

                    /**
                     * One gift item: image, name, spec text and an int quantity, with no price or
                     * sku id.
                     */
                    public static class CartProductGiftSkuListBean implements Serializable {
                        private String image;
                        private String name;
                        private String colorSizeTxt;
                        private int num;

                        public String getImage() {
                            return image;
                        }

                        public void setImage(String image) {
                            this.image = image;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public String getColorSizeTxt() {
                            return colorSizeTxt;
                        }

                        public void setColorSizeTxt(String colorSizeTxt) {
                            this.colorSizeTxt = colorSizeTxt;
                        }

                        public int getNum() {
                            return num;
                        }

                        public void setNum(int num) {
                            this.num = num;
                        }
                    }
                }
            }
        }
    }
}
