/*
 * Shows the user's orders in a five-tab pager, with one MyOrderFragment per order status code and
 * count badges on the three middle tabs. The starting tab comes from the "tab" extra. The second
 * path segment of the intent's data URI overrides that extra when it parses as an integer. If the
 * user is logged out, the login screen opens. A return with request code 1001 either closes this
 * screen or posts "event_update_order_list". That string event, received through
 * onEventMainThread, triggers loadOrderStat, which fetches "app/order/stat" and maps its counts
 * onto the badges.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.OrderPagerAdapter;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.fragment.MyOrderFragment;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.IntegerUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.BadgeView;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MyOrderActivity extends TopBarActivity {

    private static final String TAG = MyOrderActivity.class.getSimpleName();

    /**
     * The tab value is a zero-based pager index in setupFragments order, so 2 selects the status-5
     * list.
     */
    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before readTabFromIntent, because that method reads getIntent();
        // without it the tab from the first intent would be reused.
        setIntent(intent);
        readTabFromIntent();
        pager.setCurrentItem(currentTab, false);
    }

    /**
     * Zero-based page index. It is filled by readTabFromIntent before the pager exists, then
     * applied in initViews and onNewIntent.
     */
    private int currentTab = 0;

    private ViewPager pager;
    private BadgeView badgeWaitPay;
    private BadgeView badgeWaitReceive;
    private OrderPagerAdapter pagerAdapter;
    private BadgeView badgeRefund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // This is read before initViews so the first setCurrentItem already uses the requested
        // tab.
        readTabFromIntent();
        setContentView(R.layout.activity_my_order);
        if (getResources().getBoolean(R.bool.common_tab_hide_title_bar_bottom_line)) {
            hideBottomLine();
        }
        initViews();
        registerEventBus();
        // The badge stats below are still requested while the login screen is open;
        // onActivityResult handles its return as request code 1001.
        if (!AccountManager.isLoggedIn()) {
            AccountManager.openLoginForResult(this);
        }
        loadOrderStat();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // The user is still logged out after the login screen returned, so this screen
                // closes.
                if (!AccountManager.isLoggedIn()) {
                    finish();
                } else {
                    // Reloads the badge counts and every tab's list, which first loaded logged out.
                    de.greenrobot.event.EventBus.getDefault().post("event_update_order_list");
                }
                break;
        }
    }

    private void readTabFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing extra yields 0, the first page, which holds the status -1 fragment.
                currentTab = intent.getIntExtra("tab", 0);
            } catch (Exception e) {
                currentTab = 0;
                Logger.logDebug("TAG", e.getMessage());
            }
        }
        // This runs after the extra is read, so a URI tab wins over it.
        parseIntentData(intent);
    }

    private void parseIntentData(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                // A URI path of /order/3 gives segments ["order", "3"] and tab 3. A non-numeric
                // second segment keeps the tab from the extra.
                if (pathSegments != null && pathSegments.size() >= 2) {
                    String first = pathSegments.get(0);
                    String second = pathSegments.get(1);
                    Logger.logInfo(TAG, "first:" + first + ", second:" + second);
                    try {
                        int tab = Integer.parseInt(second);
                        currentTab = tab;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initViews() {
        setTitle(R.string.title_my_order);

        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new OrderPagerAdapter(this, getSupportFragmentManager());

        // Fragments are added before setAdapter, so the pager and tab strip see all five pages
        // when they are attached.
        setupFragments();

        pager.setAdapter(pagerAdapter);
        strip.setViewPager(pager);
        pager.setCurrentItem(currentTab);

        // Children 1, 2 and 3 are the status 1, 5 and -10 tabs from setupFragments. The badges
        // depend on that order.
        View viewWaitPay = strip.getTabsContainer().getChildAt(1);
        badgeWaitPay = new BadgeView(this, viewWaitPay);
        badgeWaitPay.setGravity(Gravity.CENTER);
        badgeWaitPay.setTextSize(9);

        View viewWaitReceive = strip.getTabsContainer().getChildAt(2);
        badgeWaitReceive = new BadgeView(this, viewWaitReceive);
        badgeWaitReceive.setGravity(Gravity.CENTER);
        badgeWaitReceive.setTextSize(9);

        View viewRefund = strip.getTabsContainer().getChildAt(3);
        badgeRefund = new BadgeView(this, viewRefund);
        badgeRefund.setGravity(Gravity.CENTER);
        badgeRefund.setTextSize(9);
    }

    private void setupFragments() {
        // Each argument is a status code, and the same codes key the stat map in applyBadgeCounts.
        MyOrderFragment fragmentAll = MyOrderFragment.newInstance(-1);
        MyOrderFragment fragmentUnPay = MyOrderFragment.newInstance(1);
        MyOrderFragment fragmentUnReceive = MyOrderFragment.newInstance(5);
        MyOrderFragment fragmentRefund = MyOrderFragment.newInstance(-10);
        MyOrderFragment fragmentWaitComment = MyOrderFragment.newInstance(8);
        pagerAdapter.addFragment(fragmentAll);
        pagerAdapter.addFragment(fragmentUnPay);
        pagerAdapter.addFragment(fragmentUnReceive);
        pagerAdapter.addFragment(fragmentRefund);
        pagerAdapter.addFragment(fragmentWaitComment);
    }

    /**
     * Only the order-list update string triggers a reload. Other string events are ignored.
     */
    public void onEventMainThread(String event) {
        if ("event_update_order_list".equals(event)) {
            loadOrderStat();
        }
    }

    private void loadOrderStat() {
        GetRequestSpec spec = new GetRequestSpec("app/order/stat");
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        GsonApiTask task = new GsonApiTask(getActivity(), spec, type);
        // Failures stay silent, and the badges keep their current state.
        task.setShowErrorToast(false);
        task.setListener(new ApiTask.ResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(ApiTask task, Object result) {
                // A null result leaves every badge unchanged.
                if (result != null) {
                    HashMap<String, Integer> statMap = (HashMap<String, Integer>) result;
                    applyBadgeCounts(statMap);
                }
            }
        });
        task.start();
    }

    private void applyBadgeCounts(HashMap<String, Integer> statMap) {
        // Keys are status codes as strings ("1", "5", "-10"). A missing key yields null, which is
        // passed through IntegerUtils.toInt.
        Integer unPayCount = statMap.get(String.valueOf(1));
        setBadge(badgeWaitPay, IntegerUtils.toInt(unPayCount));
        Integer unReceiveCount = statMap.get(String.valueOf(5));
        setBadge(badgeWaitReceive, IntegerUtils.toInt(unReceiveCount));
        Integer refundCount = statMap.get(String.valueOf(-10));
        setBadge(badgeRefund, IntegerUtils.toInt(refundCount));
    }

    private void setBadge(BadgeView badgeView, int value) {
        // A value of 7 shows "7" and 120 shows "...", while 0 or any negative value hides the
        // badge.
        if (value > 0) {
            if (value <= 99) {
                String text = String.valueOf(value);
                badgeView.setText(text);
            } else {
                badgeView.setText("...");
            }
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

}
