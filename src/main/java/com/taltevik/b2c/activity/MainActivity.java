/*
 * Hosts the app's four main pages (home, category, cart, mine) in a view pager driven by tab
 * views, and keeps the cart tab's badge in step with login state and cart events. Tab clicks go
 * through tabCheckedListener, which notifies the page being left, moves the pager and notifies the
 * page entered; pager selections flow back through PageChangeListener to check the matching tab
 * view. Choosing the cart while logged out opens login and remembers the prior page so a cancelled
 * login can return there. onResume and onPause pair onFragmentEnter with onFragmentLeave, and back
 * presses return to home before a double-press exit.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.BaseActivity;
import com.taltevik.b2c.adapter.FragmentTabAdapter2;
import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.GeneralConfigManager;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.event.UpdateCartNumEvent;
import com.taltevik.b2c.event.StringHolder;
import com.taltevik.b2c.fragment.CartFragment;
import com.taltevik.b2c.fragment.CategoryFragment;
import com.taltevik.b2c.fragment.HomeFragment;
import com.taltevik.b2c.fragment.MineFragment;
import com.taltevik.b2c.fragment.PageStateListener;
import com.taltevik.b2c.model.CartNumResult;
import com.taltevik.b2c.net.SkuCountRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.update.UpdateChecker;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StatusBarUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HomeTabView;
import com.taltevik.b2c.view.NoPagingViewPager;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements AccountManager.LoginStateListener {

    /**
     * The "tab" extra of 0 is read by switchTabFromIntent only when the intent arrives through
     * onNewIntent; onCreate itself does not read it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", 0);
        context.startActivity(intent);
    }

    private static final String logTag = MainActivity.class.getSimpleName();

    private NoPagingViewPager viewPager;
    private HomeTabView cartTab;
    /**
     * Kept so onActivityResult can forward successful results to the cart page.
     */
    private Fragment cartFragment;

    /**
     * Created lazily by the delayed update check in onCreate, so it can still be null when
     * stopUpdateAgent runs.
     */
    private UpdateChecker updateAgent;

    /**
     * Time of the last back press on the home page, compared in onBackPressed against a 2000 ms
     * window.
     */
    private long lastBackPressTime;

    private PageChangeListener pageChangeListener = new PageChangeListener();

    /**
     * Pager index of the visible page: 0 home, 1 category, 2 cart, 3 mine, matching the order
     * pages are added in initViewPager.
     */
    private int currentTab = 0;
    /**
     * Page to return to if login is cancelled after the cart tab was chosen; set only in the cart
     * branch of tabCheckedListener.
     */
    private int previousTab = currentTab;

    /**
     * True from requestLogin until restoreTab consumes it, so only a cancel that follows a login
     * prompt jumps back to previousTab.
     */
    private boolean restorePending = false;

    /**
     * Tab views in the same order as the pager's pages, so onPageSelected can index this list with
     * the pager position.
     */
    private List<HomeTabView> tabs = new ArrayList<>();

    private HomeTabView.OnCheckedListener tabCheckedListener = new HomeTabView.OnCheckedListener() {
        @Override
        public void onChecked(int id) {
            Logger.logVerbose(logTag, "tabOnCheckedListener onChecked id is " + id);

            // The old page must be told it is hidden before currentTab is overwritten, otherwise
            // the leave callback would hit the new page.
            onFragmentLeave(currentTab);
            switch (id) {
                case R.id.tabHome:
                    currentTab = 0;
                    break;

                case R.id.tabCategory:
                    currentTab = 1;
                    break;

                case R.id.tabCart:
                    // Read before setCurrentItem below, so it still holds the page shown before
                    // the cart was chosen.
                    previousTab = viewPager.getCurrentItem();
                    currentTab = 2;
                    // The pager still moves to the cart page; login opens on top of it and a
                    // cancel is undone in restoreTab.
                    if (!AccountManager.isLoggedIn()) {
                        requestLogin();
                    }
                    break;

                case R.id.tabMine:
                    currentTab = 3;
                    break;
            }
            // An id not in the switch leaves currentTab unchanged, so the same page is simply
            // re-entered.
            viewPager.setCurrentItem(currentTab, false);
            onFragmentEnter(currentTab);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the support library from
        // restoring old fragments; initViewPager always builds a fresh set.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Removed again in onDestroy; login changes reach onLoginStateChanged and refresh the
        // badge.
        AccountManager.addListener(this);

        handleJumpIntent(); //处理跳转逻辑

        initViewPager();

        // 初始化事件总线
        EventBus.getDefault().registerSticky(this);

        // 延时10ms进行应用升级检查
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    updateAgent = new UpdateChecker(MainActivity.this);
                    updateAgent.checkUpdate(true);
                } catch (Exception e) {
                    Logger.logWarn(logTag, "update agent exception", e);
                }
            }
        }, 10);

        // Runs after initViewPager, which assigns cartTab through initTabs; setCartBadge relies on
        // that.
        refreshCartBadge();
    }

    /**
     * 跳转到intent中指定的页面
     */
    private void handleJumpIntent() {
        // Reading the extra is guarded so a bad intent yields null and no redirect.
        String jumpUrl = null;
        try {
            jumpUrl = getIntent().getStringExtra("jump");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redirects only when the URL is non-empty and AppUtil.isUrlAllowed accepts it.
        if (StringUtils.isNotEmpty(jumpUrl) && AppUtil.isUrlAllowed(jumpUrl)) {
            UrlRouter.redirect(getActivity(), jumpUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest extras.
        setIntent(intent);
        switchTabFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The general config is refreshed on every resume, not just on first launch.
        GeneralConfigManager.getInstance().refreshConfig(getActivity());

        Logger.logVerbose(logTag, "onResume, mCurrentTab is " + currentTab);
        // Pairs with onFragmentLeave in onPause, so the visible page sees an enter and leave on
        // each resume and pause.
        onFragmentEnter(currentTab);

        // The badge is refetched on resume only when the cart page is showing.
        if (currentTab == 2) {
            refreshCartBadge();
        }
    }

    @Override
    protected void onPause() {
        Logger.logVerbose(logTag, "onPause, mCurrentTab is " + currentTab);
        onFragmentLeave(currentTab);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.removeListener(this);
        EventBus.getDefault().unregister(this);

        stopUpdateAgent();
    }

    /**
     * Called from onDestroy and from the exit path in onBackPressed; failures while cancelling are
     * logged and swallowed.
     */
    private void stopUpdateAgent() {
        Logger.logVerbose(logTag, "stopUpdateAgent");
        try {
            if (updateAgent != null) {
                updateAgent.cancel();
            }
        } catch (Exception e) {
            Logger.logWarn(logTag, e.getMessage(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose(logTag, "MainActivity onActivityResult: requestCode= " + requestCode +", resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 is handled: a cancel restores the tab and OK is forwarded to the
        // cart page.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_CANCELED) {
                    restoreTab();

                } else if (resultCode == RESULT_OK) {
                    cartFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * With a pending login prompt, the pager goes back to previousTab and the flag is cleared;
     * otherwise the current item is set again, which leaves the page where it is.
     */
    private void restoreTab() {
        if (restorePending) {
            viewPager.setCurrentItem(previousTab, false);
            restorePending = false;
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem(), false);
        }
    }

    private void switchTabFromIntent(Intent intent) {
        if (intent != null) {
            // Without a "tab" extra the current tab is kept; the pager moves with the default
            // animated scroll, and onPageSelected checks the matching tab view.
            currentTab = intent.getIntExtra("tab", currentTab);
            Logger.logInfo(logTag, "need switch " + currentTab + " tab");
            viewPager.setCurrentItem(currentTab);
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager = (NoPagingViewPager) findViewById(R.id.vpg_container);
        final FragmentManager fmgr = getSupportFragmentManager();

        final FragmentTabAdapter2 adapter = new FragmentTabAdapter2(fmgr);
        // 标签
        initTabs();
        bindTabs();

        // 四个页面
        final HomeFragment homeFragment = HomeFragment.newInstance();
        Fragment categoryFragment;
        // When the category flavor flag is off a blank Fragment fills index 1, so the four pager
        // positions still line up with the four tab views.
        if (FlavorSelector.StatFlags.isCategoryEnabled()) {
            categoryFragment = CategoryFragment.newInstance();
        } else {
            categoryFragment = new Fragment();
        }
        cartFragment = CartFragment.newInstance();
        final MineFragment mineFragment = MineFragment.newInstance();

        // 添加页面
        adapter.addFragment(homeFragment);
        adapter.addFragment(categoryFragment);
        adapter.addFragment(cartFragment);
        adapter.addFragment(mineFragment);

        // 设置adapter
        viewPager.setAdapter(adapter);
        // A limit of 3 with four pages keeps every page alive, so switching tabs does not recreate
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 添加主页标签
     */
    private void initTabs() {
        // Cleared first so a repeated call does not append duplicate tabs.
        tabs.clear();

        final HomeTabView tabHome = (HomeTabView) findViewById(R.id.tabHome);
        tabs.add(tabHome);
        final HomeTabView tabCategory = (HomeTabView) findViewById(R.id.tabCategory);
        tabs.add(tabCategory);
        cartTab = (HomeTabView) findViewById(R.id.tabCart);
        tabs.add(cartTab);
        final HomeTabView tabMine = (HomeTabView) findViewById(R.id.tabMine);
        tabs.add(tabMine);
    }

    private void bindTabs() {
        HomeTabView tab;

        for (int index = 0; index < tabs.size(); index ++) {
            tab = tabs.get(index);
            // Each tab gets the full list and the shared listener; initTabs must run first so the
            // list is filled.
            tab.setSiblings(tabs);
            tab.setOnCheckedListener(tabCheckedListener);
        }
    }

    /**
     * 切标签时调用, 通知Fragment
     */
    private void onFragmentEnter(int position) {
        // Sets the status bar for the entered page: the fragment handles it if it implements
        // StatusBarCallback, else the default style applies, then it gets onVisible and analytics
        // records a resume.
        Logger.logVerbose(logTag, "setOnEnter, position is " + position);
        final Fragment currentFragment = getFragmentAt(position);
        if (currentFragment == null) {
            Logger.logWarn(logTag, "current fragment is null");
            return;
        }

        if (currentFragment instanceof StatusBarUtils.StatusBarCallback) {
            ((StatusBarUtils.StatusBarCallback) currentFragment).onStatusBarChanged();
        } else {
            StatusBarUtils.applyDefaultStatusBar(getActivity());
        }

        if (currentFragment instanceof PageStateListener) {
            ((PageStateListener) currentFragment).onVisible();
        }

        AnalyticsUtil.onFragmentResume(currentFragment);
    }

    private void onFragmentLeave(int position) {
        // Mirrors onFragmentEnter without status bar changes: onHidden if supported, then an
        // analytics pause.
        Logger.logVerbose(logTag, "setOnLeave, position is " + position);
        final Fragment currentFragment = getFragmentAt(position);
        if (currentFragment == null) {
            Logger.logWarn(logTag, "current fragment is null");
            return;
        }

        if (currentFragment instanceof PageStateListener) {
            ((PageStateListener) currentFragment).onHidden();
        }

        AnalyticsUtil.onFragmentPause(currentFragment);
    }

    /**
     * 取指定位置的fragment，出错时返回null
     */
    @Nullable
    private Fragment getFragmentAt(int position) {
        // Returns null if the pager or adapter is not yet set or getItem throws, and callers then
        // skip the page notifications.
        Fragment retFragment = null;
        try {
            retFragment = viewPager == null || viewPager.getAdapter() == null ? null : ((FragmentTabAdapter2) viewPager.getAdapter()).getItem(position);
        } catch (Exception e) {
            Logger.logWarn(logTag, e.getMessage(), e);
        }
        return retFragment;
    }

    private void requestLogin() {
        // Marked before opening login so a cancelled result in onActivityResult knows to restore
        // the previous tab.
        restorePending = true;
        AccountManager.openLoginForResult(getActivity());
    }

    @Override
    public void onLoginStateChanged() {
        refreshCartBadge();
    }

    @Override
    public void onBackPressed() {

        // 不在首页点击返回键直接切换到首页
        if (currentTab != 0) {
            // On any page other than home, back switches to home with the same leave and enter
            // calls as a tab click, instead of leaving the activity.
            onFragmentLeave(currentTab);
            currentTab = 0;
            viewPager.setCurrentItem(currentTab, false);
            onFragmentEnter(currentTab);
        }
        // 首页点击2秒内连续2次点击则退出
        else {
            long currentBackPressTime = System.currentTimeMillis();
            // For example, presses at 1000 ms and 2500 ms are 1500 apart and exit; a second press
            // at 3500 ms is 2500 apart, so the toast shows again and 3500 becomes the new mark.
            if (currentBackPressTime - lastBackPressTime < 2000L) {
                stopUpdateAgent();
                super.onBackPressed();
                finish();
                // After finishing, the whole process is killed, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toaster.showToastResId(R.string.toast_press_back_again);
                lastBackPressTime = currentBackPressTime;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.logVerbose(logTag, "PageChangeListener onPageSelected position is " + position);
            // Relies on tabs having the same order and size as the pager's pages.
            final HomeTabView frg = tabs.get(position);
            frg.setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * A cart-change event triggers a fresh count request rather than carrying a number.
     */
    public void onEventMainThread(UpdateCartNumEvent holder) {
        refreshCartBadge();
    }

    public void onEventMainThread(StringHolder holder) {
        // The holder's value must be a decimal integer string, since Integer.valueOf throws
        // NumberFormatException otherwise.
        setCartBadge(Integer.valueOf(holder.getValue()));
    }

    private void refreshCartBadge() {
        // Logged out always shows 0 without a request; logged in posts a count request 10 ms
        // later.
        if (!AccountManager.isLoggedIn()) {
            setCartBadge(0);
        } else {
            // 延时10ms后请求购物车数量
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SkuCountRequest request = new SkuCountRequest(getActivity());
                    request.setListener(new ApiTask.ResultListener() {
                        @Override
                        public void onResult(ApiTask task, Object o) {
                            // A null result leaves the badge unchanged.
                            if (o != null) {
                                CartNumResult result = (CartNumResult) o;
                                setCartBadge(result.num);
                            }
                        }
                    });
                    request.start();
                }
            }, 10);
        }
    }

    private void setCartBadge(int count) {
        cartTab.setBadge(count);
    }

}
