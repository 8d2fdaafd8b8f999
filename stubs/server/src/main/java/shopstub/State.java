/*
 * Part of the stand-in shop server (see ShopServer): the in-memory state, per user, keyed by the session token
 * that the app sends as App-Token.
 */
package shopstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class State {

    /** One line of a user's cart. */
    public static class CartLine {
        public final long skuId;
        public int num;
        public boolean checked = true;

        public CartLine(long skuId, int num) {
            this.skuId = skuId;
            this.num = num;
        }
    }

    public static class User {
        public final long id;
        public final String account;
        public String nickname;
        /** skuId -> line, in the order added */
        public final Map<Long, CartLine> cart = new LinkedHashMap<Long, CartLine>();
        /** favourite skuIds, newest first */
        public final List<Long> favorites = new ArrayList<Long>();
        /** addresses, shaped like the app's model.Address */
        public final List<JsonObject> addresses = new ArrayList<JsonObject>();
        /**
         * orders, newest first, shaped like the data of the app's model.OrderDetailResult, plus the stand-in's own
         * keys starting with "_" (e.g. "_state")
         */
        public final List<JsonObject> orders = new ArrayList<JsonObject>();
        /** coupon key -> coupon claimed by this user */
        public final Map<String, JsonObject> coupons = new LinkedHashMap<String, JsonObject>();
        /** skuIds of the presell items this user booked */
        public final List<Long> presells = new ArrayList<Long>();
        /** profile fields (nickname, sex, birthday, avatar ...) as the app's model.UserProfileResult */
        public final JsonObject profile = new JsonObject();

        User(long id, String account) {
            this.id = id;
            this.account = account;
            this.nickname = account;
        }

        public synchronized int cartCount() {
            int n = 0;
            for (CartLine l : cart.values()) {
                n += l.num;
            }
            return n;
        }
    }

    final Catalogue catalogue;
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, User> usersByAccount = new ConcurrentHashMap<String, User>();
    private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();

    State(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    public User userByToken(String token) {
        return sessions.get(token);
    }

    /** The user of this account, made on first use. */
    public User userByAccount(String account) {
        User u = usersByAccount.get(account);
        if (u == null) {
            u = new User(ids.incrementAndGet(), account);
            usersByAccount.put(account, u);
        }
        return u;
    }

    public User findAccount(String account) {
        return usersByAccount.get(account);
    }

    /** Opens a session for the user and returns its token. */
    public String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    public long nextId() {
        return ids.incrementAndGet();
    }
}
