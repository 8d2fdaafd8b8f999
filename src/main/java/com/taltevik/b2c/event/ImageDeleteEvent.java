/*
 * Immutable event carrying the product row and image index of an evaluation image to delete; both
 * are set only in the constructor.
 */
package com.taltevik.b2c.event;

/**
 * 删除评价图片：所在商品行及图片序号
 */
public class ImageDeleteEvent {
    private int skuPosition;
    private int image;

    public ImageDeleteEvent(int skuRow, int imageIndex) {
        this.skuPosition = skuRow;
        this.image = imageIndex;
    }

    public int getSkuPosition() {
        return skuPosition;
    }

    /**
     * 图片序号，调用方按序号删除
     */
    public int getImage() {
        return image;
    }
}
