/*
 * A format pattern with one %s placeholder, prefixed with the flavor's app name read once at class
 * load.
 */
package com.taltevik.b2c.constant;

import com.taltevik.b2c.application.FlavorSelector;

public class UserAgentConstants {

    public static final String USER_AGENT_FORMAT = FlavorSelector.UrlConfig.getAppName() + "-android/%s (B2CAPP)";
}
