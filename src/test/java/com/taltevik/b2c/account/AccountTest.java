/*
 * Drives the account screens under Robolectric against the local shop server in server, checking
 * both what the screens show and the server's state. The helpers click a view and then idle the
 * main looper so posted work runs. They also build the activity that another one started from its
 * Intent, and poll through StandIn.waitUntil for results that arrive later, such as a toast, a
 * text or a visibility change. Tests that depend on the session set it first through StandIn.login
 * or StandIn.logout.
 */
package com.taltevik.b2c.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.LoginActivity;
import com.taltevik.b2c.activity.RegisterActivity;
import com.taltevik.b2c.activity.SettingActivity;
import com.taltevik.b2c.activity.UserProfileActivity;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;
import com.xiaomi.account.openauth.e;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, logout and profile against the stand-in server; the screen helpers the other account tests share. */
public class AccountTest extends AppTest {

    static void click(Activity activity, int id) {
        // Idling after the click runs what the click posted, so assertions see its direct effects;
        // anything that finishes later needs the wait helpers.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that the activity started last, from the Intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This consumes the recorded start. It fails with an assertion if another screen was
        // started, and with a NullPointerException on getComponent if none was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void waitForToast(final String text) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by another one does
                // not satisfy the wait.
                return text.equals(StandIn.latestToast());
            }
        });
    }

    static void waitForUsername(final Activity profile, final String username) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the profile screen has filled in the username.
                return username.equals(((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
            }
        });
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void waitUntilVisible(final Activity activity, final int id) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Clicks a button (btnPositive / btnNegative) of the dialog shown last. */
    static void clickDialog(int button) {
        // Reads the dialog shown last, so it must follow straight after the click that opened the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginIsRefusedUntilTheSignInHasATokenThenKeepsTheSessionInMemory() {
        // The login starts from no session.
        StandIn.logout();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no session, the feedback entry opens LoginActivity, as the next line asserts.
        click(settings, R.id.tvFeedback);
        LoginActivity login = next(settings, LoginActivity.class);

        // With no access token set, the login ends with the cancelled toast and no session.
        click(login, R.id.button_login);
        waitForToast("授权取消");
        assertFalse(AccountManager.isLoggedIn());

        e.setAccessToken("mi-access-1");
        try {
            click(login, R.id.button_login);
            waitForToast(login.getString(R.string.login_activity_login_error));
        } finally {
            // Clearing the token in finally keeps it from reaching other tests even when the wait
            // fails.
            e.setAccessToken(null);
        }
        // the native key stand-in refuses: the token is kept in memory only, the screen stays
        assertTrue(AccountManager.isLoggedIn());
        // The server names the account from the token: "mi-access-1" becomes "mi_mi-access-1".
        assertEquals("mi_mi-access-1", server.state.userByToken(AccountManager.getToken()).account);
        assertFalse(login.isFinishing());
        // later requests carry it as App-Token
        waitForUsername(Robolectric.buildActivity(UserProfileActivity.class).setup().get(), "mi_mi-access-1");
    }

    @Test
    public void registerSendsACodeChecksItAndCreatesTheAccount() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_account, "13912345678");
        click(register, R.id.tv_send_code);
        waitForToast(register.getString(R.string.register_page_prompt_send_sms_code));
        TextView sendCode = (TextView) register.findViewById(R.id.tv_send_code);
        assertFalse(sendCode.isEnabled());
        // After a code is sent the button is disabled and shows its countdown text at 59.
        assertEquals("59秒后重新获取", sendCode.getText().toString());

        // Uses the code the server generated for this phone, so the test never guesses it.
        type(register, R.id.et_sms_code, server.account.smsCode("13912345678"));
        click(register, R.id.tv_register_next_step);
        waitUntilVisible(register, R.id.register2ndStepLayout);
        type(register, R.id.et_register_password, "secret#1");
        type(register, R.id.et_register_confirm_password, "secret#1");
        click(register, R.id.tv_register);
        waitForToast(register.getString(R.string.register_page_prompt_register_success));
        // Success finishes the screen, and the server now holds the account.
        assertTrue(register.isFinishing());
        assertNotNull(server.state.findAccount("13912345678"));
    }

    @Test
    public void registerChecksThePhoneTheCodeAndThePasswords() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_account, "23912345678");
        click(register, R.id.tv_send_code);
        // The toast is checked without waiting and the server issued no code, so this phone is
        // refused before any request.
        assertEquals(register.getString(R.string.login_activity_invalid_phone_number), StandIn.latestToast());
        assertNull(server.account.smsCode("23912345678"));

        // a code that is not the one sent: the server's message, still step one
        type(register, R.id.et_register_account, "13912340000");
        click(register, R.id.tv_send_code);
        waitForToast(register.getString(R.string.register_page_prompt_send_sms_code));
        // Chooses a code that cannot match: "000001" if the real code is "000000", otherwise
        // "000000".
        String wrong = server.account.smsCode("13912340000").equals("000000") ? "000001" : "000000";
        type(register, R.id.et_sms_code, wrong);
        click(register, R.id.tv_register_next_step);
        waitForToast("验证码错误");
        assertEquals(View.VISIBLE, register.findViewById(R.id.register1stStepLayout).getVisibility());

        type(register, R.id.et_sms_code, server.account.smsCode("13912340000"));
        click(register, R.id.tv_register_next_step);
        waitUntilVisible(register, R.id.register2ndStepLayout);
        type(register, R.id.et_register_password, "abc12");
        type(register, R.id.et_register_confirm_password, "abc12");
        click(register, R.id.tv_register);
        // "abc12" fails the password rule at once, with no request made.
        assertEquals(register.getString(R.string.register_activity_invalid_password), StandIn.latestToast());
        // "abc123" passes the rule but the confirm field still holds "abc12", so the mismatch
        // toast follows.
        type(register, R.id.et_register_password, "abc123");
        click(register, R.id.tv_register);
        assertEquals(register.getString(R.string.register_activity_two_password_different), StandIn.latestToast());
        // Neither failure created the account.
        assertNull(server.state.findAccount("13912340000"));
    }

    @Test
    public void logoutFromSettingsClosesTheSessionOnTheServerAndHere() {
        StandIn.login("logout-user");
        // The token is taken before logout clears it, so the server can be checked for it
        // afterwards.
        final String token = AccountManager.getToken();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnLogout).getVisibility());

        click(settings, R.id.btnLogout);
        clickDialog(R.id.btnPositive);
        // The local session, toast and finish are in place at once; the server closes its session
        // later, hence the poll below.
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(settings.getString(R.string.mine_toast_logout_success), StandIn.latestToast());
        assertTrue(settings.isFinishing());
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state.userByToken(token) == null;
            }
        });
    }

    @Test
    public void profileLoadsEditsUploadsTheAvatarAndSaves() throws Exception {
        // The returned record is the server's own copy of the user; the saved fields are read from
        // it at the end.
        State.User user = StandIn.login("profile-user");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        waitForUsername(profile, "profile-user");
        type(profile, R.id.et_nickname, "小明");
        click(profile, R.id.rb_female);
        click(profile, R.id.tv_select_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May, shown as "1990-5-20" without zero padding.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-5-20", ((TextView) profile.findViewById(R.id.tv_select_birthday)).getText().toString());

        // avatar: gallery, then the crop writes its output file, then the upload
        click(profile, R.id.img_avatar);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Item 1 of the chooser list opens the gallery, as the ACTION_PICK assert below confirms.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Handing back a picked image makes the screen start the crop next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes its image to the EXTRA_OUTPUT file; the test writes an 8x8 PNG there
        // itself.
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result Intent is empty, so what follows uses the file written above.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits for the dialog shown last to close, which the test takes as the end of the upload.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // Saves the edits.
        click(profile, R.id.txt_right_btn);
        waitForToast(profile.getString(R.string.user_edit_update_success));
        assertTrue(profile.isFinishing());
        assertEquals("小明", user.nickname);
        // The female choice is stored as sex "1".
        assertEquals("1", user.profile.get("sex").getAsString());
        assertEquals("1990-5-20", user.profile.get("birthday").getAsString());
        // An avatar URL under the server's /upload/ path shows the upload finished before the
        // save.
        assertTrue(user.profile.get("avatar").getAsString().startsWith("http://" + server.host() + "/upload/"));
    }
}
