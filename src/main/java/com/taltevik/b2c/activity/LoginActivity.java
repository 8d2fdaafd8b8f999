/*
 * Login screen that gets a token through the imported openauth library and exchanges it with the
 * app's server. A click runs loginWithFallback, and runOauthTask executes the token task on an
 * AsyncTask, whose onPostExecute calls loginWithToken, runs the stored fallback, or shows a
 * message. The fallback is loginSilently, which clears fallbackCallback before its own task, so
 * each click gives at most one retry. A successful server reply stores the login with
 * AccountManager and finishes with RESULT_OK for startForResult callers.
 */
package com.taltevik.b2c.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.LoginResult;
import com.taltevik.b2c.net.OauthLoginRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.c;
import com.xiaomi.account.openauth.d;
import com.xiaomi.account.openauth.e;

import java.io.IOException;

/**
 * 小米登录
 */
public class LoginActivity extends TopBarActivity {

    /**
     * Log tag for the fallback and error messages below.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Passed both to the token task builders and, as a string, to OauthLoginRequest, so both uses
     * always see the same value.
     */
    public static final Long APP_ID = 0L;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the last value from runOauthTask that matched type d, and it is kept between attempts
     * and read again in onPostExecute.
     */
    d authResult;

    /**
     * Kept so onDestroy can cancel the running task.
     */
    private AsyncTask loginTask;
    /**
     * Non-null only during the first attempt of a click, and whether it is set decides if a
     * failure retries or shows a message.
     */
    private FallbackCallback fallbackCallback;

    @BindView(R.id.button_login)
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milogin);
        ButterKnife.bind(this);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts with a fallback that switches to loginSilently, so a first
                // failure retries once and a second failure shows a message.
                loginWithFallback(new FallbackCallback() {
                    @Override
                    public void onFallback() {
                        loginSilently();
                    }
                });
            }
        });

        setTitle(R.string.login_title);
    }

    /**
     * 带降级处理的登录：授权出错或失败时执行降级回调
     */
    private void loginWithFallback(FallbackCallback cb) {
        // Set before the task runs because onPostExecute reads this field, not the argument, when
        // the result arrives.
        fallbackCallback = cb;
        // Same builder chain as loginSilently except for the extra "token" argument in the last
        // call.
        c<d> task = new e()
                .a(APP_ID.longValue())
                .a("http://passport.example/oauth/hs/loginBack")
                .a(this, "token");
        runOauthTask(task);
    }

    /**
     * 无降级处理的登录：失败时提示用户
     */
    private void loginSilently() {
        // Cleared first so any failure of this second attempt ends in a toast instead of another
        // fallback.
        fallbackCallback = null;
        c<d> task = new e()
                .a(APP_ID.longValue())
                .a("http://passport.example/oauth/hs/loginBack")
                .a(this);
        runOauthTask(task);
    }

    private <V> void runOauthTask(final c<V> task) {
        loginTask = new AsyncTask<Void, Void, V>() {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            Exception error;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    // Only these three exception types are caught, and in each case result stays
                    // null and error records the exception.
                    result = task.b();
                } catch (IOException e) {
                    error = e;
                } catch (OperationCanceledException e) {
                    error = e;
                } catch (XMAuthericationException e) {
                    error = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V value) {
                String errMsg = null;
                // Trace: a non-null value with a non-empty token goes to loginWithToken; a
                // non-null value with an empty token sets the token-failure message; null with
                // error set gives the cancel message; null without error gives the generic failure
                // message.
                if (value != null) {
                    if (value instanceof d) {
                        authResult = (d) value;
                    }
                    if (fallbackCallback != null && authResult.d()) {
                        // 拿到授权结果之后，如果需要降级，则执行降级逻辑
                        fallbackCallback.onFallback();
                        Logger.logInfo(TAG, String.format("xiaomi fast oauth error : %d, %s",
                                authResult.b(), authResult.c()));
                        return;
                    }
                    String tokenResult = authResult.a();
                    if (!StringUtils.isEmpty(tokenResult)) {
                        loginWithToken(tokenResult);
                        return;
                    }
                    errMsg = "获取授权token失败";
                } else if (error != null) {
                    errMsg = "授权取消";
                    Logger.logVerbose(TAG, "xiaomi oauth error", error);
                } else {
                    errMsg = "授权失败";
                }
                // A pending fallback takes precedence over the message, so on the first attempt
                // the user sees nothing while loginSilently runs, and only the second attempt
                // shows errMsg.
                if (fallbackCallback != null) {
                    fallbackCallback.onFallback();
                } else if (errMsg != null) {
                    Toaster.showText(errMsg);
                }
            }
        }.execute();
    }

    private void loginWithToken(String token) {
        OauthLoginRequest request = new OauthLoginRequest(this, token, String.valueOf(APP_ID));
        request.setShowDialog(true);
        request
                .setListener(new ApiTask.ResultListener() {
                    @Override
                    public void onResult(ApiTask task, Object data) {
                        // A nonzero task code is reported as a network error, while null data ends
                        // silently.
                        if (task.resultCode != 0) {
                            Toaster.showToastResId(R.string.network_error);
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        try {
                            LoginResult loginResult = (LoginResult) data;
                            // Success requires the server's result code to be the string "0", and
                            // any other code shows the server's own message.
                            if ("0".equals(loginResult.getResultCode())
                                    ) {
                                AccountManager.login(loginResult.getLoginInfo());

                                // RESULT_OK reaches a caller only when this screen was started
                                // through startForResult.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toaster.showText(loginResult.getMessage());
                            }
                        } catch (Exception e) {
                            Logger.logWarn(TAG, "set login data error", e);
                            AnalyticsUtil.sendException(LoginActivity.this,e);
                            Toaster.showToastResId(R.string.login_activity_login_error);
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTask != null && !loginTask.isCancelled()) {
            // cancel(false) lets doInBackground run to its end without interruption, but AsyncTask
            // then skips onPostExecute, so no login or toast follows once the screen is destroyed.
            loginTask.cancel(false);
        }
    }

    /**
     * Hook that onPostExecute runs instead of showing an error while a first attempt is pending.
     */
    private interface FallbackCallback {
        void onFallback();
    }
}
