/*
 * Exercises the search suggest screen opened from the home tab's search bar. Each test starts from
 * an empty history, reaches the screen through openFromHome, and uses assertResultsOpened to check
 * where a submit, a history tag, a hot word or a tapped suggestion leads. saved reads the history
 * through SearchHistoryManager's listener, the way the screen loads it. history() always asks the
 * manager for a limit of 10. openFromHome and assertResultsOpened are package-level, so
 * SearchResultTest reuses them.
 */
package com.taltevik.b2c.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SearchResultActivity;
import com.taltevik.b2c.activity.SearchSuggestActivity;
import com.taltevik.b2c.common.SearchHistoryManager;
import com.taltevik.b2c.model.SearchHistoryModel;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen opened from the home tab's search bar: default word, history, hot words, live suggestions. */
public class SearchSuggestTest extends AppTest {

    @Before
    public void emptyHistory() {
        // History is kept outside the activities, so without this, searches from earlier tests
        // would show up as tags and throw off the counts.
        history().clear();
    }

    @Test
    public void emptyInputSearchesTheDefaultWordShownAsHint() {
        final SearchSuggestActivity search = openFromHome();
        final EditText input = (EditText) search.findViewById(R.id.editTextSearch);
        // The hint is filled in from a request that runs on a background thread; waitUntil idles
        // the main looper until the hint reads 智能手机.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "智能手机".equals(String.valueOf(input.getHint()));
            }
        });

        search.findViewById(R.id.txtSearch).performClick();

        // An empty box submits the hint word. The screen then finishes, and the default word is
        // not added to the history.
        assertResultsOpened(search, "智能手机");
        assertTrue(search.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void searchesAreKeptAsTagsThatSearchAgainAndTheClearIconEmptiesThem() {
        SearchSuggestActivity first = openFromHome();
        ((EditText) first.findViewById(R.id.editTextSearch)).setText("耳机");
        first.findViewById(R.id.txtSearch).performClick();
        assertResultsOpened(first, "耳机");

        SearchSuggestActivity search = openFromHome();
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.layoutHistoryFlowLayout);
        // The single tag comes from the first search; tapping it searches the same word again.
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertResultsOpened(search, "耳机");

        search = openFromHome();
        search.findViewById(R.id.tv_clear).performClick();
        // The clear icon asks for confirmation first, so the dialog must be showing before its
        // positive button is clicked. The history then empties asynchronously, hence the second
        // wait.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved().isEmpty();
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.layoutHistoryArea).getVisibility());
    }

    @Test
    public void hotWordsAreSearchedOrRoutedToTheirLink() {
        SearchSuggestActivity search = openFromHome();
        waitForHotWords(search);
        hotWord(search, "手机").performClick();
        assertResultsOpened(search, "手机");
        // A hot word that is searched is saved as the newest history entry, at index 0.
        assertEquals("手机", saved().get(0).getContent());

        // 电饭煲 names one product only: its link opens that product's page and the screen stays
        search = openFromHome();
        waitForHotWords(search);
        hotWord(search, "电饭煲").performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("id"));
        // A hot word that names one product routes to that product's page. The suggest screen
        // stays open, and the history still holds only 手机.
        assertFalse(search.isFinishing());
        assertEquals(1, saved().size());
    }

    @Test
    public void typingListsMatchingNamesAndTappingOneSearchesIt() {
        SearchSuggestActivity search = openFromHome();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("咖啡");
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.listWhenSearch);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The suggestion list fills after a request; 咖啡 matches one product, and while the
                // list shows, the history area is hidden.
                return list.getChildCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layoutHistoryArea).getVisibility());

        // The tap goes to the row's areaItem and submits the product's full name, which is also
        // saved to the history.
        list.getChildAt(0).findViewById(R.id.areaItem).performClick();

        assertResultsOpened(search, "云岭 挂耳咖啡 20袋");
        assertEquals("云岭 挂耳咖啡 20袋", saved().get(0).getContent());
    }

    @Test
    public void historyKeepsTheNewestTenOnceEachAndClearEmptiesIt() throws InterruptedException {
        SearchHistoryManager history = history();
        for (int i = 1; i <= 12; i++) {
            history.save("w" + i);
            Thread.sleep(2);
        }
        // With a limit of 10, saving w1 to w12 keeps w12 down to w3. Saving w5 again moves it to
        // the front instead of adding a copy, which gives w5, then w12 to w6, then w4 and w3:
        // still 10 entries.
        history.save("w5");

        List<String> shown = new ArrayList<String>();
        for (SearchHistoryModel m : saved()) {
            shown.add(m.getContent());
        }
        assertEquals(java.util.Arrays.asList("w5", "w12", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3"), shown);
        assertEquals(10, history.getAll().size());

        history.clear();
        assertTrue(saved().isEmpty());
    }

    private static SearchHistoryManager history() {
        // Every caller passes the same context and a limit of 10, which is the cap the history
        // test checks.
        return SearchHistoryManager.getInstance(RuntimeEnvironment.getApplication(), 10);
    }

    /** The history as the manager loads it for the screen, newest first. */
    private static List<SearchHistoryModel> saved() {
        final List<SearchHistoryModel> loaded = new ArrayList<SearchHistoryModel>();
        SearchHistoryManager history = history();
        // loaded is read as soon as loadHistory returns, so this relies on onLoaded having been
        // called within that call. Clearing the listener afterwards keeps later loads by the
        // screen out of this list.
        history.setListener(new SearchHistoryManager.HistoryListener() {
            @Override
            public void onLoaded(ArrayList<SearchHistoryModel> data) {
                loaded.addAll(data);
            }
        });
        history.loadHistory();
        history.setListener(null);
        return loaded;
    }

    /** The home tab of the main screen, then a tap on its search bar. */
    static SearchSuggestActivity openFromHome() {
        // A fresh MainActivity is built on each call, and the intent that its search bar click
        // starts is replayed to build the suggest screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvHomeSearchTitleBar).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchSuggestActivity.class, open).setup().get();
    }

    static void assertResultsOpened(Activity from, String keyword) {
        // getNextStartedActivity hands back each started intent once, so each call checks the next
        // screen opened after the previous check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(keyword, next.getStringExtra("keyword"));
    }

    private static void waitForHotWords(final SearchSuggestActivity search) {
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hot word area becomes visible only once the hot words request has been
                // answered.
                return search.findViewById(R.id.layoutSuggestArea).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The chip of a hot word; the stand-in has 11 of them, the screen shows the first 10. */
    private static View hotWord(SearchSuggestActivity search, String word) {
        ViewGroup chips = (ViewGroup) search.findViewById(R.id.layoutSuggestFlowLayout);
        assertEquals(10, chips.getChildCount());
        // Checking the tenth chip by its word shows that the first ten are kept in the order the
        // server lists them, not just any ten.
        assertEquals("普洱茶", ((TextView) chips.getChildAt(9)).getText().toString());
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (word.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
                return chips.getChildAt(i);
            }
        }
        throw new AssertionError("no hot word " + word);
    }
}
