/*
 * Measures, lays out or draws four custom views off-screen and checks the child positions,
 * heights, tab texts and page counts they produce. FlowLayout gets fixed-size children with
 * margins in a 100px-wide exact spec. PagerSlidingTabStrip is tied to a ViewPager whose adapter
 * reads titles from a mutable list, so a rename can be pushed through notifyDataSetChanged.
 * ImageLoopSlider is placed in a set-up Activity so its pager builds pages. MiaoshaProgressView is
 * inflated from its item layout and drawn under a German default locale, which a finally block
 * restores.
 */
package com.taltevik.b2c.view;

import com.taltevik.b2c.R;
import com.taltevik.b2c.testing.AppTest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(application = Application.class)
public class ViewLayoutTest extends AppTest {

    @Test
    public void flowLayoutWrapsChildrenIntoRowsWithTheirMargins() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            // 40 wide + 10 right margin: two fit in a 100px row, the third wraps.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 20);
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            flow.addView(new View(RuntimeEnvironment.getApplication()), lp);
        }
        // The width is fixed at 100 and the height is left unspecified, so the layout picks its
        // own height from the rows it forms.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // Each row is 5 + 20 + 5 = 30px high with its margins, and two rows give 60.
        assertEquals(60, flow.getMeasuredHeight());
        // Tops sit below the 5px top margin; the second child starts at 40 + 10 = 50, after the
        // first child's width and right margin, and the third starts the second row at 30 + 5 =
        // 35.
        assertPosition(flow.getChildAt(0), 0, 5);
        assertPosition(flow.getChildAt(1), 50, 5);
        assertPosition(flow.getChildAt(2), 0, 35);
    }

    private static void assertPosition(View child, int left, int top) {
        assertEquals(left, child.getLeft());
        assertEquals(top, child.getTop());
    }

    @Test
    public void pagerSlidingTabStripHasOneTabPerPageTitle() {
        // A mutable list so the adapter's getPageTitle sees the rename made later in the test.
        final List<String> titles = new ArrayList<>(Arrays.asList("全部", "待付款", "待收货"));
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        // A minimal adapter with three plain pages, which it adds to and removes from the pager's
        // container, each titled from the list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(RuntimeEnvironment.getApplication());
        strip.setViewPager(pager);
        assertTabs(strip, "全部", "待付款", "待收货");

        // The strip learns of the change through notifyDataSetChanged, and only the second tab's
        // text must change.
        titles.set(1, "待付款(2)");
        strip.notifyDataSetChanged();
        assertTabs(strip, "全部", "待付款(2)", "待收货");
    }

    /**
     * Checks the tab count against the titles, then each tab's text in order; every tab is cast to
     * TextView, so any other view type fails the test.
     */
    private static void assertTabs(PagerSlidingTabStrip strip, String... expected) {
        LinearLayout tabs = strip.getTabsContainer();
        assertEquals(expected.length, tabs.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void imageLoopSliderWithTwoImagesHasAPictureOnBothSides() {
        // Built with setup() so the slider can become the content view of a started activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoopSlider slider = new ImageLoopSlider(screen);
        slider.setCycleEnabled(false);
        slider.setImages(Arrays.asList(new ImageLoopSlider.ImageItem(), new ImageLoopSlider.ImageItem()));
        screen.setContentView(slider);
        // Runs pending main-looper work so layout and page creation have happened before the
        // pager's children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // the page shown and one on each side, though both sides show the second image
        assertEquals(3, ((ViewPager) slider.getChildAt(0)).getChildCount());
    }

    @Test
    public void miaoshaProgressViewDrawsUnderACommaDecimalLocale() {
        // The default locale is saved so the finally block can restore it and later tests don't
        // run under German.
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so any number formatting during drawing
        // runs with a comma separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Inflated from the item layout rather than constructed, so the bar carries whatever
            // attributes that layout sets on it.
            MiaoshaProgressView bar = (MiaoshaProgressView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                    .inflate(R.layout.item_miaosha_product, null).findViewById(R.id.mCustomProgerssBar);
            // 120 total and 37 current; the test passes if measure, layout and draw all finish
            // without throwing.
            bar.setTotalAndCurrentCount(120, 37, 37);
            bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 200, 20);
            // Draws onto a 200×20 ARGB_8888 bitmap, the same size it was laid out at.
            bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
