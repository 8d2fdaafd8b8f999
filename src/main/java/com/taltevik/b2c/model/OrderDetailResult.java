/*
 * Builds an order detail view from one JSON response. Header, price and invoice fields, the to-do
 * actions and the traded items come from the "orderDetail" object. The deal log and service info
 * come from the top level. Each inner class maps one JSON object to public fields. The items of
 * every tradeList entry are flattened into one sub_item array. Only the first discountList entry
 * is parsed, with the same DiscountTicketItem parser used for coupon lists.
 */
package com.taltevik.b2c.model;

import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailResult implements Serializable {

    /**
     * Non-static and Serializable, so serializing a SubItem also writes the OrderDetailResult that
     * encloses it; the same holds for the other inner classes.
     */
    public class SubItem implements Serializable {
        public String skuId;
        public String item_count;
        public String item_price;
        public String item_total;
        public String unit;
        public String url;
        public String title;
        public String img;
        public String stockState;
        public boolean isGift; // 是否赠品

        public SubItem(JSONObject json) {
            skuId = json.optString("skuId");
            item_count = json.optString("dealItemCount");//购买数量
            item_price = json.optString("singleShouldPrice");//应付单价
            item_total = json.optString("itemPrice");//商品原单价
            unit = json.optString("unit");
            url = json.optString("url");
            title = json.optString("itemName");
            img = json.optString("itemImgPath");
            // The explicit false default means a missing isGift key marks the item as not a gift.
            isGift = json.optBoolean("isGift", false);
            stockState = AppUtil.getJsonString(json,"stockState"); //商品状态
        }
    }

    public class ToDo implements Serializable {
        public static final int TO_DO_PAY = 1;//待支付
        public static final int TO_DO_CANCEL = 2;//取消订单
        public static final int TO_DO_COMMENT = 3;//商品评论
        public static final int TO_DO_STOCK_FIRST = 4;//提醒优先发货
        public static final int TO_DO_ENSURE_GET_GOODS = 5;//确认收货
        public static final int TO_DO_TRACKING_INFO = 6;//查看物流

        /**
         * Raw action code, 0 when absent; the TO_DO_ constants name codes 1 to 6, and no mapping
         * to them happens here.
         */
        public int todo;
        public String msg;
        public int color;

        public ToDo(JSONObject json) {
            todo = json.optInt("action");
            msg = json.optString("message");
            color = json.optInt("color"); // 颜色
        }
    }

    public class DealLog implements Serializable {

        public String time;
        public String msg;

        public DealLog(JSONObject json) {
            // Reads the same keys as MyOrderHistoryItem, stored here as time and msg.
            time = json.optString("createTime");
            msg = json.optString("wlStateDesc");
        }
    }

    public class OrderServiceInfo implements Serializable {
        public String serviceTime;
        public String serviceTelephone;

        public OrderServiceInfo(JSONObject json) {
            serviceTime = json.optString("serviceTime");
            serviceTelephone = json.optString("serviceTelephone");
        }
    }

    public String orderId;
    public int orderState; //订单状态
    public String orderStateTxt; //订单状态文案
    public String orderStateTxtColor;
    public String dateSubmit; //拍下时间
    public String recvName; //收货人姓名
    public String recvMobile; //收货人联系电话
    public String recvAddr; //收货人地址
    public String postcode; //邮编
    public String idPaymentType; //支付方式id
    public int hasInvoice; //是否有发票
    public String price; //商品金额
    public String totalFee; //运费
    public boolean hasTotalDiscount; //是否有总金额优惠
    public String totalDiscount; //订单总优惠金额
    public String shouldPay; //应付金额
    public String orderNoticeTxt;
    public String dealInvoiceTypeName; //交易发票类型名称
    public String dealInvoiceTitle; //交易发票抬头
    public String dealInvoiceContentName; //交易发票内容名称
    public String dealInvoiceCode;
    public String eInvoiceUrl;//电子发票url

    public DealLog[] deal_log;
    public ToDo[] todo;

    public String expressCompany;//快递公司
    public String expressID;//快递单号
    public SubItem[] sub_item;//子订单
    public MyDiscountTicketResult.DiscountTicketItem coupon;//优惠券

    /**
     * Kept as the raw JSONArray from orderDetail, or null when the key is absent.
     */
    public JSONArray skuIdList;
    public OrderServiceInfo orderServiceInfo; // 客服服务信息

    /**
     * json must hold an "orderDetail" object. If it does not, the JSONException is rethrown
     * wrapped in an IllegalArgumentException.
     */
    public OrderDetailResult(JSONObject json) {
        JSONObject orderInfo = null;
        try {
            orderInfo = json.getJSONObject("orderDetail");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        // optString and optInt give an empty string and 0 for missing keys; the fields read
        // through AppUtil.getJsonString follow that helper's own rule.
        orderId = orderInfo.optString("orderId");

        orderState = orderInfo.optInt("orderState");
        orderStateTxt = orderInfo.optString("orderStateTxt");
        orderStateTxtColor = AppUtil.getJsonString(orderInfo, "orderStateTxtColor");
        //拍下时间
        dateSubmit = orderInfo.optString("dateSubmit");
        //收货人姓名
        recvName = orderInfo.optString("recvName");
        //收货人联系电话
        recvMobile = orderInfo.optString("recvMobile");
        //收货人地址
        recvAddr = orderInfo.optString("recvAddr");
        //邮编
        postcode = orderInfo.optString("postcode");
        //支付方式id
        idPaymentType = orderInfo.optString("idPaymentType");
        //是否有发票
        hasInvoice = orderInfo.optInt("hasInvoice");
        //商品金额
        price = orderInfo.optString("price");
        //运费
        totalFee = orderInfo.optString("totalFee");
        //是否有总金额优惠
        hasTotalDiscount = orderInfo.optBoolean("hasTotalDiscount");
        //订单总优惠金额
        totalDiscount = orderInfo.optString("totalDiscount");
        //应付金额
        shouldPay = orderInfo.optString("shouldPay");
        //订单信息
        orderNoticeTxt = AppUtil.getJsonString(orderInfo, "orderNoticeTxt");
        //交易发票类型名称
        dealInvoiceTypeName = orderInfo.optString("dealInvoiceTypeName");
        //交易发票抬头
        dealInvoiceTitle = AppUtil.getJsonString(orderInfo, "dealInvoiceTitle");
        //交易发票内容名称
        dealInvoiceContentName = AppUtil.getJsonString(orderInfo, "dealInvoiceContentName");
        //发票代码
        dealInvoiceCode = AppUtil.getJsonString(orderInfo, "dealInvoiceCode");
        //电子发票url
        eInvoiceUrl = AppUtil.getJsonString(orderInfo, "eInvoiceUrl");

        skuIdList = orderInfo.optJSONArray("skuIdList");
        // Read from the top-level json, not from orderDetail.
        orderServiceInfo = new OrderServiceInfo(json.optJSONObject("orderServiceInfo"));

        // dealLogList also comes from the top level; deal_log stays null when ListUtils.isEmpty
        // reports the array empty.
        JSONArray dealLog = json.optJSONArray("dealLogList");
        if (!ListUtils.isEmpty(dealLog)) {
            deal_log = new DealLog[dealLog.length()];
            for (int index = 0; index < deal_log.length; index++) {
                deal_log[index] = new DealLog(dealLog.optJSONObject(index));
            }
        }

        JSONArray todoArray = orderInfo.optJSONArray("todoList");
        if (!ListUtils.isEmpty(todoArray)) {
            todo = new ToDo[todoArray.length()];
            for (int i = 0; i < todo.length; i++) {
                todo[i] = new ToDo(todoArray.optJSONObject(i));
            }
        }

        //设置快递公司
        expressCompany = orderInfo.optString("carrier");
        //设置快递单号
        expressID = orderInfo.optString("carriageId");


        // Flattens the wareList of every trade in order: two trades holding 2 and 1 wares give a
        // sub_item of 3, with the first trade's wares at indexes 0 and 1.
        JSONArray subItemsArray = orderInfo.optJSONArray("tradeList");
        if (!ListUtils.isEmpty(subItemsArray)) {
            List<SubItem> subItemsList = new ArrayList<>();
            for (int index = 0; index < subItemsArray.length(); index++) {
                JSONObject item = subItemsArray.optJSONObject(index);
                JSONArray itemArray = item.optJSONArray("wareList");
                if (!ListUtils.isEmpty(itemArray)) {
                    for (int position = 0; position < itemArray.length(); position++) {
                        subItemsList.add(new SubItem(itemArray.optJSONObject(position)));
                    }
                }
            }
            // When every wareList is empty, sub_item stays null rather than becoming a zero-length
            // array.
            if (subItemsList.size() > 0) {
                sub_item = subItemsList.toArray(new SubItem[subItemsList.size()]);
            }
        }

        // Only the first discount is kept, and coupon stays null when there is none.
        JSONArray couponArray = json.optJSONArray("discountList");
        if (!ListUtils.isEmpty(couponArray)) {
            // Reuses the coupon-list parser, so coupon.sale_json is non-null and coupon.item_arr
            // is null when the entry has no item_arr.
            coupon = new MyDiscountTicketResult.DiscountTicketItem(couponArray.optJSONObject(0));
        }
    }
}
