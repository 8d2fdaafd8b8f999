package com.taltevik.b2c.home;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.fragment.HomeFragment;
import com.taltevik.b2c.testing.StandIn;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Finding, tapping and pulling the views of the home and category screens in the tests of this package. */
final class Screens {

    private Screens() {
    }

    /** The home tab's fragment of the main screen. */
    static HomeFragment home(MainActivity main) {
        return fragment(main.getSupportFragmentManager(), HomeFragment.class);
    }

    /** The first fragment of the class that the manager holds, or null. */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The shown TextViews under the view (itself included) whose text is the given one. */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Waits until a view under root shows the text, then returns it. */
    static TextView waitForText(final View root, final String text) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(root, text).isEmpty();
            }
        });
        return texts(root, text).get(0);
    }

    /** Taps the view that shows the text (a tab title, a button ...), once it is shown. */
    static void clickText(View root, String text) {
        waitForText(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list has at least n items and is laid out, then taps the item at the position. */
    static void clickItem(final RecyclerView list, final int n, int position) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= n && list.getChildCount() > 0;
            }
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles (R.id.txtTitle) of a product list's items, as its adapter binds them, in order. */
    static List<String> titles(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                titles.add(((TextView) holder.itemView.findViewById(R.id.txtTitle)).getText().toString());
            }
        }
        return titles;
    }

    /** Waits until the list shows these products (asserts them when they do not come). */
    static List<String> awaitTitles(final RecyclerView list, final List<String> expected) {
        try {
            StandIn.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(titles(list));
                }
            });
        } catch (AssertionError timedOut) {
            assertEquals(expected, titles(list));
        }
        return expected;
    }

    /** A finger flings the list towards its end; the fling is let run to its stop. */
    static void scrollToEnd(RecyclerView list) {
        drag(list, -list.getHeight() * 0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next activity that the app started, from any of its screens. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A finger dragged over the view by dy pixels (down when positive) and lifted, in small steps; the main looper
     * is not idled, so what the release started has not been answered yet.
     */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
