/*
 * Build-flavor URL values read from FlavorSelector.UrlConfig once, when the class loads;
 * COOKIE_DOMAIN is AccountManager's fallback cookie domain.
 */
package com.taltevik.b2c.constant;

import com.taltevik.b2c.application.FlavorSelector;

public class AppConstants {
    public static final String BASE_URL = FlavorSelector.UrlConfig.getScheme();
    public static final String API_URL = FlavorSelector.UrlConfig.getHost();
    public static final String COOKIE_DOMAIN = FlavorSelector.UrlConfig.getWapHost();
}
