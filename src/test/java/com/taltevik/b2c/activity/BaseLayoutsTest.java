/*
 * Checks, on HelpCenterActivity as a sample screen, that the base layout's title bar shows the
 * screen's title and a visible back button, and that showNetError and hideAll switch between the
 * refresh view and the content.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The base layouts (title bar, network states) as the app's base activities inflate them. */
public class BaseLayoutsTest extends AppTest {

    @Test
    public void networkScreenShowsTitleBarContentAndStates() {
        HelpCenterActivity screen = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        assertEquals("帮助中心", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_bar_back).getVisibility());

        screen.showNetError();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNetErrorRefresh).getVisibility());
        screen.hideAll();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
        // hideAll hides the whole error layout, the parent of the refresh view, not only the
        // refresh button itself.
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.tvNetErrorRefresh).getParent()).getVisibility());
    }
}
