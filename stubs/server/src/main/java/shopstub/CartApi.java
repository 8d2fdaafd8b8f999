/*
 * Part of the stand-in shop server (see ShopServer): the cart: app/cart/cart, checkSku, uncheckSku, changeSkuNum, deleteSku, deleteSkuToFavorite, addSku, app/recommend/uniform.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CartApi {

    /** The most of one sku a cart line may hold when the catalogue sets no "limit" (the product page's 200). */
    static final int MAX_NUM = 200;

    private final ShopServer s;

    CartApi(final ShopServer s) {
        this.s = s;
        // the cart as the app's CartResult.DataBean
        s.route("app/cart/cart", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return cart(r.requireUser(), r.area());
            }
        });
        s.route("app/cart/addSku", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                addSku(u, Long.parseLong(r.param("skuId", "0")), r.intParam("num", 1));
                return cart(u, r.area());
            }
        });
        // the same list of skus ({cartSkuRequestList: [{skuId ...}]}) checked or unchecked
        s.route("app/cart/checkSku", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return check(r, "cartSkuRequestList", true);
            }
        });
        s.route("app/cart/uncheckSku", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return check(r, "cartSkuRequestList", false);
            }
        });
        // a line's quantity, kept between 1 and the line's maximum
        s.route("app/cart/changeSkuNum", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    State.CartLine line = u.cart.get(Long.parseLong(r.param("skuId", "0")));
                    if (line == null) {
                        throw new ShopServer.ApiError("2", "购物车中没有该商品");
                    }
                    int max = Math.max(1, maxNum(s.catalogue.product(line.skuId), r.area()));
                    line.num = Math.min(Math.max(1, r.intParam("num", line.num)), max);
                }
                return cart(u, r.area());
            }
        });
        // {cartDeleteList: [{skuId ...}]} leaves the cart; deleteSkuToFavorite also puts them first in the favourites
        s.route("app/cart/deleteSku", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    u.cart.keySet().removeAll(skuIds(r, "cartDeleteList"));
                }
                return cart(u, r.area());
            }
        });
        s.route("app/cart/deleteSkuToFavorite", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    for (Long skuId : skuIds(r, "cartDeleteList")) {
                        if (u.cart.remove(skuId) != null) {
                            u.favorites.remove(skuId);
                            u.favorites.add(0, skuId);
                        }
                    }
                }
                return cart(u, r.area());
            }
        });
        // recommendations for a list of skus ({skuIdList: [...]}): other products on shelf, those of the same
        // categories first, then by sales
        s.route("app/recommend/uniform", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                Set<Long> given = new HashSet<Long>();
                Set<String> cats = new HashSet<String>();
                String list = r.param("skuIdList");
                if (list != null && list.startsWith("[")) {
                    for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                        JsonObject p = s.catalogue.product(e.getAsLong());
                        if (p != null) {
                            given.add(e.getAsLong());
                            cats.add(p.get("cat3Id").getAsString());
                        }
                    }
                }
                List<Object> near = new ArrayList<Object>();
                List<Object> other = new ArrayList<Object>();
                for (JsonObject p : ChannelApi.bySales(s)) {
                    long skuId = p.get("skuId").getAsLong();
                    if (!given.contains(skuId) && onShelf(p)) {
                        // the app opens the product page with itemId as its sku
                        JsonObject item = ShopServer.obj("itemId", skuId, "itemName", Catalogue.str(p, "name"),
                                "subTitle", Catalogue.str(p, "subtitle"), "itemImgSrc", s.image(Catalogue.str(p, "image")),
                                "price", money(p.get("price").getAsDouble()));
                        (cats.contains(p.get("cat3Id").getAsString()) ? near : other).add(item);
                    }
                }
                near.addAll(other);
                return ShopServer.obj("recommendItemList", near.subList(0, Math.min(6, near.size())));
            }
        });
    }

    /** Adds num of the sku to the user's cart (to its line if it has one), checked. Other areas call it too. */
    public void addSku(State.User user, long skuId, int num) {
        if (s.catalogue.product(skuId) == null) {
            throw new ShopServer.ApiError("2", "商品不存在");
        }
        synchronized (user) {
            State.CartLine line = user.cart.get(skuId);
            if (line == null) {
                user.cart.put(skuId, new State.CartLine(skuId, num));
            } else {
                line.num += num;
                line.checked = true;
            }
        }
    }

    /**
     * The user's cart as the app's CartResult.DataBean: lines grouped by vendor, each with the catalogue's name, image,
     * spec, price, the area's stock as status and maximum, the catalogue's limit and gifts; totals of the checked lines.
     */
    public JsonObject cart(State.User user, String area) {
        synchronized (user) {
            Map<String, JsonArray> vendors = new LinkedHashMap<String, JsonArray>();
            List<String> skuIds = new ArrayList<String>();
            boolean allChecked = !user.cart.isEmpty();
            double total = 0;
            double cashBack = 0;
            int checkedNum = 0;
            for (State.CartLine line : user.cart.values()) {
                JsonObject p = s.catalogue.product(line.skuId);
                int stock = s.catalogue.stock(p, area);
                double price = p.get("price").getAsDouble();
                JsonObject row = ShopServer.obj("skuId", String.valueOf(line.skuId), "type", 1, "num", line.num,
                        "maxNum", maxNum(p, area), "checkType", line.checked ? "1" : "0",
                        "status", onShelf(p) && stock > 0 ? "1" : "0",
                        "image", s.image(Catalogue.str(p, "image")), "name", Catalogue.str(p, "name"),
                        "price", money(price), "cartProductGift", ShopServer.obj("cartProductGiftSkuList", gifts(p, line.num)));
                if (!onShelf(p) || stock <= 0) {
                    row.addProperty("statusTxt", onShelf(p) ? "无货" : "已下架");
                }
                if (p.has("limit")) {
                    row.addProperty("limitTxt", "限购" + p.get("limit").getAsInt() + "件");
                }
                String spec = join(Catalogue.str(p, "color"), Catalogue.str(p, "size"));
                if (spec != null) {
                    row.addProperty("colorSizeTxt", spec);
                }
                String vendor = p.get("vendorId").getAsString();
                if (!vendors.containsKey(vendor)) {
                    vendors.put(vendor, new JsonArray());
                }
                vendors.get(vendor).add(row);
                skuIds.add(String.valueOf(line.skuId));
                if (line.checked) {
                    total += price * line.num;
                    cashBack += (p.get("originalPrice").getAsDouble() - price) * line.num;
                    checkedNum += line.num;
                } else {
                    allChecked = false;
                }
            }
            List<Object> venderCartList = new ArrayList<Object>();
            for (JsonArray rows : vendors.values()) {
                venderCartList.add(ShopServer.obj("cartProductList", rows));
            }
            return ShopServer.obj("mainSkuCount", String.valueOf(user.cartCount()), "skuIdList", skuIds,
                    "venderCartList", venderCartList, "mainSkuAllChecked", allChecked, "totalPrice", money(total),
                    "cashBack", money(cashBack), "checkedMainSkuNum", String.valueOf(checkedNum));
        }
    }

    /** The most of a product one line may hold: the area's stock, at most the catalogue's limit (or 200). */
    public int maxNum(JsonObject product, String area) {
        int limit = product.has("limit") ? product.get("limit").getAsInt() : MAX_NUM;
        return Math.min(s.catalogue.stock(product, area), limit);
    }

    private Object check(ShopServer.Request r, String listKey, boolean checked) {
        State.User u = r.requireUser();
        synchronized (u) {
            for (Long skuId : skuIds(r, listKey)) {
                State.CartLine line = u.cart.get(skuId);
                if (line != null) {
                    line.checked = checked;
                }
            }
        }
        return cart(u, r.area());
    }

    /** The skuIds of the request's list of cart items (a JSON array of objects with skuId). */
    private static List<Long> skuIds(ShopServer.Request r, String listKey) {
        List<Long> ids = new ArrayList<Long>();
        String list = r.param(listKey);
        if (list != null && list.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                ids.add(e.getAsJsonObject().get("skuId").getAsLong());
            }
        }
        return ids;
    }

    /** The catalogue's gifts of a product ("gifts": [{skuId, num}]), num of each per piece bought. */
    private JsonArray gifts(JsonObject product, int num) {
        JsonArray list = new JsonArray();
        if (product.has("gifts")) {
            for (JsonElement e : product.getAsJsonArray("gifts")) {
                JsonObject g = s.catalogue.product(e.getAsJsonObject().get("skuId").getAsLong());
                list.add(ShopServer.obj("image", s.image(Catalogue.str(g, "image")), "name", Catalogue.str(g, "name"),
                        "colorSizeTxt", join(Catalogue.str(g, "color"), Catalogue.str(g, "size")),
                        "num", e.getAsJsonObject().get("num").getAsInt() * num));
            }
        }
        return list;
    }

    static boolean onShelf(JsonObject product) {
        return !product.has("onShelf") || product.get("onShelf").getAsBoolean();
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String join(String a, String b) {
        if (a == null || b == null) {
            return a != null ? a : b;
        }
        return a + " " + b;
    }
}
