/*
 * Binds each order to a card showing its id, total, status text in a server-given color, a
 * horizontal strip of product images and a row of action buttons. One shared touch listener
 * intercepts taps on any product strip, reads the order id from the strip's tag and opens the
 * order detail; a tap on the top part does the same. Action buttons switch on their code to
 * payment, review, logistics or a confirm-receipt dialog. That dialog sends the request and, on
 * success, posts an event string so the list can refresh.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.EvaluateSubmitActivity;
import com.taltevik.b2c.activity.MyOrderDetailActivity;
import com.taltevik.b2c.activity.MyOrderHistoryActivity;
import com.taltevik.b2c.model.OrderItem;
import com.taltevik.b2c.net.EnsureGetGoodsRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseListAdapter {

    /**
     * Because onSingleTapUp returns true, onTouchEvent reports true on the finger-up of a single
     * tap, so dragging the strip does not trigger it.
     */
    private GestureDetector gestureDetector = new GestureDetector(context,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });


    /**
     * Returning true intercepts the tap, so it opens the order detail instead of reaching the
     * product cells. One instance is shared by all product lists.
     */
    private final RecyclerView.OnItemTouchListener productTouchListener =
            new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                    boolean isDone = false;
                    // A null RecyclerView, or any event that is not a completed tap, returns false
                    // and lets the strip scroll normally.
                    if (rv != null && gestureDetector.onTouchEvent(e)) {
                        // The tag is the order id that getView sets on every bound strip,
                        // including strips with no adapter.
                        String orderId = (String) rv.getTag();
                        MyOrderDetailActivity.start(context, orderId);
                        isDone = true;
                    }
                    return isDone;
                }
            };

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, parent, false);
            holder = new OrderViewHolder();
            holder.topPart = (LinearLayout) convertView.findViewById(R.id.rltTopPart);
            holder.orderIdText = (TextView) convertView.findViewById(R.id.txtOrderId);
            holder.productList = (RecyclerView) convertView.findViewById(R.id.productRvList);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.txtTotalPrice);
            holder.statusText = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.rltBottomBar);
            holder.todoArea = (LinearLayout) convertView.findViewById(R.id.llTodoActionArea);

            // Each new row gets its own horizontal layout manager once; recycled rows keep theirs,
            // since a layout manager can belong to only one RecyclerView.
            LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.productList.setLayoutManager(linearLayoutManager);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final OrderItem orderItem = (OrderItem) getItem(position);
        if (orderItem != null) {

            holder.orderIdText.setText(context.getString(R.string.my_order_item_order_id, orderItem.orderId));
            holder.totalPriceText.setText(context.getString(R.string.price_rmb_space_format, orderItem.totalPrice));
            // An empty color, or one Color.parseColor rejects, falls back to the dark text color.
            if (StringUtils.isNotEmpty(orderItem.stateTxtColor)) {
                try {
                    int color = Color.parseColor(orderItem.stateTxtColor);
                    holder.statusText.setTextColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
                }
            } else {
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            }
            holder.statusText.setText(orderItem.stateTxt);

            if (orderItem.hideTotalPrice) {
                holder.bottomBar.setVisibility(View.GONE);
            } else {
                holder.bottomBar.setVisibility(View.VISIBLE);
            }
            // The image is cleared when there is no URL, so a recycled row does not show the
            // previous order's picture.
            if (StringUtils.isNotEmpty(orderItem.imageUrl)) {
                ImageLoaderHelper.displayImage(holder.imageView, orderItem.imageUrl);
            } else {
                holder.imageView.setImageDrawable(null);
            }

            List<OrderItem.Sku> skuList = orderItem.skuList;
            if (ListUtils.isNotEmpty(skuList)) {
                // The order id tag is set in both branches because the shared touch listener reads
                // it from the strip.
                holder.productList.setTag(orderItem.orderId);
                bindProductList(holder.productList, skuList);
            } else {
                holder.productList.setTag(orderItem.orderId);
                holder.productList.setAdapter(null);
            }

            List<OrderItem.ToDo> todoList = orderItem.todoList;
            // Buttons left from the previous binding of a recycled row are removed before the new
            // ones are added.
            holder.todoArea.removeAllViews();
            if (ListUtils.isNotEmpty(todoList)) {
                for (OrderItem.ToDo toDo : todoList) {
                    addTodoButton(holder.todoArea, toDo, orderItem);
                }
            }

            // 进入订单详情界面
            holder.topPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyOrderDetailActivity.start(context, orderItem.orderId);
                }
            });
        }
        return convertView;
    }

    /**
     * 添加操作按钮
     */
    private void addTodoButton(LinearLayout layout, final OrderItem.ToDo todo, final OrderItem orderItem) {
        TextView todoBtn = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.layout_todo_button, layout, false);
        // Pay and comment actions are drawn in the selected state; every other code is unselected.
        if (todo.todo == OrderItem.TO_DO_PAY || todo.todo == OrderItem.TO_DO_COMMENT) {
            todoBtn.setSelected(true);
        } else {
            todoBtn.setSelected(false);
        }
        todoBtn.setText(todo.msg);
        todoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 5 and 6 are matched as literals for confirm receipt and logistics; any
                // other code does nothing on click.
                switch (todo.todo) {
                    case 5:
                        // 确认收货
                        showConfirmReceiptDialog(orderItem.orderId);
                        break;
                    case OrderItem.TO_DO_PAY:
                        // 立即付款
                        PaymentActivity.start(context, orderItem.orderId);
                        break;
                    case OrderItem.TO_DO_COMMENT:
                        // 评价
                        EvaluateSubmitActivity.start(context, orderItem.orderId);
                        break;
                    case 6:
                        // 查看物流
                        MyOrderHistoryActivity.start(context, orderItem.orderId);
                        break;
                    default:
                        break;
                }
            }
        });
        layout.addView(todoBtn, 0);
    }

    /**
     * 确认收货 对话框
     */
    private void showConfirmReceiptDialog(final String orderId) {
        // The positive button sends the confirm-receipt request; the negative button's handler is
        // empty.
        new MessageDialog.Builder(context)
                .setMessage(context.getString(R.string.my_order_confirm_get_goods_dialog_title))
                .setPositiveButton(context.getString(R.string.my_order_confirm_get_goods_dialog_positive_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {

                            new EnsureGetGoodsRequest(context,orderId)
                                    .setListener(new ApiTask.ResultListener() {
                                @Override
                                public void onResult(ApiTask task, Object data) {

                                    // Any non-zero result code is treated as a network failure and
                                    // only shows a toast.
                                    if(task.resultCode != 0){
                                       Toaster.showToastResId(R.string.network_error);
                                    } else {
                                        try {
                                            // The dialog is dismissed only when the response JSON
                                            // has isSuccess true; a false flag or null data leaves
                                            // it open with no message, and unparseable data is
                                            // only logged.
                                            if(data != null && new JSONObject(data.toString()).optBoolean("isSuccess")){

                                                dialog.dismiss();

                                                Toaster.showText(context.getString(R.string.my_order_ensure_get_goods_success));

                                                // The plain string event_update_order_list is posted
                                                // on the default EventBus so a subscriber can reload
                                                // the orders.
                                                de.greenrobot.event.EventBus.getDefault().post("event_update_order_list");
                                            }
                                        } catch (JSONException e) {

                                            e.printStackTrace();

                                        }
                                    }
                                }
                            })
                                    .start();

                            }
                        })
                .setNegativeButton(context.getString(R.string.my_order_confirm_get_goods_dialog_negatived_txt),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * 绑定商品列表。
     */
    private void bindProductList(RecyclerView recyclerView, List<OrderItem.Sku> skuList) {
        // A fresh product adapter is created on every bind, so a recycled strip never keeps the
        // previous order's skus.
        OrderProductAdapter adapter = new OrderProductAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.clearItems();
        adapter.addItems(skuList);

        // The shared touch listener is attached at most once per product list.
        recyclerView.removeOnItemTouchListener(productTouchListener);
        recyclerView.addOnItemTouchListener(productTouchListener);
    }

    class OrderViewHolder {
        LinearLayout topPart;
        TextView orderIdText;
        RecyclerView productList;
        ImageView imageView;
        TextView totalPriceText;
        TextView statusText;
        RelativeLayout bottomBar;
        LinearLayout todoArea;//操作区域
    }
}
