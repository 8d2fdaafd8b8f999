/*
 * Feedback form with a content box, an optional phone box and a live character counter. onCreate
 * binds the views, attaches the counter watcher and puts a submit action into the top bar.
 * Pressing it runs validateInput, which stores the trimmed inputs in the content and mobile
 * fields, and submit then sends those fields in an AddFeedbackRequest. The screen closes only when
 * the reply parses as JSON with isSuccess set to true.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.net.AddFeedbackRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends TopBarActivity {

    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.et_feed_back_mobile)
    EditText edtMobile;
    @BindView(R.id.tv_feedback_num)
    TextView tv_feedback_num;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /**
     * Written by validateInput on each submit attempt and read right after by submit, and they
     * hold trimmed text.
     */
    private String content;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initContentWatcher();
        initTopBar();
    }

    /**
     * 监听反馈信息输入改变
     */
    private void initContentWatcher() {
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts the raw, untrimmed text, so typing "ab " shows 3 followed by the
                // feedback_content_num string, while submit later sends "ab".
                tv_feedback_num.setText(s.toString().length() + getString(R.string.feedback_content_num));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTopBar() {
        setTitle(getString(R.string.title_feedback));
        setRightText(R.string.feedback_right_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * An empty phone is accepted, but a non-empty one must pass isValidPhone. The phone is checked
     * first: if "123" fails that check, the phone message shows and content is not examined.
     * Returns true only when the phone is empty or valid and the content is non-empty after
     * trimming.
     */
    private boolean validateInput() {
        boolean valid = false;
        // check submit data
        content = edtContent.getText().toString().trim();
        mobile = edtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || StringUtils.isValidPhone(mobile)) {
            if (TextUtils.isEmpty(content)) {
                Toaster.showToastResId(R.string.feedback_toast_content_empty);
            } else {
                valid = true;
            }
        } else {
            Toaster.showToastResId(R.string.feedback_toast_mobile_empty);
        }
        return valid;
    }

    public void submit() {
        if (validateInput()) {
            // content and mobile are the values just stored by validateInput.
            AddFeedbackRequest request = new AddFeedbackRequest(getActivity(), content, mobile);
            request.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object data) {
                    // A nonzero result code, null data, a reply without isSuccess true, or
                    // unparsable JSON all leave the screen open with no message.
                    if (task.resultCode == 0) {
                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data.toString());
                                if (jsonObject.optBoolean("isSuccess")) {
                                    Toaster.showToastResId(R.string.feedback_toast_commit_success);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            request.start();
            addTask(request);
        }
    }

}
