/*
 * Binds each presale appointment into a row with its image, its name, an optional horizontal list
 * of associated items, and a time area chosen from the item's status and remaining time. Status 1
 * shows one of four things: a "coming soon" text when there is no start-time text, the start time
 * when more than 24 hours remain, a reset countdown when no time remains, or a running countdown.
 * Status 2 shows a selected buy button with a countdown. A finished countdown posts a
 * RefreshPresellEvent through postCountdownEvent. Tapping the buy button or the top area opens the
 * product detail for the item's skuId.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.event.RefreshPresellEvent;
import com.taltevik.b2c.model.MyPresellResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.CountdownView;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.HomeActivityListContainer;

import de.greenrobot.event.EventBus;

/**
 * 预约进度
 */
public class MyAppointmentAdapter extends BaseListAdapter {

    public MyAppointmentAdapter(Context context) {
        super(context);
    }

    /**
     * The row is inflated against the parent with attachToRoot false, so the layout's own
     * parameters apply. The holder is kept in the view's tag for reuse.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MyAppointmentHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_appointment, parent, false);
            holder = new MyAppointmentHolder();
            holder.productImage = (ImageView) view.findViewById(R.id.product_img_item_iv);
            holder.productName = (TextView) view.findViewById(R.id.product_name_tv);
            holder.buyTimeText = (TextView) view.findViewById(R.id.product_buy_time_tv);
            holder.buyButton = (TextView) view.findViewById(R.id.go_to_buy);
            holder.comingSoonText = (TextView) view.findViewById(R.id.tv_coming_soon);
            holder.topPartLayout = (RelativeLayout) view.findViewById(R.id.rlt_top_part);
            holder.listContainer = (HomeActivityListContainer) view.findViewById(R.id.listContainer);
            holder.countdownView = (CountdownView) view.findViewById(R.id.timer_countdownview);
            holder.footerTitle = (TextView) view.findViewById(R.id.footerAreaTitle);
            holder.associateList = (RecyclerView) view.findViewById(R.id.listActivity);
            view.setTag(holder);
        } else {
            holder = (MyAppointmentHolder) view.getTag();
        }
        // The buy button's listener is cleared before the item is read, so a null item leaves no
        // click handler from the row's previous use on it.
        holder.buyButton.setOnClickListener(null);
        final MyPresellResult.ItemListBean item = (MyPresellResult.ItemListBean) getItem(position);
        // When the item is null, only the buy button listener changes. Every other view keeps what
        // it showed before.
        if (item != null) {
            ImageLoaderHelper.displayImage(holder.productImage, item.getImgUrl());
            holder.productName.setText(item.getName());
            // Associated items show the footer title and the list container and fill the
            // horizontal list. With none, both views are hidden.
            if (ListUtils.isNotEmpty(item.getAssociateItems())) {
                holder.footerTitle.setVisibility(View.VISIBLE);
                holder.listContainer.setVisibility(View.VISIBLE);
                bindAssociateItems(context, holder.associateList, item);
            } else {
                holder.footerTitle.setVisibility(View.GONE);
                holder.listContainer.setVisibility(View.GONE);
            }
            // The remaining time is only read in the status 1 branch. For status 2, the countdown
            // length comes from getEndTimeMs instead.
            long remainTimeMs = item.getRemainTimeMs();
            if (item.getStatus() == 1) {
                // An empty start-time text means no start is known. Only the "coming soon" text is
                // shown, and the countdown listener is removed so this row posts no refresh
                // events.
                if (StringUtils.isEmpty(item.getPanicbuyingStartTimeTxt())) {
                    // Hide buyTimeText, countdownView and buyButton, show comingSoonText
                    holder.comingSoonText.setVisibility(View.VISIBLE);
                    holder.comingSoonText.setText(context.getString(R.string.presell_list_panic_buy_no_start_time_title));
                    holder.comingSoonText.setTextColor(ContextCompat.getColor(context, R.color.my_appointment_item_view_to_buy_text_normal_color));
                    holder.comingSoonText.setSelected(false);
                    holder.buyTimeText.setVisibility(View.GONE);
                    holder.countdownView.setVisibility(View.GONE);
                    holder.buyButton.setVisibility(View.GONE);
                    holder.countdownView.setOnCountdownEndListener(null);
                } else {
                    // Display buyTimeText, countdownView and hide comingSoonText
                    holder.comingSoonText.setVisibility(View.GONE);
                    holder.buyTimeText.setVisibility(View.VISIBLE);
                    holder.countdownView.setVisibility(View.VISIBLE);
                    holder.buyButton.setVisibility(View.VISIBLE);
                    holder.buyButton.setTextColor(ContextCompat.getColor(context, R.color.my_appointment_item_view_to_buy_text_normal_color));
                    holder.buyButton.setSelected(false);
                    holder.buyButton.setText(context.getString(R.string.presell_list_panic_buy_wait_title));
                    // The limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. For
                    // example, remainTimeMs of 90,000,000 falls in this branch: it shows the
                    // formatted start time and hides the countdown.
                    if (remainTimeMs > 24 * 60 * 60 * 1000) { // more than 24h
                        holder.buyTimeText.setText(context.getString(R.string.presell_list_panic_buy_start_time_txt_title,
                                item.getPanicbuyingStartTimeTxt()));
                        holder.countdownView.setVisibility(View.GONE);
                        holder.countdownView.setOnCountdownEndListener(null);
                        // Display panic buy start time
                    } else if (remainTimeMs <= 0){
                        // No time left, reset the countdown
                        holder.buyTimeText.setText(context.getString(R.string.presell_list_panic_buy_start_time_countdown_title));
                        holder.countdownView.setVisibility(View.VISIBLE);
                        holder.countdownView.reset();
                        holder.countdownView.setOnCountdownEndListener(null);
                    } else {
                        // Less than 24h, display countdown text
                        holder.buyTimeText.setText(context.getString(R.string.presell_list_panic_buy_start_time_countdown_title));
                        holder.countdownView.setVisibility(View.VISIBLE);
                        // Counts down to the item's end time. With an end time 5,000 ms after now,
                        // the countdown runs for 5,000 ms, then the listener posts the refresh
                        // event.
                        holder.startCountdown(item.getEndTimeMs());
                        holder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                            @Override
                            public void onCountdownEnd(CountdownView cv) {
                                postCountdownEvent();
                            }
                        });
                    }
                }
            } else if (item.getStatus() == 2){
                // Display buyTimeText, countdownView
                holder.comingSoonText.setVisibility(View.GONE);
                holder.buyTimeText.setVisibility(View.VISIBLE);
                holder.countdownView.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.buyTimeText.setText(context.getString(R.string.presell_list_panic_buy_end_time_countdown_title));
                holder.buyButton.setText(context.getString(R.string.presell_list_panic_buy_do_title));
                holder.buyButton.setTextColor(ContextCompat.getColor(context, R.color.my_appointment_item_view_to_buy_text_press_color));
                holder.buyButton.setSelected(true);
                holder.countdownView.setVisibility(View.VISIBLE);
                holder.startCountdown(item.getEndTimeMs());
                holder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                    @Override
                    public void onCountdownEnd(CountdownView cv) {
                        postCountdownEvent();
                    }
                });
            }
            // Both the buy button and the top area open the product detail with the skuId turned
            // into a string, so a skuId of 1024 is passed as "1024".
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailActivity.start(context, item.getSkuId() + "");
                }
            });
            holder.topPartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailActivity.start(context, item.getSkuId() + "");
                }
            });
        }
        return view;
    }

    /**
     * Static holder that caches the row's views. Its countdown helper works only on the cached
     * CountdownView.
     */
    private static class MyAppointmentHolder {
        ImageView productImage;
        TextView productName;
        TextView buyTimeText;
        TextView buyButton;
        TextView comingSoonText;
        RelativeLayout topPartLayout;
        HomeActivityListContainer listContainer;
        CountdownView countdownView;
        TextView footerTitle;
        RecyclerView associateList;

        /**
         * The countdown length is the end time minus the current clock. An end time 60,000 ms
         * ahead starts a 60,000 ms countdown. An end time at or before now stops and resets the
         * view instead.
         */
        void startCountdown(long endTime) {
            long result = endTime - System.currentTimeMillis();
            if (result > 0) {
                countdownView.start(result);
            } else {
                countdownView.stop();
                countdownView.reset();
            }
        }
    }

    /**
     * Shared by both status branches; each finished countdown posts a new RefreshPresellEvent on the
     * default EventBus.
     */
    private static void postCountdownEvent() {
        EventBus.getDefault().post(new RefreshPresellEvent());
    }

    /**
     * A new AssociateItemAdapter is created and attached on every bind, so the horizontal list
     * always shows only this item's associated items. An empty list hides the RecyclerView.
     */
    private void bindAssociateItems(final Context context, RecyclerView recyclerView,
                                    MyPresellResult.ItemListBean item) {

        AssociateItemAdapter mAssociateAdapter = new AssociateItemAdapter(context);

        if (ListUtils.isEmpty(item.getAssociateItems())) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            mAssociateAdapter.replaceItems(item.getAssociateItems());
        }

        mAssociateAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // The callback's item parameter shadows the outer item. It is the tapped
                // associated entry, and its skuId opens that product's detail.
                MyPresellResult.ItemListBean.AssociateItemsBean associateItemsBean = (MyPresellResult.ItemListBean.AssociateItemsBean) item;
                ProductDetailActivity.start(context, associateItemsBean.getSkuId() + "");
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAssociateAdapter);
    }
}
