/*
 * Part of the stand-in shop server (see ShopServer): what the app asks for when it starts — general config,
 * update check, cart count — and the placeholder images.
 */
package shopstub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartupApi {

    static void register(final ShopServer s) {
        s.routePrefix("img/", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) throws Exception {
                String name = r.path.substring("img/".length()).replaceAll("\\.png$", "");
                return new ShopServer.Raw("image/png", Placeholder.png(name, 120));
            }
        });
        s.route("app/config/general", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return ShopServer.obj("configCheckIntervalMs", 30 * 60 * 1000L, "disableImageScale", false,
                        "currentMHost", s.host());
            }
        });
        // The client's version against the stand-in's own latest: up to date (0), optional (1) or forced (2).
        s.route("app/version/checkUpdate", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject latest = s.catalogue.root.getAsJsonObject("latestVersion");
                int client = r.intParam("version", 0);
                int version = latest.get("version").getAsInt();
                int status = client >= version ? 0 : client < latest.get("minVersion").getAsInt() ? 2 : 1;
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("status", status);
                data.put("version", version);
                data.put("msg", status == 0 ? "" : Catalogue.str(latest, "msg"));
                data.put("url", status == 0 ? null : s.account.apkUrl(version));
                return data;
            }
        });
        s.route("app/cart/skuCount", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.user();
                return u == null ? 0 : u.cartCount();
            }
        });
    }

}
