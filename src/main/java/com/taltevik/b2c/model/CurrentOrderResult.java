/*
 * Models the settlement page's response: a result wrapper whose data holds the goods grouped per
 * shop, the delivery address, the invoice choice, the price block and the coupon block. Data runs
 * top-down through nested beans, from DataBean to each shop's cart list, then to each product, its
 * gift and each gift sku. Every class here only stores and returns values, and nothing is checked,
 * defaulted or copied. Any reference or list may therefore be null when the source left it out, so
 * callers must test each level before walking down the tree.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 结算页信息（保存地址、删除缺货商品的返回同此结构）
 */
public class CurrentOrderResult extends BaseResult {
    /**
     * Stays null until setData stores a value, so a response without data leaves every nested
     * getter unreachable.
     */
    private DataBean data;

    /**
     * Returns the stored reference itself, so edits made through it change this result for every
     * holder.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Serializable, like each bean declared inside it, so the settlement tree can go through Java
     * serialization; adding a field whose type isn't Serializable would make that throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {
        /**
         * One entry per shop. The list is kept as given, so an empty list and null both mean no
         * goods and need separate checks.
         */
        private List<AppOrderVendorCartListBean> appOrderVendorCartList;
        private OrderAddressBean orderAddress;
        private OrderInvoiceBean orderInvoice;
        private OrderPriceBean orderPrice;
        /**
         * Each of the five blocks is independent, and any one may be null while the others are
         * set.
         */
        private OrderCouponBean orderCoupon;

        public List<AppOrderVendorCartListBean> getAppOrderVendorCartList() {
            return appOrderVendorCartList;
        }

        /**
         * Stores the caller's list without copying, so later changes to that list show through the
         * getter.
         */
        public void setAppOrderVendorCartList(List<AppOrderVendorCartListBean> appOrderVendorCartList) {
            this.appOrderVendorCartList = appOrderVendorCartList;
        }

        public OrderAddressBean getOrderAddress() {
            return orderAddress;
        }

        public void setOrderAddress(OrderAddressBean orderAddress) {
            this.orderAddress = orderAddress;
        }

        public OrderInvoiceBean getOrderInvoice() {
            return orderInvoice;
        }

        public void setOrderInvoice(OrderInvoiceBean orderInvoice) {
            this.orderInvoice = orderInvoice;
        }

        public OrderPriceBean getOrderPrice() {
            return orderPrice;
        }

        public void setOrderPrice(OrderPriceBean orderPrice) {
            this.orderPrice = orderPrice;
        }

        public OrderCouponBean getOrderCoupon() {
            return orderCoupon;
        }

        public void setOrderCoupon(OrderCouponBean orderCoupon) {
            this.orderCoupon = orderCoupon;
        }

        /**
         * 店铺下的结算商品
         */
        public static class AppOrderVendorCartListBean implements Serializable {
            /**
             * Products of one shop in the order received; nothing here sorts them or filters out
             * entries that are out of stock.
             */
            private List<OrderCartProductListBean> orderCartProductList;

            public List<OrderCartProductListBean> getOrderCartProductList() {
                return orderCartProductList;
            }

            public void setOrderCartProductList(List<OrderCartProductListBean> orderCartProductList) {
                this.orderCartProductList = orderCartProductList;
            }

            /**
             * 结算商品：stockState "1" 为有货
             */
            public static class OrderCartProductListBean implements Serializable {
                private String skuId;
                private String image;
                private String name;
                private String colorSizeTxt;
                /**
                 * Kept as display text, not a number. Totals need parsing first, and text that
                 * isn't numeric makes Double.parseDouble or new BigDecimal throw
                 * NumberFormatException.
                 */
                private String price;
                /**
                 * Primitive, so a missing quantity reads as 0 rather than null.
                 */
                private int num;
                private String statusTxt;
                /**
                 * Compared as a String: test with "1".equals(stockState), because == checks
                 * identity and calling stockState.equals on a null value would throw.
                 */
                private String stockState;
                /**
                 * Null when the product carries no gift; the gift's own list may also be null or
                 * empty.
                 */
                private CartProductGiftBean cartProductGift;

                public String getSkuId() {
                    return skuId;
                }

                public void setSkuId(String skuId) {
                    this.skuId = skuId;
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

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getStatusTxt() {
                    return statusTxt;
                }

                public void setStatusTxt(String statusTxt) {
                    this.statusTxt = statusTxt;
                }

                public String getStockState() {
                    return stockState;
                }

                public void setStockState(String stockState) {
                    this.stockState = stockState;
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
                    private List<CartProductGiftSkuListBean> cartProductGiftSkuList;

                    public List<CartProductGiftSkuListBean> getCartProductGiftSkuList() {
                        return cartProductGiftSkuList;
                    }

                    public void setCartProductGiftSkuList(List<CartProductGiftSkuListBean> cartProductGiftSkuList) {
                        this.cartProductGiftSkuList = cartProductGiftSkuList;
                    }

                    /**
                     * One gift line with its own image, name, spec text and quantity; it has no
                     * sku id or price field.
                     */
                    public static class CartProductGiftSkuListBean implements Serializable {
                        private String image;
                        private String name;
                        private String colorSizeTxt;
                        /**
                         * Count of this gift, 0 when absent.
                         */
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

        /**
         * 收货地址
         */
        public static class OrderAddressBean implements Serializable {
            private String addressId;
            /**
             * Kept as text and not parsed here.
             */
            private String userName;
            private String mobile;
            /**
             * Primitive boolean, so an address without the flag reads as not default.
             */
            private boolean addressDefault;
            /**
             * A ready-made display string. The region ids below are stored apart from it, so
             * changing one doesn't update the other.
             */
            private String displayAddressTxt;
            /**
             * Province, city and county ids are separate strings, and each may be null on its own;
             * code that needs a full region should check all three.
             */
            private String provinceId;
            private String cityId;
            private String countyId;

            public String getAddressId() {
                return addressId;
            }

            public void setAddressId(String addressId) {
                this.addressId = addressId;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public boolean isAddressDefault() {
                return addressDefault;
            }

            public void setAddressDefault(boolean addressDefault) {
                this.addressDefault = addressDefault;
            }

            public String getDisplayAddressTxt() {
                return displayAddressTxt;
            }

            public void setDisplayAddressTxt(String displayAddressTxt) {
                this.displayAddressTxt = displayAddressTxt;
            }

            public String getProvinceId() {
                return provinceId;
            }

            public void setProvinceId(String provinceId) {
                this.provinceId = provinceId;
            }

            public String getCityId() {
                return cityId;
            }

            public void setCityId(String cityId) {
                this.cityId = cityId;
            }

            public String getCountyId() {
                return countyId;
            }

            public void setCountyId(String countyId) {
                this.countyId = countyId;
            }
        }

        /**
         * 发票
         */
        public static class OrderInvoiceBean implements Serializable {
            /**
             * The only invoice field: the chosen invoice as display text.
             */
            private String selectInvoiceTxt;

            public String getSelectInvoiceTxt() {
                return selectInvoiceTxt;
            }

            public void setSelectInvoiceTxt(String selectInvoiceTxt) {
                this.selectInvoiceTxt = selectInvoiceTxt;
            }
        }

        /**
         * 优惠券
         */
        public static class OrderCouponBean implements Serializable {
            /**
             * Primitive count, 0 when absent. It is independent of selectedCouponTitle, which may
             * be null even when the count is positive.
             */
            private int canUseCouponCount;
            private String selectedCouponTitle;

            public int getCanUseCouponCount() {
                return canUseCouponCount;
            }

            public void setCanUseCouponCount(int canUseCouponCount) {
                this.canUseCouponCount = canUseCouponCount;
            }

            public String getSelectedCouponTitle() {
                return selectedCouponTitle;
            }

            public void setSelectedCouponTitle(String selectedCouponTitle) {
                this.selectedCouponTitle = selectedCouponTitle;
            }
        }
    }
}
