/*
 * Part of the stand-in shop server (see ShopServer): home and category tabs: app/channel/newRelease, categoryChannel, appChannel, app/category/firstLevelList, firstLevelDetail, app/search/item, app/miaosha/list.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeApi {

    /** Products per page of app/search/item: small, so that the catalogue's lists run to more than one page. */
    static final int SEARCH_PAGE_SIZE = 4;

    private final ShopServer s;

    HomeApi(final ShopServer s) {
        this.s = s;
        // the new releases: the newest products (highest skuId first); the first three are the banner
        s.route("app/channel/newRelease", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<JsonObject> newest = new ArrayList<JsonObject>();
                for (JsonObject p : s.catalogue.products) {
                    if (CartApi.onShelf(p)) {
                        newest.add(p);
                    }
                }
                Collections.sort(newest, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(b.get("skuId").getAsLong(), a.get("skuId").getAsLong());
                    }
                });
                newest = newest.subList(0, Math.min(6, newest.size()));
                return ShopServer.obj("loop", loops(newest.subList(0, Math.min(3, newest.size()))),
                        "itemList", recommends(newest));
            }
        });
        // a first-level category's channel (cate1Id): its best sellers as banners, one section per second level
        s.route("app/channel/categoryChannel", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject cat1 = category(r.param("cate1Id"));
                List<JsonObject> best = products("cat1Id", cat1, true);
                List<Object> sections = new ArrayList<Object>();
                for (JsonObject cat2 : s.catalogue.childCategories(cat1.get("id").getAsLong())) {
                    List<String> names = new ArrayList<String>();
                    for (JsonObject cat3 : s.catalogue.childCategories(cat2.get("id").getAsLong())) {
                        names.add(Catalogue.str(cat3, "name"));
                    }
                    sections.add(ShopServer.obj("name", Catalogue.str(cat2, "name"), "desc", String.join(" / ", names),
                            "itemList", recommends(products("cat2Id", cat2, false))));
                }
                return ShopServer.obj("loops", loops(best.subList(0, Math.min(3, best.size()))), "categories", sections);
            }
        });
        // an app channel (channelId): its category and the second levels as hot categories, one topic per second level
        s.route("app/channel/appChannel", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject channel = null;
                for (JsonObject c : s.catalogue.channels) {
                    if ("appChannel".equals(Catalogue.str(c, "type")) && c.get("id").getAsString().equals(r.param("channelId"))) {
                        channel = c;
                    }
                }
                if (channel == null) {
                    throw new ShopServer.ApiError("404", "频道不存在");
                }
                JsonObject cat1 = category(channel.get("cat1Id").getAsString());
                List<Object> hot = new ArrayList<Object>();
                hot.add(ShopServer.obj("cat1Id", cat1.get("id").getAsLong(), "name", Catalogue.str(cat1, "name"),
                        "pic", s.image(Catalogue.str(cat1, "image"))));
                List<Object> topics = new ArrayList<Object>();
                for (JsonObject cat2 : s.catalogue.childCategories(cat1.get("id").getAsLong())) {
                    long id = cat2.get("id").getAsLong();
                    hot.add(ShopServer.obj("cat2Id", id, "name", Catalogue.str(cat2, "name"),
                            "pic", s.image(Catalogue.str(cat2, "image"))));
                    List<Object> items = new ArrayList<Object>();
                    for (JsonObject p : products("cat2Id", cat2, false)) {
                        items.add(ShopServer.obj("img", s.image(Catalogue.str(p, "image")), "title", Catalogue.str(p, "name"),
                                "hasPrice", true, "price", CartApi.money(p.get("price").getAsDouble()),
                                "priceMarket", CartApi.money(p.get("originalPrice").getAsDouble()), "url", s.itemUrl(p)));
                    }
                    topics.add(ShopServer.obj("name", Catalogue.str(cat2, "name"), "imgSrc", s.image("img/topic" + id),
                            "cat2Id", id, "link", "http://" + s.host() + "/page/topic.html?cat2Id=" + id, "productList", items));
                }
                return ShopServer.obj("dotId", "channel-" + channel.get("id").getAsString(), "hotCategory", hot,
                        "zhuanti", topics);
            }
        });
        // a topic's "more" page: its second-level category's products, each linking to its product page
        s.route("page/topic.html", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject cat2 = category(r.param("cat2Id"));
                StringBuilder body = new StringBuilder();
                for (JsonObject p : products("cat2Id", cat2, false)) {
                    body.append("<p><a href=\"").append(s.itemUrl(p)).append("\">").append(Catalogue.str(p, "name"))
                            .append("</a> ¥").append(CartApi.money(p.get("price").getAsDouble())).append("</p>");
                }
                return page(Catalogue.str(cat2, "name"), body.toString());
            }
        });
        // the shop's own page that the recommend channel links to
        s.route("page/about.html", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return page("关于我们", "<p>" + s.catalogue.products.size() + " 件好物, 正品保障</p>");
            }
        });
        // the category tab's list: the first-level categories
        s.route("app/category/firstLevelList", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (JsonObject c : s.catalogue.childCategories(0)) {
                    list.add(ShopServer.obj("id", c.get("id").getAsString(), "name", Catalogue.str(c, "name")));
                }
                return ShopServer.obj("categoryList", list);
            }
        });
        // a first-level category's detail (categoryId): an ad for its best seller and its second-level categories
        s.route("app/category/firstLevelDetail", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject cat1 = category(r.param("categoryId"));
                List<Object> list = new ArrayList<Object>();
                for (JsonObject c : s.catalogue.childCategories(cat1.get("id").getAsLong())) {
                    list.add(ShopServer.obj("id", c.get("id").getAsString(), "name", Catalogue.str(c, "name"),
                            "imgSrc", s.image(Catalogue.str(c, "image"))));
                }
                List<JsonObject> best = products("cat1Id", cat1, true);
                return ShopServer.obj("adImgSrc", s.image("img/ad-cat" + cat1.get("id").getAsLong()),
                        "adLink", best.isEmpty() ? null : s.itemUrl(best.get(0)), "categoryList", list);
            }
        });
        s.route("app/search/item", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return search(r);
            }
        });
        s.route("app/miaosha/list", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return miaosha(r);
            }
        });
    }

    /**
     * The products on shelf that match every parameter given: each blank-separated word of keyWords in the name,
     * subtitle, brand or category names; cat1Id, cat2Id, cat3Id, brandId; state=1 in stock in the caller's area.
     * Sorted by sales with sortBySale=desc, else by price with sort=asc|desc, else in catalogue order; one page of
     * {@link #SEARCH_PAGE_SIZE} (page from 1), the best sellers as recommendations and the filters as breadcrumbs.
     */
    public JsonObject search(ShopServer.Request r) {
        String[] words = r.param("keyWords", "").trim().toLowerCase().split("\\s+");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject p : s.catalogue.products) {
            StringBuilder text = new StringBuilder();
            text.append(Catalogue.str(p, "name")).append(' ').append(Catalogue.str(p, "subtitle")).append(' ')
                    .append(Catalogue.str(p, "brandName"));
            for (String key : new String[]{"cat1Id", "cat2Id", "cat3Id"}) {
                text.append(' ').append(Catalogue.str(s.catalogue.category(p.get(key).getAsLong()), "name"));
            }
            boolean match = CartApi.onShelf(p)
                    && (!"1".equals(r.param("state")) || s.catalogue.stock(p, r.area()) > 0);
            for (String word : words) {
                match = match && text.toString().toLowerCase().contains(word);
            }
            for (String key : new String[]{"cat1Id", "cat2Id", "cat3Id", "brandId"}) {
                match = match && (r.param(key, "").isEmpty() || p.get(key).getAsString().equals(r.param(key)));
            }
            if (match) {
                found.add(p);
            }
        }
        final String sort = r.param("sort", "");
        final boolean bySales = "desc".equals(r.param("sortBySale"));
        if (bySales || "asc".equals(sort) || "desc".equals(sort)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (bySales) {
                        return b.get("sales").getAsInt() - a.get("sales").getAsInt();
                    }
                    int c = Double.compare(a.get("price").getAsDouble(), b.get("price").getAsDouble());
                    return "asc".equals(sort) ? c : -c;
                }
            });
        }
        int totalPage = (found.size() + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE;
        int page = Math.max(1, r.intParam("page", 1));
        List<Object> items = new ArrayList<Object>();
        for (int i = (page - 1) * SEARCH_PAGE_SIZE; i < Math.min(page * SEARCH_PAGE_SIZE, found.size()); i++) {
            JsonObject p = found.get(i);
            List<String> tags = new ArrayList<String>();
            if (p.get("price").getAsDouble() < p.get("originalPrice").getAsDouble()) {
                tags.add("直降");
            }
            if (p.has("gifts")) {
                tags.add("赠品");
            }
            items.add(ShopServer.obj("itemId", p.get("skuId").getAsString(), "itemName", Catalogue.str(p, "name"),
                    "subTitle", Catalogue.str(p, "subtitle"), "itemImgSrc", s.image(Catalogue.str(p, "image")),
                    "hasPrice", true, "price", CartApi.money(p.get("price").getAsDouble()),
                    "hasStock", s.catalogue.stock(p, r.area()) > 0, "promotionTags", tags));
        }
        List<JsonObject> best = new ArrayList<JsonObject>();
        for (JsonObject p : ChannelApi.bySales(s)) {
            if (CartApi.onShelf(p) && best.size() < 4) {
                best.add(p);
            }
        }
        List<Object> selected = new ArrayList<Object>();
        for (JsonObject p : s.catalogue.products) {
            if (selected.isEmpty() && p.get("brandId").getAsString().equals(r.param("brandId"))) {
                selected.add(crumb("brand", Catalogue.str(p, "brandName")));
            }
        }
        for (String key : new String[]{"cat1Id", "cat2Id", "cat3Id"}) {
            if (find(r.param(key)) != null) {
                selected.add(crumb(key, Catalogue.str(find(r.param(key)), "name")));
            }
        }
        return ShopServer.obj("totalCount", found.size(), "totalPage", totalPage, "page", page,
                "hasNextPage", page < totalPage, "itemList", items, "recommendItemList", recommends(best),
                "breadcrumbs", ShopServer.obj("selected", selected));
    }

    /**
     * The flash-sale hall. Its sessions are the distinct windows ("phasesAfterMs": start, end) of the catalogue's
     * "miaosha" schedules, numbered from 1 by start; those not over are listed, with the product page's clock
     * (ProductApi: 1 coming, 2 running). The session shown is groupId's, else skuId's, else the running one, else
     * the first; sold progress comes from the product's sales and its stock in the caller's area.
     */
    JsonObject miaosha(ShopServer.Request r) {
        List<JsonArray> windows = new ArrayList<JsonArray>();
        for (JsonObject p : s.catalogue.products) {
            if (p.has("miaosha") && !windows.contains(p.getAsJsonObject("miaosha").getAsJsonArray("phasesAfterMs"))) {
                windows.add(p.getAsJsonObject("miaosha").getAsJsonArray("phasesAfterMs"));
            }
        }
        Collections.sort(windows, new Comparator<JsonArray>() {
            @Override
            public int compare(JsonArray a, JsonArray b) {
                return Long.compare(a.get(0).getAsLong(), b.get(0).getAsLong());
            }
        });
        List<JsonObject> groups = new ArrayList<JsonObject>();
        List<List<JsonObject>> groupSkus = new ArrayList<List<JsonObject>>();
        long refresh = Long.MAX_VALUE;
        int chosen = -1;
        for (int i = 0; i < windows.size(); i++) {
            List<JsonObject> skus = new ArrayList<JsonObject>();
            for (JsonObject p : s.catalogue.products) {
                if (p.has("miaosha") && p.getAsJsonObject("miaosha").getAsJsonArray("phasesAfterMs").equals(windows.get(i))) {
                    skus.add(p);
                }
            }
            int status = s.product.miaoshaStatus(skus.get(0));
            if (status == 0) {
                continue;
            }
            refresh = Math.min(refresh, s.product.remainMs(skus.get(0).getAsJsonObject("miaosha"), status));
            String start = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()
                    + s.product.remainMs(skus.get(0).getAsJsonObject("miaosha"), 1)));
            groups.add(ShopServer.obj("id", i + 1, "timeTxt", start, "statusTxt", status == 2 ? "抢购中" : "即将开始"));
            groupSkus.add(skus);
            for (JsonObject p : skus) {
                if (chosen < 0 && p.get("skuId").getAsString().equals(r.param("skuId"))) {
                    chosen = groups.size() - 1;
                }
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).get("id").getAsString().equals(r.param("groupId"))) {
                chosen = i;
            }
        }
        for (int i = 0; i < groups.size() && chosen < 0; i++) {
            if (s.product.miaoshaStatus(groupSkus.get(i).get(0)) == 2) {
                chosen = i;
            }
        }
        if (groups.isEmpty()) {
            return ShopServer.obj("groupList", groups, "skuList", new ArrayList<Object>());
        }
        chosen = Math.max(chosen, 0);
        long groupId = groups.get(chosen).get("id").getAsLong();
        JsonObject schedule = groupSkus.get(chosen).get(0).getAsJsonObject("miaosha");
        boolean running = s.product.miaoshaStatus(groupSkus.get(chosen).get(0)) == 2;
        List<Object> skuList = new ArrayList<Object>();
        for (JsonObject p : groupSkus.get(chosen)) {
            int sold = p.get("sales").getAsInt();
            int stock = s.catalogue.stock(p, r.area());
            skuList.add(ShopServer.obj("skuId", p.get("skuId").getAsLong(), "groupId", groupId,
                    "skuName", Catalogue.str(p, "name"), "subTitle", Catalogue.str(p, "subtitle"),
                    "price", CartApi.money(p.get("price").getAsDouble()),
                    "miaoshaPrice", CartApi.money(p.getAsJsonObject("miaosha").get("price").getAsDouble()),
                    "imageUrl", s.image(Catalogue.str(p, "image")), "currentGroup", running, "soldNum", sold,
                    "soldRate", sold + stock == 0 ? 0 : sold * 100 / (sold + stock), "soldOut", stock > 0 ? 0 : 1,
                    "specialKill", p.has("secKill") ? 1 : 0, "tipsTxt", "已抢 " + sold + " 件"));
        }
        return ShopServer.obj("groupId", groupId, "tips", running ? "限时限量, 抢完即止" : "即将开抢, 敬请期待",
                "remainTimeMs", s.product.remainMs(schedule, running ? 2 : 1),
                "remainTimeTxt", running ? "距本场结束" : "距本场开始", "refreshRemainTimeMs", refresh,
                "groupList", groups, "skuList", skuList);
    }

    /** A breadcrumb of the search: the filter (pid) and its text. */
    private static JsonObject crumb(String pid, String text) {
        return ShopServer.obj("pid", pid, "subs", Collections.singletonList(ShopServer.obj("text", text)));
    }

    /** A category by its id (a request parameter), or null. */
    private JsonObject find(String id) {
        try {
            return s.catalogue.category(Long.parseLong(id));
        } catch (Exception e) {
            return null;
        }
    }

    /** A category by its id (a request parameter); an unknown one is a failure. */
    private JsonObject category(String id) {
        JsonObject c = find(id);
        if (c == null) {
            throw new ShopServer.ApiError("404", "分类不存在");
        }
        return c;
    }

    /** The products on shelf of a category (key: its level's product key), in catalogue order or best sellers first. */
    private List<JsonObject> products(String key, JsonObject category, boolean bySales) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : bySales ? ChannelApi.bySales(s) : s.catalogue.products) {
            if (CartApi.onShelf(p) && p.get(key).getAsLong() == category.get("id").getAsLong()) {
                list.add(p);
            }
        }
        return list;
    }

    /** Banner images, as the app's ImageLoop: the product's image and its product page. */
    private List<Object> loops(List<JsonObject> products) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject p : products) {
            list.add(ShopServer.obj("pic", s.image(Catalogue.str(p, "image")), "url", s.itemUrl(p)));
        }
        return list;
    }

    /** Products as the app's RecommendResult; the app opens the product page with itemId as its sku. */
    private List<Object> recommends(List<JsonObject> products) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject p : products) {
            list.add(ShopServer.obj("itemId", p.get("skuId").getAsLong(), "itemName", Catalogue.str(p, "name"),
                    "subTitle", Catalogue.str(p, "subtitle"), "itemImgSrc", s.image(Catalogue.str(p, "image")),
                    "price", CartApi.money(p.get("price").getAsDouble())));
        }
        return list;
    }

    private static ShopServer.Raw page(String title, String body) {
        return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }
}
