/*
 * Holds view helpers. It inflates a ViewStub once and reuses the view it returns, hides views, and
 * turns agreement titles between 《 and 》 in a TextView into coloured clickable links numbered in
 * order. It also picks the notification icon by platform version and shows a badge count capped at
 * "99+".
 */
package com.taltevik.b2c.util;

import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.taltevik.b2c.R;

public class ViewUtil {

    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * Pass the view returned by an earlier call as inflated, so the stub is only inflated once.
     * The click listener is attached only at that first inflation.
     */
    public static View showStubView(ViewStub viewStub, View inflated, View.OnClickListener onClickListener) {
        if (inflated == null) {
            inflated = viewStub.inflate();
            inflated.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                inflated.setOnClickListener(onClickListener);
            }
        } else {
            inflated.setVisibility(View.VISIBLE);
        }
        return inflated;
    }

    public static void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public interface AgreementClickListener {
        void onAgreementClick(int anchor);
    }

    public static void linkAgreements(TextView textView, final int primaryColor, final AgreementClickListener listener) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        int offset = 0;
        int anchor = 0;
        int linkStartLeft;
        int linkStartRight;
        // Each 《 pairs with the next 》 after it, and the span covers both brackets, so the end is
        // linkStartRight + 1 as an exclusive index. In "Read 《A》 and 《B》", 《A》 gets anchor 0, the
        // search resumes after its 》, and 《B》 gets anchor 1.
        while ((linkStartLeft = text.indexOf("《", offset)) >= 0) {
            if ((linkStartRight = text.indexOf("》", linkStartLeft)) >= 0) {
                // Copied to a final local so each span reports its own index and not the counter's
                // final value.
                final int agreementIndex = anchor;
                ClickableSpan agreementLink = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAgreementClick(agreementIndex);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Turns off the default link underline. The colour comes from the separate
                        // ForegroundColorSpan.
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(agreementLink, linkStartLeft, linkStartRight + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(primaryColor),
                        linkStartLeft, linkStartRight + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = linkStartRight + 1;
                anchor++;
            } else {
                Logger.logWarn(TAG, "no closing tag for agreement link");
                // An unmatched 《 ends the scan, and links set before it are kept.
                break;
            }
        }
        // Without LinkMovementMethod, clicks on ClickableSpan would not be delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    public static int getNotifyIconRes() {
        // API 21 and above use a separate notification icon drawable.
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.app_notify_icon_alpha
                : R.drawable.app_nofity_icon;
    }

    public static void setBadgeCount(TextView badgeText, int count) {
        if (count > 0) {
            // Counts of 100 or more show "99+", and zero or less hides the badge.
            if (count < 100) {
                badgeText.setText(String.valueOf(count));
            } else {
                //noinspection HardCodedStringLiteral
                badgeText.setText("99+");
            }
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }
}
