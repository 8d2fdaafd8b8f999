/*
 * Supplies a title bar above each page. setContentView inflates activity_base_layout, puts the
 * page inside its linear_layout_base and then looks up the bar's views, so every other method here
 * depends on setContentView having run. The title, right button, close button and colour setters
 * change those views directly. Back and close clicks go through one shared listener that calls
 * onBackPressed or finish.
 */
package com.taltevik.b2c.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;

public abstract class TopBarActivity extends BaseActivity  {

    private LinearLayout titleBar;			//title bar
    private RelativeLayout titleBarContent;	//Title bar content

    private View bottomLine;

    private View backButton; 				//back button
    private ImageView closeButton; 			//close button
    private TextView titleView; 			//title text
    private TextView rightButton; 			//right button

    private BarClickListener clickListener = new BarClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base_layout);
        // Inflating with a parent attaches the page as the last child of linear_layout_base, after
        // whatever the base layout already holds there.
        getLayoutInflater().inflate(layoutResID, (ViewGroup)findViewById(R.id.linear_layout_base));
        initTitleBar();
    }

    protected void initTitleBar(){
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        titleBarContent = (RelativeLayout)findViewById(R.id.titleBarContent);
        backButton = findViewById(R.id.title_bar_back);
        closeButton = (ImageView) findViewById(R.id.title_bar_close);
        titleView = (TextView) findViewById(R.id.txt_title);
        rightButton = (TextView) findViewById(R.id.txt_right_btn);
        bottomLine = findViewById(R.id.title_bar_bottom_line);
        // Only the back button gets the shared listener here; the close button gets it when
        // setCloseButtonVisible is called.
        backButton.setOnClickListener(clickListener);
    }

    /**
     * Replaces whatever the content area holds with the given layout. Because inflate attaches to
     * titleBarContent, the returned view is titleBarContent itself, not the inflated layout.
     * Returns null if initTitleBar has not run or the id is absent.
     */
    protected View inflateTitleContent(int resid) {
        View v = null;
        if(titleBarContent != null) {
            titleBarContent.removeAllViews();
            v = LayoutInflater.from(getActivity()).inflate(resid, titleBarContent);
        }
        return v;
    }

    public void hideTitleBar(){
        titleBar.setVisibility(View.GONE);
    }

    public void setTitleBarBackgroundColor(int forColor){
        titleBar.setBackgroundColor(forColor);
    }

    /**
     * Neither setTitle override calls super, so only the bar's text view changes and the window
     * title stays as it was.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleRes(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    public void setCloseButtonVisible(boolean isVisible) {
        closeButton.setVisibility(isVisible ? View.VISIBLE:View.GONE);
        closeButton.setOnClickListener(clickListener);
    }

    public void setTitleRes(int titleId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleId);
    }

    public void setTitleText(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /***
     * 设置title点击事件
     */
    protected void setTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * A null listener keeps whatever listener the button already had, so the text can be changed
     * without rebinding the click.
     */
    public void setRightText(int strResId, View.OnClickListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(strResId);

        if(listener != null)
            rightButton.setOnClickListener(listener);
    }

    public void setRightIcon(int iconResId) {
        rightButton.setVisibility(View.VISIBLE);
        // The icon goes in the left compound slot, before the button's text.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    protected void hideBottomLine(){
        bottomLine.setVisibility(View.GONE);
    }

    private class BarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_back:
                    //返回键
                    onBackPressed();
                    break;
                case R.id.title_bar_close:
                    //关闭键
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
