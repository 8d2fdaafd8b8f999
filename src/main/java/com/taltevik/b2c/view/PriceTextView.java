package com.taltevik.b2c.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 价格文本：设置的金额前加"¥"，如 "12.50" 显示为 "¥12.50"。Empty text stays empty.
 */
public class PriceTextView extends TextView {

    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Text that already starts with "¥" (e.g. set again on state restore) is kept as it is.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text) && text.charAt(0) != '¥') {
            text = "¥" + text;
        }
        super.setText(text, type);
    }
}
