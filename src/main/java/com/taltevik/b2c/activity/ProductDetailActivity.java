/*
 * Shows one product's detail page, built in two stages. The first stage loads the upper part by
 * sku and fills the header: images, price, coupons, promotion state, evaluations, services and
 * spec selection. The second stage loads the lower part (picture-and-text, parameters and common
 * questions), either automatically after the header loads or when the user pulls into the lower
 * content. Each promotion branch sets both the action button and `actionButtonState`, whose action
 * code `dispatchAction` runs on click. Events from the classify dialog arrive through EventBus
 * only between `onResume` and `onPause`, and they change the quantity, reload another sku or
 * repeat the stored action.
 */
package com.taltevik.b2c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.BuyFreeTitleAdapter;
import com.taltevik.b2c.adapter.EvaluateDetailAdapter;
import com.taltevik.b2c.adapter.ProductQuestionGroupAdapter;
import com.taltevik.b2c.adapter.RecommendProductAdapter;
import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.common.ProductClassifyView;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.event.BooleanHolder;
import com.taltevik.b2c.event.ClassifyCountHolder;
import com.taltevik.b2c.event.ContinueActionHolder;
import com.taltevik.b2c.event.CouponListHolder;
import com.taltevik.b2c.event.FavoriteChangedHolder;
import com.taltevik.b2c.event.IntHolder;
import com.taltevik.b2c.event.TextHolder;
import com.taltevik.b2c.fragment.ClassifyAndCountFragment;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.model.CartNumResult;
import com.taltevik.b2c.model.ClassifyAndCount;
import com.taltevik.b2c.model.Evaluate;
import com.taltevik.b2c.model.ProductDetailActionButtonState;
import com.taltevik.b2c.model.ProductItemDetailBottomResult;
import com.taltevik.b2c.model.ProductItemDetailUpResult;
import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.net.AddFavoriteRequest;
import com.taltevik.b2c.net.AddPresellRequest;
import com.taltevik.b2c.net.AddSkuRequest;
import com.taltevik.b2c.net.BatchDeleteFavoriteRequest;
import com.taltevik.b2c.net.PanicBuyRequest;
import com.taltevik.b2c.net.ProductDetailBottomRequest;
import com.taltevik.b2c.net.ProductItemDetailRequest;
import com.taltevik.b2c.net.ProductRecommendRequest;
import com.taltevik.b2c.net.SkuCountRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.util.ViewUtil;
import com.taltevik.b2c.view.CountdownView;
import com.taltevik.b2c.view.FlowLayout;
import com.taltevik.b2c.view.ImageLoopSlider;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.ProductDetailUpScrollView;
import com.taltevik.b2c.view.ProductDetailView;
import com.taltevik.b2c.view.ScrollContainerListView;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.address.AddressSelectListener;
import com.taltevik.b2c.view.address.AddressDialog;
import com.taltevik.b2c.view.address.listener.AddressDialogListener;
import com.taltevik.b2c.view.popup.BuyFreePopup;
import com.taltevik.b2c.view.popup.CouponPopup;
import com.taltevik.b2c.view.popup.PresellInfoPopup;
import com.taltevik.b2c.view.popup.ShareDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * `onClick` handles every clickable view registered with `this`, telling them apart by view id,
 * while `ProductDetailView` reports content-state changes and asks this activity whether a pull
 * may pass between the header and the lower content.
 */
public class ProductDetailActivity extends NetworkActivity implements View.OnClickListener, ProductDetailView.OnContentChangeListener, ProductDetailView.OnPullListener {
    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    /**
     * Comes from the intent or a deep link, and is then replaced by the server's sku after each
     * successful detail load; cart, favorite, presell, panic-buy and reload requests all use the
     * current value.
     */
    private String skuId;

    /**
     * Holds the latest upper-part response. Most binding and click code reads
     * `upResult.getData().getItemInfo()` directly, so those paths expect a detail load to have
     * succeeded first.
     */
    private ProductItemDetailUpResult upResult;
    private ProductItemDetailBottomResult bottomResult; // 商品详情页下滑获取到的数据
    /**
     * Starts at 1. The +/- buttons keep it between 1 and `maxQuantity`, an `IntHolder` event can
     * set it directly, and `bindColorSizes` resets it to 1 on each bind in dialog mode.
     */
    private int quantity = 1;
    /**
     * A value of 1 means the item is in the user's favorites; any other value is treated as not
     * favorited. It is set from the server on load and updated after each add or remove request
     * succeeds.
     */
    private int favoriteState;

    private ProductDetailUpScrollView headerScrollView;
    private LinearLayout headerContent;

    private ImageLoopSlider imageSlider;
    private TextView productNameView;
    private TextView subtitleView;    // 商品副标题
    private TextView priceView;
    private TextView priceSymbolView;
    private TextView adWordView;
    private RelativeLayout discountLayout;
    private FlowLayout discountTicketFlow;
    private LinearLayout promotionHoleLayout;
    private RelativeLayout buyFreeInfoLayout;
    private ScrollContainerListView buyFreeTitleList;
    private FlexboxLayout deliverGoodsLayout;
    private RelativeLayout serviceLayout;     // 服务信息

    private RelativeLayout classifyCountLayout; // 选择分类与购买数量
    private TextView selectedMsgView;
    private RelativeLayout addressLayout;
    private TextView addressView;

    private RecyclerView horizontalRecycler;
    private RecommendProductAdapter recommendAdapter;
    private LinearLayout recommendLayout;
    private LinearLayout appointmentLayout;
    private TextView appointmentTitleView;
    private TextView appointmentTimeView;
    private LinearLayout noEvaluateLayout;    // pd 没有评论layout
    private LinearLayout haveEvaluateLayout;   // pd 有评论layout
    private TextView evaluateCountView;
    private LinearLayout reserveLayout;
    private TextView reserveInfoView;
    private TextView reserveStateView;

    private ProductDetailView contentView;
    private LinearLayout secondKillLayout;

    private CountdownView secondKillCountdown;
    private TextView secondKillTimeView;
    private TextView secondKillYuanView;
    private TextView secondKillFenView;
    private TextView secondKillOriginalView;
    private LinearLayout secondKillMsgLayout;

    private LinearLayout rushHallLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout rushHallPriceSaleLayout;
    private TextView rushHallPriceYuanView;
    private TextView rushHallPriceFenView;
    private TextView rushHallNoPriceView;

    private CountdownView countdownView;
    private TextView actionButton;
    private TextView noticeView;
    private TextView cartProductCountView;
    private ImageView decreaseImage;  // 减少购买数量
    private ImageView increaseImage;  // 增加购买数量
    private RelativeLayout cartEnterLayout;
    private LinearLayout customerServiceLayout; // chat
    private LinearLayout favoriteLayout; // 收藏
    private ImageView favoriteImage;

    private ImageView shareImage;
    /**
     * Sets the upper bound for the inline increase button; the quantity counter stops there.
     */
    private int maxQuantity = 200;


    private LinearLayout sectionClassifyLayout;
    private ProductClassifyView classifyView;
    private LinearLayout classifyLayout;

    private CartNumResult cartNumResult;
    private ListView evaluateListView;
    private EvaluateDetailAdapter evaluateAdapter;

    private ImageView backTopImage; // return top
    private WebView webView;           // 图文详情
    private ListView productListView;  // 常见问题
    private TextView picAndTextTab;
    private TextView paramsTab;
    private TextView commonQuestionTab;
    private View picAndTextView;
    private View paramsView;
    private View commonQuestionView;
    private ProductQuestionGroupAdapter questionAdapter;

    // "everybody buy" list data
    private RecommendListResult recommendResult;

    private List<ProductItemDetailUpResult.DetailUpResult.ColorSizesBean> colorSizes;
    /**
     * Set to true once a `TextHolder` event reloads a different sku. From then on
     * `onActionButtonClick` dispatches the stored action directly instead of reopening the
     * classify dialog, and nothing in this class sets it back to false.
     */
    private boolean skipClassifyCheck = false;

    private View separationView;

    private View upCountView;

    /**
     * Shared with each `BuyFreePopup` created here; `bindItemInfo` clears and refills it when the
     * item has gifts.
     */
    private List<ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift> gifts = new ArrayList<>();


    /**
     * 收货地址
     */
    private Address selectedAddress;

    /**
     * Each spec part is stored with a trailing ", ", so `buildSelectedText` can append the
     * quantity suffix directly.
     */
    private String selectedSpecText = ""; // 选择分类文字

    /**
     * Mirrors the visible action button: its text, color, whether it can be clicked, and the
     * action code that `dispatchAction` runs. The same instance is passed inside
     * `ClassifyAndCount`, so the classify dialog sees the current button.
     */
    private ProductDetailActionButtonState actionButtonState = new ProductDetailActionButtonState();

    public static void start(Context context, String sku) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // The sku goes under the "id" extra, which is the key `parseIntent` reads.
        intent.putExtra("id", sku);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolves `skuId` before the base class runs its own creation code.
        parseIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initTitleBar();
        setTitle(R.string.product_detail);
        findViews();
        bindListeners();
        // Runs after the views are found and the listeners are bound, so the response callback can
        // use every field it touches.
        loadProductDetail(skuId, true, false);
    }

    private void parseIntent() {
        // Any exception while reading the intent is only printed, which leaves `skuId` as whatever
        // was resolved so far, possibly null.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                skuId = intent.getStringExtra("id");
                // The deep link is used only when the "id" extra is missing or empty.
                if (StringUtils.isEmpty(skuId)) {
                    parseDeepLink(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the second path segment of the deep link is the sku id
    private void parseDeepLink(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> paths = uri.getPathSegments();
                // With fewer than two path segments `skuId` stays unchanged. For a data URI whose
                // path is "/a/12345", the segments are ["a", "12345"], so `skuId` becomes "12345";
                // the first segment is only logged.
                if (paths != null && paths.size() >= 2) {
                    String first = paths.get(0);
                    String second = paths.get(1);
                    Logger.logInfo(TAG, "first:" + first + ", second:" + second);
                    skuId = second;
                }
            }
        }
    }


    private void findViews() {
        separationView = findViewById(R.id.view_separation_below_promotion);
        noEvaluateLayout = (LinearLayout) findViewById(R.id.ll_no_evaluate);
        haveEvaluateLayout = (LinearLayout) findViewById(R.id.ll_have_evaluate);

        reserveLayout = (LinearLayout) findViewById(R.id.ll_reserve);
        reserveInfoView = (TextView) findViewById(R.id.tv_reserve_info);
        reserveStateView = (TextView) findViewById(R.id.tv_reserve_state);

        appointmentLayout = (LinearLayout) findViewById(R.id.ll_appointment);
        evaluateCountView = (TextView) findViewById(R.id.tv_pd_evaluate_count);
        appointmentTitleView = (TextView) findViewById(R.id.tv_appointment_title);
        appointmentTimeView = (TextView) findViewById(R.id.tv_appointment_time_title);

        cartNumView = (TextView) findViewById(R.id.product_detail_txt_cart_num);
        customerServiceLayout = (LinearLayout) findViewById(R.id.customer_service_ll);
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite_ll);
        favoriteImage = (ImageView) findViewById(R.id.favorite_iv);
        shareImage = (ImageView) findViewById(R.id.share_iv);

        cartEnterLayout = (RelativeLayout) findViewById(R.id.shop_cart_enter_rl);
        actionButton = (TextView) findViewById(R.id.product_detail_action_button);
        noticeView = (TextView) findViewById(R.id.tv_product_detail_notice_view);
        evaluateListView = (ListView) findViewById(R.id.evaluate_list);

        classifyLayout = (LinearLayout) findViewById(R.id.ll_classify); // 选择分类布局

        sectionClassifyLayout = (LinearLayout) findViewById(R.id.ll_section_classify);
        cartProductCountView = (TextView) findViewById(R.id.cart_product_txt_count);
        // The counter starts at "1" to match `quantity`. Decrease is deselected because 1 is the
        // minimum, and increase is selected because it can still rise.
        cartProductCountView.setText("1");
        decreaseImage = (ImageView) findViewById(R.id.img_decrease);
        increaseImage = (ImageView) findViewById(R.id.img_increase);
        increaseImage.setSelected(true);
        decreaseImage.setSelected(false);
        upCountView = findViewById(R.id.product_detail_up_count);
        secondKillLayout = (LinearLayout) findViewById(R.id.ll_product_detail_second_kill);
        secondKillMsgLayout = (LinearLayout) findViewById(R.id.ll_product_detail_second_kill_msg);
        secondKillCountdown = (CountdownView) findViewById(R.id.product_detail_second_kill_timer_countdownview);
        secondKillTimeView = (TextView) findViewById(R.id.tv_product_detail_second_kill_time_msg);
        secondKillYuanView = (TextView) findViewById(R.id.tv_product_detail_second_kill_price_yuan);
        secondKillFenView = (TextView) findViewById(R.id.tv_product_detail_second_kill_price_fen);
        secondKillOriginalView = (TextView) findViewById(R.id.tv_product_detail_second_kill_original_price);

        contentView = (ProductDetailView) findViewById(R.id.pdvlayout);

        headerScrollView = (ProductDetailUpScrollView) findViewById(R.id.header);
        // `isHeaderAtBottom` compares the scroll position against this first child's height.
        headerContent = (LinearLayout) headerScrollView.getChildAt(0);
        countdownView = (CountdownView) findViewById(R.id.product_detail_timer_countdownview);
        rushHallLayout = (LinearLayout) findViewById(R.id.product_detail_rush_hall_rl);
        priceLayout = (RelativeLayout) findViewById(R.id.product_detail_price_rl);
        rushHallPriceSaleLayout = (RelativeLayout) findViewById(R.id.product_detail_rush_hall_price_sale_rl);
        rushHallPriceYuanView = (TextView) findViewById(R.id.product_detail_rush_hall_price_yuan);
        rushHallNoPriceView = (TextView) findViewById(R.id.product_detail_rush_hall_no_price);
        rushHallPriceFenView = (TextView) findViewById(R.id.product_detail_rush_hall_price_fen);

        imageSlider = (ImageLoopSlider) findViewById(R.id.product_detail_imageLoopSlider);
        productNameView = (TextView) findViewById(R.id.product_name_tv);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        priceView = (TextView) findViewById(R.id.tv_product_detail_price);
        priceSymbolView = (TextView) findViewById(R.id.tv_product_detail_price_symbol);
        adWordView = (TextView) findViewById(R.id.my_title_webview_tv);
        appointmentTitleView = (TextView) findViewById(R.id.tv_appointment_title);
        discountTicketFlow = (FlowLayout) findViewById(R.id.product_detail_discount_ticket_name);
        discountLayout = (RelativeLayout) findViewById(R.id.product_detail_get_discount_rl);
        promotionHoleLayout = (LinearLayout) findViewById(R.id.product_detail_promotion_hole_ll);

        deliverGoodsLayout = (FlexboxLayout) findViewById(R.id.layoutDeliverGoodsFlowLayout);
        serviceLayout = (RelativeLayout) findViewById(R.id.rl_service);

        classifyCountLayout = (RelativeLayout) findViewById(R.id.rl_classify_count);
        selectedMsgView = (TextView) findViewById(R.id.tv_selected_msg);
        addressLayout = (RelativeLayout) findViewById(R.id.get_address_rl);
        addressView = (TextView) findViewById(R.id.txt_address);

        horizontalRecycler = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        // Recommended products scroll horizontally. Auto-measure lets the RecyclerView size itself
        // to its items inside the enclosing layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setAutoMeasureEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecycler.setLayoutManager(linearLayoutManager);
        recommendAdapter = new RecommendProductAdapter(getActivity());
        horizontalRecycler.setAdapter(recommendAdapter);

        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        buyFreeInfoLayout = (RelativeLayout) findViewById(R.id.buyfree_info_rl);
        buyFreeTitleList = (ScrollContainerListView) findViewById(R.id.buyfree_product_title_list);

        evaluateAdapter = new EvaluateDetailAdapter(this);
        evaluateListView.setAdapter(evaluateAdapter);
        // return top
        backTopImage = (ImageView) findViewById(R.id.back_top_iv);

        // webview
        webView = (WebView) findViewById(R.id.web_view);
        picAndTextTab = (TextView) findViewById(R.id.pic_and_text_tv);
        paramsTab = (TextView) findViewById(R.id.params_tv);
        commonQuestionTab = (TextView) findViewById(R.id.common_question_tv);

        picAndTextView = findViewById(R.id.vw_pic_and_text);
        paramsView = findViewById(R.id.vw_params);
        commonQuestionView = findViewById(R.id.vw_common_question);

        productListView = (ListView) findViewById(R.id.product_listview);

        // 图片高度，图片宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Makes the image slider square by setting its height to the screen width: a 1080px-wide
        // screen gives a 1080×1080 slider.
        int width = dm.widthPixels;
        LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) imageSlider.getLayoutParams();
        parames.height = width;
        // 高度设置为宽度
        imageSlider.setLayoutParams(parames);
        classifyView = new ProductClassifyView(this);

        // In classify-dialog mode, the inline spec section and quantity counter are hidden and the
        // "selected" row opens the dialog instead. Otherwise that row is hidden and the inline
        // controls are used.
        if (FlavorSelector.PushFlags.isClassifyDialogMode()) {
            sectionClassifyLayout.setVisibility(View.GONE);
            upCountView.setVisibility(View.GONE);
        } else {
            classifyCountLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // The detail tabs, the evaluation header and the action button are not wired here.
        // `showDetailTabs`, `bindEvaluate` and `setActionButton` attach their listeners once the
        // matching data has been bound.
        appointmentLayout.setOnClickListener(this);
        contentView.setOnContentChangeListener(this);
        contentView.setOnPullListener(this);
        favoriteLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        cartEnterLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        buyFreeInfoLayout.setOnClickListener(this);
        classifyCountLayout.setOnClickListener(this);
        decreaseImage.setOnClickListener(this);
        increaseImage.setOnClickListener(this);

        // Any row opens the popup with the full gift list, even though the title list shows only
        // the first gift.
        buyFreeTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyFreePopup buyFreePopup = new BuyFreePopup(getActivity(), gifts);
                buyFreePopup.show(view);
            }
        });

        backTopImage.setOnClickListener(this);
    }

    /**
     * Fetches the upper-part data for `id`. A missing result or non-zero result code shows the
     * network error view. On success it rebinds the whole header, resolves the delivery area once,
     * optionally loads recommendations, and optionally loads the lower part as well. `ignoreCache`
     * is passed to the request, and reloads after user actions set it to true.
     */
    private void loadProductDetail(final String id, boolean showLoading, boolean ignoreCache) {
        if (showLoading) {
            showLoading();
        }
        ProductItemDetailRequest detailRequest = new ProductItemDetailRequest(this, id, ignoreCache);
        detailRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object token) {
                if (apiTask.resultCode != 0) {
                    showNetError();
                } else {
                    if (token != null) {
                        upResult = (ProductItemDetailUpResult) token;
                        // `upResult` has already been replaced by this point; when the response
                        // lacks data or item info, only a toast is shown and nothing is rebound.
                        if (upResult.getData() == null || upResult.getData().getItemInfo() == null) {
                            Toaster.showToastResId(R.string.product_detail_error);
                            return;
                        }
                        favoriteState = upResult.getData().getIsFavo();
                        // Adopts the server's sku as a string, so a numeric sku 1001 becomes
                        // "1001". Later requests use this value, but `loadRecommend` still
                        // receives the original `id`.
                        skuId = "" + upResult.getData().getSkuId();
                        if (upResult.isSuccess()) {
                            hideAll();
                            // Binding needs a live activity because the callback can arrive after
                            // the page has gone.
                            if (getActivity() != null) {
                                bindItemInfo();

                                // The area is resolved only while no address is selected. After
                                // the address dialog sets `selectedAddress`, reloads keep the
                                // user's choice.
                                if (selectedAddress == null) {
                                    resolveArea();
                                }
                                if (FlavorSelector.PushFlags.isRecommendEnabled()) {
                                    loadRecommend(id);
                                }
                                shareImage.setVisibility(View.VISIBLE);

                                if (FlavorSelector.PushFlags.isDetailBottomAutoLoad()) {
                                    // Scrolls back to the top before the lower part is requested.
                                    scrollToTop();
                                    loadDetailBottom(skuId, false);
                                }
                            }
                        }
                    }
                }
            }
        });
        detailRequest.start();
    }

    /**
     * Needs a loaded `upResult`, because the request URL comes from its detail URL. The loading
     * and error views are hidden on every outcome before the result is checked.
     */
    private void loadDetailBottom(String id, boolean ignoreCache) {
        ProductDetailBottomRequest request = new ProductDetailBottomRequest(getActivity(), id, ignoreCache);
        // Overrides the request's URL with the detail URL from the upper-part data.
        request.setUrl(upResult.getData().getDetailUrl());
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object token) {
                hideAll();
                if (apiTask.resultCode != 0) {
                    showNetError();
                } else {
                    if (token == null) {
                        showNetError();
                    } else {
                        bottomResult = (ProductItemDetailBottomResult) token; // cast
                        // Tab listeners are attached only at this point, so the tabs do nothing
                        // until lower-part data exists.
                        showDetailTabs();
                    }
                }
            }
        });
        request.start();
    }

    private void scrollToTop() {
        // Scrolls the page's ScrollView back to the top before an automatic bottom load.
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_product_detail);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Rebinds every header section from `upResult` and runs again on each reload. The coupon row,
     * gift row and service row must be bound before the separator check near the end, because that
     * check reads their visibility.
     */
    private void bindItemInfo() {
        // Clears the service chips left from the previous bind, since new ones are appended below.
        deliverGoodsLayout.removeAllViews();
        bindImages(upResult.getData().getItemInfo().getImgContent());

        productNameView.setText(Html.fromHtml(upResult.getData().getItemInfo().getTitle()));
        String sub = upResult.getData().getItemInfo().getSubTitle();
        if (StringUtils.isNotEmpty(sub)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(upResult.getData().getItemInfo().getSubTitle());
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        String price;

        if (upResult.getData().getItemInfo().getPriceSale() == null) {
            price = "";
        } else {
            price = upResult.getData().getItemInfo().getPriceSale();
        }
        // A price is shown only when the item reports having one and the text is not blank, not
        // "null" and does not start with "-1". For example, "19.90" is shown with the currency
        // symbol, while "-1.00" or a null price shows the no-price text.
        if (upResult.getData().getItemInfo().isHasPrice() && !StringUtils.isBlankSequence(price) && !"null".equals(price)
                && !price.startsWith("-1")) {
            priceSymbolView.setVisibility(View.VISIBLE);
            priceView.setText(price);
        } else {
            priceSymbolView.setVisibility(View.GONE);
            priceView.setText(getResources().getString(R.string.item_no_price));
        }
        bindCoupons(upResult.getData().getItemInfo().getCouponList());
        bindAdWord(upResult.getData().getItemInfo().getAdWordContent());
        bindPromotion(upResult.getData().getItemInfo().getPresellInfo(), upResult.getData().getItemInfo().getMiaoshaInfo(), upResult.getData().getItemInfo().getSecKillInfo());
        bindEvaluate(upResult.getData().getItemInfo().getCommentTotalCount(), upResult.getData().getItemInfo().getCommentList());
        bindReserve(upResult.getData().getItemInfo().getReserveInfo());

        // Dialog mode builds the "selected" text from the color/size list. Otherwise the inline
        // classify view is shown only when the item has a size or a color.
        if (FlavorSelector.PushFlags.isClassifyDialogMode()) {
            bindColorSizes();
        } else if (ListUtils.isEmpty(upResult.getData().getItemInfo().getSize()) && ListUtils.isEmpty(upResult.getData().getItemInfo().getColor())) {
            sectionClassifyLayout.setVisibility(View.GONE);
        } else {
            classifyView.bind(classifyLayout, skuId, upResult.getData().getItemInfo());
            sectionClassifyLayout.setVisibility(View.VISIBLE);
        }
        // gift
        if (upResult.getData().getItemInfo().getPromotionDetail() != null && ListUtils.isNotEmpty(upResult.getData().getItemInfo().getPromotionDetail().getGift())) {
            gifts.clear();
            gifts.addAll(upResult.getData().getItemInfo().getPromotionDetail().getGift());
            BuyFreeTitleAdapter adapter = new BuyFreeTitleAdapter(this);
            adapter.clear();
            List<ProductItemDetailUpResult.DetailUpResult.PromotionDetailBean.Gift> infoBean = new ArrayList<>();
            infoBean.add(gifts.get(0));
            adapter.addAll(infoBean);
            buyFreeTitleList.setAdapter(adapter);
            promotionHoleLayout.setVisibility(View.VISIBLE);
        } else {
            promotionHoleLayout.setVisibility(View.GONE);
        }

        // Each service entry becomes a chip inflated into `deliverGoodsLayout`. Its icon loads
        // asynchronously from the given URL, or the local default icon is used when no URL is
        // given.
        List<ProductItemDetailUpResult.DetailUpResult.ItemServiceInfoBean> serviceList = upResult.getData().getItemInfo().getItemServiceInfo();
        if (ListUtils.isNotEmpty(serviceList)) {
            serviceLayout.setVisibility(View.VISIBLE);
            for (ProductItemDetailUpResult.DetailUpResult.ItemServiceInfoBean item : serviceList) {
                final TextView serviceView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_product_detail_up_deliver_goods, deliverGoodsLayout, false);
                final String tx = item.getText();
                final String image = item.getIcon();
                // An entry with empty text still adds a chip, but with no text and no icon.
                if (StringUtils.isNotEmpty(tx)) {
                    serviceView.setText(tx);
                    if (StringUtils.isNotEmpty(image)) {
                        ImageLoaderHelper.loadImage(image, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
                                // `setCompoundDrawables` draws using the drawable's bounds, so the
                                // bounds are set to the bitmap's intrinsic size first.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                serviceView.setCompoundDrawables(drawable, null, null, null);
                            }
                        });
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_product_detail_service_info);
                        if (drawable != null) {
                            // The local icon needs explicit bounds for the same reason; its
                            // minimum size is used.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            serviceView.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                }
                deliverGoodsLayout.addView(serviceView);
            }
        } else {
            serviceLayout.setVisibility(View.GONE);
        }
        if (upResult.getData().getItemInfo().isCustomerFlag()) {
            customerServiceLayout.setVisibility(View.VISIBLE);
        } else {
            customerServiceLayout.setVisibility(View.GONE);
        }
        // The favorite icon's selected state mirrors `favoriteState`, which was just taken from
        // the response.
        if (favoriteState == 1) {
            // has been collected
            favoriteImage.setSelected(true);
        } else {
            // has not been collected or collected flag's not set
            favoriteImage.setSelected(false);
        }

        // The separator below the promotion area is hidden only when both the coupon row and the
        // gift row are gone while the service row is shown; every other combination shows it.
        if (discountLayout.getVisibility() == View.GONE
                && promotionHoleLayout.getVisibility() == View.GONE && serviceLayout.getVisibility() == View.VISIBLE) {
            separationView.setVisibility(View.GONE);
        } else {
            separationView.setVisibility(View.VISIBLE);
        }
        // 加入购物车数量和库存共享
        ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemInfo = upResult.getData().getItemInfo();
        // Posts the freshly bound item, sku, spec text, button state and quantity to whatever
        // subscribers are registered, so they see the reloaded item.
        ClassifyAndCount classifyAndCount = new ClassifyAndCount(itemInfo, String.valueOf(upResult.getData().getSkuId()), selectedSpecText, actionButtonState, quantity);
        EventBus.getDefault().post(new ClassifyCountHolder(classifyAndCount));
    }

    /**
     * Resets the quantity to 1 and looks up the color/size entry whose sku equals the loaded sku.
     * When none matches, `selectedSpecText` and the "selected" row keep their previous text.
     */
    private void bindColorSizes() {
        quantity = 1;
        colorSizes = upResult.getData().getItemInfo().getColorSizes();
        ProductItemDetailUpResult.DetailUpResult.ColorSizesBean item = findColorSize(colorSizes, String.valueOf(upResult.getData().getSkuId()));
        if (item != null) {
            applySelectedSpec(item);
        }
    }

    /**
     * A linear search that returns the first entry whose sku equals `skuId`, or null when none
     * does.
     */
    private static ProductItemDetailUpResult.DetailUpResult.ColorSizesBean findColorSize(List<ProductItemDetailUpResult.DetailUpResult.ColorSizesBean> colorSizesBeen, String skuId) {
        ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSizesBean = null;
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean item : colorSizesBeen) {
            if (skuId.equals(item.getSkuId())) {
                colorSizesBean = item;
                break;
            }
        }
        return colorSizesBean;
    }

    /**
     * Builds the spec text from whichever of color, size and spec are non-empty. For example,
     * color "Red", size "M" and an empty spec give "Red, M, ", and the quantity suffix is then
     * appended.
     */
    private void applySelectedSpec(ProductItemDetailUpResult.DetailUpResult.ColorSizesBean spec) {
        selectedSpecText = "";
        if (StringUtils.isNotEmpty(spec.getColor())) {
            selectedSpecText = spec.getColor() + ", ";
        }

        if (StringUtils.isNotEmpty(spec.getSize())) {
            selectedSpecText = selectedSpecText + spec.getSize() + ", ";
        }

        if (StringUtils.isNotEmpty(spec.getSpec())) {
            selectedSpecText = selectedSpecText + spec.getSpec() + ", ";
        }
        selectedMsgView.setText(buildSelectedText());
    }

    private String buildSelectedText() {
        // The suffix comes from a string resource formatted with the current `quantity`.
        return selectedSpecText + getString(R.string.product_detail_count_message_suffix, quantity);
    }

    /**
     * 继续添加
     */
    public void onEventMainThread(ContinueActionHolder e) {
        // Passing false skips the classify-dialog check, so the stored action code is dispatched
        // directly.
        onActionButtonClick(false);
    }

    /**
     * 领取优惠券刷新详情页列表
     */
    public void onEventMainThread(CouponListHolder holder) {
        // Only the data behind the coupon popup is replaced; the coupon chips already in the row
        // are not rebuilt here.
        upResult.getData().getItemInfo().setCouponList(
                (holder.getCoupons())
        );
    }

    /**
     * 购买数量
     */
    public void onEventMainThread(IntHolder holder) {
        // Updates only the "selected" text. The inline counter view is not touched by this event.
        quantity = holder.getValue();
        selectedMsgView.setText(buildSelectedText());
    }

    public void onEventMainThread(TextHolder holder) {
        // Set before the reload, so clicks on the action button after switching sku dispatch
        // without reopening the dialog.
        skipClassifyCheck = true;
        // The event text is a sku; the reload shows no spinner and bypasses the cache.
        loadProductDetail(holder.getText(), false, true);
    }

    /**
     * Runs for action code 4 with the current sku and quantity. A true result posts
     * `BooleanHolder(true)` and opens the cart, false shows a failure toast, and a null result
     * does nothing.
     */
    private void panicBuy() {
        PanicBuyRequest request = new PanicBuyRequest(getActivity(), skuId, quantity);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object o) {
                if (apiTask.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (o != null) {
                        Boolean result = (Boolean) o;
                        if (result) {
                            EventBus.getDefault().post(new BooleanHolder(true));
                            CartActivity.start(getActivity(), true);
                        } else {
                            Toaster.showToastResId(R.string.panic_buy_prompt_failed);
                        }
                    }
                }
            }
        });
        request.start();
    }

    /**
     * Runs for action code 3. The response is read as an Integer status and passed to
     * `showPresellDialog`.
     */
    private void addPresell() {
        AddPresellRequest request = new AddPresellRequest(getActivity(), skuId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object o) {
                if (apiTask.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (o != null) {
                        // Skips the dialog when the page is already finishing.
                        if (!getActivity().isFinishing()) {
                            showPresellDialog((Integer) o);
                        }
                    }
                }
            }
        });
        request.start();
    }

    private void setAddToCartButton() {
        // Only status 1 gives an enabled add-to-cart button (action code 2, dialog allowed); any
        // other status shows the sold-out state.
        if (upResult.getData().getItemInfo().getStatus() == 1) {
            setActionButton(R.string.add_cart, R.color.product_detail_selected_color, true, 2);
        } else {
            setSoldOutState();
        }
    }

    private void showDetailTabs() {
        picAndTextTab.setOnClickListener(this);
        paramsTab.setOnClickListener(this);
        commonQuestionTab.setOnClickListener(this);

        // Each time lower data arrives, the page resets to the picture-and-text tab with its
        // indicator.
        switchTab(0);
        selectTab(picAndTextTab, picAndTextView);
        showPicAndText();
    }

    private String getH5Content() {
        // These getters let the tabs work before the lower data arrives: they return an empty
        // string or an empty list while `bottomResult` is null.
        return bottomResult != null ? bottomResult.getData().getH5content() : "";
    }

    private String getH5ContentBaseUrl() {
        return bottomResult != null ? bottomResult.getData().getH5ContentBaseUrl() : "";
    }

    private String getSpecification() {
        return bottomResult != null ? bottomResult.getData().getSpecification() : "";
    }

    private List<ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean> getQuestionList() {
        return bottomResult != null ? bottomResult.getData().getItemQuestionList() : Collections.<ProductItemDetailBottomResult.ItemDetailBottom.QuestionListBean>emptyList();
    }

    private void showPicAndText() {
        // Falls back to the "no content" HTML when the H5 content counts as null text.
        if (!StringUtils.isNullText(getH5Content())) {
            loadWebContent(getH5Content(), getH5ContentBaseUrl());
        } else {
            loadHtml(getString(R.string.product_item_detail_no_content));
        }
    }

    /**
     * An empty or null list leaves the slider as it was.
     */
    private void bindImages(final List<String> images) {
        if (!ListUtils.isEmpty(images)) {
            List<ImageLoopSlider.ImageItem> imageItems = new ArrayList<>();
            imageItems.clear();
            for (int i = 0; i < images.size(); i++) {
                // Each item's tag is its index, which the click handler passes to
                // `BigImageShowActivity` as the starting position.
                imageItems.add(new ImageLoopSlider.ImageItem().setUrl(images.get(i)).setTag(i));
            }
            imageSlider.setCycleEnabled(false);
            imageSlider.bindActivity(this).setLogEnabled(false);
            imageSlider.setImageScaleType(ImageView.ScaleType.FIT_XY);
            imageSlider.setDefaultLoadingDrawable(R.drawable.default_image_loading);
            imageSlider.setIndexerBackgroundRes(R.drawable.selector_product_detail_imageviewpager_dot);
            imageSlider.setImages(imageItems);
            imageSlider.setOnItemClickListener(new ImageLoopSlider.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object item) {
                    if (item != null) {
                        // Opens the full image viewer over the whole URL list, starting at the
                        // tapped index.
                        BigImageShowActivity.start(getActivity(), (ArrayList) images, (int) item);
                    }
                }
            });
        }
    }

    private void bindEvaluate(String count, List<Evaluate> evaluates) {
        // An empty count, the count "0" or an empty list all show the no-evaluation layout. Its
        // click listener is removed so that the hidden header cannot open the list.
        if (StringUtils.isEmpty(count) || "0".equals(count) || ListUtils.isEmpty(evaluates)) {
            noEvaluateLayout.setVisibility(View.VISIBLE);
            haveEvaluateLayout.setVisibility(View.GONE);
            haveEvaluateLayout.setOnClickListener(null);
        } else {
            haveEvaluateLayout.setVisibility(View.VISIBLE);
            noEvaluateLayout.setVisibility(View.GONE);
            haveEvaluateLayout.setOnClickListener(this);
            evaluateCountView.setText(getString(R.string.product_detail_comment_title_num, count));
            // The adapter is cleared before the new evaluations are added, so reloads do not
            // duplicate rows.
            evaluateAdapter.setSummaryMode(true);
            evaluateAdapter.clear();
            evaluateAdapter.setProductId("" + upResult.getData().getItemId());
            evaluateAdapter.addAll(evaluates);
            evaluateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every row opens the full evaluation list for the item, whatever its
                    // position.
                    EvaluateListActivity.start(getActivity(), "" + upResult.getData().getItemId());
                }
            });
        }
    }

    private void bindReserve(ProductItemDetailUpResult.DetailUpResult.ReserveInfo info) {
        // The reserve row shows only when reserve info is present, with its status and arrival
        // text.
        if (info != null) {
            reserveLayout.setVisibility(View.VISIBLE);
            reserveStateView.setText(info.getStatusTxt());
            reserveInfoView.setText(info.getArriveInfo());
        } else {
            reserveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line of the form title + link title + suffix, where only the link-title part is
     * colored and, when non-empty, clickable. For example, title "Buy " (4 chars), link title
     * "now" (3) and suffix "!" give "Buy now!" with spans over 4..7.
     */
    private void bindAdWord(final ProductItemDetailUpResult.DetailUpResult.AdWordContentBean adWord) {
        if (adWord != null) {
            // The line is hidden when both the title and the link title are empty, even if a
            // suffix exists.
            if (StringUtils.isEmpty(adWord.getTitle()) && StringUtils.isEmpty(adWord.getLinkTitle())) {
                adWordView.setVisibility(View.GONE);
            } else {
                adWordView.setVisibility(View.VISIBLE);
                int titleLength = StringUtils.emptyIfNull(adWord.getTitle()).length();
                int linkStartPosition = titleLength;
                int linkEndPosition = linkStartPosition + StringUtils.emptyIfNull(adWord.getLinkTitle()).length();
                String adWordText = StringUtils.emptyIfNull(adWord.getTitle()) + StringUtils.emptyIfNull(adWord.getLinkTitle()) + StringUtils.emptyIfNull(adWord.getSuffix());
                SpannableString spannableString = new SpannableString(adWordText);
                if (linkEndPosition > linkStartPosition) {
                    Logger.logVerbose(TAG, "set link in ad word");
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String link = adWord.getLink();
                            String linkTitle = adWord.getLinkTitle();
                            // Routes only when both the link and the link title are non-empty.
                            if (StringUtils.isNotEmpty(link) && StringUtils.isNotEmpty(linkTitle)) {
                                UrlRouter.redirect(getActivity(), adWord.getLink());
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(true);
                        }
                    }, linkStartPosition, linkEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The color span is applied even with an empty link title, in which case it covers
                // zero characters.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.product_detail_advertisement_message_under_line)), linkStartPosition, linkEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // `LinkMovementMethod` is what passes taps on the TextView to the ClickableSpan.
                adWordView.setMovementMethod(LinkMovementMethod.getInstance());
                adWordView.setText(spannableString);
            }
        } else {
            adWordView.setVisibility(View.GONE);
        }
    }

    private void bindPromotion(ProductItemDetailUpResult.DetailUpResult.PresellInfoBean presellInfo, ProductItemDetailUpResult.DetailUpResult.MiaoShaInfoBean miaoShaInfoBean, ProductItemDetailUpResult.DetailUpResult.SecKillInfoBean secKillInfoBean) {
        // Resets every promotion-related view first, because a reload can switch the item between
        // normal, presell and second-kill layouts.
        appointmentLayout.setVisibility(View.GONE);
        rushHallLayout.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        priceLayout.setVisibility(View.VISIBLE);
        secondKillLayout.setVisibility(View.GONE);
        secondKillMsgLayout.setVisibility(View.GONE);

        if (!FlavorSelector.PushFlags.isClassifyDialogMode()) {
            upCountView.setVisibility(View.VISIBLE);
        }

        // Second-kill status 1 or 2 takes priority over presell info; any other status, or no info
        // at all, goes through `bindPresell`.
        if (miaoShaInfoBean != null && (miaoShaInfoBean.getStatus() == 1 || miaoShaInfoBean.getStatus() == 2)) {
            bindMiaoSha(miaoShaInfoBean, secKillInfoBean);
        } else {
            bindPresell(presellInfo, secKillInfoBean);
        }
    }

    /**
     * Enables the button and records the action code in `actionButtonState`, so both the button's
     * own listener and the dialog flow dispatch the same action. `alwaysShowClassifyDialog`
     * decides whether a click may first open the classify dialog.
     */
    private void setActionButton(int titleId, int colorId, final boolean alwaysShowClassifyDialog, final int action) {
        actionButton.setText(titleId);
        actionButton.setBackgroundColor(ContextCompat.getColor(this, colorId));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick(alwaysShowClassifyDialog);
            }
        });
        actionButtonState.setClickable(true);
        actionButtonState.setAction(action);
        actionButtonState.setButtonText(getString(titleId));
        actionButtonState.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    private void setActionButtonText(int titleId) {
        setDisabledActionButton(getString(titleId));
    }

    /**
     * Disables the button in both the view and `actionButtonState`. The stored action code is left
     * unchanged, but `onActionButtonClick` cannot be reached from the button while its listener is
     * null.
     */
    private void setDisabledActionButton(String message) {
        int backgroundColor = ContextCompat.getColor(this, R.color.product_detail_disabled_action_button);
        actionButton.setText(message);
        actionButton.setBackgroundColor(backgroundColor);
        actionButton.setOnClickListener(null); // remove listener
        actionButtonState.setClickable(false);
        actionButtonState.setButtonText(message);
        actionButtonState.setBackgroundColor(backgroundColor);
    }

    private void onActionButtonClick(boolean showClassifyDialog) {
        // Every action first requires login; logged-out users are sent to the login page and
        // nothing else happens.
        if (!AccountManager.isLoggedIn()) {
            AccountManager.openLogin(getActivity());
            return;
        }
        // The dialog opens only in dialog mode, for buttons bound with the flag set, and only
        // before any `TextHolder` sku switch.
        if (FlavorSelector.PushFlags.isClassifyDialogMode() && showClassifyDialog && !skipClassifyCheck) {
            openClassifyDialog();
        } else {
            dispatchAction(actionButtonState.getAction());
        }
    }

    /**
     * Maps action codes to requests: 1 second kill, 2 add to cart, 3 presell, 4 panic buy. Any
     * other code does nothing.
     */
    private void dispatchAction(int action) {
        switch (action) {
            case 1:
                goSecKill();
                break;
            case 2:
                addToCart();
                break;
            case 3:
                addPresell();
                break;
            case 4:
                panicBuy();
                break;
            default:
                break;
        }
    }

    /**
     * True only when the second-kill status is 2. A null anywhere in the chain from `upResult`
     * down is caught and gives false.
     */
    private boolean isSecKillActive() {
        boolean active = false;
        try {
            active = upResult.getData().getItemInfo().getMiaoshaInfo().getStatus() == 2;
        } catch (NullPointerException e) {
            // suppress null pointer error
        }
        return active;
    }

    /**
     * 更新秒杀信息及操作按钮
     */
    private void bindMiaoSha(ProductItemDetailUpResult.DetailUpResult.MiaoShaInfoBean miaoShaInfoBean, ProductItemDetailUpResult.DetailUpResult.SecKillInfoBean secKillInfoBean) {
        // Status 1 shows only the message row. Otherwise the second-kill price replaces the normal
        // price row.
        if (miaoShaInfoBean.getStatus() == 1) {
            secondKillMsgLayout.setVisibility(View.VISIBLE);
            secondKillTimeView.setText(miaoShaInfoBean.getStatusTxt());
        } else { // 正在秒杀
            secondKillLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            String price = miaoShaInfoBean.getMiaoshaPrice();
            // Splits the price at the dot: "9.90" shows "9" and a fen part built from "90". A
            // price with no dot sets only the yuan view.
            String[] arr = price.split("\\.");
            secondKillYuanView.setText(arr[0]);
            if (arr.length > 1) {
                secondKillFenView.setText(getString(R.string.product_presell_price_fen, arr[1]));
            }
            secondKillOriginalView.setText(getString(R.string.price_rmb_space_format, miaoShaInfoBean.getPrice()));
            // Strikes through the original price with anti-aliased text.
            secondKillOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (miaoShaInfoBean.getRemainTimeMs() > 0) {
                // Stores the end time on the elapsed-realtime clock so that `onResume` can compute
                // what remains after a pause. For example, 60000 ms remaining at elapsed 1,000,000
                // gives an end of 1,060,000, and resuming at 1,030,000 restarts the countdown with
                // 30000 ms.
                miaoShaInfoBean.setEndTimeMs(miaoShaInfoBean.getRemainTimeMs() + SystemClock.elapsedRealtime());
                secondKillCountdown.start(miaoShaInfoBean.getRemainTimeMs());
            } else {
                miaoShaInfoBean.setEndTimeMs(0L);
                secondKillCountdown.finish();
            }

            secondKillCountdown.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                @Override
                public void onCountdownEnd(CountdownView cv) {
                    // When the countdown ends, the whole page reloads with the spinner to pick up
                    // the new state.
                    loadProductDetail(skuId, true, false);
                }
            });
        }

        // Either way the action button is set here, from the second-kill stock info when present
        // or else from add-to-cart.
        if (secKillInfoBean != null && secKillInfoBean.isSecKill()) {
            bindSecKill(secKillInfoBean);
        } else {
            setAddToCartButton();
        }
    }

    private void bindPresell(ProductItemDetailUpResult.DetailUpResult.PresellInfoBean presellInfo, ProductItemDetailUpResult.DetailUpResult.SecKillInfoBean secKillInfoBean) {
        // Only presell statuses 1 to 4 use the presell layout; anything else falls to the final
        // else, which sets the second-kill or add-to-cart button.
        if (presellInfo != null && presellInfo.getStatus() >= 1 && presellInfo.getStatus() <= 4) {
            appointmentLayout.setVisibility(View.VISIBLE);
            rushHallLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);

            if (upResult.getData().getItemInfo().isHasPrice()) {
                rushHallPriceSaleLayout.setVisibility(View.VISIBLE);
                rushHallNoPriceView.setVisibility(View.GONE);
                String price = upResult.getData().getItemInfo().getPriceSale();

                // Same yuan/fen split as the second-kill price. Any price with a dot, such as
                // "128.50", gives "128" and a fen part from "50".
                String[] arr = price.split("\\.");
                rushHallPriceYuanView.setText(arr[0]);
                if (arr.length > 1) {
                    rushHallPriceFenView.setText(getString(R.string.product_presell_price_fen, arr[1]));
                }
            } else {
                rushHallNoPriceView.setVisibility(View.VISIBLE);
                rushHallPriceSaleLayout.setVisibility(View.GONE);
            }

            // A remaining time of zero or less finishes the countdown at once instead of starting
            // it.
            if (presellInfo.getRemainTimeMs() > 0) {
                countdownView.start(presellInfo.getRemainTimeMs());
            } else {
                countdownView.finish();
            }

            countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                @Override
                public void onCountdownEnd(CountdownView cv) {
                    loadProductDetail(skuId, true, false);
                }
            });
            appointmentTitleView.setText(presellInfo.getPresellInfoTxt());
            if (presellInfo.getStatus() == 1) { // 预售未开始
                appointmentTimeView.setText(R.string.presell_time_to_start);
                // Status 1 uses a disabled button with "to start" text. Status 2 gives an enabled
                // presell button with action code 3 and the dialog allowed.
                setActionButtonText(R.string.presell_action_button_to_start);
            } else if (presellInfo.getStatus() == 2) { // 预售中
                appointmentTimeView.setText(R.string.presell_time_to_end);
                setActionButton(R.string.presell_action_button_do_presell, R.color.product_detail_do_presell_color, true, 3);
            } else if (presellInfo.getStatus() == 3) { // 抢购未开始
                if (StringUtils.isNotEmpty(presellInfo.getPanicbuyingStartTimeTxt())) {
                    appointmentTimeView.setText(R.string.panic_buy_time_to_start);
                } else {
                    appointmentTimeView.setText(R.string.panic_buy_time_unknown);
                }
                // Status 3 also leaves the button disabled. Its time label depends on whether a
                // panic-buy start time is known.
                setActionButtonText(R.string.panic_buy_action_button_to_start);
            } else if (presellInfo.getStatus() == 4) { // 抢购中
                appointmentTimeView.setText(R.string.panic_buy_time_to_end);
                // Under status 4, second-kill info overrides panic buying. Otherwise the server's
                // enabled flag chooses between action code 4 and a disabled button with the
                // server's text (or the panic-buy title) plus an optional tip.
                if (secKillInfoBean != null && secKillInfoBean.isSecKill()) { // 先判断是否是秒杀
                    bindSecKill(secKillInfoBean);
                } else {
                    if (presellInfo.isActionButtonEnabled()) {
                        setActionButton(R.string.panic_buy_action_button_do_panic_buy, R.color.product_detail_do_panic_buy_color, true, 4);
                    } else {
                        setDisabledActionButton(StringUtils.isNotEmpty(presellInfo.getActionButtonDisabledText()) ? presellInfo.getActionButtonDisabledText() : getString(R.string.panic_buy_action_button_do_panic_buy));
                        if (StringUtils.isNotEmpty(presellInfo.getActionButtonTips())) {
                            noticeView.setVisibility(View.VISIBLE);
                            noticeView.setText(presellInfo.getActionButtonTips());
                        }
                    }
                }
            }
        } else { // 非预售时详情页面按钮的状态
            if (secKillInfoBean != null && secKillInfoBean.isSecKill()) {
                bindSecKill(secKillInfoBean);
            } else {
                setAddToCartButton();
            }
        }
    }

    private void bindSecKill(ProductItemDetailUpResult.DetailUpResult.SecKillInfoBean secKillInfoBean) {
        // Hides the quantity counter. Stock state 1 enables action code 1 with the dialog never
        // shown, and any other stock state shows sold out.
        upCountView.setVisibility(View.GONE);
        if (secKillInfoBean.getStockState() == 1) { //秒杀中设置秒杀按钮
            setActionButton(R.string.second_kill_action_button_do_second_kill, R.color.common_tx6, false, 1);
            if (StringUtils.isNotEmpty(secKillInfoBean.getSecKillPaymentUrlPattern())) {
                // Stores the payment URL pattern on the application instance, but only when the
                // server sent one.
                B2CApplication.getInstance().setPayPagePath(secKillInfoBean.getSecKillPaymentUrlPattern());
            }
        } else {
            setSoldOutState();
        }
    }

    /**
     * sold out state
     */
    private void setSoldOutState() {
        // While second kill is active (status 2), the sold-out button gets the second-kill wording
        // and the notice line is shown. Otherwise only the plain sold-out text is used.
        if (isSecKillActive()) {
            setActionButtonText(R.string.product_detail_seckill_sold_out);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(R.string.second_kill_prompt_sold_out);
        } else {
            setActionButtonText(R.string.product_detail_sold_out);
        }
    }

    private void goSecKill() {
        // Opens the second-kill page only when a vendor id is present. The path carries the sku
        // and the vendor id, and the vendor id is formatted with %d.
        if (upResult.getData().getItemInfo().getVendorId() != null) {
            SingleWebViewActivity.startWithAltBaseUrl(getActivity(), StringUtils.format("/gotoseckill.html?itemId=%s&venderId=%d",
                    skuId, upResult.getData().getItemInfo().getVendorId()));
        } else {
            Toaster.showToastResId(R.string.second_kill_prompt_action_fail);
        }
    }

    private void bindCoupons(List<ProductItemDetailUpResult.DetailUpResult.CouponListBean> coupons) {
        // Old coupon chips are removed before the new ones are added.
        if (discountTicketFlow.getChildCount() > 0) {
            discountTicketFlow.removeAllViews();
        }
        if (ListUtils.isEmpty(coupons)) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < coupons.size(); i++) {
                // Shows at most three coupon chips: with five coupons only indexes 0, 1 and 2 get
                // chips, while the popup still receives the full list.
                if (i == 3) {
                    break;
                }
                ProductItemDetailUpResult.DetailUpResult.CouponListBean item = coupons.get(i);
                TextView bindView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.component_product_detail_discount_ticket_tag, null);
                bindView.setText(item.getShortTitleTxt());
                LinearLayout.LayoutParams couponParams = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Each chip gets a right margin from a dimension resource so that the chips wrap
                // with spacing.
                couponParams.rightMargin = (int) (this.getResources().getDimension(R.dimen.product_detail_coupon_right_margin));
                discountTicketFlow.addView(bindView, couponParams);
            }
        }

    }

    /**
     * Everybody Buy - recommend
     */
    private void loadRecommend(String sku) {
        // A failed request, a null result or an empty item list all hide the recommend section.
        // Otherwise the adapter's items are replaced with the new list.
        ProductRecommendRequest request = new ProductRecommendRequest(this, sku);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object token) {
                if (apiTask.resultCode != 0) {
                    recommendLayout.setVisibility(View.GONE);
                } else {
                    if (token == null) {
                        recommendLayout.setVisibility(View.GONE);
                    } else {
                        recommendResult = (RecommendListResult) token; // cast
                        if (ListUtils.isNotEmpty(recommendResult.recommendItemsBean)) {
                            recommendLayout.setVisibility(View.VISIBLE);
                            recommendAdapter.clearItems();
                            recommendAdapter.addItems(
                                    recommendResult.recommendItemsBean
                            );
                        } else {
                            recommendLayout.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
        request.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebContent(String content, String baseUrl) {
        // Reloading tab content always bypasses the WebView cache. JavaScript is enabled, and
        // pinch zoom works with the on-screen zoom buttons hidden.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultFontSize(13);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Every navigation inside the detail content opens in `SingleWebViewActivity`. Returning
        // true stops this WebView from leaving the rendered detail HTML.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), SingleWebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });

        // An empty or null base URL becomes "about:blank". The history URL is "about:blank" as
        // well.
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "about:blank";
        }
        webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", "about:blank");
        // Each load resets the scroll so that a newly chosen tab starts at its top.
        webView.scrollTo(0, 0);
    }

    private void loadHtml(String htmlTag) {
        // Plain HTML such as the spec text or the "no content" message is loaded with a null base
        // URL, which becomes "about:blank".
        loadWebContent(htmlTag, null);
    }

    /**
     * Tab 0 shows the WebView, which is shared by the picture-and-text and parameter tabs; tab 1
     * shows the question list. Other values leave both views as they are.
     */
    private void switchTab(int position) {
        switch (position) {
            case 0:
                webView.setVisibility(View.VISIBLE);
                productListView.setVisibility(View.GONE);
                break;
            case 1:
                webView.setVisibility(View.GONE);
                productListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 购物车数量
     */
    private TextView cartNumView;

    private void refreshCartNum() {
        if (getActivity() != null) {
            // check login state
            if (!AccountManager.isLoggedIn()) {
                cartNumView.setVisibility(View.GONE);
                cartNumView.setText("0");
            } else {
                SkuCountRequest request = new SkuCountRequest(getActivity());
                request.setListener(new ApiTask.ResultListener() {
                    @Override
                    public void onResult(ApiTask apiTask, Object token) {
                        // A null result leaves the badge unchanged; otherwise the count is shown
                        // through `ViewUtil.setBadgeCount`.
                        if (token != null) {
                            cartNumResult = (CartNumResult) token;
                            showCartNum(cartNumResult.num);
                        }
                    }
                });
                request.start();
            }
        }
    }

    private void showCartNum(int num) {
        // set the number of carts
        ViewUtil.setBadgeCount(cartNumView, num);
    }

    /**
     * 配送地址
     */
    private void resolveArea() {
        // A saved area code in the "b2c_app_settings" preferences under "product_area" wins and is
        // shown with the item's area name. Otherwise the item's own area code is applied, but only
        // when its area name is non-null.
        String areaName = upResult.getData().getItemInfo().getAreaName();
        String commonAreaCode = upResult.getData().getItemInfo().getArea();
        String commonAreaName = areaName;
        // 商品收货地址
        String productAreaCode = PreferenceHelper.getInstance(this, "b2c_app_settings").getString("product_area", null);
        String productAreaName = null;
        if (productAreaCode != null) {
            productAreaName = areaName;
            applyArea(productAreaCode, productAreaName);
        } else {
            if (commonAreaName != null) {
                applyArea(commonAreaCode, commonAreaName);
            }
        }
    }

    /**
     * Expects a code of at least three comma-separated integers, province first. "11,1101,110101"
     * sets province 11, city 1101 and district 110101. An empty code keeps the current
     * `selectedAddress` and only updates the shown text.
     */
    private void applyArea(String areaCode, String areaName) {
        // construction selectedAddress from areaCode
        if (StringUtils.isNotEmpty(areaCode)) {
            String[] arr = areaCode.split(",");
            selectedAddress = new Address();
            selectedAddress.provinceCode = Integer.parseInt(arr[0]);
            selectedAddress.cityCode = Integer.parseInt(arr[1]);
            selectedAddress.districtCode = Integer.parseInt(arr[2]);
        }
        addressView.setText(areaName);
    }

    private void onAddressClick() {
        showAddressDialog();
    }

    /**
     * Opens the area picker on the current selection. Picking an area stores it, shows its full
     * address, saves it as the product area and reloads the detail with the cache bypassed so that
     * area-dependent data refreshes.
     */
    private void showAddressDialog() {
        // show address selection dialog
        final AddressDialog dialog = new AddressDialog(this, selectedAddress, "Product");
        dialog.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onSelected(Address address) {
                selectedAddress = address;
                // The empty code keeps `applyArea` from rebuilding the address the dialog just
                // returned.
                applyArea("", address.fullAddress);
                DeviceUtil.saveProductArea(ProductDetailActivity.this, selectedAddress);
                loadProductDetail(skuId, false, true);
                dialog.dismiss();
            }
        });
        dialog.setDialogListener(new AddressDialogListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void addFavorite(String sku) {
        // On success it marks the item favorited, animates the icon and posts
        // `FavoriteChangedHolder`. A non-zero result code shows the network-error toast, and a
        // null result does nothing.
        AddFavoriteRequest request = new AddFavoriteRequest(getActivity(), sku, true);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object token) {
                if (apiTask.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (token != null) {
                        Toaster.showToastResId(R.string.product_collection_success);
                        favoriteState = 1;
                        favoriteImage.setSelected(true);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.favorite_prodouct);
                        favoriteImage.startAnimation(anim);
                        EventBus.getDefault().post(new FavoriteChangedHolder());
                    }
                }
            }
        });
        request.start();

    }

    private void removeFavorite(String sku) {
        // The request body is `{"skuIds":[sku]}`; a JSON error is only logged and leaves the body
        // as far as it was built.
        JSONObject jo = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            arr.put(sku);
            jo.put("skuIds", arr);
        } catch (JSONException e) {
            Logger.logWarn(TAG, "doDeleteFavorite(), json exception", e);
        }

        BatchDeleteFavoriteRequest request = new BatchDeleteFavoriteRequest(getActivity(), jo.toString(), true);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object token) {
                if (apiTask.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    // Mirrors `addFavorite`: it clears the state, deselects the icon and posts
                    // `FavoriteChangedHolder`, without an animation.
                    if (token != null) {
                        Toaster.showToastResId(R.string.product_cancel_collection);
                        favoriteState = 0;
                        favoriteImage.setSelected(false);
                        EventBus.getDefault().post(new FavoriteChangedHolder());
                    }
                }
            }
        });
        request.start();
    }

    private void addToCart() {
        // The analytics event is sent before the request, whatever its outcome.
        AnalyticsUtil.sendAddCartEvent(getActivity(), skuId);
        AddSkuRequest request = new AddSkuRequest(getActivity(), skuId, quantity);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask apiTask, Object o) {
                if (apiTask.resultCode != 0) {
                    Toaster.showToastResId(R.string.cart_add_toast_add_fail);
                } else {
                    if (o != null) {
                        Boolean result = (Boolean) o;
                        // Only a true result opens the cart; false or null gives no feedback here,
                        // while a non-zero result code shows the add-failure toast.
                        if (result) {
                            EventBus.getDefault().post(new BooleanHolder(true));
                            CartActivity.start(getActivity(), true);
                        }
                    }
                }
            }
        });
        request.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_iv:
                // Sharing uses the item's share URL, title and image with a generic description
                // from `ShareDialog`.
                ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemInfo = upResult.getData().getItemInfo();
                ShareDialog shareDialog = new ShareDialog(this, itemInfo.getShareUrl(),
                        itemInfo.getTitle(), ShareDialog.getShareDescription(getActivity()),
                        itemInfo.getShareImgUrl()
                );
                shareDialog.show(v);
                break;
            case R.id.back_top_iv:
                // The very large negative target moves the content view as far as it goes, and the
                // header is then scrolled to the content height minus `topOffset`.
                contentView.animateTo(-10000000);
                headerScrollView.scrollTo(0, contentView.getHeight() - contentView.topOffset);
                break;
            case R.id.customer_service_ll:
                if (AccountManager.isLoggedIn()) {
                    // open chat page
                    SingleWebViewActivity.startWithBaseUrl(getActivity(), "/app/im/redirectItemLink?skuId=" + upResult.getData().getSkuId());
                } else {
                    AccountManager.openLogin(getActivity());
                }
                break;
            case R.id.shop_cart_enter_rl:
                if (AccountManager.isLoggedIn()) {
                    CartActivity.start(getActivity(), true);
                } else {
                    AccountManager.openLogin(getActivity());
                }
                break;
            case R.id.favorite_ll:
                if (AccountManager.isLoggedIn()) {
                    // has favorite goods, remove favorite goods
                    if (favoriteState == 1) {
                        removeFavorite("" + upResult.getData().getSkuId());
                    } else {
                        //add favorite goods
                        addFavorite("" + upResult.getData().getSkuId());
                    }
                } else {
                    AccountManager.openLogin(getActivity());
                }
                break;
            case R.id.img_decrease:
                // The quantity never drops below 1: from 2 it becomes 1 and decrease is
                // deselected, while from 3 or more both buttons stay selected. The inline counter
                // is updated, but the "selected" text is not.
                if (quantity > 1) {
                    quantity -= 1;
                    if (quantity <= 1) {
                        decreaseImage.setSelected(false);
                    } else {
                        decreaseImage.setSelected(true);
                        increaseImage.setSelected(true);
                    }
                    cartProductCountView.setText(String.valueOf(quantity));
                }
                break;
            case R.id.img_increase:
                // The quantity never exceeds `maxQuantity`: from 199 it becomes 200 and increase
                // is deselected, and any value of 2 or more selects decrease.
                if (quantity < maxQuantity) {
                    quantity += 1;
                    if (quantity >= 2) {
                        decreaseImage.setSelected(true);
                    }
                    if (quantity >= maxQuantity) {
                        increaseImage.setSelected(false);
                    }
                    cartProductCountView.setText(String.valueOf(quantity));
                }
                break;
            case R.id.pic_and_text_tv:
                switchTab(0);
                selectTab(picAndTextTab, picAndTextView);
                showPicAndText();
                break;
            case R.id.params_tv:
                // The parameter tab reuses the WebView, loading the specification HTML or the "no
                // content" text in its place.
                switchTab(0);
                selectTab(paramsTab, paramsView);
                if (!StringUtils.isNullText(getSpecification())) {
                    loadHtml(getSpecification());
                } else {
                    loadHtml(getString(R.string.product_item_detail_no_content));
                }
                break;
            case R.id.common_question_tv:
                selectTab(commonQuestionTab, commonQuestionView);
                switchTab(1);
                // The question adapter is built only once, from whatever lower data exists on the
                // first tap; later lower-part reloads do not refresh its items.
                if (questionAdapter == null) {
                    questionAdapter = new ProductQuestionGroupAdapter(getActivity());
                    questionAdapter.addAll(getQuestionList());
                }
                productListView.setAdapter(questionAdapter);
                break;
            case R.id.get_address_rl:
                onAddressClick();
                break;
            case R.id.rl_classify_count:
                openClassifyDialog();
                break;
            case R.id.ll_appointment:
                PresellInfoPopup presellInfoPopup = new PresellInfoPopup(this, getResources().getStringArray(R.array.presell_explain_items));
                presellInfoPopup.show(v);
                break;
            case R.id.ll_have_evaluate:
                EvaluateListActivity.start(getActivity(), "" + upResult.getData().getItemId());
                break;
            case R.id.product_detail_get_discount_rl:
                CouponPopup couponPopup = new CouponPopup(getActivity(),
                        upResult.getData().getItemInfo().getCouponList(), skuId);
                couponPopup.show(v);
                break;
            case R.id.buyfree_info_rl:
                BuyFreePopup buyFreePopup = new BuyFreePopup(getActivity(), gifts);
                buyFreePopup.show(v);
                break;
        }
    }

    /**
     * Resets all three tabs to the normal color and hides all three indicator views. It then
     * colors the tab passed in as selected and shows the view passed in only when tab indicators
     * are enabled. The parameters shadow the fields, so `this.` marks the field accesses.
     */
    private void selectTab(TextView picAndTextTab, View picAndTextView) {
        this.picAndTextTab.setTextColor(ContextCompat.getColor(this, R.color.common_tab_state_normal_color));
        paramsTab.setTextColor(ContextCompat.getColor(this, R.color.common_tab_state_normal_color));
        commonQuestionTab.setTextColor(ContextCompat.getColor(this, R.color.common_tab_state_normal_color));

        this.picAndTextView.setVisibility(View.GONE);
        paramsView.setVisibility(View.GONE);
        commonQuestionView.setVisibility(View.GONE);

        if (FlavorSelector.PushFlags.isTabIndicatorVisible()) {
            picAndTextView.setVisibility(View.VISIBLE);
        }
        picAndTextTab.setTextColor(ContextCompat.getColor(this, R.color.common_tab_state_selected_color));
    }

    private void openClassifyDialog() {
        // 分类加入购物车
        ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemInfo = upResult.getData().getItemInfo();
        ClassifyAndCount classifyAndCount = new ClassifyAndCount(itemInfo, String.valueOf(upResult.getData().getSkuId()), selectedSpecText, actionButtonState, quantity);

        Bundle args = new Bundle();
        args.putSerializable("classify_count", classifyAndCount);
        ClassifyAndCountFragment.show(getSupportFragmentManager(), args);
    }

    private void showPresellDialog(int status) {
        // Status 1 shows the success dialog, which includes the panic-buy start time when one is
        // known and leads to the presell list. Status 2 shows the "already done" dialog. Any other
        // status shows nothing.
        if (status == 1) {
            String startTime = upResult.getData().getItemInfo().getPresellInfo().getPanicbuyingStartTimeTxt();
            String message;
            if (StringUtils.isEmpty(startTime)) {
                message = getString(R.string.presell_success_dialog_message_empty_start_time);
            } else {
                message = getString(R.string.presell_success_dialog_message_start_time_suffix, startTime);
            }
            new MessageDialog.Builder(this)
                    .setCanceledOnTouchOutside(false)
                    .setTitle(R.string.presell_success_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.presell_success_dialog_positive_button_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyPresellActivity.start(ProductDetailActivity.this);
                        }
                    }).setNegativeButton(R.string.presell_success_dialog_negative_button_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (status == 2) {
            new MessageDialog.Builder(this)
                    .setCanceledOnTouchOutside(false)
                    .setTitle(R.string.presell_already_done_dialog_title)
                    .setMessage(R.string.presell_already_done_dialog_message)
                    .setPositiveButton(R.string.presell_already_done_dialog_positive_button_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onContentChange(int state) {
        switch (state) {
            // State 11 hides the back-to-top button. State 12 shows it and reloads the lower part
            // with the cache bypassed each time it is reported.
            case 11:
                backTopImage.setVisibility(View.INVISIBLE);
                break;
            case 12:
                backTopImage.setVisibility(View.VISIBLE);
                loadDetailBottom(skuId, true);
                break;
        }
    }

    @Override
    public boolean isHeaderAtBottom(MotionEvent event) {
        // The header counts as at its bottom once scroll plus height reaches the content height.
        // For example, scrollY 500 plus height 1200 against content 1700 gives true.
        return headerScrollView.getScrollY() + headerScrollView.getHeight() >= headerContent.getHeight();
    }

    @Override
    public boolean isContentAtTop(MotionEvent event) {
        // When the WebView is visible, the lower content is at its top only at scrollY 0. In the
        // question list, the first row must be both visible and flush with the top; an empty list
        // counts as not at top.
        if (webView.getVisibility() == View.VISIBLE) {
            return webView.getScrollY() == 0;
        } else {
            if (productListView.getFirstVisiblePosition() == 0) {
                View it = productListView.getChildAt(0);
                return it != null && it.getTop() == 0;
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the page in front takes the classify dialog's events, not product pages behind it.
        registerEventBus();
        // The cart badge refreshes on every resume, so it reflects changes made on other pages.
        refreshCartNum();
        // Restarts the second-kill countdown from the stored end time. If that end has already
        // passed while the page was away, it reloads the detail instead.
        if (isSecKillActive()) {
            long remainTimeMs = upResult.getData().getItemInfo().getMiaoshaInfo().getRemainTimeMs();
            if (remainTimeMs > 0) {
                long elapseTimeMs = upResult.getData().getItemInfo().getMiaoshaInfo().getEndTimeMs() - SystemClock.elapsedRealtime();
                if (elapseTimeMs > 0) {
                    secondKillCountdown.start(elapseTimeMs);
                } else {
                    loadProductDetail(skuId, true, false);
                }
            }
        }
    }

    @Override protected void startPageStatistics() {
        // Page statistics report the current `skuId`.
        AnalyticsUtil.sendProductDetailPagePv(getActivity(), AnalyticsUtil.getClassName(this), skuId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
        // The countdown is paused only while second kill is active with time remaining. `onResume`
        // restarts it from the stored end time.
        if (isSecKillActive()) {
            if (upResult.getData().getItemInfo().getMiaoshaInfo().getRemainTimeMs() > 0) {
                secondKillCountdown.pause();
            }
        }
    }

    @Override
    public void onRetry() {
        // A visible back-to-top button means the lower part was already opened, so retry reloads
        // the lower part; otherwise it reloads the upper part with the cache bypassed.
        if (backTopImage.getVisibility() == View.VISIBLE) { // load more info
            loadDetailBottom(skuId, true);
        } else {
            loadProductDetail(skuId, false, true);
        }
    }
}
