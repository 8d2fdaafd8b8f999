/*
 * Request body for removing cart entries: a single list of CartRequest rows, each naming a sku
 * with its targetId, packId, quantity and type. The class only stores values and builds no list
 * itself, so cartDeleteList is null until setCartDeleteList is called.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 删除购物车商品（或移入收藏）的请求参数
 */
public class DeleteParam implements Serializable {
    /**
     * Held by reference, not copied.
     */
    private List<CartRequest> cartDeleteList;

    public List<CartRequest> getCartDeleteList() {
        return cartDeleteList;
    }

    public void setCartDeleteList(List<CartRequest> cartDeleteList) {
        this.cartDeleteList = cartDeleteList;
    }

    public static class CartRequest implements Serializable {
        private String skuId;
        private String targetId;
        private String packId;
        /**
         * num and type are primitives, so an unset value reads as 0 rather than being absent.
         */
        private int num;
        private int type;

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

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
