/*
 * Builds a vertical header that holds a title bar and a notice bar, each inflated from its own
 * ViewStub only when it is first enabled. The title setters use fields that are bound only after
 * setTitleBarEnable(true), and setNoticeAction needs setNoticeBarEnable(true) in the same way.
 * While attached to a window, the view subscribes to the default EventBus and sets the title bar
 * background colour from each CountHolder it receives. When the title bar is inflated, its top
 * spacer is sized to the status bar height on API 19 and above and hidden below that.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.event.CountHolder;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

public class ToolBar extends LinearLayout {

    private ViewStub titleStub, noticeStub;
    private View titleBarView, noticeBarView;
    private View noticeCustomView;
    private Space spaceStatusBar;
    private TextView titleLeftText;
    private TextView titleMiddleText;
    private TextView titleRightText;
    private TextView noticeText;
    private LinearLayout titleLeftArea, titleMiddleArea, titleRightArea;
    private RelativeLayout titleContentArea;
    private ImageView titleRightImage;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Inflates the container layout into this view and keeps the two stubs, which stay uninflated
     * until a setter enables them.
     */
    public void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.view_tool_bar_layout, this);
        titleStub = (ViewStub) findViewById(R.id.stubAreaTitle);
        noticeStub = (ViewStub) findViewById(R.id.stubAreaNotice);
    }

    /**
     * Runs once, right after the title stub inflates. Until then these fields are null, so every
     * title setter except the background ones needs the title bar enabled first.
     */
    private void bindTitleBarViews() {
        spaceStatusBar = (Space) titleBarView.findViewById(R.id.spaceStatusBar);
        titleLeftText = (TextView) titleBarView.findViewById(R.id.txtTitleLeft);
        titleLeftArea = (LinearLayout) titleBarView.findViewById(R.id.areaTitleLeft);
        titleMiddleText = (TextView) titleBarView.findViewById(R.id.txtTitleMiddle);
        titleMiddleArea = (LinearLayout) titleBarView.findViewById(R.id.areaTitleMiddle);
        titleRightText = (TextView) titleBarView.findViewById(R.id.txtTitleRight);
        titleRightImage = (ImageView) titleBarView.findViewById(R.id.imgTitleRight);
        titleRightArea = (LinearLayout) titleBarView.findViewById(R.id.areaTitleRight);
        titleContentArea = (RelativeLayout) titleBarView.findViewById(R.id.areaTitleContent);

        // The spacer can only be sized here because it exists only after inflation.
        adjustStatusBarSpace();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered while attached to a window. The matching unregister is in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * By EventBus naming convention this runs on the main thread. The count is used directly as an
     * ARGB colour, and nothing happens while the title bar is not inflated.
     */
    public void onEventMainThread(CountHolder holder) {
        setTitleBarBackgroundColor(holder.getCount());
    }


    /**
     * Reads the resource id by reflection from the internal dimen class, then falls back to a
     * lookup by name. It returns 0 in pixels if both give nothing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the public dimen resource when the internal lookup fails
        if (result == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private void adjustStatusBarSpace() {
        // Below API 19 the spacer is taken out of the layout (GONE). Otherwise its height is set
        // to the status bar height in pixels.
        if (Build.VERSION.SDK_INT < 19) {
            spaceStatusBar.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = spaceStatusBar.getLayoutParams();
            params.height = getStatusBarHeight();
            spaceStatusBar.setLayoutParams(params);
        }
    }

    private void bindNoticeViews() {
        noticeText = (TextView) noticeBarView.findViewById(R.id.txtNotice);
    }

    /**
     * The first true inflates the stub and binds the views. Later calls only toggle VISIBLE and
     * GONE, so the stub is never inflated twice, and false before inflation does nothing.
     */
    public void setTitleBarEnable(boolean isEnable) {
        if (isEnable && titleBarView == null) {
            titleBarView = titleStub.inflate();
            bindTitleBarViews();
        } else if (titleBarView != null) {
            titleBarView.setVisibility(isEnable ? VISIBLE : GONE);
        }
    }

    public void setNoticeBarEnable(boolean isEnable) {
        if (isEnable && noticeBarView == null) {
            noticeBarView = noticeStub.inflate();
            bindNoticeViews();
        } else if (noticeBarView != null) {
            noticeBarView.setVisibility(isEnable ? VISIBLE : GONE);
        }
    }

    /**
     * Drops whichever notice element is currently a child, the stub or its inflated view, and any
     * view added by an earlier call, then appends the given view at the end of this layout.
     */
    public void setNoticeTitleBar(View view) {
        // After inflation the stub is no longer a child, so the inflated view is the one to
        // remove.
        if (noticeBarView != null) {
            this.removeView(noticeBarView);
        } else {
            this.removeView(noticeStub);
        }
        if (noticeCustomView != null) {
            this.removeView(noticeCustomView);
        }
        noticeCustomView = view;
        addView(view);
    }

    /**
     * Returns this so calls can be chained, and it needs the title bar inflated.
     */
    public ToolBar showTitleRightArea(boolean isShow) {
        setViewVisible(titleRightArea, isShow);
        return this;
    }

    private void setViewVisible(View view, boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setTitleLeftAction(CharSequence title, OnClickListener listener) {
        titleLeftText.setText(title);
        titleLeftText.setOnClickListener(listener);
    }

    /**
     * The drawable is set as the text view's background and the text is cleared so only the image
     * shows. An earlier background stays if the text variant is called later.
     */
    public void setTitleLeftAction(int drawableId, OnClickListener listener) {
        titleLeftText.setText("");
        titleLeftText.setBackgroundResource(drawableId);
        titleLeftText.setOnClickListener(listener);
    }

    /**
     * The right text and the right image are separate views. Each setter makes only its own view
     * visible and never hides the other.
     */
    public void setTitleRightAction(CharSequence title, OnClickListener listener) {
    	titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(title);
        titleRightText.setOnClickListener(listener);
    }

    public void setTitleRightAction(int drawableId, OnClickListener listener) {
    	titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setImageResource(drawableId);
        titleRightImage.setOnClickListener(listener);
    }

    /**
     * Same effect as setTitleMiddle: any earlier click listener on the middle title is removed.
     */
    public void setTitle(CharSequence title) {
    	titleMiddleText.setText(title);
        titleMiddleText.setOnClickListener(null);
    }

    public void setTitleMiddle(CharSequence title) {
        titleMiddleText.setText(title);
        titleMiddleText.setOnClickListener(null);
    }

    public void setTitleMiddleAction(CharSequence title, OnClickListener listener) {
        titleMiddleText.setText(title);
        titleMiddleText.setOnClickListener(listener);
    }

    public void setTitleMiddleAction(int drawableId, OnClickListener listener) {
        titleMiddleText.setText("");
        titleMiddleText.setBackgroundResource(drawableId);
        titleMiddleText.setOnClickListener(listener);
    }

    /**
     * Does nothing until the title bar has been inflated, like the colour variant below.
     */
    public void setTitleBarBackground(int drawableId) {
        if (titleBarView != null) {
            titleBarView.setBackgroundResource(drawableId);
        }
    }

    public void setTitleBarBackgroundColor(int color) {
        if (titleBarView != null) {
            titleBarView.setBackgroundColor(color);
        }
    }

    /**
     * noticeText is bound only when the notice stub inflates, so setNoticeBarEnable(true) must
     * come first.
     */
    public void setNoticeAction(String notice, View.OnClickListener onClickListener) {
        noticeText.setText(notice);
        noticeText.setOnClickListener(onClickListener);
    }
}
