/*
 * Holds a list of ImageLoop entries and a list of RecommendResult items, stored and returned as
 * the same references by plain accessors.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

public class NewReleaseResult implements Serializable {

    private List<ImageLoop> loop;
    private List<RecommendResult> itemList;

    public List<ImageLoop> getLoop() {
        return loop;
    }

    public void setLoop(List<ImageLoop> loop) {
        this.loop = loop;
    }

    public List<RecommendResult> getItemList() {
        return itemList;
    }

    public void setItemList(List<RecommendResult> itemList) {
        this.itemList = itemList;
    }
}
