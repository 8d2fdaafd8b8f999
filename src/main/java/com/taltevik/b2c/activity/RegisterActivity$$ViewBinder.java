/*
 * Connects the views of RegisterActivity's layout to its annotated fields and routes clicks on the
 * send-code, next-step and register views to its onClick. bind creates a RegisterViewUnbinder,
 * whose constructor does every lookup and keeps the three clickable views. unbind must run once,
 * after which the target's fields are null and those views no longer have listeners.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new RegisterActivity$$ViewBinder.RegisterViewUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and the three views that were given listeners, so unbind can detach exactly
     * what the constructor attached.
     */
    protected static class RegisterViewUnbinder<T extends RegisterActivity> implements Unbinder {
        protected T target;
        private View sendCodeView;
        private View nextStepView;
        private View registerView;

        protected RegisterViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // Each required lookup fails if the id is missing from source, and the quoted
            // description names the field in that error.
            target.register1stStepLayout = finder.findRequiredView(source, R.id.register1stStepLayout, "field 'register1stStepLayout'");
            target.register2ndStepLayout = finder.findRequiredView(source, R.id.register2ndStepLayout, "field 'register2ndStepLayout'");
            target.et_register_account = finder.findRequiredViewAsType(source, R.id.et_register_account, "field 'et_register_account'", EditText.class);
            target.et_sms_code = finder.findRequiredViewAsType(source, R.id.et_sms_code, "field 'et_sms_code'", EditText.class);
            View view = finder.findRequiredView(source, R.id.tv_send_code, "field 'sendCode' and method 'onClick'");
            target.sendCode = (TextView) finder.castView(view, R.id.tv_send_code, "field 'sendCode'");
            sendCodeView = view;
            // The debouncing listener filters rapid repeat clicks before forwarding to
            // target.onClick, which dispatches on the view id.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_register_next_step, "field 'tv_register_next_stop' and method 'onClick'");
            target.tv_register_next_stop = (Button) finder.castView(view, R.id.tv_register_next_step, "field 'tv_register_next_stop'");
            nextStepView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            target.registerPassword = finder.findRequiredViewAsType(source, R.id.et_register_password, "field 'registerPassword'", EditText.class);
            target.registerConfirmPassword = finder.findRequiredViewAsType(source, R.id.et_register_confirm_password, "field 'registerConfirmPassword'", EditText.class);
            target.registerAgreementTv = finder.findRequiredViewAsType(source, R.id.tv_register_agreement, "field 'registerAgreementTv'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_register, "field 'registerTv' and method 'onClick'");
            target.registerTv = (Button) finder.castView(view, R.id.tv_register, "field 'registerTv'");
            registerView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws instead of clearing twice.
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.register1stStepLayout = null;
                target.register2ndStepLayout = null;
                target.et_register_account = null;
                target.et_sms_code = null;
                target.sendCode = null;
                target.tv_register_next_stop = null;
                target.registerPassword = null;
                target.registerConfirmPassword = null;
                target.registerAgreementTv = null;
                target.registerTv = null;
                // Listeners are removed as well as fields, because each anonymous listener still
                // references the target.
                this.sendCodeView.setOnClickListener(null);
                this.sendCodeView = null;
                this.nextStepView.setOnClickListener(null);
                this.nextStepView = null;
                this.registerView.setOnClickListener(null);
                this.registerView = null;
                this.target = null;
            }
        }
    }
}
