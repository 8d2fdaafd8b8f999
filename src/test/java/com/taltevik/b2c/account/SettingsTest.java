/*
 * Drives SettingActivity and the about, feedback and help-centre screens it opens, checking what
 * they show against `server` and the shared preferences. Each test builds its own activity with
 * setup(), taps and types through AccountTest's helpers, and uses StandIn.waitUntil to hold until
 * background replies reach the views. content reads a row's value text, and feedbackOf scans the
 * feedback the server recorded.
 */
package com.taltevik.b2c.account;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AboutUsActivity;
import com.taltevik.b2c.activity.FeedbackActivity;
import com.taltevik.b2c.activity.HelpCenterActivity;
import com.taltevik.b2c.activity.SettingActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.view.SectionRowView;
import com.taltevik.b2c.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.taltevik.b2c.account.AccountTest.click;
import static com.taltevik.b2c.account.AccountTest.next;
import static com.taltevik.b2c.account.AccountTest.type;
import static com.taltevik.b2c.account.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens it opens: about, feedback, help centre. The update check is in UpdateTest. */
public class SettingsTest extends AppTest {

    /**
     * A SectionRowView's value text sits in its third child (index 2), such as the cache size on
     * the clear-cache row; the casts throw ClassCastException if the row is built differently.
     */
    private static String content(View row) {
        return ((TextView) ((SectionRowView) row).getChildAt(2)).getText().toString();
    }

    @Test
    public void settingsShowsTheVersionSwitchesPushClearsTheCacheAndShowsTheChannelOnSevenTaps() throws Exception {
        // A 3000-byte file in the app cache makes the cache size start above 0KB, so the later 0KB
        // check shows the clear removed something.
        File cached = new File(AppPaths.getInstance().getCacheDir(), "settings-test.tmp");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3000]);
        out.close();
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本 1.0.0", ((TextView) settings.findViewById(R.id.settingPageAppVersion)).getText().toString());

        SwitchButton push = (SwitchButton) settings.findViewById(R.id.switchReceivePush);
        // The switch is flipped from whatever state it starts in, and the preference is read with
        // the opposite default, so the assertion passes only if the new value was written.
        boolean receive = !push.isChecked();
        push.setChecked(receive);
        assertEquals(receive, PreferenceHelper.getInstance(settings, "b2c_app_settings").getBoolean("recive_push_nofity", !receive));

        // The cache size is filled in after the screen opens; until then the row's value text is
        // empty.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !content(settings.findViewById(R.id.layoutClearCache)).isEmpty();
            }
        });
        assertNotEquals("0KB", content(settings.findViewById(R.id.layoutClearCache)));
        click(settings, R.id.layoutClearCache);
        assertEquals("0KB", content(settings.findViewById(R.id.layoutClearCache)));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.setting_page_clear_cache_success), StandIn.latestToast());

        // the taps count only within 3 s of each other: six are not enough
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // Ten seconds were skipped just before, so no earlier tap can join these six, and the
        // toast after them must still differ from the channel.
        for (int i = 0; i < 6; i++) {
            click(settings, R.id.txt_title);
        }
        assertNotEquals(DisplayUtil.getChannel(), StandIn.latestToast());
        // The seventh tap completes the run, and the toast then carries the channel from
        // DisplayUtil.
        click(settings, R.id.txt_title);
        assertEquals(DisplayUtil.getChannel(), StandIn.latestToast());
    }

    @Test
    public void shareAsksTheServerForTheShareAndShowsTheShareDialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The share dialog is a PopupWindow, which Robolectric records on the application's
        // shadow, so the wait polls there until the server's reply has opened it.
        click(settings, R.id.tv_share);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Only the presence of weixin_iv is checked, which shows the popup holds the share layout.
        assertTrue(share.getContentView().findViewById(R.id.weixin_iv) != null);
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.txtAbout);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_version_number)).getText().toString());

        click(about, R.id.tv_privacy_statement);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(SingleWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The privacy URL is built on the server's host, so the page is then fetched over HTTP;
        // the "\\A" delimiter makes Scanner return the whole stream as one token.
        assertEquals("http://" + server.host() + "/help/privacyPolicy.html", url);
        InputStream page = new URL(url).openStream();
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<title>隐私政策</title>"));
        page.close();
    }

    @Test
    public void feedbackCountsChecksThePhoneAndSends() {
        StandIn.login("feedback-user");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.tvFeedback);
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);

        // Leading and trailing spaces count toward the limit: two spaces, five characters and one
        // space give 8 of 500.
        type(feedback, R.id.edt_content, "  结算页太慢 ");
        assertEquals("8/500", ((TextView) feedback.findViewById(R.id.tv_feedback_num)).getText().toString());
        // A 7-digit number is rejected with the mobile toast and the screen stays open; the
        // 11-digit number below is accepted.
        type(feedback, R.id.et_feed_back_mobile, "1391234");
        click(feedback, R.id.txt_right_btn);
        assertEquals(feedback.getString(R.string.feedback_toast_mobile_empty), StandIn.latestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_feed_back_mobile, "13912345678");
        click(feedback, R.id.txt_right_btn);
        waitForToast(feedback.getString(R.string.feedback_toast_commit_success));
        assertTrue(feedback.isFinishing());
        // The stored content must equal the text without its spaces, which feedbackOf compares
        // against.
        assertTrue(feedbackOf("feedback-user"));
    }

    /**
     * Returns true only if one stored feedback matches the account, the trimmed content and the
     * mobile together; the scan holds the list's monitor while iterating it.
     */
    private static boolean feedbackOf(String account) {
        synchronized (server.account.feedbacks) {
            for (com.google.gson.JsonObject f : server.account.feedbacks) {
                if (account.equals(f.get("account").getAsString()) && "结算页太慢".equals(f.get("content").getAsString())
                        && "13912345678".equals(f.get("mobile").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpCentreShowsOneRowPerItemAndATapOpensItsPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.txtHelpCenter);
        final HelpCenterActivity help = next(settings, HelpCenterActivity.class);
        // After its load the help centre fills parentView with one LinearLayout per section: two
        // here, the first with 3 children and the second with 2.
        final LinearLayout parent = (LinearLayout) help.findViewById(R.id.parentView);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parent.getChildCount() == 2;
            }
        });
        LinearLayout firstSection = (LinearLayout) parent.getChildAt(0);
        assertEquals(3, firstSection.getChildCount());
        assertEquals(2, ((LinearLayout) parent.getChildAt(1)).getChildCount());
        // The child at index 1 of the first section is the row titled 支付方式; its first child holds
        // the title.
        SectionRowView row = (SectionRowView) firstSection.getChildAt(1);
        assertEquals("支付方式", ((TextView) row.getChildAt(0)).getText().toString());

        row.performClick();
        // Idling the main looper runs whatever the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals("http://" + server.host() + "/help/payment.html", web.getStringExtra("url"));
        // A second read returning null shows the tap started exactly one activity.
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
