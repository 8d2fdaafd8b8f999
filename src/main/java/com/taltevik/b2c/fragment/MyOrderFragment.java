/*
 * Shows one type of the user's orders in a pull-to-refresh list that loads page by page.
 * newInstance stores an int type, and onCreate reads it, retains the view and registers for
 * events. onViewReady binds the views, and onViewCreated asks for page 1. Pull-down reloads page 1
 * without the dialog; the order-update event and retry reload it with the dialog, and reaching the
 * last item asks for the next page. Each request is also passed to addAsyncTask, and onDestroy
 * cancels the latest one; the empty layout and its text are refreshed after every successful
 * response.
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
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.adapter.OrderListAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.OrderItem;
import com.taltevik.b2c.model.OrderListResult;
import com.taltevik.b2c.net.OrderListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.ApiTask.ResultListener;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.Toaster;

public class MyOrderFragment extends NetworkFragment {
	private static final String TAG = MyOrderFragment.class.getSimpleName();
	/**
	 * 主体列表控件
	 */
	private PullToRefreshListView orderListView;
	/**
	 * 主体列表的适配器
	 */
	private OrderListAdapter orderAdapter;
	/**
	 * 空页面
	 */
	private View emptyLayout;
	/**
	 * 空页面显示的文案相关
	 */
	private ImageView imgEmpty;
	private TextView txtEmptyTitle;
	private TextView txtEmptyContent;
	/**
	 * 刷新和更多的请求都持有改变量
	 */
	private OrderListRequest currentRequest;
	/**
	 * order的类型
	 */
	private int orderType;
	/**
	 * 当前请求的页码
	 */
	private int pageIndex;
	/**
	 * 是否还有多一页
	 */
	private boolean hasMore;
	/**
	 * 正在重新请求更多的标志
	 */
	private boolean loadingMore = false;

	/**
	 * The int type is stored under "type". If the key or the arguments are missing, orderType
	 * stays 0.
	 */
	public static MyOrderFragment newInstance(int type) {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	public MyOrderFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			orderType = args.getInt("type");
		}
		setRetainView(true);

		registerEvents();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_my_order;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取数据
		loadOrders(true, true);

	}

	@Override
	public void onViewReady(View view) {
		super.onViewReady(view);
		initViews(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only the most recent request is cancelled here; each request was also passed to
		// addAsyncTask.
		if (currentRequest != null) {
		    currentRequest.cancel(false);
            loadingMore = false;
		}
	}

	/**
	 * An order-update event reloads page 1 with the dialog shown.
	 */
	public void onEventMainThread(String event) {
		if ("event_update_order_list".equals(event)) {
		    loadOrders(true, true);
		}
	}

	protected void initViews(View view) {
		// 列表
		orderListView = (PullToRefreshListView) view.findViewById(R.id.ptr_order_list);
		orderAdapter = new OrderListAdapter(getActivity());
		orderListView.setAdapter(orderAdapter);

		// 空白
		emptyLayout = view.findViewById(R.id.layout_empty);
		imgEmpty = (ImageView) view.findViewById(R.id.img_empty);
		txtEmptyTitle = (TextView) view.findViewById(R.id.txt_empty_title);
		txtEmptyContent = (TextView) view.findViewById(R.id.txt_empty_content);
		View emptyAction = view.findViewById(R.id.txt_empty_action);
		// The empty-state button opens the main activity.
		emptyAction.setOnClickListener(new View.OnClickListener() {
			/**
			 * 空页面的操作按钮
			 */
			@Override
			public void onClick(View v) {
				MainActivity.start(getActivity());
			}
		});

		// 事件
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 without the dialog.
                loadOrders(false, true);
            }
        });
		orderListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Blocks duplicate next-page requests while one is pending; the response callback
                // clears the flag. Next-page loads here ask for the dialog.
                if (!loadingMore) {
                    loadingMore = true;
                    loadOrders(true, false);
                }
            }
        });

	}

	/**
	 * 加载order订单
	 * @param showDialog 是否显示等待的dialog
	 * @param refresh 是否刷新数据
	 */
	private void loadOrders(boolean showDialog, final boolean refresh) {
		// 计算页码
		pageIndex = refresh ? 1 : pageIndex + 1;
		
		// A next-page load when hasMore is false shows a toast and sends no request. hasMore
		// starts false until a response reports a next page.
		if (!refresh && !hasMore) {
		    Toaster.showToastResId(R.string.my_order_toast_empty_more);
			return;
		}

		// Built with the dialog flag, the order type and the computed page number.
		currentRequest = new OrderListRequest(getActivity(), showDialog, orderType, pageIndex);
		currentRequest.setRequestMethod(0);
		currentRequest.setListener(new ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                loadingMore = false; // 设置标志位
                hideAll();

                // On a non-zero code the error view shows. A next-page load steps the counter
                // back, so the same page is asked for again.
                if (task.resultCode != 0) {
                    showNetError(); // 网络请求异常
                    if (!refresh) {
                        pageIndex--;
                    }
                    orderListView.onRefreshComplete();
                } else {
                    // On success, a refresh clears the list before the null check, so a refresh
                    // with no body ends with an empty list and the empty layout.
                    if (refresh) {
                        orderAdapter.clear(); // 清空先在的布局
                    }

                    // A null body on a next-page load only shows a toast, and hasMore stays as it
                    // was.
                    if (data == null) {
                        // 数据为空
                        if (!refresh) {
                            Toaster.showToastResId(R.string.my_order_toast_empty_more);
                        }
                    } else {
                        OrderListResult object = (OrderListResult) data;
                        // hasMore comes from each non-null response.
                        hasMore = object.hasNextPage;
                        showOrders(object.orderItems);
                    }

                    // 可能没有显示，则显示空
                    updateEmptyView();
                    // 更新下拉刷新布局
                    orderListView.onRefreshComplete();
                }
            }
        });
		currentRequest.start();
		// Kept in currentRequest and also handed to the base class's task tracking.
		addAsyncTask(currentRequest);
	}

	/**
	 * 动态设置文案
	 */
	private void updateEmptyText() {
		// The content text is chosen by order type: the cases 1, 5, -10, 8 and -1 each set their
		// own string, and any other value leaves the text as it was.
		switch (orderType) {
		case 1: // 待付款
			txtEmptyContent.setText(R.string.my_order_empty_to_pay_content);
			break;

		case 5: // 待收货
			txtEmptyContent.setText(R.string.my_order_empty_to_receive_content);
			break;

		case -10: // 待评论
            txtEmptyContent.setText(R.string.my_order_empty_to_evaluate_content);
            break;

		case 8: // 已完成
			txtEmptyContent.setText(R.string.my_order_empty_complete_content);
			break;

        case -1: // 全部
            txtEmptyContent.setText(R.string.my_order_empty_all_content);
            break;

        default:
            break;
		}
	}

	/**
	 * 更新空布局
	 */
	private void updateEmptyView() {
		// Visibility follows the adapter count. The title, text and image are set again on every
		// call, even when the layout is hidden.
		emptyLayout.setVisibility(orderAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

		txtEmptyTitle.setText(R.string.order_list_empty);
		updateEmptyText();
		ImageLoaderHelper.displayDrawable(imgEmpty, R.drawable.order_list_empty);
	}

	/**
	 * 显示订单列表
	 * @param orderList 订单列表
	 */
	protected void showOrders(OrderItem[] orderList) {
		// Appends the array; the list is cleared only for refreshes, in the response callback.
		orderAdapter.addAll(orderList);
	}

	/**
	 * Retry reloads page 1 with the dialog shown.
	 */
	@Override
	public void onRetry() {
		// 重新加载
        loadOrders(true, true);
	}
}
