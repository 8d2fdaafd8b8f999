/*
 * Part of the stand-in shop server (see ShopServer): the cart: app/cart/cart, checkSku, uncheckSku, changeSkuNum, deleteSku, deleteSkuToFavorite, addSku, app/recommend/uniform.
 */
package shopstub;

public class CartApi {

    private final ShopServer s;

    CartApi(ShopServer s) {
        this.s = s;
    }
}
