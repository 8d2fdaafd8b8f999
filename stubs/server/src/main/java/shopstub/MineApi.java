/*
 * Part of the stand-in shop server (see ShopServer): the mine tab: app/profile/findFavorite, app/coupon/list, app/profile/myPresellList.
 */
package shopstub;

public class MineApi {

    private final ShopServer s;

    MineApi(ShopServer s) {
        this.s = s;
    }
}
