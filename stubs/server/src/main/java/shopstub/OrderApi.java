/*
 * Part of the stand-in shop server (see ShopServer): orders and reviews: app/order/stat, list, detail, cancelOrder, ensureGetGoods, splitOrder, track, checkPay, app/comment/*, app/image/upload.
 */
package shopstub;

public class OrderApi {

    private final ShopServer s;

    OrderApi(ShopServer s) {
        this.s = s;
    }
}
