package com.taltevik.b2c.testing;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevik.b2c.R;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.LoginInfo;
import com.taltevik.b2c.net.base.ExecutorTask;
import com.wangyin.payment.jdpaysdk.JDPay;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;
import shopstub.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
            countRequests();
            // the payment service's notice of a paid order reaches the shop (the payment stand-in pays only for a test)
            final ShopServer shop = s;
            JDPay.setPaidListenerForTest(new JDPay.PaidListener() {
                @Override
                public void onPaid(String orderId) {
                    shop.checkout.payNotice(orderId);
                }
            });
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

    /** The text of the latest toast the app's Toaster showed (its own layout), or null. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.txtToast);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The texts of the toasts shown since {@code shownBefore} toasts had been shown (ShadowToast.shownToastCount()
     * before the action), so that a toast from elsewhere (an update check, a leftover screen) hides none of them.
     */
    public static List<String> toastsSince(int shownBefore) {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shown.subList(Math.min(shownBefore, shown.size()), shown.size())) {
            TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.txtToast);
            texts.add(text != null ? text.getText().toString() : null);
        }
        return texts;
    }

    private static final AtomicInteger REQUESTS_RUNNING = new AtomicInteger();

    /** Counts the app's requests (ExecutorTask's executor) from their start to the end of their background work. */
    private static class CountingExecutor implements Executor {
        final Executor executor;

        CountingExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void execute(final Runnable task) {
            REQUESTS_RUNNING.incrementAndGet();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        REQUESTS_RUNNING.decrementAndGet();
                    }
                }
            });
        }
    }

    private static void countRequests() {
        try {
            Field f = ExecutorTask.class.getDeclaredField("sharedExecutor");
            f.setAccessible(true);
            f.set(null, new CountingExecutor((Executor) f.get(null)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until no request of the app is running and the main looper has delivered their results. */
    public static void settle() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return REQUESTS_RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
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
