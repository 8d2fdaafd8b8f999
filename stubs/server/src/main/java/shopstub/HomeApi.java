/*
 * Part of the stand-in shop server (see ShopServer): home and category tabs: app/channel/newRelease, categoryChannel, appChannel, app/category/firstLevelList, firstLevelDetail, app/search/item, app/miaosha/list.
 */
package shopstub;

public class HomeApi {

    private final ShopServer s;

    HomeApi(ShopServer s) {
        this.s = s;
    }
}
