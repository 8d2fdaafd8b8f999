/*
 * Shows one tab of the user's coupons in a pull-to-refresh list that loads page by page.
 * newInstance stores the coupon type in the arguments, and onCreate reads it back and registers
 * with EventBus. Views are bound in onViewReady, and the first load starts in onViewCreated.
 * Pull-down, the order-list update event and retry all reload page 1; reaching the last item asks
 * for the next page, and the loading flag blocks duplicate requests. One response callback keeps
 * the page counter, hasMore, the adapter and the empty layout in step.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.CouponStateAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.MyDiscountTicketResult;
import com.taltevik.b2c.net.DiscountTicketListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.ApiTask.ResultListener;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyCouponListFragment extends NetworkFragment {
	/**
	 * 主体列表控件
	 */
	private PullToRefreshListView couponListView;
	/**
	 * 主体listview的适配器
	 */
	private CouponStateAdapter couponAdapter;
	/**
	 * 空页面
	 */
	private View emptyLayout;
	/**
	 * 空页面显示的文案相关
	 */
	private TextView txtEmptyTitle;
	private TextView txtEmptyContent;
	private ImageView imgEmpty;
	/**
	 * 优惠券的类型
	 */
	private String couponType;
	/**
	 * 刷新和更多的请求都持有改变量
	 */
	private DiscountTicketListRequest currentRequest;
	/**
	 * 当前请求的页码
	 */
	private int pageIndex;
	/**
	 * 是否还有多一页
	 */
	private boolean hasMore;
	/**
	 * 刷新的监听
	 */
    private RefreshListener refreshListener = new RefreshListener();
    /**
     * 最后列表项的监听
     */
    private LastItemListener lastItemListener = new LastItemListener();
    /**
     * 正在重新请求更多的标志
     */
    private boolean loading = false;

	/**
	 * The type string is stored under "type" in the arguments, which are kept when the fragment is
	 * recreated; onCreate reads it back.
	 */
	public static MyCouponListFragment newInstance(String type) {
		MyCouponListFragment fragment = new MyCouponListFragment();
		Bundle args = new Bundle();
		args.putString("type", type); // type
		fragment.setArguments(args);
		return fragment;
	}

	public MyCouponListFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			couponType = args.getString("type"); // 优惠券的类型
		}

		// Registered here and unregistered in onDestroy, so the subscription lasts for the
		// fragment's whole life, not just while its view exists.
		EventBus.getDefault().register(this); // 事件通知中心监听
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_my_discount_ticket;
	}

	@Override
	public void onViewReady(View view) {
		super.onViewReady(view);
		initViews(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load shows the loading state and requests page 1.
		loadCoupons(true, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); // 取消响应事件的监听
		//关闭当前的请求
		if (currentRequest != null) {
		    // Only the most recent request is cancelled, because each load overwrites
		    // currentRequest.
		    currentRequest.cancel(false);
		    loading = false;
		}
	}

	/**
	 * EventBus delivers String events here on the main thread. Only the order-list update string
	 * triggers a page-1 reload, without the loading state.
	 */
	public void onEventMainThread(String event) {
		if ("event_update_order_list".equals(event)) {
		    loadCoupons(false, true);
		}
	}

	/**
	 * 初始化视图
	 */
	protected void initViews(View view) {
		// 列表
		couponListView = (PullToRefreshListView) view.findViewById(R.id.ptr_discount_ticket_list);
		// Created once per view and given the coupon type read in onCreate, so onCreate must have
		// run first.
		couponAdapter = new CouponStateAdapter(getActivity(),
				3, couponType);
		couponListView.setAdapter(couponAdapter);

		// 空白
		emptyLayout = view.findViewById(R.id.layout_empty);
		imgEmpty = (ImageView) view.findViewById(R.id.img_empty);
		txtEmptyTitle = (TextView) view.findViewById(R.id.txt_empty_title);
		txtEmptyContent = (TextView) view.findViewById(R.id.txt_empty_content);
		View emptyAction = view.findViewById(R.id.txt_empty_action);
		// This page has no action in the empty layout, so that button is hidden.
		emptyAction.setVisibility(View.GONE);

		couponListView.setOnRefreshListener(refreshListener);
		couponListView.setOnLastItemVisibleListener(lastItemListener);

		// The empty image and text are set once per view here; after that, loadCoupons only
		// toggles the empty layout's visibility.
		updateEmptyView(); // 更新空白布局
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadCoupons(false, true); // 刷新加载
        }
    }

	private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Stops repeated last-item callbacks from starting extra requests while one is
            // pending; the response callback clears the flag.
            if (!loading) {
                loading = true;
                loadCoupons(false, false); // 继续加载
            }
        }
    }

	/**
	 * Chooses the empty-state text by type: "1", "2" and "3" each get their own string, and any
	 * other type keeps the layout's text.
	 */
	private void updateEmptyView() {
		ImageLoaderHelper.displayDrawable(imgEmpty, R.drawable.coupon_list_empty);
		txtEmptyTitle.setText(R.string.coupon_list_empty_title);

		// 根据“tab”显示不同的空白内容
		if (couponType.equals("1")) {
			txtEmptyContent.setText(R.string.coupon_list_empty_content_can_use);
		} else if (couponType.equals("2")) {
			txtEmptyContent.setText(R.string.coupon_list_empty_content_already_use);
		} else if (couponType.equals("3")) {
			txtEmptyContent.setText(R.string.coupon_list_empty_content_already_overdue);
		}
	}

	/**
	 * 请求优惠券数据
	 * @param showLoading 是否显示加载框，true表示显示，false表示不显示
	 * @param refresh 是否刷新
	 */
	private void loadCoupons(boolean showLoading, final boolean refresh) {
		if (showLoading) {
		    showLoading(); // 显示等待转圈
		}

		// A next-page load when hasMore is false only shows a toast and returns. hasMore starts
		// false, so scroll loads send nothing until a response reports a next page.
		if (!refresh && !hasMore) {
		    Toaster.showToastResId(R.string.prompt_no_more);
			return;
		}

		// 计算页码
		pageIndex = refresh ? 1 : pageIndex + 1;

		// The page number is 1 on refresh and one past the last page otherwise; after page 2, a
		// scroll load asks for page 3. The second argument is true only for next-page loads.
		currentRequest = new DiscountTicketListRequest(getActivity(), !refresh, couponType, pageIndex);
		currentRequest.setListener(new ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Clears the flag and hides the loading and error states first, so every outcome
                // starts from the same view state.
                loading = false; // 设置标志位
                hideAll();
                
                if (task.resultCode != 0) {
                    if (!refresh) {
                        // On failure, a next-page load steps the counter back. After a failed
                        // request for page 3, the next attempt asks for page 3 again.
                        pageIndex--;
                    }
                    couponListView.onRefreshComplete();
                    showNetError();
                } else {
                    if (data == null) {
                        // 网络异常
                        if (!refresh) {
                            pageIndex--;
                        }
                        couponListView.onRefreshComplete();
                        showNetError();
                    } else {
                        // Only a successful refresh clears the old items; a successful next-page
                        // load appends to them.
                        if (refresh) {
                            if (couponAdapter != null) {
                                couponAdapter.clear();
                            }
                        }

                        MyDiscountTicketResult result = (MyDiscountTicketResult) data;
                        // hasMore is taken from each successful response and decides whether the
                        // next scroll load is sent.
                        hasMore = result.hasNextPage;

                        showCoupons(result.getCouponItemList());

                        // The empty layout shows only when the adapter holds no coupons after this
                        // update.
                        emptyLayout.setVisibility(couponAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        couponListView.onRefreshComplete(); // 关闭刷新和加载更多
                    }
                }
            }
        });
		currentRequest.start();
	}

	/**
	 * Appends without clearing; for refreshes, the response callback has already cleared the list.
	 */
	protected void showCoupons(List<MyDiscountTicketResult.MyDiscountTicket> couponList) {
		couponAdapter.addAll(couponList);
	}

	/**
	 * Retry reloads page 1 with the loading state shown.
	 */
	@Override
	public void onRetry() {
		// 重新加载
        loadCoupons(true, true);
	}
}
