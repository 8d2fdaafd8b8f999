/*
 * Exercises the update check run by SettingActivity and UpdateChecker: the prompt dialog,
 * downloading the package, the install intent and notification, how the server's latestVersion and
 * minVersion choose between a latest-version toast, an optional prompt and a forced one, and the
 * 24-hour hold after "later". waitForPrompt polls for the prompt dialog by its title, and
 * autoCheck waits for the sticky UpgradeEvent that marks a finished automatic check. The version
 * test edits the catalogue object on `server` and restores it in finally, since the other tests
 * here expect its default version 2.
 */
package com.taltevik.b2c.account;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.SettingActivity;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.taltevik.b2c.update.DownloadTask;
import com.taltevik.b2c.update.UpdateChecker;
import com.taltevik.b2c.update.UpgradeEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static com.taltevik.b2c.account.AccountTest.click;
import static com.taltevik.b2c.account.AccountTest.clickDialog;
import static com.taltevik.b2c.account.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings' update check: the client's version (1) against the stand-in's latest (catalogue latestVersion). */
public class UpdateTest extends AppTest {

    /** Waits for the update prompt ("发现新版本") to show and returns it. */
    private static Dialog waitForPrompt() {
        // The match is on the title text, not on any dialog, because another dialog may be the
        // latest one; the null check on txtTitle passes over dialogs without that view.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.txtTitle) != null
                        && "发现新版本".equals(((TextView) d.findViewById(R.id.txtTitle)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkForUpdateDownloadsTheApkAndHandsItToTheInstaller() {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.layoutCheckUpdate);
        Dialog prompt = waitForPrompt();
        // With the server's default latestVersion 2 and minVersion 1 the update is optional, so
        // "later" is shown, and the settings row marks a new version.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnNegative).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingPageNewVersionIndicator).getVisibility());

        clickDialog(R.id.btnPositive);
        // The download runs off the main thread; the install intent appears on the activity's
        // shadow only once it has finished.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(settings).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file name carries the server's version, 2 here; over 40000 bytes shows a full
        // package arrived, not an empty file.
        assertEquals("b2c-2.apk", apk.getName());
        assertTrue(apk.length() > 40000);
    }

    @Test
    public void theInstallNotificationStaysAfterTheDownload() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.layoutCheckUpdate);
        waitForPrompt();
        clickDialog(R.id.btnPositive);
        // the download's thread hands the apk to the installer and ends
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each running DownloadTask thread is joined for up to 20 s, so the notification is
            // read only after the download thread has ended.
            if (t instanceof DownloadTask) {
                t.join(20000);
            }
        }
        assertNotNull(shadowOf(settings).peekNextStartedActivity());
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.layout.view_notification, and its ticker
        // must read the download-complete text.
        Notification done = shadowOf(manager).getNotification(R.layout.view_notification);
        assertNotNull(done);
        assertEquals(settings.getString(R.string.upgrade_download_complete), done.tickerText.toString());
    }

    @Test
    public void theServersStatusDecidesBetweenLatestOptionalAndForced() {
        JsonObject latest = server.catalogue.root.getAsJsonObject("latestVersion");
        try {
            // Version 1 equals the client's, so the check answers with the latest-version toast
            // and opens no prompt.
            latest.addProperty("version", 1);
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Dialog before = ShadowDialog.getLatestDialog();
            click(settings, R.id.layoutCheckUpdate);
            waitForToast(settings.getString(R.string.upgrade_prompt_latest_version));
            // Either no dialog was created since the check began, or the latest one is not
            // showing.
            assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());

            // below the minimum version: forced, no "later"
            latest.addProperty("version", 3);
            // minVersion 2 is above the client's 1, so the prompt is forced and its btnNegative is
            // GONE.
            latest.addProperty("minVersion", 2);
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            click(settings, R.id.layoutCheckUpdate);
            assertEquals(View.GONE, waitForPrompt().findViewById(R.id.btnNegative).getVisibility());
        } finally {
            // Restores latestVersion 2 and minVersion 1, which the other tests rely on, even when
            // an assertion above failed.
            latest.addProperty("version", 2);
            latest.addProperty("minVersion", 1);
        }
    }

    @Test
    public void laterSuppressesTheAutomaticPromptFor24Hours() {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // never put off before (the tests' default is "later" just now)
        PreferenceHelper prefs = PreferenceHelper.getInstance(host, "b2c_app_settings");
        // A value of 0 means the prompt was never put off, so checkUpdate(true), the automatic
        // check, shows it.
        prefs.putLong("delay_update_time", 0L);
        new UpdateChecker(host).checkUpdate(true);
        waitForPrompt();
        clickDialog(R.id.btnNegative);
        // Tapping "later" stores a time above 0 in delay_update_time.
        long later = prefs.getLong("delay_update_time", 0L);
        assertTrue(later > 0);

        Dialog before = autoCheck(host);
        // Within the hold the automatic check finishes, its UpgradeEvent arrives, yet no new
        // dialog appears, so the latest dialog is the same object.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Moving the stored time back 25 × 3600 × 1000 = 90000000 ms puts it past the 24-hour
        // hold, so the next automatic check shows a new prompt.
        prefs.putLong("delay_update_time", later - 25 * 3600 * 1000L);
        before = autoCheck(host);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        waitForPrompt();
    }

    /** Runs the automatic check (as MainActivity does) until its result is in; returns the dialog shown before. */
    private static Dialog autoCheck(SettingActivity host) {
        // Removing the sticky UpgradeEvent first means the wait below ends only on the event this
        // check posts, not on one left by an earlier check.
        Dialog before = ShadowDialog.getLatestDialog();
        EventBus.getDefault().removeStickyEvent(UpgradeEvent.class);
        new UpdateChecker(host).checkUpdate(true);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(UpgradeEvent.class) != null;
            }
        });
        return before;
    }
}
