/*
 * Shows the shopping cart: when the user is logged in it loads the cart from the server, flattens
 * every vendor's products into one list for an expandable list, and keeps the total, discount,
 * checked count and the settle button in step with it. The view setup in onViewReady must run
 * before any load, because loadCart, the list callbacks and the data observer all use the adapter
 * and list created in bindViews. Check, delete and move-to-favorite requests each send a list of
 * products, and their reply goes through refreshCart, which updates the summary and then the
 * adapter. An observer on the adapter switches between the empty and content layouts after each
 * change. The visible, viewCreated and firstResume flags decide when a resume or a visibility
 * change reloads the cart, and editMode decides which bottom buttons show.
 */
package com.taltevik.b2c.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.CartActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.adapter.CartAdapter;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.event.CartDataHolder;
import com.taltevik.b2c.event.StringHolder;
import com.taltevik.b2c.event.UpdateCartNumEvent;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.model.CheckEditParams;
import com.taltevik.b2c.model.DeleteParam;
import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.net.CartRequest;
import com.taltevik.b2c.net.CheckSkuRequest;
import com.taltevik.b2c.net.DeleteProductRequest;
import com.taltevik.b2c.net.DeleteSkuToFavoriteRequest;
import com.taltevik.b2c.net.RecommendUniformRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.PriceTextView;
import com.taltevik.b2c.view.RecommendRecyclerView;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Every button click arrives in the single onClick below, which picks the action from the clicked
 * view's id.
 */
public class CartFragment extends NetworkFragment
        implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, AccountManager.LoginStateListener {

    private static final String TAG = CartFragment.class.getSimpleName();

    ////////////////////组件区域/////////////////////
    private View titleBarBack;

    /**
     * The whole select-all row is the click target; the box itself only shows the server's
     * all-checked flag and is read to decide the direction of the toggle.
     */
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    /**
     * Pull-to-refresh wrapper whose inner ExpandableListView has one group per product, in the
     * order produced by flattenProducts.
     */
    private PullToRefreshExpandableListView listView;
    private PriceTextView totalPriceView;
    private PriceTextView discountPriceView;

    /**
     * Holds the price summary and the settle/delete buttons; hidden while the cart is empty.
     */
    private View bottomPaymentLayout;
    private TextView editButton;
    private TextView removeToFavoriteButton;
    private LinearLayout priceLayout;
    private TextView gotoOrderButton;
    private TextView gotoDeleteButton; // 删除按钮

    /**
     * Both this and recommendLayout sit inside the list footer inflated in bindViews, not in the
     * fragment's main layout.
     */
    private View emptyLayout;
    private View recommendLayout;

    ////////////////////网络请求区域/////////////////////
    private CartRequest cartRequest; //请求数据

    ////////////////////适配器/////////////////////
    private CartAdapter adapter;
    /**
     * Created only when FlavorSelector.PushFlags is enabled; loadRecommend runs under the same
     * flag, so it is never used while null.
     */
    private RecommendProductsAdapter recommendAdapter;

    ////////////////////状态/////////////////////
    private boolean viewCreated = false; // 页面是否已创建

    /**
     * Starts from the activity intent extra in onCreate and, once the view exists, follows
     * setUserVisibleHint; it gates the reload on resume and the posting of UpdateCartNumEvent.
     */
    private boolean visible = false; // 该页面是否可见

    /**
     * False until the first onResume and true afterwards, so the first resume skips a reload that
     * onViewCreated has already started.
     */
    private boolean firstResume = false; // 是否第一次resume

    /**
     * Written by setEditState and by a successful cart load, and read by the edit button to pick
     * the other mode.
     */
    private int editMode; // 0为非编辑状态，1为编辑状态

    /**
     * Zero means the content area has not been measured yet; the layout listener in bindViews
     * compares against it so the same height is not applied again.
     */
    private int contentHeight = 0; // 内容区域高度，（用来为当前页面设置高度，组件上组件高度小于bottomlayout高度并有一定空余高度，则适配该高度，跟上面的控件贴合；
    // 组件中的listview高度总是跟着显示数据的多少来变，没经过处理之前，无数据，显示有限的无数据提示控制，则整个初up去的高度就变小，bottomlayout会跟着变到下面；
    // 或者给fragment设置为充满全屏高度，则bottomlayout就会处于页面最底部，测试发现），处理先显示数据，在无数据，显示无数据布局，重新设置无数据布局的高度为之前的内容区域高度

    ////////////////////方法/////////////////////
    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here makes onEventMainThread receive CartDataHolder events for the whole
        // fragment lifetime; onDestroy unregisters.
        super.onCreate(savedInstanceState);
        // 注册该示例以发送和接收事件
        EventBus.getDefault().register(this);
        // 判断fragment的显示可见状态
        visible = getActivity().getIntent().getBooleanExtra(CartActivity.EXTRA_IS_FROM_PRODUCT_DETAILS, false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_cart;
    }

    @Override
    public void onViewReady(View contentView) {
        // bindViews must come before setListeners, since setListeners registers an observer on the
        // adapter that bindViews creates.
        super.onViewReady(contentView);
        // 初始化组件
        bindViews(contentView);
        // 设置监听器
        setListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Set before the first load so that later setUserVisibleHint calls are allowed to reload
        // the cart and touch the views.
        viewCreated = true;
        loadCart(true, false);
    }

    /**
     * 加载购物车中的商品信息
     *
     * @param showLoading 是否显示加载中
     */
    private void loadCart(final boolean showLoading, boolean isTips) {
        // Logged-out users get no request: the loading state is cleared and the adapter is
        // emptied. isTips is only handed on to CartRequest.
        if (showLoading) {
            showLoading();
        }
        if (!AccountManager.isLoggedIn()) {
            Logger.logVerbose(TAG, "user not login, return directly");
            finishRefresh();
            adapter.clearProducts();
        } else {
            // The field keeps only the newest request, which is the one onDestroy cancels.
            cartRequest = new CartRequest(getActivity(), isTips);
            cartRequest.setListener(new ApiTask.ResultListener() {

                @Override
                public void onResult(ApiTask task, Object result) {
                    // Runs for every outcome, so the loading state and pull indicator always end
                    // and the edit button is hidden; the success branch shows it again only when
                    // there are products.
                    finishRefresh();
                    if (task.resultCode != 0) {
                        showNetError();
                    } else if (result == null) {
                        showNetError();
                    } else {
                        CartResult cartResult = ((CartResult) result);
                        // The reply can arrive after the fragment has left its activity; returning
                        // here leaves the screen as finishRefresh set it.
                        if (getActivity() == null || cartResult.getData() == null) {
                            return;
                        }

                        // Recommendations are requested from the skus of the cart just loaded, so
                        // they are refreshed on each cart load.
                        if (FlavorSelector.PushFlags.isEnabled()) {
                            loadRecommend(cartResult.getData());
                        }

                        // 发布一个eventBus更新购物车图标上的小红圈
                        EventBus.getDefault().post(new StringHolder(cartResult.getData().getMainSkuCount()));
                        // Adapter group i is temp.get(i), which is why the loop below can expand
                        // group i directly.
                        List<CartResult.DataBean.VenderCartListBean.CartProductListBean> temp = flattenProducts(cartResult.getData());
                        adapter.setProducts(temp);
                        if (!ListUtils.isEmpty(temp)) {

                            // 展开所有有赠品的商品组
                            for (int i = 0; i < temp.size(); i++) {
                                // Only groups whose product has gift skus are expanded;
                                // getCartProductGift is expected to be non-null for every product.
                                if (temp.get(i).getCartProductGift().getCartProductGiftSkuList().size() > 0) {
                                    listView.getRefreshableView().expandGroup(i);
                                }
                            }
                            // 更新各种状态
                            editMode = 0;
                            editButton.setVisibility(View.VISIBLE);
                            editButton.setText(R.string.cart_status_edit);
                            updateSummary(cartResult.getData(), temp);
                        }
                    }
                }
            });
            cartRequest.start();
        }
    }

    private void loadRecommend(@NonNull CartResult.DataBean dataBean) {
        // The request body is a JSON array of the cart's sku ids.
        JSONArray ja = new JSONArray(dataBean.getSkuIdList());
        RecommendUniformRequest recommendRequest = new RecommendUniformRequest(getActivity(), ja);
        recommendRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object o) {
                // On failure nothing changes, so the previously shown recommendations stay.
                if (apiTask.resultCode == 0 && o != null) {
                    RecommendListResult recommendListResult = (RecommendListResult) o;
                    if (ListUtils.isNotEmpty(recommendListResult.recommendItemsBean)) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        // Clearing first replaces the old results instead of appending to them.
                        recommendAdapter.clearItems();
                        recommendAdapter.addItems(recommendListResult.recommendItemsBean);
                    } else {
                        recommendLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        recommendRequest.start();
    }

    /**
     * Resets the screen after any cart load, whether it succeeded or not.
     */
    private void finishRefresh() {
        hideAll();
        listView.onRefreshComplete();
        editButton.setVisibility(View.GONE);
    }

    /**
     * 展开并压平，返回所有店铺下的购物车商品list
     *
     * @param data 购物车详细数据
     * @return 购物车商品数据
     */
    public static List<CartResult.DataBean.VenderCartListBean.CartProductListBean> flattenProducts(
            CartResult.DataBean data) {
        // Products are appended vendor by vendor in server order; vendors A with two products and
        // B with one give [A0, A1, B0], so group 2 is B's product. It reads no fragment state.
        List<CartResult.DataBean.VenderCartListBean.CartProductListBean> temp = new ArrayList<>();
        for (int i = 0; i < data.getVenderCartList().size(); i++) {
            for (int j = 0; j < data.getVenderCartList().get(i).getCartProductList().size(); j++) {
                temp.add(data.getVenderCartList().get(i).getCartProductList().get(j));
            }
        }
        return temp;
    }

    /**
     * ***********************************************绑定组件区域*******************************************************
     */
    @SuppressLint("InflateParams")
    private void bindViews(View contentView) {
        // The title layout depends on the host: no back button inside MainActivity, and elsewhere
        // a boolean resource chooses between centring the title and placing it right of the back
        // button.
        titleBarBack = contentView.findViewById(R.id.title_bar_back);
        RelativeLayout.LayoutParams cartTitleParams = (RelativeLayout.LayoutParams) contentView.findViewById(R.id.title_bar_txt_title).getLayoutParams();
        if (getActivity() instanceof MainActivity) {
            // 在主界面中显示，不应该有后退按钮
            titleBarBack.setVisibility(View.GONE);
            // 标题水平居中
            cartTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            titleBarBack.setVisibility(View.VISIBLE);
            if (getResources().getBoolean(R.bool.title_bar_title_center_horizontal)) {
                cartTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                cartTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.title_bar_back);
            }
        }

        totalPriceView = (PriceTextView) contentView.findViewById(R.id.txt_total_price);
        discountPriceView = (PriceTextView) contentView.findViewById(R.id.txt_discount_price);
        editButton = (TextView) contentView.findViewById(R.id.cart_edit_tv);
        removeToFavoriteButton = (TextView) contentView.findViewById(R.id.cart_remove_to_favoirte);
        gotoOrderButton = (TextView) contentView.findViewById(R.id.txt_goto_order);
        gotoDeleteButton = (TextView) contentView.findViewById(R.id.cart_goto_delete);
        priceLayout = (LinearLayout) contentView.findViewById(R.id.cart_price_ll );
        selectAllLayout = contentView.findViewById(R.id.cbx_select_all_ll);
        selectAllCheckBox = (CheckBox) contentView.findViewById(R.id.cbx_select_all);
        listView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.expandablelistview);
        bottomPaymentLayout = contentView.findViewById(R.id.cartBottomPaymentLayout);

        // 添加footer
        View vFooter = LayoutInflater.from(getActivity()).inflate(R.layout.cart_empty_layout, null);
        recommendLayout = vFooter.findViewById(R.id.ll_recommend);

        emptyLayout = vFooter.findViewById(R.id.layout_empty);

        // 图标
        ImageLoaderHelper.displayDrawable((ImageView) vFooter.findViewById(R.id.img_empty), R.drawable.cart_empty);
        // 标题
        ((TextView) vFooter.findViewById(R.id.txt_empty_title)).setText(R.string.cart_empty_title);
        // 内容
        ((TextView) vFooter.findViewById(R.id.txt_empty_content)).setText(R.string.cart_empty_content);

        // 操作按钮
        TextView txtEmptyAction = (TextView) vFooter.findViewById(R.id.txt_empty_action);
        txtEmptyAction.setText(R.string.cart_empty_action);
        txtEmptyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-cart action opens the main screen.
                MainActivity.start(getActivity());
            }
        });

        // With push enabled the footer hosts recommended products, and a tap opens that product's
        // detail page; otherwise the empty layout is sized to the content area instead.
        if (FlavorSelector.PushFlags.isEnabled()) {
            RecommendRecyclerView listSuggestProducts = (RecommendRecyclerView) vFooter.findViewById(R.id.listSuggestProducts);
            recommendAdapter = new RecommendProductsAdapter(getActivity());
            listSuggestProducts.setAdapter(recommendAdapter);
            recommendAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, Object data) {

                    RecommendResult dataBean = (RecommendResult) data;
                    ProductDetailActivity.start(getActivity(), String.valueOf(dataBean.getItemId()));
                }
            });

        } else {
            final LinearLayout linearLayoutContent = (LinearLayout) contentView.findViewById(R.id.cart_content ); // 内容区域
            // The listener is never removed and fires on every layout pass; the height guard makes
            // it act only on a real change. Content 900 px tall sets the empty layout to 900 and
            // contentHeight to 900; later passes at 900 do nothing; a new height of 1200 is
            // applied once.
            linearLayoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 判断高度
                    if ((linearLayoutContent.getHeight() > 0) && (linearLayoutContent.getHeight() != contentHeight)) {
                        // 内容过小，高度自适应
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
                        Logger.logVerbose(TAG, "cart content height is " + linearLayoutContent.getHeight());
                        params.height = linearLayoutContent.getHeight();
                        // The top margin is cleared so the empty layout fills exactly the measured
                        // height.
                        params.topMargin = 0;
                        emptyLayout.setLayoutParams(params);
                        contentHeight = linearLayoutContent.getHeight();
                    }
                }
            });

        }



        // On ListView before API 19 a footer must be added before setAdapter, so this order
        // matters.
        listView.getRefreshableView().addFooterView(vFooter);
        adapter = new CartAdapter(getActivity());
        listView.getRefreshableView().setAdapter(adapter);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 点击ListView中的Item时调用，不做处理
            }
        });

        // Only group rows react to a long press; child rows and the footer fall through to the
        // warning log.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The flat list position is turned into a packed group/child position so that the
                // row type can be checked.
                long pos = listView.getRefreshableView()
                        .getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition = -1;
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        break;
                    default:
                        break;
                }

                if (groupPosition != -1) {
                    // The single pressed product is wrapped in a list so it can go through the
                    // same dialog and requests as a batch.
                    CartResult.DataBean.VenderCartListBean.CartProductListBean product = (CartResult.DataBean.VenderCartListBean.CartProductListBean) adapter.getGroup(groupPosition);
                    List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list = new ArrayList<>();
                    list.add(product);
                    // 支持移入收藏时，对话框提供移入收藏选项
                    if (FlavorSelector.AuthFlags.isEnabled()) {
                        showDeleteDialog(false, true, list);
                    } else {
                        showDeleteDialog(true, true, list);
                    }
                } else {
                    Logger.logWarn(TAG, "no groupId for long click");
                }
                return false;
            }
        });

    }

    /**
     * ***********************************************设置监听器区域*******************************************************
     */
    private void setListeners() {
        // The inner list is made non-focusable and non-clickable.
        ExpandableListView listView2 = listView.getRefreshableView();
        listView2.setOnGroupExpandListener(this);
        listView2.setFocusable(false);
        listView2.setClickable(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull reload skips the loading overlay because the pull indicator already shows
                // progress.
                loadCart(false, true);
            }
        });
        editButton.setOnClickListener(this);
        removeToFavoriteButton.setOnClickListener(this);
        gotoDeleteButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        titleBarBack.setOnClickListener(this);
        // Returning false leaves child clicks unhandled.
        listView2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int i, int i1, long l) {
                return false;
            }
        });
        // Every adapter change switches between the empty and content layouts. Only while the page
        // is visible does it also post an UpdateCartNumEvent.
        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // An empty product list shows the footer's empty layout and hides the bottom bar;
                // any product shows the content state.
                if (ListUtils.isEmpty(adapter.getProducts())) {
                    showEmpty();
                } else {
                    showContent();
                }
                if (visible) {
                    // 通知购物车数据已变化
                    EventBus.getDefault().post(new UpdateCartNumEvent());
                }
            }
        });
    }

    /**
     * 是否包含选中的商品
     *
     * @return true表示包含，false表示没有
     */
    private static boolean hasCheckedItem(
            List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products) {
        // A product counts as checked only when its checkType is exactly "1"; a null or empty list
        // gives false. For types "0","1" the answer is true at the second item.
        if (products != null) {
            for (CartResult.DataBean.VenderCartListBean.CartProductListBean product : products) {
                if ("1".equals(product.getCheckType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置结算是否可用
     *
     * @param enabled true为可用，false为不可用
     */
    private void setSettlementEnabled(boolean enabled) {
        // Disabling removes the click listener rather than disabling the view, so the grey button
        // still receives touches but does nothing.
        if (enabled) {
            gotoOrderButton.setBackgroundColor(getRedColor());
            gotoOrderButton.setOnClickListener(this);
        } else {
            gotoOrderButton.setBackgroundColor(getGreyColor());
            gotoOrderButton.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets firstResume; each later resume, such as coming back from
        // another activity, reloads when logged in and visible.
        Logger.logVerbose(TAG, "onResume isFirst is " + firstResume + ", isVisible is " + visible);

        // No activity means nothing to update.
        if (getActivity() == null) {
            return;
        }

        if (firstResume && AccountManager.isLoggedIn() && visible) {
            loadCart(false, true);
            // The edit state and pull mode are reset because edit mode turns pulling off.
            setEditState(0);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            firstResume = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logVerbose(TAG, "setUserVisibleHint " + isVisibleToUser + ", isViewCreated " + viewCreated);
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is ignored and visible keeps the value from the intent,
        // since loading would touch views that are not bound yet.
        if (viewCreated) {
            visible = isVisibleToUser;
            if (isVisibleToUser) {
                loadCart(false, true);
                setEditState(0);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry from the network error state reloads without the loading overlay.
        loadCart(false, true);
    }

    @Override
    public void onLoginStateChanged() {
        // 因为这个不是实时更新的，删除，加减数量，选中等等都会有请求的
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * Mode 0 shows prices and the settle button; any other value shows delete and, with AuthFlags
     * on, move to favorite. The price row becomes INVISIBLE rather than GONE so it keeps its space
     * in the bottom bar.
     */
    private void setEditState(int mode) {
        editMode = mode;
        if (mode == 0) {
            editButton.setText(R.string.cart_status_edit);
            if (FlavorSelector.AuthFlags.isEnabled()) {
            }
            removeToFavoriteButton.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            gotoOrderButton.setVisibility(View.VISIBLE);
            gotoDeleteButton.setVisibility(View.GONE);
        } else {
            editButton.setText(R.string.cart_status_edit_complete);
            removeToFavoriteButton.setVisibility(FlavorSelector.AuthFlags.isEnabled() ? View.VISIBLE : View.GONE);
            priceLayout.setVisibility(View.INVISIBLE);
            gotoOrderButton.setVisibility(View.GONE);
            gotoDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.title_bar_back:
                getActivity().finish();
                break;
            case R.id.cbx_select_all_ll:
                // 全选
                updateCheckState(!selectAllCheckBox.isChecked(), adapter.getProducts());
                break;
            case R.id.txt_goto_order:
                // 去结算
                SubmitOrderActivity.start(getActivity());
                break;
            case R.id.cart_remove_to_favoirte:
                // 移入收藏
                if (hasCheckedItem(adapter.getProducts())) {
                    // The whole product list is passed, and buildDeleteCheckedParam later keeps
                    // only the checked items.
                    showDeleteDialog(false, false, adapter.getProducts());
                } else {
                    Toaster.showToastResId(R.string.cart_delete_no_product_selected);
                }
                break;
            case R.id.cart_goto_delete:
                if (hasCheckedItem(adapter.getProducts())) {
                    showDeleteDialog(true, false, adapter.getProducts());
                } else {
                    Toaster.showToastResId(R.string.cart_delete_no_product_selected);
                }
                break;
            case R.id.cart_edit_tv:

                // Pulling is turned off while editing, so a reload cannot arrive in the middle of
                // a selection.
                if (editMode == 0) {
                    setEditState(1);
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    setEditState(0);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
        }
    }

    /**
     * 更新勾选状态
     *
     * @param check    是否勾选
     * @param products 购物车中所有商品
     */
    private void updateCheckState(boolean check,
                                  List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products) {
        // Every product, checked or not, goes into a single request with the same check flag; with
        // no products the request carries an empty list.
        CheckEditParams checkEditParams = new CheckEditParams();
        List<CheckEditParams.CartSkuRequestListBean> checkEditParamsList = new ArrayList<>();

        for (int i = 0; i < products.size(); i++) {
            CheckEditParams.CartSkuRequestListBean checkEditParam = new CheckEditParams.CartSkuRequestListBean();
            checkEditParam.setSkuId(products.get(i).getSkuId());
            checkEditParam.setTargetId(products.get(i).getTargetId());
            checkEditParam.setNum(products.get(i).getNum());
            checkEditParam.setType(products.get(i).getType());
            checkEditParam.setPackId(products.get(i).getPackId());
            checkEditParamsList.add(checkEditParam);
        }

        checkEditParams.setCartSkuRequestList(checkEditParamsList);

        // The reply is a full cart, which refreshCart applies so prices and checkboxes match the
        // server.
        CheckSkuRequest request = new CheckSkuRequest(getActivity(), checkEditParams, check);
        request.setShowDialog(true);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // On failure only a toast is shown and the cart on screen is unchanged.
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else if (result != null) {
                    refreshCart((CartResult) result);
                }
            }
        });
        request.start();
    }

    // 用请求成功后返回的数据刷新购物车
    private void refreshCart(CartResult result) {
        // Ignores replies that arrive after detach or carry no data. Unlike loadCart it does not
        // expand gift groups or post the badge count.
        if (getActivity() == null || result.getData() == null) {
            return;
        }
        List<CartResult.DataBean.VenderCartListBean.CartProductListBean> temp =
                flattenProducts(result.getData());
        // The summary is updated before the adapter, so when the data observer fires the prices
        // and settle button already match the new data.
        updateSummary(result.getData(), temp);
        adapter.setProducts(temp);
    }

    /**
     * 接收改变勾选状态的事件
     *
     * @param event 勾选状态事件
     */
    public void onEventMainThread(CartDataHolder event) {
        // EventBus calls this on the main thread. The event's fresh cart data refreshes the totals
        // and the select-all state.
        updateSummary(event.getData(), adapter.getProducts());
    }

    /**
     * Blank prices become "0.00", and the checked count must be decimal integer text. A count of
     * "120" shows "99+", "7" shows 7, and an empty count shows 0.
     */
    private void updatePrices(String totalPrice, String discountPrice, String num) {
        if (StringUtils.isNullText(totalPrice)) {
            totalPriceView.setText("0.00");
        } else {
            totalPriceView.setText(totalPrice);
        }

        if (StringUtils.isNullText(discountPrice)) {
            discountPriceView.setText("0.00");
        } else {
            discountPriceView.setText(discountPrice);
        }

        if (StringUtils.isNotEmpty(num)) {
            // Counts above 99 are capped in the label to keep the button text short.
            if (Integer.valueOf(num) > 99) {
                gotoOrderButton.setText(getString(R.string.cart_goto_order, "99+"));
            } else {
                gotoOrderButton.setText(getString(R.string.cart_goto_order, num));
            }
        } else {
            gotoOrderButton.setText(getString(R.string.cart_goto_order, "0"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that visibility changes after the view is gone do not reload into destroyed
        // views.
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate; only the latest cart load is cancelled.
        EventBus.getDefault().unregister(this);
        if (cartRequest != null) {
            cartRequest.cancel(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logVerbose(TAG, "onActivityResult, requestCode is " + requestCode);
    }

    /**
     * ***********************************************show区域*******************************************************
     */

    private void showContent() {
        // Edit state is reset only when the edit button was hidden (after a load or an empty
        // cart), so edit mode survives the refresh that follows a delete in edit mode.
        if (editButton.getVisibility() != View.VISIBLE) {
            setEditState(0);
            editButton.setVisibility(View.VISIBLE);
        }
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bottomPaymentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        // Pulling is turned off and the edit controls are hidden, so an empty cart cannot be
        // edited or pulled.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        bottomPaymentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        setEditState(0);
        editButton.setVisibility(View.GONE);
    }

    /**
     * 显示删除面板
     *
     * @param isDelete    是否删除（否则移入收藏）
     * @param isLongClick 是否由长按单个商品触发
     * @param list        要操作的商品
     */
    public void showDeleteDialog(final boolean isDelete, final boolean isLongClick, final List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list) {
        // isDelete and isLongClick, together with AuthFlags, choose the message, the two button
        // labels and which request the positive button starts.
        final MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());

        if (FlavorSelector.AuthFlags.isEnabled() && isLongClick) {
            builder.setMessage(getActivity().getResources().getString(R.string.cart_options_dialog_title));
        } else {
            builder.setMessage(isDelete ? getActivity().getResources().getString(R.string.cart_del_dialog_message) : getActivity().getResources().getString(R.string.cart_del_and_favor_dialog_message));
        }

        // The positive label is the move-to-favorite wording only for a batch move (both flags
        // false); every other case uses the delete label.
        builder.setPositiveButton(!isLongClick && !isDelete ? R.string.cart_del_and_favor_dialog_positive_btn : R.string.cart_del_dialog_positive_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A long press always deletes on positive, even when isDelete is false; only the
                // batch move (both flags false) moves to favorites.
                if (isLongClick || isDelete) {
                    deleteCartItems(isLongClick, list);
                } else {
                    removeCartItems(false, list);
                }
            }
        });

        // With AuthFlags on and a long press, the negative button moves the single product to
        // favorites before the dialog closes; otherwise it only closes the dialog.
        builder.setNegativeButton(FlavorSelector.AuthFlags.isEnabled() && isLongClick ? R.string.cart_remove_to_favorite : R.string.cart_del_and_favor_dialog_negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FlavorSelector.AuthFlags.isEnabled() && isLongClick) {
                    removeCartItems(true, list);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Every item is included whatever its checkType; this path serves the single long-pressed
     * product.
     */
    private DeleteParam buildDeleteAllParam(final List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list) {
        DeleteParam deleteParam = new DeleteParam();
        List<DeleteParam.CartRequest> cartRequests = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            DeleteParam.CartRequest product = new DeleteParam.CartRequest();
            product.setSkuId(list.get(i).getSkuId());
            product.setType(list.get(i).getType());
            product.setNum(list.get(i).getNum());
            product.setPackId(list.get(i).getPackId());
            product.setTargetId(list.get(i).getTargetId());
            cartRequests.add(product);
        }
        deleteParam.setCartDeleteList(cartRequests);
        return deleteParam;
    }

    /**
     * Only items whose checkType is "1" are kept; types "1","0","1" produce two delete entries.
     */
    private DeleteParam buildDeleteCheckedParam(final List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list) {
        DeleteParam deleteParam = new DeleteParam();
        List<DeleteParam.CartRequest> cartRequests = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            DeleteParam.CartRequest product = new DeleteParam.CartRequest();
            if ("1".equals(list.get(i).getCheckType())) {
                product.setSkuId(list.get(i).getSkuId());
                product.setType(list.get(i).getType());
                product.setNum(list.get(i).getNum());
                product.setPackId(list.get(i).getPackId());
                product.setTargetId(list.get(i).getTargetId());
                cartRequests.add(product);
            }
        }
        deleteParam.setCartDeleteList(cartRequests);
        return deleteParam;
    }

    /**
     * A long press deletes exactly the given items; otherwise only the checked ones are deleted.
     */
    private void deleteCartItems(boolean isLongClick,final List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list) {
        DeleteParam deleteParam;
        if (isLongClick) {
            deleteParam = buildDeleteAllParam(list);
        } else {
            deleteParam = buildDeleteCheckedParam(list);
        }
        // The reply is the updated cart, which goes through refreshCart just like a check change.
        DeleteProductRequest deletecartRequest = new DeleteProductRequest(getActivity(), true, deleteParam);

        deletecartRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else if (result != null) {
                    refreshCart((CartResult) result);
                }
            }
        });
        deletecartRequest.start();
    }

    /**
     * Same item selection as deleteCartItems, but the items are moved to favorites, and the reply
     * is applied with refreshCart.
     */
    private void removeCartItems(boolean isLongClick, final List<CartResult.DataBean.VenderCartListBean.CartProductListBean> list) {
        DeleteParam deleteParam;
        if (isLongClick) {
            deleteParam = buildDeleteAllParam(list);
        } else {
            deleteParam = buildDeleteCheckedParam(list);
        }
        DeleteSkuToFavoriteRequest deleteSkuToFavoriteRequest = new DeleteSkuToFavoriteRequest(getActivity(), true, deleteParam);

        deleteSkuToFavoriteRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else if (result != null) {
                    refreshCart((CartResult) result);
                }
            }
        });
        deleteSkuToFavoriteRequest.start();
    }

    /**
     * The select-all box follows the server's all-checked flag, and the settle button depends only
     * on the products passed in.
     */
    private void updateSummary(CartResult.DataBean cartResult,
                               List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products) {
        selectAllCheckBox.setChecked(cartResult.isMainSkuAllChecked());
        updateSummaryWithProducts(cartResult.getTotalPrice(), cartResult.getCashBack(),
                cartResult.getCheckedMainSkuNum(), products);
    }

    /**
     * 更新价格、数量及结算按钮状态
     *
     * @param cartResult 总价
     * @param cashBack   优惠金额
     * @param quantity   选中的商品数量
     * @param products   购物车中所有商品数据
     */
    private void updateSummaryWithProducts(String cartResult, String cashBack,
                                           String quantity, List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products) {
        // Settling is allowed only while at least one passed product is checked.
        updatePrices(cartResult, cashBack, quantity);
        setSettlementEnabled(hasCheckedItem(products));
    }

    /**
     * Color of the disabled settle button.
     */
    private int getGreyColor() {
        return ContextCompat.getColor(getContext(), R.color.grey38);
    }

    /**
     * Color of the enabled settle button.
     */
    private int getRedColor() {
        return ContextCompat.getColor(getContext(), R.color.common_red);
    }
}
