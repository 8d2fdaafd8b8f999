/*
 * Lists the user's favorite products page by page with pull-to-refresh and load-more, and deletes
 * favorites singly by long press or in batch through checked items. loadFavorites tracks
 * pageNumber and hasNextPage, clearing the adapter only when a refresh succeeds and rolling the
 * page back on a failed load-more. Both delete paths send a JSON body of item ids and, on success,
 * remove rows from the adapter by position and update the empty view. A FavoriteChangedHolder
 * event reloads page one silently; the event bus registration and any running list request end in
 * onDestroy.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.FavoriteAdapter;
import com.taltevik.b2c.event.FavoriteChangedHolder;
import com.taltevik.b2c.model.FavoriteList;
import com.taltevik.b2c.net.BatchDeleteFavoriteRequest;
import com.taltevik.b2c.net.FavoriteListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends NetworkActivity implements View.OnClickListener {

    public static void start(Context context) {
        final Intent intent = new Intent(context, MyFavoriteActivity.class);
        context.startActivity(intent);
    }

    private static final String logTag = MyFavoriteActivity.class.getSimpleName();

    /**
     * Values for mode and FavoriteAdapter.setMode; setEditMode switches between them.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_DELETE = 1;

    private int mode;

    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private PullToRefreshListView favoriteListView;
    private FavoriteAdapter favoriteAdapter;
    /**
     * One-based page last requested; reset to 1 on refresh and rolled back when a load-more fails.
     */
    private int pageNumber;
    private FavoriteList favoriteList;
    private TextView deleteButton;

    private LinearLayout bottomLayout;

    private FavoriteListRequest favoriteRequest;

    /**
     * Taken from the last successful response; gates load-more in loadFavorites.
     */
    private boolean hasNextPage;

    /**
     * Adapter positions chosen for the latest batch delete; the response callback reads this field
     * to remove those rows.
     */
    private List<Integer> selectedIds;

    private RefreshListener refreshListener = new RefreshListener();
    private LoadMoreListener loadMoreListener = new LoadMoreListener();
    /**
     * Set by LoadMoreListener so reaching the list end again does not start a second load-more;
     * cleared when a response arrives.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        setTitle(R.string.mine_item_favorite);

        EventBus.getDefault().register(this);

        initViews();
        initListeners();
        initAdapter();

        // First load shows the loading view and fetches page one.
        loadFavorites(true, true);
    }

    public void onEventMainThread(FavoriteChangedHolder emptyHolder) {
        // Reloads page one without the loading view when favorites change elsewhere.
        loadFavorites(false, true);
    }

    private void initViews() {
        emptyView = findViewById(R.id.layout_empty);
        emptyText = (TextView) findViewById(R.id.txt_empty_content);
        emptyImage = (ImageView) findViewById(R.id.img_empty);
        favoriteListView = (PullToRefreshListView) findViewById(R.id.my_favorite_list);

        bottomLayout = (LinearLayout) findViewById(R.id.favorite_list_bottom_ll);
        deleteButton = (TextView) findViewById(R.id.favorite_list_delete_tv);
    }

    private void initListeners() {
        favoriteListView.setOnRefreshListener(refreshListener);
        favoriteListView.setOnLastItemVisibleListener(loadMoreListener);

        deleteButton.setOnClickListener(this);

        favoriteListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The adapter from the adapter view is used so the position, which counts the
                // list's leading header row, maps to the right product.
                final FavoriteList.FavoriteProduct product = (FavoriteList.FavoriteProduct) parent.getAdapter().getItem(position);

                final MessageDialog.Builder b = new MessageDialog.Builder(MyFavoriteActivity.this);
                b.setMessage(getResources().getString(R.string.delete_favorite_dialog_info));
                b.setPositiveButton(R.string.dialog_positive_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position minus 1 turns the adapter-view position into the index in
                        // favoriteAdapter that removeItem expects.
                        deleteSingleFavorite(product.getItemId(), true, position - 1);
                    }
                });
                b.setNegativeButton(R.string.dialog_negative_cancel, null);
                b.create().show();

                return true;
            }
        });
        favoriteListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FavoriteList.FavoriteProduct product = (FavoriteList.FavoriteProduct) parent.getAdapter().getItem(position);
                ProductDetailActivity.start(MyFavoriteActivity.this, product.getItemId());
            }
        });
    }

    private void initAdapter() {
        mode = MODE_DEFAULT;
        favoriteAdapter = new FavoriteAdapter(this);
        favoriteListView.setAdapter(favoriteAdapter);

        favoriteAdapter.setSelectionListener(new FavoriteAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(SparseBooleanArray checkedItems) {
                // The sparse array can keep entries for unchecked rows, so counting starts at its
                // size and subtracts each false entry; for {0:true, 3:false, 4:true} the size 3
                // drops to 2.
                int quantity = checkedItems.size();
                int checkLength = checkedItems.size();

                // 减去未选中的项, 得到实际选中的数量
                for (int i = 0; i < checkLength; i++) {
                    if (!checkedItems.get(checkedItems.keyAt(i))) {
                        quantity--;
                    }
                }
                // With nothing checked the button shows the plain delete label, otherwise the
                // label carries the count.
                if (quantity == 0) {
                    deleteButton.setText(R.string.action_button_delete);
                } else {
                    deleteButton.setText(getString(R.string.favourite_action_button_delete_number, quantity));
                }
            }
        });
    }

    /**
     * dlg shows the loading view; refresh restarts at page one, otherwise the next page is fetched
     * only if hasNextPage is true, else a no-more toast appears.
     */
    private void loadFavorites(boolean dlg, final boolean refresh) {
        if (dlg) {
            showLoading();
        }

        if (refresh || hasNextPage) {
            if (refresh) {
                pageNumber = 1;
            } else {
                ++pageNumber;
            }

            favoriteRequest = new FavoriteListRequest(this, pageNumber);
            favoriteRequest.setListener(new ApiTask.ResultListener() {

                @Override
                public void onResult(ApiTask task, Object newData) {
                    loadingMore = false;
                    hideAll();
                    if (task.resultCode != 0) {
                        // A failed load-more undoes the increment so the next attempt asks for the
                        // same page again; a failed refresh keeps the old rows.
                        if (!refresh) {
                            --pageNumber;
                        }
                        favoriteListView.onRefreshComplete();
                        showNetError();
                    } else {
                        if (newData != null) {
                            // Old rows are cleared only on a successful refresh, so a failed
                            // refresh leaves the list as it was.
                            if (refresh && favoriteAdapter != null) {
                                favoriteAdapter.clear(false);
                            }
                            favoriteList = (FavoriteList) newData;
                            hasNextPage = favoriteList.isHasNextPage();
                            if (ListUtils.isNotEmpty(favoriteList.getFavoriteProducts())) {
                                showProducts(favoriteList.getFavoriteProducts());
                            }
                            // Also ends the pull-to-refresh indicator, including when the page has
                            // no products.
                            updateEmptyState();
                        } else {
                            // A successful but empty response only stops the refresh indicator.
                            favoriteListView.onRefreshComplete();
                        }
                    }
                }
            });

            favoriteRequest.start();
        } else {
            Toaster.showToastResId(R.string.prompt_no_more);
        }
    }

    private void showProducts(ArrayList<FavoriteList.FavoriteProduct> favoriteProducts) {
        favoriteAdapter.addAll(favoriteProducts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_list_delete_tv:
                // Sends every checked row; batchDeleteFavorites itself skips unchecked entries and
                // toasts if none remain.
                batchDeleteFavorites(favoriteAdapter.getCheckedItems(), true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retry after a network error reloads page one with the loading view.
        loadFavorites(true, true);
    }

    private void updateEmptyState() {
        // The empty view shows only when the adapter has no rows.
        emptyView.setVisibility(favoriteAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        emptyText.setText(R.string.my_favorite_empty);
        ImageLoaderHelper.displayDrawable(emptyImage, R.drawable.me_my_favorite_empty);
        favoriteListView.onRefreshComplete();
    }

    /**
     * 删除单个商品
     */
    private void deleteSingleFavorite(String skuId, boolean force, final int position) {
        // Builds a body of the form {"skuIds":[id]}; a JSON failure is logged and the request is
        // still sent.
        final JSONArray ja = new JSONArray();
        final JSONObject jo = new JSONObject();
        try {
            ja.put(skuId);
            jo.put("skuIds", ja);
        } catch (JSONException e) {
            Logger.logWarn(logTag, "doDeleteSingleFavorite(), JSONException", e);
        }
        final BatchDeleteFavoriteRequest request = new BatchDeleteFavoriteRequest(this, jo.toString(), force);
        request.setListener(new ApiTask.ResultListener() {

            @Override
            public void onResult(ApiTask task, Object newData) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.prompt_network_error);
                } else if (newData != null) {
                    // The row is removed locally only after a non-null success response, so a
                    // failure leaves the list untouched.
                    favoriteAdapter.removeItem(position);
                    updateEmptyState();
                }
            }
        });

        request.start();
    }

    /**
     * 批量删除商品
     */
    private void batchDeleteFavorites(final SparseBooleanArray checkedItems, boolean force) {
        int position = 0;
        final JSONArray ja = new JSONArray();
        final JSONObject jo = new JSONObject();
        selectedIds = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < checkedItems.size(); i++) {
            // Keys come back in ascending order, so selectedIds is sorted, which the removal loop
            // in the callback relies on.
            position = checkedItems.keyAt(i);
            if (checkedItems.get(position)) {
                selectedIds.add(position);

                String skuId = favoriteAdapter.getFavoriteItemId(position);
                try {
                    // index counts only checked rows, keeping the JSON array free of gaps.
                    ja.put(index, skuId);
                    jo.put("skuIds", ja);
                    index++;
                } catch (JSONException e) {
                    Logger.logWarn(logTag, "doBatchDeleteFavorite(), JSONException", e);
                }
            }
        }
        // No request is sent when nothing is checked; a prompt asks the user to select items.
        if (ja.length() > 0) {
            final BatchDeleteFavoriteRequest request = new BatchDeleteFavoriteRequest(this, jo.toString(), force);
            request.setListener(new ApiTask.ResultListener() {

                @Override
                public void onResult(ApiTask task, Object newData) {
                    if (task.resultCode != 0) {
                        Toaster.showToastResId(R.string.network_error);
                    } else if (newData != null) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            // Each earlier removal shifts later rows down by one, so the i-th
                            // position is reduced by i; for positions 2, 5 and 7 the removals hit
                            // 2, then 4, then 5.
                            favoriteAdapter.removeItem(selectedIds.get(i) - i);
                        }
                        if (ListUtils.isNotEmpty(selectedIds)) {
                            selectedIds.clear();
                        }
                        // Returns to normal mode, which also clears checks and hides the bottom
                        // bar.
                        setEditMode(MODE_DEFAULT, View.GONE);
                        updateEmptyState();
                    }
                }
            });

            request.start();
        } else {
            Toaster.showToastResId(R.string.favourite_delete_no_favorite_prompt);
        }
    }

    /**
     * Clears all checks whenever the mode changes so stale selections do not carry over, then
     * redraws the list and sets the bottom bar's visibility.
     */
    public void setEditMode(int mode, int visibility) {
        this.mode = mode;
        this.favoriteAdapter.setMode(mode);

        SparseBooleanArray checkedItems = favoriteAdapter.getCheckedItems();
        if (checkedItems != null && checkedItems.size() > 0) {
            checkedItems.clear();
        }

        favoriteAdapter.notifyDataSetChanged();
        bottomLayout.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (favoriteRequest != null) {
            // Cancels only the latest list request; delete requests are not tracked here.
            favoriteRequest.cancel(false);
            loadingMore = false;
        }
    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-to-refresh reloads page one without the loading view.
            loadFavorites(false, true);
        }
    }

    private class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Starts a load-more only when none is already running.
            if (!loadingMore) {
                loadingMore = true;
                loadFavorites(false, false);
            }
        }
    }

}
