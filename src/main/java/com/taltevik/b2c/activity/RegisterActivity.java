/*
 * Runs phone-number registration in two steps shown within one layout. In step one the user
 * requests an SMS code, which starts a 60-second countdown on the send button, and then submits
 * the phone number and code for checking. Success hides step one and shows the password step. Step
 * two validates both password fields and sends the account and code saved in step one together
 * with the passwords, finishing the screen on success. Text watchers keep each step's button
 * enabled only while its fields are filled, and leaving with a phone number or code entered asks
 * for confirmation first.
 */
package com.taltevik.b2c.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.net.CheckMobileSmsCodeRequest;
import com.taltevik.b2c.net.RegisterRequest;
import com.taltevik.b2c.net.SendSmsCodeRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.util.ViewUtil;
import com.taltevik.b2c.view.IntervalCountDownTimer;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

public class RegisterActivity extends TopBarActivity {

    @BindView(R.id.register1stStepLayout) View register1stStepLayout;
    @BindView(R.id.register2ndStepLayout) View register2ndStepLayout;
    @BindView(R.id.et_register_account) EditText et_register_account;
    @BindView(R.id.et_sms_code) EditText et_sms_code;
    @BindView(R.id.tv_send_code) TextView sendCode;
    @BindView(R.id.tv_register_next_step) Button tv_register_next_stop;
    @BindView(R.id.et_register_password) EditText registerPassword;
    @BindView(R.id.et_register_confirm_password) EditText registerConfirmPassword;
    @BindView(R.id.tv_register_agreement) TextView registerAgreementTv;
    @BindView(R.id.tv_register) Button registerTv;

    /**
     * Counts down one minute in one-second ticks and keeps the send button disabled meanwhile. For
     * example, 42,500 ms left shows 42, because the division truncates. onFinish restores the
     * label and re-enables the button.
     */
    private IntervalCountDownTimer countDownTimer = new IntervalCountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCode.setEnabled(false);
            sendCode.setText(getString(R.string.register_page_get_sms_code_again_wait, millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish() {
            sendCode.setText(getString(R.string.register_page_get_sms_code_again));
            sendCode.setEnabled(true);
        }
    };

    /**
     * The phone number and code as they were when step one was submitted. Step two sends these
     * values, not the current field text.
     */
    private String account;
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        setTitle(R.string.register_page_title);

        setupAgreementLink();
        setupInputWatchers();
    }

    private void setupInputWatchers() {
        et_register_account.addTextChangedListener(new InputWatcher());
        et_sms_code.addTextChangedListener(new InputWatcher());
        registerPassword.addTextChangedListener(new InputWatcher());
        registerConfirmPassword.addTextChangedListener(new InputWatcher());
    }

    private void setupAgreementLink() {
        // which is the index of the tapped agreement link: 0 opens the registration agreement page
        // and 1 the privacy policy, each as a path under the alternate base URL.
        ViewUtil.linkAgreements(registerAgreementTv, ContextCompat.getColor(getActivity(), R.color.register_agreement_link_text), new ViewUtil.AgreementClickListener() {
            @Override
            public void onAgreementClick(int which) {
                if (which == 0) {
                    SingleWebViewActivity.startWithAltBaseUrl(getActivity(), "/help/registrationAgreement.html");
                } else if (which == 1) {
                    SingleWebViewActivity.startWithAltBaseUrl(getActivity(), "/help/privacyPolicy.html");
                }
            }
        });
    }

    @OnClick({R.id.tv_send_code, R.id.tv_register_next_step, R.id.tv_register})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_send_code:
                // Sending a code needs a non-empty, valid phone number. The code field is not
                // checked on this path.
                String account = getAccount();
                if (StringUtils.isEmpty(account)) {
                    Toaster.showToastResId(R.string.login_activity_empty_user_name);
                } else if (!DeviceUtil.isValidPhone(account)) {
                    Toaster.showText(getString(R.string.login_activity_invalid_phone_number));
                }else {
                    sendSmsCode();
                }
                break;
            case R.id.tv_register_next_step:
                if (validateAccountStep()) {
                    submitAccount();
                }
                break;
            case R.id.tv_register:
                if (validatePasswordStep()) {
                    submitRegistration();
                }
                break;
        }
    }

    private void sendSmsCode() {
        final SendSmsCodeRequest smsRequest = new SendSmsCodeRequest(this, true, getAccount(), 1);
        smsRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // The countdown starts only on a successful, non-null response, so after a failed
                // send the button stays usable at once.
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (data != null) {
                        Toaster.showToastResId(R.string.register_page_prompt_send_sms_code);
                        countDownTimer.start();
                    }
                }
            }
        });
        smsRequest.start();
    }

    /**
     * 提交用户填写的手机号和验证码校验
     */
    private void submitAccount() {
        // Saved before the request is sent, so later edits to the step-one fields do not change
        // what submitRegistration sends.
        account = getAccount();
        smsCode = getSmsCode();

        final CheckMobileSmsCodeRequest smsRequest = new CheckMobileSmsCodeRequest(this, true, account, smsCode);
        smsRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (data != null) {
                        // Only a non-null success advances to step two. A failure leaves step one
                        // visible with a toast.
                        showSecondStep();
                    }
                }
            }
        });
        smsRequest.start();
    }

    private void showSecondStep() {
        register1stStepLayout.setVisibility(View.GONE);
        register2ndStepLayout.setVisibility(View.VISIBLE);
        setTitle(R.string.register_page_title_second_step);
    }

    @NonNull
    private String getAccount() {
        return et_register_account.getText().toString();
    }

    /**
     * Checks in order and stops at the first failure: empty phone, invalid phone, then empty
     * trimmed code, each with its own message.
     */
    private boolean validateAccountStep() {
        boolean valid = false;
        String temp;

        if (StringUtils.isEmpty((temp = getAccount()))) {
            Toaster.showText(getString(R.string.login_activity_empty_user_name));
            et_register_account.setFocusable(true);
        } else if (!DeviceUtil.isValidPhone(temp)) {
            Toaster.showText(getString(R.string.login_activity_invalid_phone_number));
            et_register_account.setFocusable(true);
        } else if (StringUtils.isEmpty(getSmsCode())) {
            Toaster.showText(getString(R.string.register_activity_empty_sms_code));
            et_sms_code.setFocusable(true);
        } else {
            valid = true;
        }
        return valid;
    }

    @NonNull
    private String getSmsCode() {
        // Trimmed, so a code made only of spaces counts as empty here and in the watcher.
        return et_sms_code.getText().toString().trim();
    }

    private boolean validatePasswordStep() {
        boolean valid = false;
        String temp;

        // Checks in order, and the first failing rule shows its message: empty password, pattern
        // check, empty confirmation, then mismatch.
        if (StringUtils.isEmpty(temp = getPassword())) {
            Toaster.showToastResId(R.string.login_activity_empty_password);
            registerPassword.setFocusable(true);
        } else if (!isValidPassword(temp)) {
            Toaster.showToastResId(R.string.register_activity_invalid_password);
            registerPassword.setFocusable(true);
        } else if (StringUtils.isEmpty(temp = getConfirmPassword())) {
            Toaster.showToastResId(R.string.register_activity_empty_confirm_password);
            registerConfirmPassword.setFocusable(true);
        } else if (!temp.equals(getPassword())) {
            Toaster.showToastResId(R.string.register_activity_two_password_different);
            registerPassword.setFocusable(true);
        } else {
            valid = true;
        }
        return valid;
    }

    private void showQuitDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(RegisterActivity.this);
        builder.setMessage(R.string.register_page_quit_confirm_dialog_title)
                .setPositiveButton(R.string.dialog_positive_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_negative_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The account is not trimmed here, so a phone field holding only spaces still brings up
        // the dialog.
        if (StringUtils.isEmpty(getAccount()) && StringUtils.isEmpty(getSmsCode())) {
            super.onBackPressed();
        } else {
            showQuitDialog();
        }
    }

    private String getPassword() {
        return registerPassword.getText().toString();
    }

    private String getConfirmPassword() {
        return registerConfirmPassword.getText().toString();
    }

    private static boolean isValidPassword(String password) {
        // Accepts 6 to 25 characters, each a digit, an ASCII letter or one of the listed symbols.
        // For example, abc12 fails on length, abc123 passes, and any password containing a space
        // fails.
        return password != null && password.matches("^[0-9a-zA-Z~!@#\\$%\\^&\\*()_\\+`\\-={}\\[\\]<>\\?]{6,25}$");
    }

    private void submitRegistration() {
        final String password = getPassword();
        String confirmPassword = getConfirmPassword();

        // Uses the account and smsCode stored by submitAccount, which are set only once step one
        // has been submitted.
        final RegisterRequest registerRequest = new RegisterRequest(this, true, account, smsCode, password, confirmPassword);
        registerRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (data != null) {
                        Toaster.showToastResId(R.string.register_page_prompt_register_success);
                        finish();
                    }
                }
            }
        });
        registerRequest.start();
    }

    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence star, int s, int i, int i1) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the visible step's button is updated. Each watcher instance serves one field
            // but checks both fields of its step, trimming them first.
            if (register1stStepLayout.getVisibility()==View.VISIBLE) {
                if (!StringUtils.isEmpty(getAccount().trim()) && !StringUtils.isEmpty(getSmsCode())) {
                    tv_register_next_stop.setEnabled(true);
                } else {
                    tv_register_next_stop.setEnabled(false);
                }
            }
            if (register2ndStepLayout.getVisibility() ==View.VISIBLE) {
                if (!StringUtils.isEmpty(getPassword().trim()) && !StringUtils.isEmpty(getConfirmPassword().trim())) {
                    registerTv.setEnabled(true);
                } else {
                    registerTv.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the base teardown, so no further tick or finish callback updates
        // sendCode.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
