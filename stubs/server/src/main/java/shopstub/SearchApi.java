/*
 * Part of the stand-in shop server (see ShopServer): search: app/search/defaultWord, findHotWords, suggest.
 */
package shopstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SearchApi {

    private final ShopServer s;

    SearchApi(final ShopServer s) {
        this.s = s;
        // the search box's hint: {result}
        s.route("app/search/defaultWord", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return ShopServer.obj("result", Catalogue.str(s.catalogue.root, "defaultWord"));
            }
        });
        // the hot words: [{name, link}]; a word that names exactly one product links to its page
        s.route("app/search/findHotWords", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<JsonObject> words = new ArrayList<JsonObject>();
                for (JsonElement e : s.catalogue.root.getAsJsonArray("hotWords")) {
                    String word = e.getAsString();
                    List<JsonObject> found = matches(word);
                    JsonObject w = ShopServer.obj("name", word);
                    if (found.size() == 1) {
                        w.addProperty("link", s.itemUrl(found.get(0)));
                    }
                    words.add(w);
                }
                return words;
            }
        });
        // live suggestions: [{keyword}], the names of the products that contain the keyword
        s.route("app/search/suggest", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject p : matches(r.param("keyword", ""))) {
                    list.add(ShopServer.obj("keyword", Catalogue.str(p, "name")));
                }
                return list;
            }
        });
    }

    /** The products on shelf whose name contains the keyword, ignoring case and surrounding blanks. */
    List<JsonObject> matches(String keyword) {
        String k = keyword.trim().toLowerCase();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : s.catalogue.products) {
            if (!k.isEmpty() && CartApi.onShelf(p) && Catalogue.str(p, "name").toLowerCase().contains(k)) {
                list.add(p);
            }
        }
        return list;
    }
}
