/*
 * Parses coupon data in two separate ways. The String constructor reads the top-level JSON, takes
 * its "data" object and lets Gson map it into a temporary instance, copying back only
 * couponItemList and hasNextPage. The JSONArray constructor instead fills the coupon array with
 * DiscountTicketItem objects, and each one reads its fields, sale_json and bound products by hand
 * with org.json. An instance built one way leaves the other way's fields at their defaults.
 */
package com.taltevik.b2c.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiscountTicketResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("couponItemList")
    public List<MyDiscountTicket> couponItemList;

    @SerializedName("hasNextPage")
    public boolean hasNextPage;

    /**
     * Filled only by the JSONArray constructor; the String constructor leaves it null.
     */
    public DiscountTicketItem[] coupon;

    public List<MyDiscountTicket> getCouponItemList() {
        return couponItemList;
    }

    public void setCouponItemList(List<MyDiscountTicket> couponItemList) {
        this.couponItemList = couponItemList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class BindProduct implements Serializable {
        public String item_id;
        public String title;

        /**
         * Uses optString, so a missing key gives an empty string instead of an exception; json
         * itself must be non-null.
         */
        public BindProduct(JSONObject json) {
            item_id = json.optString("item_id");
            title = json.optString("title");
        }
    }

    public static class SaleJson implements Serializable {
        private static final long serialVersionUID = 1L;
        public String full;
        public String minus;

        /**
         * A missing full or minus key becomes an empty string rather than an exception.
         */
        public SaleJson(JSONObject json) {
            full = json.optString("full");
            minus = json.optString("minus");
        }

    }

    public static class DiscountTicketItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final int STATUS_CAN_USE = 1;// 可用
        public static final int STATUS_ALREADY_USE = 2;// 已用
        public static final int STATUS_ALREADY_OVERDUE = 3;// 已过期

        public BindProduct[] item_arr;
        public SaleJson sale_json;
        public String id;
        public String code;
        public String type;
        public String create_time;
        public long start_time;
        public long end_time;
        /**
         * Holds the raw text from JSON, while the STATUS_ constants are ints, so a comparison
         * first converts one to the other's type.
         */
        public String status; // 1:可用,2:已用,3:已过期
        public String batch_title;
        public String type_name;
        public String soon;
        /**
         * Neither flag is read from JSON; both start false and change only when callers set them.
         */
        public boolean selected = false;
        public boolean flag;

        public DiscountTicketItem(JSONObject json) {
            id = json.optString("id");
            code = json.optString("code");
            type = json.optString("type");
            create_time = json.optString("create_time");
            // optLong gives 0 for a missing or non-numeric time.
            start_time = json.optLong("start_time");
            end_time = json.optLong("end_time");
            status = json.optString("status");
            batch_title = json.optString("batch_title");
            type_name = json.optString("type_name");
            soon = json.optString("soon");

            JSONObject saleJson = json.optJSONObject("sale_json");
            // Substitutes an empty JSONObject when sale_json is absent, so this constructor never
            // leaves sale_json null; its full and minus are then empty strings.
            sale_json = new SaleJson(saleJson != null ? saleJson : new JSONObject());

            // item_arr stays null when the key is missing, but becomes a zero-length array for an
            // empty JSON array; otherwise one BindProduct per element, in order.
            JSONArray array = json.optJSONArray("item_arr");
            if (array != null) {
                item_arr = new BindProduct[array.length()];
                for (int i = 0; i < item_arr.length; i++) {
                    item_arr[i] = new BindProduct(array.optJSONObject(i));
                }

            }
        }

        /**
         * Leaves every field at its default, including null sale_json and item_arr, unlike the
         * JSON constructor.
         */
        public DiscountTicketItem() {

        }

    }


    /**
     * Fields are private with no constructor of its own; Gson fills them straight from matching
     * keys in each couponItemList entry.
     */
    public static class MyDiscountTicket extends BaseCoupon {
        private String couponId;
        private String couponType;
        private String pin;
        private String limitStr;
        private String linkStr;
        private String platform;
        private Object platformInfo;
        private String notes;
        private boolean toExpire;
        public boolean flag;


        public boolean isToExpire() {
            return toExpire;
        }

        public void setToExpire(boolean toExpire) {
            this.toExpire = toExpire;
        }

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getCouponType() {
            return couponType;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public String getLimitStr() {
            return limitStr;
        }

        public void setLimitStr(String limitStr) {
            this.limitStr = limitStr;
        }

        public String getLinkStr() {
            return linkStr;
        }

        public void setLinkStr(String linkStr) {
            this.linkStr = linkStr;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public Object getPlatformInfo() {
            return platformInfo;
        }

        public void setPlatformInfo(Object platformInfo) {
            this.platformInfo = platformInfo;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }


    }


    /**
     * Throws JSONException only when content is not a JSON object; a missing "data" leaves
     * couponItemList null and hasNextPage false. For example, data holding hasNextPage true and an
     * empty couponItemList gives true and an empty list.
     */
    public MyDiscountTicketResult(String content) throws JSONException {
        super();
        JSONObject json = new JSONObject(content);
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            Gson gson = new Gson();
            // Goes through text because Gson reads JSON strings, not org.json objects; the
            // temporary instance is dropped once its two fields are copied.
            MyDiscountTicketResult result = gson.fromJson(dataJson.toString(), MyDiscountTicketResult.class);
            setHasNextPage(result.isHasNextPage());
            setCouponItemList(result.getCouponItemList());
        }
    }

    /**
     * array must be non-null; element i becomes coupon[i], so three elements give a coupon array
     * of length 3.
     */
    public MyDiscountTicketResult(JSONArray array) {
        super();
        coupon = new DiscountTicketItem[array.length()];
        for (int i = 0; i < coupon.length; i++) {
            coupon[i] = new DiscountTicketItem(array.optJSONObject(i));
        }
    }
}
