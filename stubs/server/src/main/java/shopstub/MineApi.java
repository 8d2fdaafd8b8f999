/*
 * Part of the stand-in shop server (see ShopServer): the mine tab: app/profile/findFavorite, app/coupon/list, app/profile/myPresellList,
 * and the returns list page it opens (its coupon help page is one of AccountApi's help pages).
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MineApi {

    /** Favourites per page when the request names no pageSize. */
    static final int FAVORITE_PAGE_SIZE = 10;
    /** Coupons per page of app/coupon/list. */
    static final int COUPON_PAGE_SIZE = 10;
    /** A usable coupon ending within this time is marked "to expire". */
    static final long TO_EXPIRE_MS = 3L * 24 * 60 * 60 * 1000;

    private final ShopServer s;

    MineApi(final ShopServer s) {
        this.s = s;
        // a page (from 1) of the user's favourites, newest first, as the app's FavoriteList
        s.route("app/profile/findFavorite", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                List<Long> all;
                synchronized (u) {
                    all = new ArrayList<Long>(u.favorites);
                }
                int size = Math.max(1, r.intParam("pageSize", FAVORITE_PAGE_SIZE));
                int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
                int to = Math.min(all.size(), from + size);
                List<Object> page = new ArrayList<Object>();
                for (int i = from; i < to; i++) {
                    JsonObject p = s.catalogue.product(all.get(i));
                    // itemId: the app opens the product page and deletes the favourite with it, so it is the sku
                    page.add(ShopServer.obj("itemId", p.get("skuId").getAsString(), "skuPictureUrl", s.image(Catalogue.str(p, "image")),
                            "skuName", Catalogue.str(p, "name"), "subTitle", Catalogue.str(p, "subtitle"),
                            "priceSale", CartApi.money(p.get("price").getAsDouble()),
                            "productState", CartApi.onShelf(p) && s.catalogue.stock(p, r.area()) > 0 ? 1 : 0));
                }
                return ShopServer.obj("favoriteProducts", page, "hasNextPage", to < all.size());
            }
        });
        // a page (from 1) of the user's coupons of one state (status 1 usable, 2 used, 3 expired), as the app's
        // MyDiscountTicketResult
        s.route("app/coupon/list", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                int status = r.intParam("status", 1);
                long now = System.currentTimeMillis();
                List<JsonObject> matching = new ArrayList<JsonObject>();
                synchronized (u) {
                    for (JsonObject c : u.coupons.values()) {
                        if (couponStatus(c, now) == status) {
                            matching.add(c.deepCopy());
                        }
                    }
                }
                int from = Math.max(0, (r.intParam("page", 1) - 1) * COUPON_PAGE_SIZE);
                int to = Math.min(matching.size(), from + COUPON_PAGE_SIZE);
                List<Object> page = new ArrayList<Object>();
                for (int i = from; i < to; i++) {
                    page.add(myCoupon(matching.get(i), status, now));
                }
                return ShopServer.obj("couponItemList", page, "hasNextPage", to < matching.size());
            }
        });
        // the presell items the user booked whose panic buying is still to come (status 1) or running (status 2)
        s.route("app/profile/myPresellList", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                List<Long> booked;
                synchronized (u) {
                    booked = new ArrayList<Long>(u.presells);
                }
                List<Object> items = new ArrayList<Object>();
                for (Long skuId : booked) {
                    JsonObject item = presellItem(s.catalogue.product(skuId));
                    if (item != null) {
                        items.add(item);
                    }
                }
                return ShopServer.obj("itemList", items);
            }
        });
        // the returns list that the mine tab opens: the user's completed orders, whose wares may be returned; without a
        // session, a link to log in
        s.route("myreturnlist.html", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.user();
                if (u == null) {
                    return page("退货单", "<p>请先登录后查看退货单</p><p><a href=\"/user/tologin\">登录</a></p>");
                }
                StringBuilder list = new StringBuilder();
                synchronized (u) {
                    for (JsonObject o : u.orders) {
                        if (OrderApi.state(o) == OrderApi.COMPLETED) {
                            list.append("<li>订单 ").append(OrderApi.detail(o).get("orderId").getAsString()).append("<ul>");
                            for (JsonObject w : OrderApi.wares(o)) {
                                list.append("<li><a href=\"").append(Catalogue.str(w, "url")).append("\">")
                                        .append(Catalogue.str(w, "itemName")).append("</a> x").append(w.get("dealItemCount"))
                                        .append(" 可申请退货</li>");
                            }
                            list.append("</ul></li>");
                        }
                    }
                }
                return page("退货单", list.length() == 0 ? "<p>" + u.nickname + ", 您暂无可退货的订单</p>"
                        : "<ul>" + list + "</ul>");
            }
        });
    }

    /**
     * The state of a claimed coupon, as the coupon tabs sort it: 2 used (an order took it: "_usedOrderId"),
     * 3 expired (the last day of its usableTime "yyyy.MM.dd-yyyy.MM.dd" has passed), else 1 usable.
     */
    static int couponStatus(JsonObject coupon, long now) {
        if (coupon.has("_usedOrderId")) {
            return 2;
        }
        return now >= endMs(coupon) ? 3 : 1;
    }

    /** The end of the last day of a coupon's usableTime; never, when it names none. */
    private static long endMs(JsonObject coupon) {
        String usable = Catalogue.str(coupon, "usableTime");
        try {
            String last = usable.substring(usable.lastIndexOf('-') + 1).trim();
            return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).parse(last).getTime() + 24L * 60 * 60 * 1000;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    /** A claimed coupon as the app's MyDiscountTicketResult.MyDiscountTicket: its own keys, without the stand-in's. */
    private static JsonObject myCoupon(JsonObject c, int status, long now) {
        JsonObject coupon = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("skuIds")) {
                coupon.add(e.getKey(), e.getValue());
            }
        }
        coupon.addProperty("couponId", Catalogue.str(c, "key"));
        coupon.addProperty("canUse", status == 1);
        coupon.addProperty("toExpire", status == 1 && endMs(c) - now < TO_EXPIRE_MS);
        return coupon;
    }

    /**
     * A booked presell item as the app's MyPresellResult.ItemListBean: status 1 while its panic buying is to come
     * (presell phases 1-3), counting down to the start; 2 while it runs (phase 4), counting down to the end; null when
     * the presell is over.
     */
    private JsonObject presellItem(JsonObject p) {
        int phase = s.product.presellStatus(p);
        if (phase == 0) {
            return null;
        }
        int status = phase == 4 ? 2 : 1;
        JsonObject schedule = p.getAsJsonObject("presell");
        long remain = s.product.remainMs(schedule, status == 2 ? 4 : 3);
        long now = System.currentTimeMillis();
        JsonObject item = ShopServer.obj("skuId", p.get("skuId").getAsLong(), "name", Catalogue.str(p, "name"),
                "imgUrl", s.image(Catalogue.str(p, "image")), "status", status,
                "panicbuyingStartTimeTxt", new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)
                        .format(new Date(now + s.product.remainMs(schedule, 3))),
                "remainTimeMs", remain, "endTimeMs", now + remain);
        // the other products on shelf of its first category, best sellers first
        JsonArray associates = new JsonArray();
        for (JsonObject other : ChannelApi.bySales(s)) {
            if (associates.size() < 4 && CartApi.onShelf(other) && other.get("cat1Id").equals(p.get("cat1Id"))
                    && !other.get("itemId").equals(p.get("itemId"))) {
                associates.add(ShopServer.obj("skuId", other.get("skuId").getAsLong(),
                        "imgUrl", s.image(Catalogue.str(other, "image"))));
            }
        }
        item.add("associateItems", associates);
        return item;
    }

    private static ShopServer.Raw page(String title, String body) {
        return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }
}
