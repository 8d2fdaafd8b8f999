/*
 * Part of the stand-in shop server (see ShopServer): the product page: app/itemDetail/*, app/recommend/item, app/cart/panicBuy, app/profile/addPresell, getItemCoupon, addFavorite, batchDeleteFavorite.
 */
package shopstub;

public class ProductApi {

    private final ShopServer s;

    ProductApi(ShopServer s) {
        this.s = s;
    }
}
