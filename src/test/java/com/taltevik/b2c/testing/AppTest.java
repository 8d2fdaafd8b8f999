package com.taltevik.b2c.testing;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/**
 * Base of the app's tests: Robolectric with the real Application, manifest and resources, and the stand-in shop
 * server started before the first Application of the sandbox reads the API host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startStandIn() {
        server = StandIn.server();
    }
}
