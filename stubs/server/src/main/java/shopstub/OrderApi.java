/*
 * Part of the stand-in shop server (see ShopServer): orders and reviews: app/order/stat, list, cancelOrder, ensureGetGoods,
 * splitOrder, track, app/comment/getCommentSkuList, addComment, app/image/upload (and the uploaded images it serves back);
 * the orders themselves (createOrder) and the steps outside the app that move them on (paid, ship).
 * app/order/detail and checkPay are checkout's (CheckoutApi).
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderApi {

    /** Order states (the app's numbers where it has them): to pay, paid (waiting for the warehouse), shipped (to receive), completed, cancelled. */
    public static final int TO_PAY = 1;
    public static final int PAID = 2;
    public static final int SHIPPED = 5;
    public static final int COMPLETED = 8;
    public static final int CANCELLED = 9;
    /** List filters of the app's tabs: all, to receive (paid or shipped), to evaluate (completed, not reviewed yet). */
    static final int ALL = -1;
    static final int TO_RECEIVE = 5;
    static final int TO_EVALUATE = -10;

    /** To-do actions, as the app's OrderDetailResult.ToDo numbers them. */
    static final int DO_PAY = 1;
    static final int DO_CANCEL = 2;
    static final int DO_COMMENT = 3;
    static final int DO_STOCK_FIRST = 4;
    static final int DO_ENSURE_GET_GOODS = 5;
    static final int DO_TRACK = 6;

    static final int PAGE_SIZE = 10;
    /** The shortest review text the server takes (the app's own default is 10). */
    static final int CONTENT_MIN_LENGTH = 5;

    private final ShopServer s;
    /** uploaded images: file name -> {content type, bytes} */
    private final Map<String, Object[]> uploads = new ConcurrentHashMap<String, Object[]>();

    OrderApi(final ShopServer s) {
        this.s = s;
        // the tab badges: orders to pay, to receive, to evaluate
        s.route("app/order/stat", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                Map<String, Integer> stat = new LinkedHashMap<String, Integer>();
                synchronized (u) {
                    for (int filter : new int[]{TO_PAY, TO_RECEIVE, TO_EVALUATE}) {
                        int n = 0;
                        for (JsonObject o : u.orders) {
                            n += matches(o, filter) ? 1 : 0;
                        }
                        stat.put(String.valueOf(filter), n);
                    }
                }
                return stat;
            }
        });
        // one page of the user's orders of a tab (state absent: all), newest first
        s.route("app/order/list", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                int filter = r.intParam("state", ALL);
                int page = Math.max(1, r.intParam("page", 1));
                List<Object> rows = new ArrayList<Object>();
                int n = 0;
                synchronized (u) {
                    for (JsonObject o : u.orders) {
                        if (matches(o, filter) && n++ >= (page - 1) * PAGE_SIZE && rows.size() < PAGE_SIZE) {
                            rows.add(listRow(o));
                        }
                    }
                }
                return ShopServer.obj("hasNextPage", n > page * PAGE_SIZE, "orderList", rows);
            }
        });
        s.route("app/order/cancelOrder", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    if (state(o) != TO_PAY) {
                        throw new ShopServer.ApiError("2", "订单当前状态不能取消");
                    }
                    setState(o, CANCELLED, "您的订单已取消，原因：" + r.param("reason", "未填写"));
                }
                return null;
            }
        });
        // confirm receipt: shipped -> completed
        s.route("app/order/ensureGetGoods", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    if (state(o) != SHIPPED) {
                        throw new ShopServer.ApiError("2", "订单当前状态不能确认收货");
                    }
                    setState(o, COMPLETED, "您已确认收货，感谢您的购买");
                }
                return null;
            }
        });
        // ship in-stock items first: the wares out of stock leave a paid order for a new one of their own, so the
        // warehouse can ship the rest
        s.route("app/order/splitOrder", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    if (state(o) != PAID || !mixedStock(o)) {
                        throw new ShopServer.ApiError("2", "该订单不能拆分");
                    }
                    JsonObject rest = o.deepCopy();
                    JsonObject d = detail(o);
                    JsonObject rd = detail(rest);
                    rd.addProperty("orderId", String.valueOf(s.state.nextId()));
                    JsonArray inStock = new JsonArray();
                    JsonArray outOfStock = new JsonArray();
                    for (JsonObject w : wares(o)) {
                        ("1".equals(Catalogue.str(w, "stockState")) ? inStock : outOfStock).add(w);
                    }
                    d.getAsJsonArray("tradeList").get(0).getAsJsonObject().add("wareList", inStock);
                    rd.getAsJsonArray("tradeList").get(0).getAsJsonObject().add("wareList", outOfStock);
                    // the new order carries its wares' price only; freight and discounts stay with the first
                    double moved = sum(outOfStock);
                    rd.addProperty("price", CartApi.money(moved));
                    rd.addProperty("totalFee", CartApi.money(0));
                    rd.addProperty("hasTotalDiscount", false);
                    rd.addProperty("totalDiscount", CartApi.money(0));
                    rd.addProperty("shouldPay", CartApi.money(moved));
                    d.addProperty("price", CartApi.money(sum(inStock)));
                    d.addProperty("shouldPay", CartApi.money(d.get("shouldPay").getAsDouble() - moved));
                    d.add("skuIdList", skuIds(inStock));
                    rd.add("skuIdList", skuIds(outOfStock));
                    setState(o, PAID, "您的订单已拆分，有货商品先行发货，缺货商品转入订单" + rd.get("orderId").getAsString());
                    setState(rest, PAID, "由订单" + d.get("orderId").getAsString() + "拆分，缺货商品到货后发货");
                    u.orders.add(0, rest);
                }
                return null;
            }
        });
        // the order's logistics log, newest first
        s.route("app/order/track", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    JsonObject d = detail(o);
                    return ShopServer.obj("orderId", d.get("orderId"), "state", d.get("orderState"),
                            "stateTxt", d.get("orderStateTxt"), "dateSubmit", d.get("dateSubmit"),
                            "orderDealLogList", o.get("dealLogList").deepCopy());
                }
            }
        });
        // the products of a completed order to review, with the shortest text the server takes
        s.route("app/comment/getCommentSkuList", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                List<Object> skus = new ArrayList<Object>();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    if (!matches(o, TO_EVALUATE)) {
                        throw new ShopServer.ApiError("2", "该订单不能评价");
                    }
                    for (JsonObject w : wares(o)) {
                        skus.add(ShopServer.obj("skuId", w.get("skuId"), "skuName", w.get("itemName"),
                                "imageUrl", w.get("itemImgPath"), "markNum", 0));
                    }
                }
                return ShopServer.obj("contentMinLength", CONTENT_MIN_LENGTH, "commentSkuList", skus);
            }
        });
        // {orderId, commentList: [{score, content, skuId, picUrlList}]}: kept with the order, which then is reviewed
        s.route("app/comment/addComment", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject o = order(u, r.param("orderId"));
                    if (!matches(o, TO_EVALUATE)) {
                        throw new ShopServer.ApiError("2", "该订单不能评价");
                    }
                    String list = r.param("commentList");
                    JsonArray comments = list == null ? new JsonArray() : JsonParser.parseString(list).getAsJsonArray();
                    if (comments.size() == 0) {
                        throw new ShopServer.ApiError("2", "请填写评价");
                    }
                    JsonArray skuIds = detail(o).getAsJsonArray("skuIdList");
                    for (JsonElement e : comments) {
                        JsonObject c = e.getAsJsonObject();
                        if (!c.has("skuId") || !skuIds.contains(c.get("skuId"))) {
                            throw new ShopServer.ApiError("2", "订单中没有该商品");
                        }
                        String content = Catalogue.str(c, "content");
                        if (content == null || content.trim().length() < CONTENT_MIN_LENGTH) {
                            throw new ShopServer.ApiError("2", "评价最少" + CONTENT_MIN_LENGTH + "个字");
                        }
                        if (c.has("score") && (c.get("score").getAsInt() < 1 || c.get("score").getAsInt() > 5)) {
                            throw new ShopServer.ApiError("2", "请先评分");
                        }
                        c.addProperty("createTime", now());
                    }
                    o.add("_comments", comments);
                    o.addProperty("_reviewed", true);
                    refresh(o);
                }
                return null;
            }
        });
        // multipart upload: each part is kept and its URL returned, in order
        s.route("app/image/upload", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                r.requireUser();
                List<String> urls = new ArrayList<String>();
                for (Object[] part : parts(r)) {
                    String type = part[0] == null ? "application/octet-stream" : (String) part[0];
                    String name = s.state.nextId() + (type.contains("png") ? ".png" : ".jpg");
                    uploads.put(name, new Object[]{type, part[1]});
                    urls.add("http://" + s.host() + "/upload/" + name);
                }
                return ShopServer.obj("fileList", urls);
            }
        });
        s.routePrefix("upload/", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                Object[] file = uploads.get(r.path.substring("upload/".length()));
                if (file == null) {
                    throw new ShopServer.ApiError("2", "图片不存在");
                }
                return new ShopServer.Raw((String) file[0], (byte[]) file[1]);
            }
        });
    }

    /**
     * Creates a to-pay order (state 1) for the user, first in user.orders (newest first), shaped like the data of the
     * app's model.OrderDetailResult plus the stand-in's keys "_state" and "_reviewed" (later "_comments").
     * items: catalogue skuId -> quantity, in order; address: shaped like the app's model.Address (userName, mobile,
     * fullAddress, post); area: the delivery area whose stock marks each ware in or out of stock (null: the default
     * stock); invoice: dealInvoiceTypeName, dealInvoiceTitle, dealInvoiceContentName, dealInvoiceCode, or null for none.
     * Prices are the catalogue's, without freight or discount. Returns the order.
     */
    public JsonObject createOrder(State.User user, Map<Long, Integer> items, JsonObject address, String area,
                                  JsonObject invoice) {
        JsonArray wareList = new JsonArray();
        for (Map.Entry<Long, Integer> item : items.entrySet()) {
            JsonObject p = s.catalogue.product(item.getKey());
            if (p == null) {
                throw new ShopServer.ApiError("2", "商品不存在");
            }
            wareList.add(ShopServer.obj("skuId", item.getKey(), "dealItemCount", item.getValue(),
                    "singleShouldPrice", CartApi.money(p.get("price").getAsDouble()),
                    "itemPrice", CartApi.money(p.get("originalPrice").getAsDouble()), "unit", "件",
                    "url", s.itemUrl(p), "itemName", Catalogue.str(p, "name"),
                    "itemImgPath", s.image(Catalogue.str(p, "image")), "isGift", false,
                    "stockState", s.catalogue.stock(p, area) >= item.getValue() ? "1" : "0"));
        }
        String price = CartApi.money(sum(wareList));
        JsonObject d = ShopServer.obj("orderId", String.valueOf(s.state.nextId()), "dateSubmit", now(),
                "recvName", Catalogue.str(address, "userName"), "recvMobile", Catalogue.str(address, "mobile"),
                "recvAddr", Catalogue.str(address, "fullAddress"), "postcode", Catalogue.str(address, "post"),
                "idPaymentType", "4", "hasInvoice", invoice == null ? 0 : 1, "price", price,
                "totalFee", CartApi.money(0), "hasTotalDiscount", false, "totalDiscount", CartApi.money(0),
                "shouldPay", price, "dealInvoiceTypeName", "不开发票", "skuIdList", skuIds(wareList),
                "tradeList", Arrays.asList(ShopServer.obj("wareList", wareList)));
        if (invoice != null) {
            for (Map.Entry<String, JsonElement> e : invoice.entrySet()) {
                d.add(e.getKey(), e.getValue());
            }
        }
        JsonObject order = ShopServer.obj("orderDetail", d, "orderServiceInfo",
                ShopServer.obj("serviceTime", "9:00-21:00", "serviceTelephone", "400-600-8800"),
                "dealLogList", new JsonArray(), "_reviewed", false);
        setState(order, TO_PAY, "您提交了订单，请等待付款");
        synchronized (user) {
            user.orders.add(0, order);
        }
        return order;
    }

    /**
     * The payment service's notice that a to-pay order is paid (1 -> 2). Nothing in the stand-in pays on its own: only
     * the payment path, after a test's own call made the payment stand-in pay, or such a test itself calls it.
     */
    public void paid(State.User user, String orderId) {
        synchronized (user) {
            JsonObject o = order(user, orderId);
            if (state(o) != TO_PAY) {
                throw new ShopServer.ApiError("2", "订单不是待付款状态");
            }
            setState(o, PAID, "您的订单已付款，等待仓库出库");
        }
    }

    /** The warehouse ships a paid order (2 -> 5) when all its wares are in stock. A test calls it. */
    public void ship(State.User user, String orderId) {
        synchronized (user) {
            JsonObject o = order(user, orderId);
            if (state(o) != PAID) {
                throw new ShopServer.ApiError("2", "订单不是待发货状态");
            }
            for (JsonObject w : wares(o)) {
                if (!"1".equals(Catalogue.str(w, "stockState"))) {
                    throw new ShopServer.ApiError("2", "订单中有缺货商品，等待到货");
                }
            }
            setState(o, SHIPPED, "您的订单已出库，快递单号 SF" + detail(o).get("orderId").getAsString());
        }
    }

    /** The user's order of this id; throws the "no such order" reply when there is none. */
    static JsonObject order(State.User user, String orderId) {
        for (JsonObject o : user.orders) {
            if (detail(o).get("orderId").getAsString().equals(orderId)) {
                return o;
            }
        }
        throw new ShopServer.ApiError("2", "订单不存在");
    }

    static JsonObject detail(JsonObject order) {
        return order.getAsJsonObject("orderDetail");
    }

    static int state(JsonObject order) {
        return order.get("_state").getAsInt();
    }

    static boolean matches(JsonObject order, int filter) {
        int state = state(order);
        switch (filter) {
            case ALL:
                return true;
            case TO_RECEIVE:
                return state == PAID || state == SHIPPED;
            case TO_EVALUATE:
                return state == COMPLETED && !order.get("_reviewed").getAsBoolean();
            default:
                return state == filter;
        }
    }

    static List<JsonObject> wares(JsonObject order) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement trade : detail(order).getAsJsonArray("tradeList")) {
            for (JsonElement w : trade.getAsJsonObject().getAsJsonArray("wareList")) {
                list.add(w.getAsJsonObject());
            }
        }
        return list;
    }

    /** Some wares in stock and some not: the warehouse may ship the first ones first. */
    static boolean mixedStock(JsonObject order) {
        boolean in = false;
        boolean out = false;
        for (JsonObject w : wares(order)) {
            if ("1".equals(Catalogue.str(w, "stockState"))) {
                in = true;
            } else {
                out = true;
            }
        }
        return in && out;
    }

    private static double sum(JsonArray wareList) {
        double total = 0;
        for (JsonElement e : wareList) {
            JsonObject w = e.getAsJsonObject();
            total += w.get("singleShouldPrice").getAsDouble() * w.get("dealItemCount").getAsInt();
        }
        return total;
    }

    private static JsonArray skuIds(JsonArray wareList) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : wareList) {
            ids.add(e.getAsJsonObject().get("skuId"));
        }
        return ids;
    }

    /** Moves the order to a state, with a log entry (newest first). */
    private static void setState(JsonObject order, int state, String log) {
        order.addProperty("_state", state);
        order.getAsJsonArray("dealLogList").asList().add(0, ShopServer.obj("createTime", now(), "wlStateDesc", log));
        refresh(order);
    }

    /** Writes what follows from the state: its text, colour, notice and to-do actions. */
    private static void refresh(JsonObject order) {
        JsonObject d = detail(order);
        int state = state(order);
        d.addProperty("orderState", state);
        d.addProperty("orderStateTxt", stateText(state));
        d.addProperty("orderStateTxtColor", stateColor(state));
        d.remove("orderNoticeTxt");
        if (state == TO_PAY) {
            d.addProperty("orderNoticeTxt", "请在<font color=\"#FF3C32\">24小时</font>内完成付款，逾期订单将自动取消");
        } else if (state == PAID && mixedStock(order)) {
            d.addProperty("orderNoticeTxt", "订单中有商品暂时缺货，可选择有货商品先发货");
        }
        d.add("todoList", todoList(order, false));
    }

    /**
     * The actions of an order in its state, the main one first. The order list handles pay, evaluate, confirm and
     * tracking; the detail page pay, cancel, evaluate, stock first and confirm (tracking has its own row there).
     */
    static JsonArray todoList(JsonObject order, boolean inList) {
        JsonArray list = new JsonArray();
        switch (state(order)) {
            case TO_PAY:
                list.add(todo(DO_PAY, "去支付"));
                if (!inList) {
                    list.add(todo(DO_CANCEL, "取消订单"));
                }
                break;
            case PAID:
                if (!inList && mixedStock(order)) {
                    list.add(todo(DO_STOCK_FIRST, "有货先发"));
                }
                break;
            case SHIPPED:
                list.add(todo(DO_ENSURE_GET_GOODS, "确认收货"));
                break;
            case COMPLETED:
                if (!order.get("_reviewed").getAsBoolean()) {
                    list.add(todo(DO_COMMENT, "去评价"));
                }
                break;
            default:
                break;
        }
        if (inList && (state(order) == SHIPPED || state(order) == COMPLETED)) {
            list.add(todo(DO_TRACK, "查看物流"));
        }
        return list;
    }

    private static JsonObject todo(int action, String message) {
        return ShopServer.obj("action", action, "message", message);
    }

    private static String stateText(int state) {
        switch (state) {
            case TO_PAY:
                return "待付款";
            case PAID:
                return "待发货";
            case SHIPPED:
                return "待收货";
            case COMPLETED:
                return "已完成";
            default:
                return "已取消";
        }
    }

    private static String stateColor(int state) {
        switch (state) {
            case TO_PAY:
                return "#FF3C32";
            case PAID:
            case SHIPPED:
                return "#19A243";
            case COMPLETED:
                return "#333333";
            default:
                return "#999999";
        }
    }

    /** A row of the order list, shaped like the app's model.OrderItem. */
    private static JsonObject listRow(JsonObject order) {
        JsonObject d = detail(order);
        List<Object> skus = new ArrayList<Object>();
        for (JsonObject w : wares(order)) {
            skus.add(ShopServer.obj("skuName", w.get("itemName"), "imageUrl", w.get("itemImgPath")));
        }
        return ShopServer.obj("orderId", d.get("orderId"), "totalPrice", d.get("shouldPay"), "state", d.get("orderState"),
                "stateTxt", d.get("orderStateTxt"), "stateTxtColor", d.get("orderStateTxtColor"), "hideTotalPrice", false,
                "imageUrl", wares(order).get(0).get("itemImgPath"), "skuList", skus, "todoList", todoList(order, true));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The parts of a multipart/form-data body: {content type, bytes} each. */
    private static List<Object[]> parts(ShopServer.Request r) {
        List<Object[]> parts = new ArrayList<Object[]>();
        String ct = r.headers.get("content-type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + ct.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String type = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                // the part's data ends with the CRLF before the next delimiter
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                parts.add(new Object[]{type, Arrays.copyOfRange(body, headerEnd + 4, end)});
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
