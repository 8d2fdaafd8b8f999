/*
 * Builds a settings-style row in code as four text views side by side: a title, an optional
 * subtitle, a content view that takes the remaining width, and an arrow glyph at the right end.
 * The arrow's visibility follows the clickable state through the setClickable override, and the
 * setters only change the texts or the subtitle's visibility.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;

/**
 * 设置页、订单页的一行：左边标题（可带副标题），右边内容，最右一个箭头。
 * The title comes from app:srv_title or setTitleTxt. The arrow shows only while the row is
 * clickable, i.e. once it has a click listener.
 */
public class SectionRowView extends LinearLayout {

    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView contentView;
    private final TextView arrowView;

    public SectionRowView(Context context) {
        this(context, null);
    }

    public SectionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        // One 8dp gap serves as the left margin of the subtitle, the content and the arrow, so
        // only the title sits flush with the row's start.
        int gap = (int) (8 * density);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setSingleLine(true);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setVisibility(GONE);
        LayoutParams subTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitleParams.leftMargin = gap;
        addView(subTitleView, subTitleParams);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF666666);
        contentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the content all the width the other three views leave over;
        // its end gravity puts the text against the arrow, and a long text is cut with an
        // ellipsis.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentParams.leftMargin = gap;
        addView(contentView, contentParams);

        arrowView = new TextView(context);
        // The arrow is a text character, so its size and colour come from the text settings below.
        arrowView.setText("\u203A");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        arrowView.setTextColor(0xFFBBBBBB);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = gap;
        addView(arrowView, arrowParams);
        // View's constructor may already have applied android:clickable through setClickable while
        // arrowView was still null, so the arrow is synced here once it exists.
        arrowView.setVisibility(isClickable() ? VISIBLE : GONE);

        // A missing srv_title gives null, which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionRowView);
        titleView.setText(a.getString(R.styleable.SectionRowView_srv_title));
        a.recycle();
    }

    /**
     * setOnClickListener makes the row clickable, which shows the arrow.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Called by View's own setup before this row has built its children.
        if (arrowView != null) {
            arrowView.setVisibility(clickable ? VISIBLE : GONE);
        }
    }

    public void setTitleTxt(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Shown after the title; empty text hides it.
     */
    public void setSubTitleTxt(String subTitle) {
        subTitleView.setText(subTitle);
        // Null counts as empty here; the subtitle starts hidden in the constructor.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    public void setContentTxt(CharSequence content) {
        contentView.setText(content);
    }

    /**
     * The content as a price: "12.50" shows as "¥12.50".
     */
    public void setPriceContent(String price) {
        contentView.setText("¥" + price);
    }
}
