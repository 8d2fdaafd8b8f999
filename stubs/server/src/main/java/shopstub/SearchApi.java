/*
 * Part of the stand-in shop server (see ShopServer): search: app/search/defaultWord, findHotWords, suggest.
 */
package shopstub;

public class SearchApi {

    private final ShopServer s;

    SearchApi(ShopServer s) {
        this.s = s;
    }
}
