/*
 * Part of the stand-in shop server (see ShopServer): the product catalogue, read from catalogue.json beside this class.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {

    public final JsonObject root;
    public final List<JsonObject> products = new ArrayList<JsonObject>();
    public final List<JsonObject> categories = new ArrayList<JsonObject>();
    public final List<JsonObject> channels = new ArrayList<JsonObject>();

    Catalogue(JsonObject root) {
        this.root = root;
        fill(products, root.getAsJsonArray("products"));
        fill(categories, root.getAsJsonArray("categories"));
        fill(channels, root.getAsJsonArray("channels"));
    }

    private static void fill(List<JsonObject> list, JsonArray array) {
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
    }

    static Catalogue load() {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IllegalStateException("catalogue.json not on the class path");
        }
        return new Catalogue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public JsonObject product(long skuId) {
        for (JsonObject p : products) {
            if (p.get("skuId").getAsLong() == skuId) {
                return p;
            }
        }
        return null;
    }

    public JsonObject category(long id) {
        for (JsonObject c : categories) {
            if (c.get("id").getAsLong() == id) {
                return c;
            }
        }
        return null;
    }

    public List<JsonObject> childCategories(long parentId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : categories) {
            if (c.get("parentId").getAsLong() == parentId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Stock of a product in an area: the area's own figure when the catalogue gives one, else its default. */
    public int stock(JsonObject product, String area) {
        JsonObject stock = product.getAsJsonObject("stock");
        if (area != null) {
            String province = area.split("[_,-]")[0];
            if (stock.has(province)) {
                return stock.get(province).getAsInt();
            }
        }
        return stock.get("default").getAsInt();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
