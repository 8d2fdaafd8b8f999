/*
 * Part of the stand-in shop server (see ShopServer): account and settings: app/account/*, app/profile/getInfo, updateInfo, addFeedback, app/config/helpCenter, shareApp, the APK download and the small web pages.
 */
package shopstub;

public class AccountApi {

    private final ShopServer s;

    AccountApi(ShopServer s) {
        this.s = s;
    }
}
