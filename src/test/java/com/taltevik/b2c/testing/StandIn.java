package com.taltevik.b2c.testing;

import android.os.Looper;

import java.util.Random;
import java.util.concurrent.Callable;

import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.LoginInfo;

import java.util.ArrayList;

import shopstub.ShopServer;
import shopstub.State;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in shop server, started once per test JVM, and waiting for the app's background requests. */
public final class StandIn {
    private static ShopServer server;

    private StandIn() {
    }

    /**
     * Starts the server (once) and points the app's API host setting at it. The app compares its API host with
     * Uri.getHost(), which carries no port, so the server takes port 80 of a loopback address of its own; where
     * that port cannot be had, any free port of 127.0.0.1.
     */
    public static synchronized ShopServer server() {
        if (server == null) {
            ShopServer s = new ShopServer();
            Random random = new Random();
            for (int i = 0; i < 20 && server == null; i++) {
                try {
                    s.start("127.0.0." + (2 + random.nextInt(250)), 80);
                    server = s;
                } catch (Exception e) {
                    // taken or not allowed: try another address
                }
            }
            if (server == null) {
                try {
                    s.start(0);
                    server = s;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            System.setProperty("b2c.api.host", s.host());
        }
        return server;
    }

    /**
     * Logs in as the given account: the stand-in opens a session for it and the app's AccountManager takes the
     * login info. The native key stand-in refuses, so AccountManager keeps the token in memory only and throws,
     * as its comments describe; later requests carry the token all the same.
     */
    public static State.User login(String account) {
        State.User user = server().state.userByAccount(account);
        LoginInfo info = new LoginInfo();
        info.setToken(server().state.openSession(user));
        info.setUserId(String.valueOf(user.id));
        info.setAppCookieList(new ArrayList<LoginInfo.AppCookie>());
        try {
            AccountManager.login(info);
        } catch (Exception refusedKey) {
            // the token stays in memory
        }
        return user;
    }

    public static void logout() {
        AccountManager.logout();
    }

    /** Idles the main looper until the condition holds (requests run on real threads), at most 20 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
