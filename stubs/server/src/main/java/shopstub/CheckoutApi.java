/*
 * Part of the stand-in shop server (see ShopServer): checkout: app/currentOrder/*, app/order/submit, deleteNoStockSkus, app/pay/redirectPay, app/address/*.
 */
package shopstub;

public class CheckoutApi {

    private final ShopServer s;

    CheckoutApi(ShopServer s) {
        this.s = s;
    }
}
