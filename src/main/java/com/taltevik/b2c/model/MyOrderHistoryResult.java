/*
 * Reads one order's id, state and submit date from an org.json object, plus its logistics history
 * as one MyOrderHistoryItem per orderDealLogList entry, in array order.
 */
package com.taltevik.b2c.model;

import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.ListUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderHistoryResult extends BaseResult {
    public class MyOrderHistoryItem {
        public String acceptAddress;
        public String acceptTime;

        /**
         * Non-static, so it is built inside the outer constructor, which supplies the enclosing
         * instance it needs.
         */
        public MyOrderHistoryItem(JSONObject json) {
            acceptAddress = AppUtil.getJsonString(json, "wlStateDesc");
            acceptTime = AppUtil.getJsonString(json, "createTime");
        }
    }

    public String orderId;
    public int state;
    public String stateTxt;
    public String dateSubmit;

    public MyOrderHistoryItem[] items;

    public MyOrderHistoryResult(JSONObject json) {
        // A null json leaves every field at its default, and items stays null unless
        // ListUtils.isNotEmpty accepts the array.
        if (json != null) {
            orderId = AppUtil.getJsonString(json, "orderId");
            state = json.optInt("state");
            stateTxt = AppUtil.getJsonString(json, "stateTxt");
            dateSubmit = AppUtil.getJsonString(json, "dateSubmit");

            JSONArray array = json.optJSONArray("orderDealLogList");
            if (ListUtils.isNotEmpty(array)) {
                items = new MyOrderHistoryItem[array.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new MyOrderHistoryItem(array.optJSONObject(i));
                }
            }
        }
    }

}
