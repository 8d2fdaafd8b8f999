/*
 * Part of the stand-in shop server (see ShopServer): the home screen's channels, computed from the catalogue.
 */
package shopstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelApi {

    static void register(final ShopServer s) {
        // the channel tabs: id, name, type (tuijian / newRelease / categoryChannel / appChannel)
        s.route("app/channel/list", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<JsonObject> tabs = new ArrayList<JsonObject>();
                for (JsonObject c : s.catalogue.channels) {
                    String id = c.has("cate1Id") ? c.get("cate1Id").getAsString() : c.get("id").getAsString();
                    tabs.add(ShopServer.obj("id", id, "name", Catalogue.str(c, "name"), "type", Catalogue.str(c, "type")));
                }
                return tabs;
            }
        });
        // the splash image: the best-selling product
        s.route("app/channel/flash", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject p = bySales(s).get(0);
                return ShopServer.obj("pic", s.image(Catalogue.str(p, "image")), "url", s.itemUrl(p));
            }
        });
        // the recommend channel: one image per product, best sellers first, the flash-sale hall and the new releases
        // (the app's own scheme), and a page of the shop's own
        s.route("app/channel/tuijianChannel", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<Object> loop = new ArrayList<Object>();
                for (JsonObject p : bySales(s)) {
                    loop.add(ShopServer.obj("pic", s.image(Catalogue.str(p, "image")), "url", s.itemUrl(p)));
                }
                loop.add(ShopServer.obj("pic", s.image("img/miaosha"), "url", "blacksharkmall://" + s.host() + "/miaosha"));
                loop.add(ShopServer.obj("pic", s.image("img/newRelease"), "url", "blacksharkmall://" + s.host() + "/newRelease"));
                loop.add(ShopServer.obj("pic", s.image("img/page-about"), "url", "http://" + s.host() + "/page/about.html"));
                return ShopServer.obj("loop", loop);
            }
        });
    }

    static List<JsonObject> bySales(ShopServer s) {
        List<JsonObject> list = new ArrayList<JsonObject>(s.catalogue.products);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("sales").getAsInt() - a.get("sales").getAsInt();
            }
        });
        return list;
    }
}
