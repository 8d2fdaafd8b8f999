package com.taltevik.b2c.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.fragment.ClassifyAndCountFragment;
import com.taltevik.b2c.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens the product page the way the app does, waits for the requests it starts, and finds its views. */
final class ProductPages {
    private static final List<ActivityController<ProductDetailActivity>> OPENED =
            new ArrayList<ActivityController<ProductDetailActivity>>();

    private ProductPages() {
    }

    /** The product page of a sku, opened with the Intent of ProductDetailActivity.start, its requests answered. */
    static ProductDetailActivity open(String skuId) {
        return openController(skuId).get();
    }

    static ActivityController<ProductDetailActivity> openController(String skuId) {
        ActivityController<ProductDetailActivity> page = Robolectric.buildActivity(ProductDetailActivity.class,
                startIntent(skuId));
        OPENED.add(page);
        page.setup();
        StandIn.settle();
        return page;
    }

    /**
     * Closes the pages a test opened, once their requests are answered, as the user leaving them does, so none of
     * them hears later tests' events.
     */
    static void closeAll() {
        StandIn.settle();
        for (ActivityController<ProductDetailActivity> page : OPENED) {
            page.pause().stop().destroy();
        }
        OPENED.clear();
    }

    private static Intent startIntent(String skuId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProductDetailActivity.start(from, skuId);
        return shadowOf(from).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    static boolean shown(Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view and lets the app answer (requests included). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.settle();
    }

    static void click(Activity page, int id) {
        click(page.findViewById(id));
    }

    /** The TextView under root that shows this text. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the page shows its loading view. */
    static boolean loading(Activity page) {
        TextView loading = withText(page.getWindow().getDecorView(), "正在加载…");
        return loading != null && loading.isShown();
    }

    /** Opens the spec and quantity dialog from the page's "已选" row; returns its view. */
    static View classifyDialog(ProductDetailActivity page) {
        click(page, R.id.rl_classify_count);
        return shownDialog(page);
    }

    /** The view of the spec and quantity dialog the page shows last. */
    static View shownDialog(ProductDetailActivity page) {
        View shown = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassifyAndCountFragment && f.getView() != null) {
                shown = f.getView();
            }
        }
        if (shown == null) {
            throw new AssertionError("no classify dialog");
        }
        return shown;
    }

    /** Runs the page's action the way a user does: the action button, then the dialog's confirm button. */
    static void act(ProductDetailActivity page) {
        click(page, R.id.product_detail_action_button);
        click(shownDialog(page).findViewById(R.id.tv_button_state));
    }

    static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Row i of a list as its adapter draws it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the row with this text in a list (the address dialog's levels). */
    static void pick(ListView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row).getText().toString())) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row " + name);
    }

    /** The screen the activity started last (its class), or fails when it started none. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("nothing started, expected " + expected.getSimpleName());
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
