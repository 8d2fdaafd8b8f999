/*
 * Checks that a push message becomes a notification and that tapping it opens the right screens,
 * all under Robolectric. push broadcasts the message wrapped in JSON under the key msg to
 * PushMessageReceiver's action, runs the main looper, and returns only the notifications added by
 * that push. message builds the payload from ALERT, EXTRAS and the optional TITLE and url. tap
 * replays the notification's content intent into NotificationJumpActivity and collects every
 * activity it started, and started picks one screen out of those. The tests cover a product link,
 * a page link on the server's host, a link to another host and no link at all.
 */
package com.taltevik.b2c.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.testing.AppTest;
import com.jingdong.jdpush_new.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends AppTest {

    /** Sends a push message the way the push stand-in's receiver gets it; returns the notifications shown since. */
    private static List<Notification> push(String msg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications present before the send are removed from the later list, so a test
        // that pushes twice, as the second test does, gets only the notification from its latest
        // push.
        List<Notification> before = new ArrayList<Notification>(shadowOf(manager).getAllNotifications());
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new JSONObject().put("msg", msg).toString()));
        // The broadcast reaches the receiver only when the main looper runs, so the looper is
        // idled before the manager's notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = new ArrayList<Notification>(shadowOf(manager).getAllNotifications());
        shown.removeAll(before);
        return shown;
    }

    private static String message(String title, String alert, String url) throws Exception {
        JSONObject extras = new JSONObject();
        if (url != null) {
            extras.put("url", url);
        }
        JSONObject msg = new JSONObject().put("ALERT", alert).put("EXTRAS", extras);
        if (title != null) {
            msg.put("TITLE", title);
        }
        return msg.toString();
    }

    /** Taps the notification: NotificationJumpActivity starts with its Intent; returns what it opened. */
    private static List<Intent> tap(Notification n) {
        Intent jump = shadowOf(n.contentIntent).getSavedIntent();
        // The content intent must target NotificationJumpActivity itself; which screens it leads
        // to is only known once that activity has run.
        assertEquals(NotificationJumpActivity.class.getName(), jump.getComponent().getClassName());
        ActivityController<NotificationJumpActivity> c = Robolectric.buildActivity(NotificationJumpActivity.class, jump);
        NotificationJumpActivity activity = c.setup().get();
        // The jump activity has to finish itself during setup. getNextStartedActivity hands back
        // each started intent once, so the loop stops at null after draining all of them.
        assertTrue(activity.isFinishing());
        List<Intent> opened = new ArrayList<Intent>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null;
                i = shadowOf(activity).getNextStartedActivity()) {
            opened.add(i);
        }
        c.destroy();
        return opened;
    }

    @Test
    public void aPushMessageShowsANotificationWhoseTapOpensTheProduct() throws Exception {
        // The link uses the test server's own host and item 1014, which should reach the product
        // screen as the id extra "1014".
        String item = "http://" + server.host() + "/item/1014.html";
        List<Notification> shown = push(message("新品抢购", "暖家 空气炸锅 5L 抢购中", item));
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("新品抢购", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暖家 空气炸锅 5L 抢购中", n.extras.getString(Notification.EXTRA_TEXT));

        // opened over the main screen as its back stack
        List<Intent> opened = tap(n);
        // A product link gives two intents, the product screen and the main screen under it. Their
        // order is not asserted; started finds each one by class name.
        assertEquals(2, opened.size());
        Intent product = started(opened, ProductDetailActivity.class);
        assertEquals("1014", product.getStringExtra("id"));
        started(opened, MainActivity.class);
    }

    /**
     * Returns the first opened intent whose component is the given screen's class, or fails and
     * lists every intent that was opened.
     */
    private static Intent started(List<Intent> opened, Class<?> screen) {
        for (Intent i : opened) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened: " + opened);
    }

    @Test
    public void otherLinksOpenTheWebPageOrTheMainScreen() throws Exception {
        String page = "http://" + server.host() + "/help/payment.html";
        // A page on the server's host that is not an item opens the web view with the URL
        // unchanged. The example.com item link below is on another host and opens only the main
        // screen.
        List<Intent> opened = tap(push(message("支付说明", "了解支付方式", page)).get(0));
        Intent web = started(opened, SingleWebViewActivity.class);
        assertEquals(page, web.getStringExtra("url"));

        List<Intent> outside = tap(push(message("活动", "外部链接", "http://example.com/item/1001.html")).get(0));
        assertEquals(1, outside.size());
        started(outside, MainActivity.class);
    }

    @Test
    public void aMessageWithoutTitleOrLinkShowsTheAppNameAndOpensTheMainScreen() throws Exception {
        // With a null title and a null url, message leaves out TITLE and url, so the
        // notification's title falls back to the app_name string.
        Notification n = push(message(null, "欢迎回来", null)).get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                n.extras.getString(Notification.EXTRA_TITLE));
        List<Intent> opened = tap(n);
        assertEquals(1, opened.size());
        started(opened, MainActivity.class);

        // a payload that is not JSON shows nothing
        assertTrue(push("欢迎回来").isEmpty());
    }
}
