/*
 * Holds one page of favorite products: a flag for further pages and the products themselves. Both
 * classes are plain holders whose setters store values as given. The list may be null or empty,
 * and its entries keep the order received.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品收藏列表（接口返回的 data）
 */
public class FavoriteList implements Serializable {
    private boolean hasNextPage;
    /**
     * Declared as ArrayList rather than List, so setFavoriteProducts accepts only that class, and
     * the field's type is known to be Serializable.
     */
    private ArrayList<FavoriteProduct> favoriteProducts;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public ArrayList<FavoriteProduct> getFavoriteProducts() {
        return favoriteProducts;
    }

    public void setFavoriteProducts(ArrayList<FavoriteProduct> favoriteProducts) {
        this.favoriteProducts = favoriteProducts;
    }

    /**
     * 收藏的商品：productState 1 为有货
     */
    public static class FavoriteProduct implements Serializable {
        private String itemId;
        private String skuPictureUrl;
        private String skuName;
        private String subTitle;
        /**
         * Price is text for display; convert it before doing any arithmetic.
         */
        private String priceSale;
        /**
         * An int here, unlike the String stock flags of the cart beans, so compare with == 1; a
         * missing value reads as 0.
         */
        private int productState;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getSkuPictureUrl() {
            return skuPictureUrl;
        }

        public void setSkuPictureUrl(String skuPictureUrl) {
            this.skuPictureUrl = skuPictureUrl;
        }

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getPriceSale() {
            return priceSale;
        }

        public void setPriceSale(String priceSale) {
            this.priceSale = priceSale;
        }

        public int getProductState() {
            return productState;
        }

        public void setProductState(int productState) {
            this.productState = productState;
        }
    }
}
