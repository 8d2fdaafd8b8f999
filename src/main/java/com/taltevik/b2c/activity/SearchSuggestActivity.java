/*
 * Lets the user pick a search keyword by typing, or by tapping a history tag, a hot search tag or
 * a live suggestion. An empty box falls back to the server's default word, which is shown as the
 * hint. On open, the screen requests the default word and the hot words, loads history through
 * SearchHistoryManager, and asks for suggestions if it was launched with a keyword. The
 * TextWatcher callbacks switch between the history and hot search areas for an empty box and the
 * suggestion list for typed text, sending a suggestion request on each change. Each search path
 * launches SearchResultActivity with the keyword and finishes this screen, except a hot word with
 * a link, which opens that link instead.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.SearchSuggestAdapter;
import com.taltevik.b2c.common.SearchHistoryManager;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.model.SearchDefaultWordResult;
import com.taltevik.b2c.model.SearchGuessResult;
import com.taltevik.b2c.model.SearchHistoryModel;
import com.taltevik.b2c.model.SearchSuggestResult;
import com.taltevik.b2c.net.SearchDefaultWordRequest;
import com.taltevik.b2c.net.SearchHotWordsRequest;
import com.taltevik.b2c.net.SearchSuggestRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestActivity extends TopBarActivity implements TextWatcher, View.OnClickListener {
    private EditText searchInput;
    private View historyArea;
    private FlexboxLayout historyFlowLayout;
    private ImageView clearHistoryIcon;
    private RecyclerView searchGuessList;

    private View suggestArea;
    private FlexboxLayout hotSearchFlowLayout;

    private SearchHistoryManager historyManager;

    private SearchSuggestAdapter suggestAdapter;

    private MessageDialog confirmDialog;
    private SearchHotWordsRequest hotSearchRequest;
    private SearchSuggestRequest suggestRequest;
    private SearchDefaultWordRequest defaultWordRequest;

    private List<SearchGuessResult.SearchGuess> hotSearchItems;
    private String keyword;

    private static void logTrace(String method) {
        Logger.logVerbose("trace_view", String.format("we are here : SearchFragment method %s", method));
    }

    /**
     * Stores the keyword under the "keyword" extra, which loadKeyword reads back in onCreate.
     */
    public static void launch(Context context, String keyword) {
        Intent starter = new Intent(context, SearchSuggestActivity.class);
        starter.putExtra("keyword", keyword);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_suggest);
        loadKeyword();
        initSearchBar();
        // Must follow initSearchBar, because its reply sets the hint on searchInput.
        requestDefaultWord();
        initHistoryArea();
        initSearchGuessArea();
        initHotSearchData();
        // initSearchBar put the keyword into the box before the text watcher was added, so no
        // change callback fired for it; suggestions for it are requested here directly.
        if (StringUtils.isNotEmpty(keyword)) {
            onKeywordChanged(keyword);
        }
    }

    private void loadKeyword() {
        keyword = getExtraSafely("keyword");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history listener writes to this screen's views, so it is removed here to stop
        // callbacks after destroy.
        historyManager.setListener(null);
        cancelTasks(hotSearchRequest, suggestRequest, defaultWordRequest);
    }

    @Override
    public void finish() {
        // Every finish, including those right after launching the result screen, hides the
        // keyboard and applies the slide animation.
        super.finish();
        hideKeyboard();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void initHotSearchData() {
        requestHotSearch();
    }

    private void initSearchBar() {
        View searchBar = inflateTitleContent(R.layout.section_search_top_bar);
        setTitleBarBackgroundColor(ContextCompat.getColor(this, R.color.search_fragment_bg_color));

        searchBar.findViewById(R.id.layoutBackArea).setVisibility(View.GONE);

        //Back目前没有
        TextView searchButton = searchBar.findViewById(R.id.txtSearch);
        searchButton.setOnClickListener(this);
        searchInput = searchBar.findViewById(R.id.editTextSearch);
        searchInput.setFocusable(true);
        // The box takes focus at once so typing can start without a tap.
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setText(keyword);

        // Places the cursor after the prefilled keyword.
        moveCursorToEnd();

        // The watcher is added after setText, so the initial keyword does not reach onTextChanged.
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search action submits like the search button; returning false
                // leaves the event unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    submitSearch();
                }
                return false;
            }
        });
    }

    private void initHistoryArea() {
        historyArea = findViewById(R.id.layoutHistoryArea);
        historyFlowLayout = findViewById(R.id.layoutHistoryFlowLayout);
        clearHistoryIcon = findViewById(R.id.tv_clear);
        clearHistoryIcon.setOnClickListener(this);

        historyManager = SearchHistoryManager.getInstance(this, 10);
        setHistoryAreaVisible(true);
        // The listener receives the loaded history; with an empty list both the area and the clear
        // icon are hidden.
        historyManager.setListener(new SearchHistoryManager.HistoryListener() {
            @Override
            public void onLoaded(ArrayList<SearchHistoryModel> dataList) {
                historyArea.setVisibility(dataList.size() != 0 ? View.VISIBLE : View.GONE);
                clearHistoryIcon.setVisibility(dataList.size() == 0 ? View.GONE : View.VISIBLE);
                fillHistory(dataList);
            }
        });
        historyManager.loadHistory();
    }

    private void fillHistory(ArrayList<SearchHistoryModel> dataList) {
        if (ListUtils.isEmpty(dataList)) {
            setHistoryAreaVisible(false);
        } else {
            // Old tags are removed first, so each reload rebuilds the tags instead of adding
            // duplicates.
            historyFlowLayout.removeAllViews();
            setHistoryAreaVisible(true);
            for (int i = 0; i < dataList.size(); i++) {
                final TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_fragment_suggest_item, historyFlowLayout, false);
                // Entries with empty or null content are skipped, and their inflated view is
                // dropped without being added.
                if (DeviceUtil.isEmptyOrNull(dataList.get(i).getContent())) {
                    continue;
                }

                tagView.setText(dataList.get(i).getContent());
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag's own text is the keyword; it is saved to history again before
                        // the result screen opens.
                        String keyword = tagView.getText().toString();
                        historyManager.save(keyword);
                        SearchResultActivity.launch(SearchSuggestActivity.this, keyword);
                        finish();
                    }
                });

                historyFlowLayout.addView(tagView);
            }
        }
    }

    private void initSearchGuessArea() {
        logTrace("initSearchGuessArea");
        suggestArea = findViewById(R.id.layoutSuggestArea);
        hotSearchFlowLayout = findViewById(R.id.layoutSuggestFlowLayout);
        searchGuessList = findViewById(R.id.listWhenSearch);

        suggestAdapter = new SearchSuggestAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        searchGuessList.setLayoutManager(layoutManager);
        searchGuessList.setAdapter(suggestAdapter);

        // Any scroll state change in the suggestion list hides the keyboard.
        searchGuessList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                hideKeyboard();
            }
        });

        suggestAdapter.setListener(new SearchSuggestAdapter.SuggestClickListener<SearchSuggestResult.SearchSuggest>() {
            @Override
            public void onItemClick(SearchSuggestResult.SearchSuggest object, View view) {
                // The chosen suggestion goes into the box without starting another suggestion
                // request, is saved to history and is searched.
                fillSearchInput(object.getKeyword());
                historyManager.save(object.getKeyword());
                SearchResultActivity.launch(SearchSuggestActivity.this, object.getKeyword());
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
    }

    private void fillHotSearch(SearchGuessResult data) {
        logTrace("fillHotSearchSuggestArea");
        // The reply may arrive after the screen is gone; nothing is added then.
        if (getActivity() == null) {
            return;
        }
        if (data.getSearchGuessList().isEmpty()) {
            setHotSearchAreaVisible(false);
        } else {
            // Kept in a field because setHotSearchAreaVisible shows the area only when this list
            // is non-empty.
            hotSearchItems = data.getSearchGuessList();

            int size = hotSearchItems.size();
            // At most the first 10 hot words become tags. For example, 15 returned words give 10
            // tags, or fewer if some names are blank.
            for (int i = 0; i < size && i < 10; ++i) {
                addHotSearchItem(hotSearchItems.get(i));
            }

            // The hot area is shown only while the box is empty, since typed text shows
            // suggestions instead.
            setHotSearchAreaVisible(StringUtils.isEmpty(searchInput.getText().toString().trim()));
        }
    }

    private void addHotSearchItem(final SearchGuessResult.SearchGuess guess) {
        final TextView itemView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_fragment_suggest_item, hotSearchFlowLayout, false);

        // Names that are blank after trimming are skipped, and the inflated view is not added.
        if (DeviceUtil.isEmptyOrNull(guess.getName().trim())) {
            return;
        }

        itemView.setText(guess.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped tag stays selected.
                resetHotSearchSelection();
                itemView.setSelected(true);

                // A hot word with a link opens that link through UrlRouter and leaves this screen
                // open; otherwise its name is searched like a chosen keyword.
                if (StringUtils.isNotEmpty(guess.getLink())) {
                    UrlRouter.redirect(getActivity(), guess.getLink());
                } else {
                    fillSearchInput(guess.getName());
                    historyManager.save(guess.getName());
                    SearchResultActivity.launch(SearchSuggestActivity.this, guess.getName());
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                }
            }
        });

        hotSearchFlowLayout.addView(itemView);
    }

    private void resetHotSearchSelection() {
        logTrace("resetHotSearchSuggestArea");
        for (int i = 0; i < hotSearchFlowLayout.getChildCount(); ++i) {
            hotSearchFlowLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Requests the server's default word and shows it as the hint, which submitSearch uses when
     * the box is empty. A reply with an empty word clears the hint; a null reply leaves the hint
     * unchanged.
     */
    private void requestDefaultWord() {
        defaultWordRequest = new SearchDefaultWordRequest(this);
        defaultWordRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object returnData) {
                if (returnData == null) {
                    return;
                }
                SearchDefaultWordResult result = (SearchDefaultWordResult) returnData;
                if (!StringUtils.isEmpty(result.getResult())) {
                    searchInput.setHint(result.getResult());
                } else {
                    searchInput.setHint("");
                }
            }
        }).start();
    }

    private void requestHotSearch() {
        logTrace("doLoadHotSearchSuggest");
        // The suggestion list is hidden while hot words load; a null reply hides the hot area.
        setSearchGuessVisible(false);
        hotSearchRequest = new SearchHotWordsRequest(getActivity());
        hotSearchRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object result) {
                if (result == null) {
                    setHotSearchAreaVisible(false);
                } else {
                    SearchGuessResult searchGuessResult = (SearchGuessResult) result;
                    fillHotSearch(searchGuessResult);
                }
            }
        }).start();
    }

    /**
     * Switches to suggestion mode before sending: history and hot words are hidden and the
     * suggestion list is shown. Each call replaces suggestRequest, and a null reply clears the
     * list.
     */
    private void requestSearchGuess(String keyword) {
        logTrace("doSearchGuess");
        setHistoryAreaVisible(false);
        setHotSearchAreaVisible(false);
        setSearchGuessVisible(true);

        suggestRequest = new SearchSuggestRequest(getActivity(), keyword);
        suggestRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask request, Object result) {
                // Replies to requests for an earlier keyword are ignored.
                if (request != suggestRequest) {
                    return;
                }
                if (result == null) {
                    suggestAdapter.clear();
                } else {
                    SearchSuggestResult searchSuggestResult = (SearchSuggestResult) result;
                    suggestAdapter.setItems(searchSuggestResult.getSearchGuessList());
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        logTrace("onClick");
        int id = view.getId();
        switch (id) {
            case R.id.txtSearch:
                searchInput.clearFocus();
                submitSearch();
                break;
            case R.id.tv_clear:
                // The dialog is built on the first tap on the clear icon and reused after that.
                if (confirmDialog == null) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.setMessage(R.string.delete_history_dialog_info);
                    builder.setPositiveButton(R.string.dialog_positive_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After clearing, loadHistory fetches the now-empty list, so the
                            // listener hides the history area.
                            historyManager.clear();
                            historyManager.loadHistory();
                        }
                    }).setNegativeButton(R.string.dialog_negative_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirmDialog, int i) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog = builder.create();
                    confirmDialog.show();
                } else {
                    confirmDialog.show();
                }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        logTrace("beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        logTrace("onTextChanged");
        // Runs on every edit with the trimmed text. Empty text resets the stored keyword, clears
        // suggestions and shows history and hot words again. Other text sends a suggestion
        // request; for example, typing "ab" after "a" sends a second request, and a late reply to
        // the first is ignored.
        String keyword = charSequence.toString().trim();

        if (StringUtils.isEmpty(keyword)) {
            this.keyword = "";

            suggestAdapter.clear();
            setHistoryAreaVisible(true);
            setHotSearchAreaVisible(true);
            setSearchGuessVisible(false);
        } else {
            onKeywordChanged(keyword);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        logTrace("afterTextChanged");
        // Runs after onTextChanged for the same edit. For an empty box it also reloads history, so
        // tags saved since the last load appear. For typed text it keeps history hidden.
        String keyword = editable.toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            setHistoryAreaVisible(true);
            setHotSearchAreaVisible(true);
            setSearchGuessVisible(false);
            historyManager.loadHistory();
        } else {
            setHistoryAreaVisible(false);
        }
    }

    private void onKeywordChanged(String keyword) {
        requestSearchGuess(keyword);
    }

    private void setHistoryAreaVisible(boolean show) {
        logTrace("areaSuggestShow");
        historyArea.setVisibility(show ? View.VISIBLE : View.GONE);
        clearHistoryIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setHotSearchAreaVisible(boolean show) {
        logTrace("areaSuggestShow");
        // The area stays hidden until hot words have loaded into a non-empty list, whatever the
        // value of show.
        suggestArea.setVisibility(show && ListUtils.isNotEmpty(hotSearchItems) ? View.VISIBLE : View.GONE);
    }

    private void setSearchGuessVisible(boolean visible) {
        logTrace("areaSearchGuessListShow");
        searchGuessList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void fillSearchInput(String keyword) {
        logTrace("fillSearchInputText");
        // The watcher is removed while the text is set, so this change from code does not start a
        // suggestion request or toggle the areas.
        searchInput.removeTextChangedListener(this);
        searchInput.setText(keyword);
        moveCursorToEnd();
        searchInput.addTextChangedListener(this);
    }

    /**
     * Untrimmed text is saved to history only when it is not blank, and the trimmed text is
     * searched. If it is empty, the hint is used; if the hint is empty too, a toast is shown and
     * the screen stays open. For example, "  " with hint "shoes" saves nothing and searches
     * "shoes".
     */
    private void submitSearch() {
        if (!StringUtils.isBlankSequence(searchInput.getText().toString())) {
            historyManager.save(searchInput.getText().toString());
        }
        keyword = searchInput.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            CharSequence defaultText = searchInput.getHint();
            if (!StringUtils.isEmptySequence(defaultText)) {
                keyword = defaultText.toString().trim();
            } else {
                Toaster.showText("请输入关键词搜索");
                return;
            }
        }
        SearchResultActivity.launch(this, keyword);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    private void moveCursorToEnd() {
        logTrace("moveEditCursor");
        CharSequence searchKeywords = searchInput.getText();
        if (StringUtils.isNotEmptySequence(searchKeywords)) {
            // EditText text is Editable, which is a Spannable, so the cast holds; the selection is
            // collapsed to the end of the text.
            Selection.setSelection((Spannable) searchKeywords, searchKeywords.length());
        }
    }

    private void hideKeyboard() {
        logTrace("hideKeyBoard");
        // Acts only when some view has focus, because that view's window token is needed to hide
        // the keyboard.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
