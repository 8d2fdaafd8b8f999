/*
 * Alternative frame to TopBarActivity built on a ToolBar view. setContentView wraps the page in
 * base_tool_bar_layout, then sets up the bar with the activity title, a back action that calls
 * onBackPressed and a hidden right area, and colours it from a stored preference. The setTitle
 * overrides update both the window title and the bar, so they work only after setContentView has
 * created toolBar.
 */
package com.taltevik.b2c.activity.base;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.view.ToolBar;

/**
 * Describe: 类似{@link TopBarActivity}控制
 */
public abstract class ToolBarActivity extends BaseActivity {
    protected ToolBar toolBar;
    private ViewStub netErrorStub;
    private ViewStub loadingStub;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_tool_bar_layout);
        ViewGroup container = (ViewGroup) findViewById(R.id.content);
        container.addView(getLayoutInflater().inflate(layoutResID,null),0);
        //add a content page

        initToolBar();
        initViewStubs();
    }

    private void initToolBar() {
        toolBar = (ToolBar) findViewById(R.id.toolBar);
        toolBar.setTitleBarEnable(true);
        toolBar.setTitleMiddleAction(getTitle(), null);
        toolBar.setTitleLeftAction("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolBar.showTitleRightArea(false);

        applyTitleBarColor();
    }

    public ToolBar getToolBar(){
        return toolBar;
    }

    public void applyTitleBarColor(){
        try {
            PreferenceHelper helper = PreferenceHelper.getInstance(this, "b2c_app_settings");
            String colorString = helper.getString("index_top_color", "");
            // Only values stored as "0x" plus hex digits are used; e.g. "0xFF3366" becomes
            // "#FF3366". An empty or other value leaves the default colour, and a string that
            // parseColor rejects is caught and printed.
            if (colorString.startsWith("0x")) {
                colorString = "#" + colorString.substring(2);
                int color=Color.parseColor(colorString);
                toolBar.setTitleBarBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewStubs() {
        netErrorStub = (ViewStub)findViewById(R.id.stubAreaNetError);
        loadingStub = (ViewStub)findViewById(R.id.stubAreaLoading);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getToolBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        getToolBar().setTitle(getString(titleId));
    }
}
