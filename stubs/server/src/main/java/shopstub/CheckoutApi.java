/*
 * Part of the stand-in shop server (see ShopServer): checkout: app/currentOrder/*, app/order/submit, deleteNoStockSkus,
 * app/pay/redirectPay (the cashier page), app/order/checkPay, app/order/detail, app/address/*.
 * The checkout is built from the checked lines of the user's cart; the user's choices for it (address, coupon, invoice)
 * are kept here; addresses, coupons and orders live in State.User.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckoutApi {

    /** The most addresses a user may keep (the address list's maxLength). */
    static final int MAX_ADDRESSES = 5;
    /** Goods from this amount ship free; below it the freight is FREIGHT. */
    static final double FREE_FREIGHT_FROM = 99;
    static final double FREIGHT = 10;

    /** A user's choices for the checkout in progress. */
    private static class Checkout {
        String addressId;
        String couponKey;
        JsonObject invoice = defaultInvoice();
    }

    private final ShopServer s;
    private final Map<Long, Checkout> checkouts = new ConcurrentHashMap<Long, Checkout>();
    /** orderId -> user, for the orders whose cashier page was opened: the payment service names only the order */
    private final Map<String, State.User> cashiers = new ConcurrentHashMap<String, State.User>();

    CheckoutApi(final ShopServer s) {
        this.s = s;
        // the checkout as the app's CurrentOrderResult.DataBean; initial=true starts it afresh (default address, no coupon)
        s.route("app/currentOrder/currentOrder", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                if ("true".equals(r.param("initial"))) {
                    checkout(u).addressId = null;
                    checkout(u).couponKey = null;
                }
                return currentOrder(u, r.area());
            }
        });
        s.route("app/currentOrder/saveAddress", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                checkout(u).addressId = Catalogue.str(address(u, r.param("addressId")), "id");
                return currentOrder(u, r.area());
            }
        });
        s.route("app/currentOrder/invoiceInfo", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return checkout(r.requireUser()).invoice;
            }
        });
        // selectedType 1 normal / 3 electronic; selectContent "-1" is no invoice, else the title (4 personal,
        // 5 company with its name and code) and for the electronic one the receiver's phone and email
        s.route("app/currentOrder/selectInvoice", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                int type = r.intParam("selectedType", 1);
                JsonObject group = checkout(u).invoice.getAsJsonObject(type == 3 ? "electroInvoice" : "normalInvoice");
                String content = r.param("selectContent", "");
                if (!group.getAsJsonObject("normalInvoiceContent").getAsJsonObject("supportContent").has(content)) {
                    throw new ShopServer.ApiError("2", "请选择发票内容");
                }
                if (!"-1".equals(content)) {
                    int title = r.intParam("selectedTitle", 4);
                    if (title == 5 && r.param("companyName", "").trim().isEmpty()) {
                        throw new ShopServer.ApiError("2", "请填写单位名称");
                    }
                    if (type == 3 && r.param("electroInvoicePhone", "").isEmpty()) {
                        throw new ShopServer.ApiError("2", "请填写收票人手机号");
                    }
                    group.addProperty("selectedInvoiceTitle", title);
                    group.addProperty("companyName", title == 5 ? r.param("companyName") : "");
                    group.addProperty("invoiceCode", title == 5 ? r.param("invoiceCode", "") : "");
                    if (type == 3) {
                        group.addProperty("invoiceConsigneePhone", r.param("electroInvoicePhone"));
                        group.addProperty("invoiceConsigneeEmail", r.param("electroInvoiceEmail", ""));
                    }
                }
                group.getAsJsonObject("normalInvoiceContent").addProperty("selectContent", content);
                checkout(u).invoice.addProperty("selectedInvoiceType", type == 3 ? 3 : 1);
                return null;
            }
        });
        // the user's coupons not used nor expired, as the app's OrderCouponItem, canUse for this checkout, selected the
        // one it uses
        s.route("app/currentOrder/couponList", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                List<Object> items = new ArrayList<Object>();
                synchronized (u) {
                    for (JsonObject c : activeCoupons(u)) {
                        JsonObject item = new JsonObject();
                        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                            if (!e.getKey().startsWith("_") && !e.getKey().equals("skuIds")) {
                                item.add(e.getKey(), e.getValue());
                            }
                        }
                        item.addProperty("canUse", usable(u, c));
                        item.addProperty("selected", Catalogue.str(c, "key").equals(checkout(u).couponKey));
                        items.add(item);
                    }
                }
                return ShopServer.obj("orderCouponItemList", items);
            }
        });
        s.route("app/currentOrder/selectCoupon", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject c = u.coupons.get(r.param("key", ""));
                    if (c == null || !activeCoupons(u).contains(c) || !usable(u, c)) {
                        throw new ShopServer.ApiError("2", "该优惠券不可用");
                    }
                    checkout(u).couponKey = Catalogue.str(c, "key");
                }
                return null;
            }
        });
        s.route("app/currentOrder/cancelCoupon", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                Checkout c = checkout(r.requireUser());
                if (r.param("key", "").equals(c.couponKey)) {
                    c.couponKey = null;
                }
                return null;
            }
        });
        s.route("app/currentOrder/cancelAllCoupon", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                checkout(r.requireUser()).couponKey = null;
                return null;
            }
        });
        // the checkout becomes a to-pay order ({orderId}); errorCode 10 with noStockInfo when some (type 1) or all
        // (type 2) of its lines are out of stock
        s.route("app/order/submit", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject address = chosenAddress(u);
                    if (address == null) {
                        throw new ShopServer.ApiError("2", "请填写收货地址");
                    }
                    String area = area(address, r.area());
                    List<JsonObject> rows = checkedRows(u, area);
                    JsonArray noStock = new JsonArray();
                    JsonArray skuList = new JsonArray();
                    for (JsonObject row : rows) {
                        if (!"1".equals(Catalogue.str(row, "stockState"))) {
                            noStock.add(row);
                            skuList.add(row.get("skuId"));
                        }
                    }
                    if (noStock.size() > 0) {
                        throw new ShopServer.ApiError("10", "商品无货", ShopServer.obj("noStockInfo", ShopServer.obj(
                                "type", noStock.size() == rows.size() ? 2 : 1, "skuList", skuList,
                                "vendorCartList", new JsonObject[]{ShopServer.obj("orderCartProductList", noStock)})));
                    }
                    JsonObject price = price(u);
                    Map<Long, Integer> items = new LinkedHashMap<Long, Integer>();
                    for (JsonObject row : rows) {
                        items.put(row.get("skuId").getAsLong(), row.get("num").getAsInt());
                    }
                    JsonObject order = s.order.createOrder(u, items, address, area, dealInvoice(checkout(u).invoice));
                    JsonObject d = OrderApi.detail(order);
                    d.add("totalFee", price.get("totalFee"));
                    d.addProperty("hasTotalDiscount", price.get("hasCouponDiscount").getAsBoolean());
                    d.add("totalDiscount", price.get("couponDiscount"));
                    d.add("shouldPay", price.get("totalPrice"));
                    Checkout c = checkout(u);
                    if (c.couponKey != null) {
                        u.coupons.get(c.couponKey).add("_usedOrderId", d.get("orderId"));
                        c.couponKey = null;
                    }
                    u.cart.keySet().removeAll(items.keySet());
                    return ShopServer.obj("orderId", d.get("orderId"));
                }
            }
        });
        // {skuIdList: [...]} leave the cart; the checkout of the rest
        s.route("app/order/deleteNoStockSkus", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    String list = r.param("skuIdList");
                    if (list != null && list.startsWith("[")) {
                        for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                            u.cart.remove(e.getAsLong());
                        }
                    }
                }
                return currentOrder(u, r.area());
            }
        });
        // the cashier page: its button hands the order to the payment SDK through the app's JS bridge JDPaySDk
        s.route("app/pay/redirectPay", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.user();
                String body;
                if (u == null) {
                    body = "<p>请先登录</p>";
                } else {
                    synchronized (u) {
                        JsonObject order = OrderApi.order(u, r.param("orderId", ""));
                        JsonObject d = OrderApi.detail(order);
                        if (OrderApi.state(order) != OrderApi.TO_PAY) {
                            body = "<p>订单 " + d.get("orderId").getAsString() + " 无需支付</p>";
                        } else {
                            cashiers.put(d.get("orderId").getAsString(), u);
                            String param = ShopServer.GSON.toJson(ShopServer.obj("orderId", d.get("orderId"),
                                    "merchant", "shopstub", "signData", Integer.toHexString(d.toString().hashCode())));
                            body = "<p>订单号: " + d.get("orderId").getAsString() + "</p><p>应付金额: ¥"
                                    + d.get("shouldPay").getAsString() + "</p>"
                                    + "<button onclick=\"JDPaySDk.pay('jdpay', '" + param + "', 'onPayResult')\">京东支付</button>";
                        }
                    }
                }
                return ShopServer.Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                        + body + "</body></html>");
            }
        });
        // true once the order is paid
        s.route("app/order/checkPay", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    int state = OrderApi.state(OrderApi.order(u, r.param("orderId", "")));
                    return state != OrderApi.TO_PAY && state != OrderApi.CANCELLED;
                }
            }
        });
        // the order as the app's OrderDetailResult, without the stand-in's own keys
        s.route("app/order/detail", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                JsonObject data = new JsonObject();
                synchronized (u) {
                    for (Map.Entry<String, JsonElement> e : OrderApi.order(u, r.param("orderId", "")).entrySet()) {
                        if (!e.getKey().startsWith("_")) {
                            data.add(e.getKey(), e.getValue().deepCopy());
                        }
                    }
                }
                return data;
            }
        });
        s.route("app/address/list", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    return ShopServer.obj("maxLength", MAX_ADDRESSES, "address", new ArrayList<JsonObject>(u.addresses));
                }
            }
        });
        // the app sends the id as the "addressId" header
        s.route("app/address/getAddressById", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    return address(u, r.headers.get("addressid"));
                }
            }
        });
        s.route("app/address/add", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return ShopServer.obj("addressId", saveAddress(r.requireUser(), null, r.params).get("id"));
            }
        });
        s.route("app/address/update", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                saveAddress(r.requireUser(), r.param("id", ""), r.params);
                return null;
            }
        });
        // a deleted default passes the mark to the first address left
        s.route("app/address/delete", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject a = address(u, r.param("id"));
                    u.addresses.remove(a);
                    if (a.get("defaultAddress").getAsBoolean() && !u.addresses.isEmpty()) {
                        u.addresses.get(0).addProperty("defaultAddress", true);
                    }
                }
                return null;
            }
        });
        s.route("app/address/setDefault", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject a = address(u, r.param("id"));
                    for (JsonObject other : u.addresses) {
                        other.addProperty("defaultAddress", other == a);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Adds an address (id null) or changes the user's address of this id, from the app's fields (userName, mobile,
     * detailAddress, provinceCode, cityCode, districtCode, streetCode), shaped like the app's model.Address with the
     * region's names; the first address is the default. Returns it.
     */
    public JsonObject saveAddress(State.User user, String id, Map<String, String> fields) {
        String userName = value(fields, "userName");
        String mobile = value(fields, "mobile");
        String detail = value(fields, "detailAddress");
        if (userName.isEmpty() || detail.isEmpty() || !mobile.matches("1\\d{10}")) {
            throw new ShopServer.ApiError("2", "请填写正确的收货人、手机号码和详细地址");
        }
        JsonObject names = s.catalogue.root.getAsJsonObject("areas").getAsJsonObject("names");
        String[] levels = {"province", "city", "district", "street"};
        StringBuilder full = new StringBuilder();
        JsonObject a = ShopServer.obj("type", 0, "userName", userName, "mobile", mobile, "detailAddress", detail);
        for (String level : levels) {
            String code = value(fields, level + "Code");
            String name = names.has(code) ? names.get(code).getAsString() : "";
            if (level.equals("province") && name.isEmpty()) {
                throw new ShopServer.ApiError("2", "请选择所在地区");
            }
            a.addProperty(level + "Code", code.matches("\\d+") ? Integer.parseInt(code) : 0);
            a.addProperty(level + "Name", name);
            full.append(name);
        }
        a.addProperty("fullAddress", full + detail);
        synchronized (user) {
            if (id == null) {
                if (user.addresses.size() >= MAX_ADDRESSES) {
                    throw new ShopServer.ApiError("2", "最多只能保存" + MAX_ADDRESSES + "个收货地址");
                }
                a.addProperty("id", String.valueOf(s.state.nextId()));
                a.addProperty("defaultAddress", user.addresses.isEmpty());
                user.addresses.add(a);
                return a;
            }
            JsonObject old = address(user, id);
            for (Map.Entry<String, JsonElement> e : a.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
            return old;
        }
    }

    /** The payment service's notice that an order whose cashier page was opened is paid. */
    public void payNotice(String orderId) {
        State.User u = cashiers.remove(orderId);
        if (u != null) {
            s.order.paid(u, orderId);
        }
    }

    private Checkout checkout(State.User u) {
        Checkout c = checkouts.get(u.id);
        if (c == null) {
            c = new Checkout();
            checkouts.put(u.id, c);
        }
        return c;
    }

    private static String value(Map<String, String> fields, String key) {
        String v = fields.get(key);
        return v == null ? "" : v.trim();
    }

    private static JsonObject address(State.User u, String id) {
        for (JsonObject a : u.addresses) {
            if (Catalogue.str(a, "id").equals(id)) {
                return a;
            }
        }
        throw new ShopServer.ApiError("2", "地址不存在");
    }

    /** The address chosen for the checkout while it exists, else the default one, else the first; null when none. */
    private JsonObject chosenAddress(State.User u) {
        JsonObject chosen = null;
        for (JsonObject a : u.addresses) {
            if (Catalogue.str(a, "id").equals(checkout(u).addressId)) {
                return a;
            }
            if (chosen == null || a.get("defaultAddress").getAsBoolean() && !chosen.get("defaultAddress").getAsBoolean()) {
                chosen = a;
            }
        }
        return chosen;
    }

    /** The delivery area: the address's, else the area the request names. */
    private static String area(JsonObject address, String requestArea) {
        return address == null ? requestArea : address.get("provinceCode").getAsInt() + ","
                + address.get("cityCode").getAsInt() + "," + address.get("districtCode").getAsInt() + ",0";
    }

    /** The checked lines of the user's cart, as the cart shows them, with stockState "1" for those in stock. */
    private List<JsonObject> checkedRows(State.User u, String area) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement vendor : s.cart.cart(u, area).getAsJsonArray("venderCartList")) {
            for (JsonElement e : vendor.getAsJsonObject().getAsJsonArray("cartProductList")) {
                JsonObject row = e.getAsJsonObject();
                if ("1".equals(Catalogue.str(row, "checkType"))) {
                    row.add("stockState", row.get("status"));
                    rows.add(row);
                }
            }
        }
        if (rows.isEmpty()) {
            throw new ShopServer.ApiError("2", "请先选择要结算的商品");
        }
        return rows;
    }

    /** Claimed coupons that are neither used nor expired. */
    private static List<JsonObject> activeCoupons(State.User u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : u.coupons.values()) {
            if (MineApi.couponStatus(c, System.currentTimeMillis()) == 1) {
                list.add(c);
            }
        }
        return list;
    }

    /** A coupon serves the checkout when the checked goods it names (its skuIds, else all) reach its quota (else 0). */
    private boolean usable(State.User u, JsonObject coupon) {
        double amount = 0;
        for (State.CartLine line : u.cart.values()) {
            if (line.checked && (!coupon.has("skuIds") || coupon.getAsJsonArray("skuIds").contains(new JsonPrimitive(line.skuId)))) {
                amount += s.catalogue.product(line.skuId).get("price").getAsDouble() * line.num;
            }
        }
        return amount > 0 && amount >= (coupon.has("quota") ? coupon.get("quota").getAsDouble() : 0);
    }

    /**
     * The checkout's prices as the app's OrderPriceBean: originalPrice (catalogue's original prices), cachBack (down to
     * the selling prices), couponDiscount, totalFee (freight below FREE_FREIGHT_FROM) and totalPrice. A selected coupon
     * that no longer serves the checkout is dropped.
     */
    private JsonObject price(State.User u) {
        double original = 0;
        double goods = 0;
        for (State.CartLine line : u.cart.values()) {
            if (line.checked) {
                JsonObject p = s.catalogue.product(line.skuId);
                original += p.get("originalPrice").getAsDouble() * line.num;
                goods += p.get("price").getAsDouble() * line.num;
            }
        }
        Checkout c = checkout(u);
        JsonObject coupon = c.couponKey == null ? null : u.coupons.get(c.couponKey);
        if (coupon != null && (!activeCoupons(u).contains(coupon) || !usable(u, coupon))) {
            c.couponKey = null;
            coupon = null;
        }
        double discount = coupon == null ? 0 : Math.min(coupon.get("discount").getAsDouble(), goods);
        double freight = goods >= FREE_FREIGHT_FROM ? 0 : FREIGHT;
        return ShopServer.obj("originalPrice", CartApi.money(original), "cachBack", CartApi.money(original - goods),
                "hasCouponDiscount", coupon != null, "couponDiscount", CartApi.money(discount),
                "totalFee", CartApi.money(freight), "totalPrice", CartApi.money(goods - discount + freight));
    }

    /** The checkout as the app's CurrentOrderResult.DataBean. */
    private JsonObject currentOrder(State.User u, String requestArea) {
        synchronized (u) {
            JsonObject address = chosenAddress(u);
            String area = area(address, requestArea);
            JsonObject data = ShopServer.obj("appOrderVendorCartList",
                    new JsonObject[]{ShopServer.obj("orderCartProductList", checkedRows(u, area))});
            if (address != null) {
                data.add("orderAddress", ShopServer.obj("addressId", address.get("id"), "userName", address.get("userName"),
                        "mobile", address.get("mobile"), "addressDefault", address.get("defaultAddress"),
                        "displayAddressTxt", address.get("fullAddress"), "provinceId", address.get("provinceCode").getAsString(),
                        "cityId", address.get("cityCode").getAsString(), "countyId", address.get("districtCode").getAsString()));
            }
            data.add("orderInvoice", ShopServer.obj("selectInvoiceTxt", invoiceText(checkout(u).invoice)));
            data.add("orderPrice", price(u));
            int usable = 0;
            for (JsonObject c : activeCoupons(u)) {
                usable += usable(u, c) ? 1 : 0;
            }
            String key = checkout(u).couponKey;
            data.add("orderCoupon", ShopServer.obj("canUseCouponCount", usable,
                    "selectedCouponTitle", key == null ? null : Catalogue.str(u.coupons.get(key), "title")));
            return data;
        }
    }

    /** A new user's invoice settings, as the app's InvoiceInfoResult: a personal paper invoice listing the goods. */
    private static JsonObject defaultInvoice() {
        JsonObject invoice = ShopServer.obj("selectedInvoiceType", 1, "supportInvoiceTypeList", new int[]{1, 3},
                "invoiceTypeNotice", "电子发票与纸质发票具有同等法律效力", "invoiceContentNotice", "发票内容",
                "invoiceNotice", "发票金额为实际支付金额，不含优惠券等优惠金额");
        for (String group : new String[]{"normalInvoice", "electroInvoice"}) {
            Map<String, String> support = new LinkedHashMap<String, String>();
            support.put("1", "商品明细");
            support.put("2", "商品类别");
            support.put("-1", "不开发票");
            Map<String, String> messages = new LinkedHashMap<String, String>();
            messages.put("1", "发票内容将显示详细商品名称与价格信息");
            messages.put("2", "发票内容将显示商品所属类别及价格信息");
            messages.put("-1", "");
            invoice.add(group, ShopServer.obj("supportInvoiceTitleList", new int[]{4, 5}, "selectedInvoiceTitle", 4,
                    "companyName", "", "invoiceCode", "", "invoiceConsigneePhone", "", "invoiceConsigneeEmail", "",
                    "normalInvoiceContent", ShopServer.obj("selectContent", "1", "supportContent", support,
                            "invoiceContentMessage", messages)));
        }
        return invoice;
    }

    /** The chosen invoice as the order keeps it (dealInvoiceTypeName, Title, ContentName, Code); null for none. */
    private static JsonObject dealInvoice(JsonObject invoice) {
        boolean electro = invoice.get("selectedInvoiceType").getAsInt() == 3;
        JsonObject group = invoice.getAsJsonObject(electro ? "electroInvoice" : "normalInvoice");
        JsonObject content = group.getAsJsonObject("normalInvoiceContent");
        String selected = content.get("selectContent").getAsString();
        if ("-1".equals(selected)) {
            return null;
        }
        boolean company = group.get("selectedInvoiceTitle").getAsInt() == 5;
        return ShopServer.obj("dealInvoiceTypeName", electro ? "电子发票" : "普通发票",
                "dealInvoiceTitle", company ? group.get("companyName").getAsString() : "个人",
                "dealInvoiceContentName", content.getAsJsonObject("supportContent").get(selected).getAsString(),
                "dealInvoiceCode", company ? group.get("invoiceCode").getAsString() : "");
    }

    private static String invoiceText(JsonObject invoice) {
        JsonObject deal = dealInvoice(invoice);
        return deal == null ? "不开发票" : deal.get("dealInvoiceTypeName").getAsString() + "-"
                + deal.get("dealInvoiceTitle").getAsString() + "-" + deal.get("dealInvoiceContentName").getAsString();
    }
}
