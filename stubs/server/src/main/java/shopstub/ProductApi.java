/*
 * Part of the stand-in shop server (see ShopServer): the product page: app/itemDetail/*, app/recommend/item, app/cart/panicBuy, app/profile/addPresell, getItemCoupon, addFavorite, batchDeleteFavorite.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProductApi {

    /** Reviews per page of app/itemDetail/commentList. */
    static final int COMMENT_PAGE_SIZE = 5;

    private final ShopServer s;
    /**
     * The moment the stand-in started: the catalogue's presell and flash-sale phases ("phasesAfterMs") are counted
     * from it.
     */
    private final long startMs = System.currentTimeMillis();

    ProductApi(final ShopServer s) {
        this.s = s;
        // the upper part of the product page, as the app's ProductItemDetailUpResult.DetailUpResult
        s.route("app/itemDetail/item", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return item(product(r.param("skuId")), r.user(), r.area());
            }
        });
        // the lower part (the item's detailUrl): picture-and-text HTML, parameters, common questions
        s.route("app/itemDetail/detail", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return detail(product(r.param("skuId")));
            }
        });
        // "everybody buys": other products on shelf of the same first category, best sellers first
        s.route("app/recommend/item", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                JsonObject given = s.catalogue.product(parseSku(r.param("skuId")));
                for (JsonObject p : ChannelApi.bySales(s)) {
                    if (given != null && CartApi.onShelf(p) && p.get("cat1Id").equals(given.get("cat1Id"))
                            && !p.get("itemId").equals(given.get("itemId")) && list.size() < 6) {
                        // the app opens the product page with itemId as its sku
                        list.add(ShopServer.obj("itemId", p.get("skuId").getAsLong(), "itemName", Catalogue.str(p, "name"),
                                "subTitle", Catalogue.str(p, "subtitle"), "itemImgSrc", s.image(Catalogue.str(p, "image")),
                                "price", CartApi.money(p.get("price").getAsDouble())));
                    }
                }
                return ShopServer.obj("recommendItemList", list);
            }
        });
        // the review counts of an item: {countInfo: {"0": all, "1": with pictures}}
        s.route("app/itemDetail/commentCount", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                String itemId = r.param("itemId", "");
                return ShopServer.obj("countInfo", ShopServer.obj("0", String.valueOf(reviews(itemId, 0).size()),
                        "1", String.valueOf(reviews(itemId, 1).size())));
            }
        });
        // a page (from 1) of an item's reviews, all (type 0) or those with pictures (type 1)
        s.route("app/itemDetail/commentList", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<JsonObject> all = reviews(r.param("itemId", ""), r.intParam("type", 0));
                int from = Math.max(0, (r.intParam("page", 1) - 1) * COMMENT_PAGE_SIZE);
                int to = Math.min(all.size(), from + COMMENT_PAGE_SIZE);
                List<Object> page = new ArrayList<Object>();
                for (int i = from; i < to; i++) {
                    page.add(evaluate(all.get(i)));
                }
                return ShopServer.obj("commentList", page, "hasNextPage", to < all.size());
            }
        });
        // panic buying (presell phase 4): the pieces go to the cart while the area has stock; {result}
        s.route("app/cart/panicBuy", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                JsonObject p = product(r.param("skuId"));
                int num = r.intParam("num", 1);
                boolean ok = presellStatus(p) == 4 && num <= s.catalogue.stock(p, r.area());
                if (ok) {
                    s.cart.addSku(u, p.get("skuId").getAsLong(), num);
                }
                return ShopServer.obj("result", ok);
            }
        });
        // a presell appointment (presell phase 2): {result: 1 booked now, 2 booked before}
        s.route("app/profile/addPresell", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                JsonObject p = product(r.param("skuId"));
                if (presellStatus(p) != 2) {
                    throw new ShopServer.ApiError("2", "当前不在预约时间");
                }
                Long skuId = p.get("skuId").getAsLong();
                synchronized (u) {
                    if (u.presells.contains(skuId)) {
                        return ShopServer.obj("result", 2);
                    }
                    u.presells.add(0, skuId);
                }
                return ShopServer.obj("result", 1);
            }
        });
        // claims a coupon of the product page once per user: {result: 1 claimed now, 2 claimed before}
        s.route("app/profile/getItemCoupon", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                JsonObject coupon = coupon(r.param("key", ""));
                if (coupon == null) {
                    throw new ShopServer.ApiError("2", "优惠券不存在");
                }
                synchronized (u) {
                    if (u.coupons.containsKey(Catalogue.str(coupon, "key"))) {
                        return ShopServer.obj("result", 2);
                    }
                    u.coupons.put(Catalogue.str(coupon, "key"), coupon.deepCopy());
                }
                return ShopServer.obj("result", 1);
            }
        });
        s.route("app/profile/addFavorite", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                Long skuId = product(r.param("skuId")).get("skuId").getAsLong();
                synchronized (u) {
                    if (!u.favorites.contains(skuId)) {
                        u.favorites.add(0, skuId);
                    }
                }
                return true;
            }
        });
        // {skuIds: [...]} leave the favourites
        s.route("app/profile/batchDeleteFavorite", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                String list = r.param("skuIds");
                synchronized (u) {
                    if (list != null && list.startsWith("[")) {
                        for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                            u.favorites.remove(Long.valueOf(parseSku(e.getAsString())));
                        }
                    }
                }
                return true;
            }
        });
        // the seckill web page the product page opens: /gotoseckill.html?itemId&venderId
        s.route("gotoseckill.html", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject p = product(r.param("itemId"));
                JsonObject m = p.getAsJsonObject("miaosha");
                return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>秒杀</title></head><body><h3>"
                        + Catalogue.str(p, "name") + "</h3><p>秒杀价 ¥" + CartApi.money(m.get("price").getAsDouble())
                        + "</p><p>" + (miaoshaStatus(p) == 2 ? "秒杀进行中" : "秒杀未开始或已结束") + "</p></body></html>");
            }
        });
    }

    private static long parseSku(String skuId) {
        try {
            return Long.parseLong(skuId);
        } catch (Exception e) {
            return -1;
        }
    }

    private JsonObject product(String skuId) {
        JsonObject p = s.catalogue.product(parseSku(skuId));
        if (p == null) {
            throw new ShopServer.ApiError("2", "商品不存在");
        }
        return p;
    }

    /** The upper part of the product page for this user and delivery area (the App-LocationId, else the default). */
    private JsonObject item(JsonObject p, State.User u, String area) {
        JsonObject areas = s.catalogue.root.getAsJsonObject("areas");
        if (area == null) {
            area = Catalogue.str(areas, "default");
        }
        long skuId = p.get("skuId").getAsLong();
        int stock = s.catalogue.stock(p, area);
        JsonObject info = new JsonObject();
        info.addProperty("title", Catalogue.str(p, "name"));
        info.addProperty("subTitle", Catalogue.str(p, "subtitle"));
        JsonArray images = new JsonArray();
        for (String view : new String[]{"", "-side", "-back"}) {
            images.add(s.image(Catalogue.str(p, "image") + view));
        }
        info.add("imgContent", images);
        int presell = presellStatus(p);
        // a presell that hides its price shows it from panic buying on
        boolean hasPrice = !(presell > 0 && presell < 3 && p.getAsJsonObject("presell").has("hidePrice"));
        info.addProperty("hasPrice", hasPrice);
        info.addProperty("priceSale", hasPrice ? CartApi.money(p.get("price").getAsDouble()) : null);
        info.addProperty("status", CartApi.onShelf(p) && stock > 0 ? 1 : 0);
        info.addProperty("vendorId", p.get("vendorId").getAsLong());
        info.addProperty("customerFlag", false);
        info.addProperty("shareUrl", s.itemUrl(p));
        info.addProperty("shareImgUrl", s.image(Catalogue.str(p, "image")));
        info.addProperty("area", area);
        StringBuilder areaName = new StringBuilder();
        String[] codes = area.split(",");
        for (int i = 0; i < 3 && i < codes.length; i++) {
            String name = Catalogue.str(areas.getAsJsonObject("names"), codes[i]);
            areaName.append(i > 0 ? " " : "").append(name == null ? codes[i] : name);
        }
        info.addProperty("areaName", areaName.toString());
        colorSizes(p, info);
        info.add("couponList", coupons(p, u));
        info.add("adWordContent", adWord(p));
        info.add("presellInfo", presellInfo(p, stock));
        info.add("miaoshaInfo", miaoshaInfo(p));
        if (p.has("secKill") && miaoshaStatus(p) == 2) {
            info.add("secKillInfo", ShopServer.obj("secKill", true, "stockState", stock > 0 ? 1 : 0));
        }
        if (p.has("gifts")) {
            JsonArray gifts = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("gifts")) {
                JsonObject g = s.catalogue.product(e.getAsJsonObject().get("skuId").getAsLong());
                gifts.add(ShopServer.obj("itemName", Catalogue.str(g, "name"), "num", e.getAsJsonObject().get("num").getAsInt()));
            }
            info.add("promotionDetail", ShopServer.obj("gift", gifts));
        }
        JsonArray services = new JsonArray();
        for (JsonElement e : s.catalogue.root.getAsJsonArray("itemServices")) {
            JsonObject service = e.getAsJsonObject();
            if (!service.has("vendorId") || service.get("vendorId").equals(p.get("vendorId"))) {
                services.add(ShopServer.obj("text", Catalogue.str(service, "text"),
                        "icon", service.has("icon") ? s.image(Catalogue.str(service, "icon")) : null));
            }
        }
        info.add("itemServiceInfo", services);
        if (stock <= 0 && p.has("arriveInfo")) {
            info.add("reserveInfo", ShopServer.obj("statusTxt", "暂时无货", "arriveInfo", Catalogue.str(p, "arriveInfo")));
        }
        String itemId = p.get("itemId").getAsString();
        List<JsonObject> reviews = reviews(itemId, 0);
        info.addProperty("commentTotalCount", String.valueOf(reviews.size()));
        JsonArray summary = new JsonArray();
        for (int i = 0; i < 2 && i < reviews.size(); i++) {
            summary.add(evaluate(reviews.get(i)));
        }
        info.add("commentList", summary);

        JsonObject data = new JsonObject();
        data.addProperty("skuId", skuId);
        data.addProperty("itemId", p.get("itemId").getAsLong());
        boolean favorite;
        if (u == null) {
            favorite = false;
        } else {
            synchronized (u) {
                favorite = u.favorites.contains(skuId);
            }
        }
        data.addProperty("isFavo", favorite ? 1 : 0);
        data.addProperty("detailUrl", "app/itemDetail/detail");
        data.add("itemInfo", info);
        return data;
    }

    /** The skus of the product's item: the colour and size lists and each existing combination. */
    private void colorSizes(JsonObject p, JsonObject info) {
        Set<String> colors = new LinkedHashSet<String>();
        Set<String> sizes = new LinkedHashSet<String>();
        JsonArray combinations = new JsonArray();
        for (JsonObject sku : s.catalogue.products) {
            if (sku.get("itemId").equals(p.get("itemId")) && (Catalogue.str(sku, "color") != null
                    || Catalogue.str(sku, "size") != null)) {
                if (Catalogue.str(sku, "color") != null) {
                    colors.add(Catalogue.str(sku, "color"));
                }
                if (Catalogue.str(sku, "size") != null) {
                    sizes.add(Catalogue.str(sku, "size"));
                }
                combinations.add(ShopServer.obj("skuId", sku.get("skuId").getAsString(), "color", Catalogue.str(sku, "color"),
                        "size", Catalogue.str(sku, "size")));
            }
        }
        info.add("color", ShopServer.GSON.toJsonTree(colors));
        info.addProperty("colorName", "颜色");
        info.add("size", ShopServer.GSON.toJsonTree(sizes));
        info.addProperty("sizeName", "版本");
        info.add("colorSizes", combinations);
    }

    private JsonObject coupon(String key) {
        for (JsonElement e : s.catalogue.root.getAsJsonArray("coupons")) {
            if (key.equals(Catalogue.str(e.getAsJsonObject(), "key"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The coupons of the catalogue that name this sku: status 2 when the user has claimed it, else 1. */
    private JsonArray coupons(JsonObject p, State.User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.catalogue.root.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonArray("skuIds").contains(p.get("skuId"))) {
                JsonObject coupon = c.deepCopy();
                coupon.remove("skuIds");
                boolean claimed;
                if (u == null) {
                    claimed = false;
                } else {
                    synchronized (u) {
                        claimed = u.coupons.containsKey(Catalogue.str(c, "key"));
                    }
                }
                coupon.addProperty("status", claimed ? 2 : 1);
                list.add(coupon);
            }
        }
        return list;
    }

    /** The product's ad word; a link that starts with "/" is on this server. */
    private JsonObject adWord(JsonObject p) {
        if (!p.has("adWord")) {
            return null;
        }
        JsonObject adWord = p.getAsJsonObject("adWord").deepCopy();
        String link = Catalogue.str(adWord, "link");
        if (link != null && link.startsWith("/")) {
            adWord.addProperty("link", "http://" + s.host() + link);
        }
        return adWord;
    }

    /**
     * The phase of a product's schedule ("phasesAfterMs": the ms after the stand-in's start at which each phase
     * ends): 1 before the first end, 2 before the second ..., 0 when all have passed or there is no schedule.
     */
    private int phase(JsonObject schedule) {
        if (schedule == null) {
            return 0;
        }
        JsonArray ends = schedule.getAsJsonArray("phasesAfterMs");
        long now = System.currentTimeMillis() - startMs;
        for (int i = 0; i < ends.size(); i++) {
            if (now < ends.get(i).getAsLong()) {
                return i + 1;
            }
        }
        return 0;
    }

    long remainMs(JsonObject schedule, int phase) {
        return startMs + schedule.getAsJsonArray("phasesAfterMs").get(phase - 1).getAsLong() - System.currentTimeMillis();
    }

    /** 1 presell not started, 2 presell, 3 panic buying not started, 4 panic buying, 0 none or over. */
    int presellStatus(JsonObject p) {
        return phase(p.getAsJsonObject("presell"));
    }

    /** 1 flash sale coming, 2 flash sale running, 0 none or over. */
    int miaoshaStatus(JsonObject p) {
        return phase(p.getAsJsonObject("miaosha"));
    }

    private JsonObject presellInfo(JsonObject p, int stock) {
        int status = presellStatus(p);
        if (status == 0) {
            return null;
        }
        JsonObject schedule = p.getAsJsonObject("presell");
        JsonObject info = ShopServer.obj("status", status, "remainTimeMs", remainMs(schedule, status),
                "presellInfoTxt", Catalogue.str(schedule, "info"));
        // the panic buying starts when the third phase ends
        long panicStart = startMs + schedule.getAsJsonArray("phasesAfterMs").get(2).getAsLong();
        info.addProperty("panicbuyingStartTimeTxt", new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(panicStart)));
        if (status == 4) {
            info.addProperty("actionButtonEnabled", stock > 0);
            if (stock <= 0) {
                info.addProperty("actionButtonDisabledText", "已抢光");
                info.addProperty("actionButtonTips", "本轮抢购已结束, 请留意下次预约");
            }
        }
        return info;
    }

    private JsonObject miaoshaInfo(JsonObject p) {
        int status = miaoshaStatus(p);
        if (status == 0) {
            return null;
        }
        JsonObject schedule = p.getAsJsonObject("miaosha");
        long remain = remainMs(schedule, status);
        JsonObject info = ShopServer.obj("status", status, "miaoshaPrice", CartApi.money(schedule.get("price").getAsDouble()),
                "price", CartApi.money(p.get("price").getAsDouble()), "remainTimeMs", status == 2 ? remain : 0L);
        if (status == 1) {
            info.addProperty("statusTxt", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + remain)) + " 开抢");
        }
        return info;
    }

    /** The catalogue's reviews of an item, all (type 0) or those with pictures (type 1). */
    private List<JsonObject> reviews(String itemId, int type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.catalogue.root.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (itemId.equals(review.get("itemId").getAsString()) && (type != 1 || review.has("pics"))) {
                list.add(review);
            }
        }
        return list;
    }

    /** A review as the app's model.Evaluate. */
    private JsonObject evaluate(JsonObject review) {
        JsonArray pics = new JsonArray();
        if (review.has("pics")) {
            for (JsonElement e : review.getAsJsonArray("pics")) {
                pics.add(s.image(e.getAsString()));
            }
        }
        return ShopServer.obj("userName", Catalogue.str(review, "userName"), "avatar", s.image("img/avatar-" + Catalogue.str(review, "userName")),
                "createTime", Catalogue.str(review, "createTime"), "colorSize", Catalogue.str(review, "colorSize"),
                "content", Catalogue.str(review, "content"), "score", review.get("score").getAsInt(), "picUrls", pics,
                "commentReplyMessage", Catalogue.str(review, "reply"));
    }

    /** The lower part: the product's pictures as HTML, its parameters as a table, and the common questions. */
    private JsonObject detail(JsonObject p) {
        StringBuilder h5 = new StringBuilder("<div>");
        for (String view : new String[]{"", "-side", "-back"}) {
            h5.append("<img src=\"").append(Catalogue.str(p, "image")).append(view).append(".png\" width=\"100%\"/>");
        }
        h5.append("<p>").append(Catalogue.str(p, "name")).append(" ").append(Catalogue.str(p, "subtitle")).append("</p></div>");
        StringBuilder spec = new StringBuilder("<table>");
        String[][] rows = {{"品牌", "brandName"}, {"商品名称", "name"}, {"颜色", "color"}, {"版本", "size"}, {"店铺", "vendorName"}};
        for (String[] row : rows) {
            if (Catalogue.str(p, row[1]) != null) {
                spec.append("<tr><td>").append(row[0]).append("</td><td>").append(Catalogue.str(p, row[1])).append("</td></tr>");
            }
        }
        spec.append("</table>");
        return ShopServer.obj("h5content", h5.toString(), "h5ContentBaseUrl", "http://" + s.host() + "/",
                "specification", spec.toString(), "itemQuestionList", s.catalogue.root.get("itemQuestions"));
    }
}
