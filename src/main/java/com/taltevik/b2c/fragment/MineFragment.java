/*
 * Builds the account page. onCreateView inflates the layout, and bindViews caches the views and
 * gives one shared ActionClickListener to every tappable row; its switch on view id sends each tap
 * to an activity. Each call to onVisible shows either the logged-in profile area or the
 * not-logged-in area. When logged in, it also starts separate async requests for the profile, the
 * order stats and, if the flavor flag allows, the favorites; their callbacks fill the avatar, the
 * name, the count badges and the favorites grid. bindViews must run first, because onVisible, the
 * hide methods and every callback write to the fields it sets. Every goto helper except gotoLogin
 * checks login first and opens login instead of its target when no one is logged in.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AddressListActivity;
import com.taltevik.b2c.activity.FeedbackActivity;
import com.taltevik.b2c.activity.HelpCenterActivity;
import com.taltevik.b2c.activity.MyCouponListActivity;
import com.taltevik.b2c.activity.MyFavoriteActivity;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.activity.MyPresellActivity;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.activity.SettingActivity;
import com.taltevik.b2c.activity.SingleWebViewActivity;
import com.taltevik.b2c.activity.UserProfileActivity;
import com.taltevik.b2c.adapter.SquareImageAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.FavoriteList;
import com.taltevik.b2c.model.UserProfileResult;
import com.taltevik.b2c.net.FavoriteListRequest;
import com.taltevik.b2c.net.UserProfileRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.ApiTask.ResultListener;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.IntegerUtils;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StatusBarUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 「我的」Fragment。
 */
public class MineFragment extends Fragment implements PageStateListener, StatusBarUtils.StatusBarCallback {
    public static final String TAG = MineFragment.class.getSimpleName();

    /**
     * One listener instance is shared by every clickable row and tells them apart by view id. A
     * new row therefore needs both a setOnClickListener call in bindViews and a case in the switch
     * in onClick.
     */
    private ActionClickListener clickListener = new ActionClickListener();

    /**
     * 头像
     */
    private ImageView imgAvatar;
    /**
     * 用户名
     */
    private TextView txtUsername;
    /**
     * 待付款订单个数
     */
    private TextView txtToPayCount;
    /**
     * 待收货订单个数
     */
    private TextView txtToReceiveCount;
    /**
     * 待评论订单个数.
     */
    private TextView txtToCommentCount;
    /**
     * 登录后显示的资料区域
     */
    private View rltProfile;
    /**
     * 没有登录时显示的区域
     */
    private View rltNotLogin;
    /**
     * 商品图片的容器
     */
    private ScrollContainerGridView gvFavoriteImages;
    /**
     * 显示我的收藏的主体
     */
    private LinearLayout llMyFavorite;

    /**
     * Reused buffer of image URLs for the favorites grid. showFavoriteProducts clears and refills
     * it, with at most four entries, on each favorites response.
     */
    private List<String> favoriteImageUrls = new ArrayList<String>();


    public MineFragment() {
    }

    /**
     * Takes no arguments and stores no Bundle. All page content is loaded later, from onVisible.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Inflates without attaching to the container and binds every view here. The view fields are
     * set only after this runs, and onVisible and the request callbacks rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Checks login again and re-sends the requests on each call. Earlier results are not cached,
     * so the page shows whatever the latest responses hold.
     */
    @Override
    public void onVisible() {
        Logger.logVerbose(TAG, "onEnter");

        // Login state decides which header area is visible. The two branches always set the two
        // areas to opposite visibilities, so exactly one of them shows.
        if (AccountManager.isLoggedIn()) {
            rltProfile.setVisibility(View.VISIBLE);
            rltNotLogin.setVisibility(View.GONE);

            // 请求用户名等用户信息
            new UserProfileRequest(getActivity()).setListener(new ResultListener() {
                @Override
                public void onResult(ApiTask task, Object data) {
                    // Only a zero result code with a non-null body updates the header. On failure
                    // the avatar and name keep what they already showed; nothing is cleared.
                    if (task.resultCode == 0
                            && data != null) {
                        UserProfileResult object = (UserProfileResult) data;
                        // The avatar loads whatever the name is. The name is replaced only when it
                        // is non-empty, so an empty display name leaves the text already in the
                        // view.
                        loadAvatar(object.getAvatar());

                        if (StringUtils.isNotEmpty(object.getDisplayName())) {
                            txtUsername.setText(object.getDisplayName());
                        }
                    }
                }
            }).start();

            // Stats and favorites start right after the profile request, without waiting for it.
            // The three callbacks may arrive in any order, since each writes to different views.
            loadOrderStats();
            // When the flavor flag is off, no favorites request is sent, and this branch leaves
            // the favorites section's visibility as it was.
            if (FlavorSelector.authFlags.isFavoriteSectionEnabled()) {
                loadFavoriteProducts();
            }

        } else {
            rltProfile.setVisibility(View.GONE);
            rltNotLogin.setVisibility(View.VISIBLE);
            // Logged out, the badges and favorites are hidden directly. The stats and favorites
            // requests are sent only in the logged-in branch.
            hideOrderCounts();
            hideFavoriteSection();
        }
    }

    /**
     * 设置状态栏的颜色
     */
    @Override
    public void onStatusBarChanged() {
        // Colors the host activity's status bar with the profile header's background color
        // resource.
        StatusBarUtils.applyStatusBarColor(getActivity(), R.color.mine_page_profile_background_color);
    }


    /**
     * Only logs. No request started in onVisible is cancelled here.
     */
    @Override
    public void onHidden() {
        Logger.logVerbose(TAG, "onLeave");
    }

    /**
     * 请求我的收藏的商品
     */
    public void loadFavoriteProducts() {
        final FavoriteListRequest request = new FavoriteListRequest(getActivity(), 1, 4);
        // Error toasts are turned off for this request. On a failed call or a null body the
        // section keeps its earlier visibility.
        request.setShowErrorToast(false);
        request.setListener(new ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                if (task.resultCode == 0 && data != null) {
                    FavoriteList result = (FavoriteList) data;
                    // A non-empty list shows the section and fills the grid; an empty list hides
                    // it.
                    if (ListUtils.isNotEmpty(result.getFavoriteProducts())) {
                        llMyFavorite.setVisibility(View.VISIBLE);
                        showFavoriteProducts(result.getFavoriteProducts());
                    } else {
                        hideFavoriteSection();
                    }
                }
            }
        });
        request.start();
    }

    private void hideFavoriteSection() {
        llMyFavorite.setVisibility(View.GONE);
    }

    /**
     * 展示数据
     * @param favoriteProducts 收藏的商品的数据
     */
    private void showFavoriteProducts(final ArrayList<FavoriteList.FavoriteProduct> favoriteProducts) {
        // Cleared first, so a repeat visit replaces the earlier images instead of appending to
        // them.
        favoriteImageUrls.clear();

        // Takes at most four products in list order: a response of 10 items yields 4 URLs, and 2
        // items yield 2.
        for (int i = 0; i < favoriteProducts.size() && i < 4; i++) {
            favoriteImageUrls.add(favoriteProducts.get(i).getSkuPictureUrl());
        }

        // A new adapter is built and set on each response; the old one is not updated.
        SquareImageAdapter adapter = new SquareImageAdapter(getActivity());
        adapter.addAll(favoriteImageUrls);
        gvFavoriteImages.setAdapter(adapter);
        // Grid positions line up with favoriteProducts because the URLs were added in order from
        // index 0. Tapping position 2 therefore opens the detail page for the third product's item
        // id.
        gvFavoriteImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {//跳转到详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductDetailActivity.start(getActivity(), favoriteProducts.get(position).getItemId());
            }
        });
    }

    /**
     * 建立绑定view
     * @param view 资源view
     */
    private void bindViews(View view) {
        // Every lookup is cast without a null check, so each id here must exist in fragment_mine.
        // A missing one fails when its listener is set or its field is first used.
        rltProfile = view.findViewById(R.id.rlt_profile);
        rltNotLogin = view.findViewById(R.id.rlt_not_login);
        imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        txtUsername = (TextView) view.findViewById(R.id.txt_username);

        // Used only to hide it when profile editing is off.
        View mineUserInfoMore = view.findViewById(R.id.mine_user_info_more);

        gvFavoriteImages = (ScrollContainerGridView) view.findViewById(R.id.gv_show_favorite_img);
        llMyFavorite = (LinearLayout) view.findViewById(R.id.ll_my_favorite);

        View rlMyOrder = view.findViewById(R.id.rl_my_order);
        View rltToPay = view.findViewById(R.id.rlt_to_pay);
        View rltToReceive = view.findViewById(R.id.rlt_to_receive);
        View rltToComment = view.findViewById(R.id.rlt_to_comment);

        txtToPayCount = (TextView) view.findViewById(R.id.txt_to_pay_count);
        txtToReceiveCount = (TextView) view.findViewById(R.id.txt_to_receive_count);
        txtToCommentCount = (TextView) view.findViewById(R.id.txt_to_comment_count);

        View rltComplete = view.findViewById(R.id.rlt_complete);

        View layoutMyDiscountTicket = view.findViewById(R.id.layout_my_discount_ticket);
        View rltMyFavorite = view.findViewById(R.id.rlt_my_favorite);
        View layoutMyFavorite = view.findViewById(R.id.layout_my_favorite);
        View layoutMyAppointment = view.findViewById(R.id.layout_my_appointment);
        View layoutMyAddress = view.findViewById(R.id.layout_my_address);
        View layoutMyReturn = view.findViewById(R.id.layout_my_return);
        View layoutMySetting = view.findViewById(R.id.layout_my_setting);
        View layoutMyHelp = view.findViewById(R.id.layout_my_help);
        View layoutMyFeedback = view.findViewById(R.id.layout_my_feedback);

        // With editing off, the profile area gets no listener and its "more" view is hidden. The
        // avatar still gets the listener below, and its case in the switch opens the profile
        // screen.
        if (FlavorSelector.authFlags.isProfileEditable()) {
            rltProfile.setOnClickListener(clickListener);
        } else {
            mineUserInfoMore.setVisibility(View.GONE);
        }
        layoutMyHelp.setOnClickListener(clickListener);
        layoutMySetting.setOnClickListener(clickListener);

        imgAvatar.setOnClickListener(clickListener);
        rltNotLogin.setOnClickListener(clickListener);
        rltToPay.setOnClickListener(clickListener);
        rltToReceive.setOnClickListener(clickListener);
        rltToComment.setOnClickListener(clickListener);
        rltComplete.setOnClickListener(clickListener);
        layoutMyDiscountTicket.setOnClickListener(clickListener);
        rltMyFavorite.setOnClickListener(clickListener);
        layoutMyAppointment.setOnClickListener(clickListener);
        layoutMyAddress.setOnClickListener(clickListener);
        layoutMyReturn.setOnClickListener(clickListener);
        rlMyOrder.setOnClickListener(clickListener);
        layoutMyFavorite.setOnClickListener(clickListener);
        layoutMyFeedback.setOnClickListener(clickListener);
    }

    /**
     * 加载用户的头像
     * @param avatarUrl 用户的头像地址
     */
    private void loadAvatar(String avatarUrl) {
        // Passes the URL to the shared helper, which loads it into imgAvatar with the host
        // activity as context.
        ImageLoaderHelper.displayAvatar(getActivity(), imgAvatar, avatarUrl);
    }

    /**
     * 请求用户的订单数量.
     */
    private void loadOrderStats() {
        // GET request to the order statistics path. The body is parsed straight into a map from
        // key to count.
        GetRequestSpec spec = new GetRequestSpec("app/order/stat");

        // The anonymous TypeToken subclass keeps the generic HashMap<String, Integer> type at
        // runtime, so Gson knows the value type when it builds the map.
        GsonApiTask task = new GsonApiTask(getActivity(), spec,
                new TypeToken<HashMap<String, Integer>>() {
                }.getType());
        task.setShowErrorToast(false);
        task.setListener(new ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Any non-null body is shown; resultCode is not checked in this callback.
                if (data != null) {
                    // Unchecked cast; it matches the type the task was built with.
                    HashMap<String, Integer> map = (HashMap<String, Integer>) data;
                    showOrderStats(map);
                }
            }
        });
        task.start();
    }

    /**
     * 加载用户的订单数量.
     * @param map 数据
     */
    private void showOrderStats(HashMap<String, Integer> map) {
        // 待付款
        Integer unpaidCount = map.get(String.valueOf(1));
        // The map has string keys, so the numeric key is converted with String.valueOf. A key
        // absent from the response gives null, which goes through IntegerUtils.toInt before the
        // badge logic.
        int normalCount = IntegerUtils.toInt(unpaidCount);
        setBadgeCount(txtToPayCount, normalCount);

        // 待收货
        Integer pendingReceiveCount = map.get(String.valueOf(5));
        // Keys "5" and "-10" fill the to-receive and to-comment badges the same way.
        setBadgeCount(txtToReceiveCount, IntegerUtils.toInt(pendingReceiveCount));

        // 待评论
        Integer pendingCommentCount = map.get(String.valueOf(-10));
        setBadgeCount(txtToCommentCount, IntegerUtils.toInt(pendingCommentCount));
    }

    /**
     * 依据计数值更新 TextView 的显示值和可见性
     */
    private static void setBadgeCount(TextView txtView, int count) {
        // A count of zero or less hides the badge. Counts from 1 to 99 show the number, e.g. 7
        // shows "7"; 100 or more shows the fixed text "...".
        if (count > 0) {
            txtView.setVisibility(View.VISIBLE);
            if (count <= 99) {
                txtView.setText(String.valueOf(count));
            } else {
                // NOTE: hard coded
                txtView.setText("...");
            }
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭用户订单的数量的显示
     */
    private void hideOrderCounts() {
        // Hides only the three badge views. Their text stays, and setBadgeCount overwrites it the
        // next time stats arrive.
        txtToPayCount.setVisibility(View.GONE);
        txtToReceiveCount.setVisibility(View.GONE);
        txtToCommentCount.setVisibility(View.GONE);
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. The avatar and the profile area share one case,
            // as do the two favorites entries; any other id does nothing.
            switch (v.getId()) {
                // Each order entry passes its own type value to gotoOrderList. These values are
                // separate from the map keys read in showOrderStats.
                case R.id.rlt_to_pay:
                    // 待付款
                    gotoOrderList(1);
                    break;
                case R.id.rlt_to_receive:
                    // 待收货
                    gotoOrderList(2);
                    break;
                case R.id.rlt_to_comment:
                    // 待评论
                    gotoOrderList(3);
                    break;
                case R.id.rl_my_order:
                    // 所有订单
                    gotoOrderList(0);
                    break;
                case R.id.rlt_complete:
                    // 已完成的订单
                    gotoOrderList(4);
                    break;
                case R.id.img_avatar:
                case R.id.rlt_profile:
                    // 个人资料设置
                    UserProfileActivity.start(getActivity());
                    break;
                case R.id.rlt_not_login:
                    // 未登录
                    gotoLogin();
                    break;
                case R.id.layout_my_discount_ticket:
                    // 我的优惠券
                    gotoCoupons();
                    break;
                case R.id.rlt_my_favorite:
                case R.id.layout_my_favorite:
                    gotoFavorites();   //我的收藏页面
                    break;
                case R.id.layout_my_appointment:
                    // 我的预约
                    gotoPresell();
                    break;
                case R.id.layout_my_address:
                    // 收货地址管理
                    gotoAddresses();
                    break;
                case R.id.layout_my_return:
                    // 退货单管理
                    gotoReturns();
                    break;
                case R.id.layout_my_setting:
                    SettingActivity.start(getActivity());
                    break;
                case R.id.layout_my_help:
                    HelpCenterActivity.start(getActivity());
                    break;
                case R.id.layout_my_feedback:
                    gotoFeedback();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 登录
     */
    private void gotoLogin() {
        // Opens the login screen through the host activity. Each guarded helper below falls back
        // to this call when no one is logged in.
        AccountManager.openLoginForResult(getActivity());
    }

    /**
     * 订单列表
     * @param type 类型：待付款，待收货，待评价,所有订单，完成
     */
    private void gotoOrderList(int type) {
        // Login guard shared by the helpers below: a logged-out tap opens login, and the target
        // page is not started.
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            MyOrderActivity.start(getActivity(), type);
        }
    }

    /**
     * 优惠卷页面
     */
    private void gotoCoupons() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            MyCouponListActivity.start(getActivity());
        }
    }

    /**
     * 预约订单
     */
    private void gotoPresell() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            MyPresellActivity.start(getActivity());
        }
    }

    /**
     * 收藏页面
     */
    private void gotoFavorites() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            MyFavoriteActivity.start(getActivity());
        }
    }

    /**
     * 地址列表
     */
    private void gotoAddresses() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            AddressListActivity.start(getActivity());
        }
    }

    /**
     * 售后，退货单
     */
    private void gotoReturns() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            // The returns list opens as a web page, from a relative path on the alternate base
            // URL, not as a native activity.
            SingleWebViewActivity.startWithAltBaseUrl(getActivity(), "/myreturnlist.html");
        }
    }

    /**
     * Same login guard as the other helpers, then opens the feedback screen.
     */
    private void gotoFeedback() {
        if (!AccountManager.isLoggedIn()) {
            gotoLogin();
        } else {
            FeedbackActivity.start(getActivity());
        }
    }
}
