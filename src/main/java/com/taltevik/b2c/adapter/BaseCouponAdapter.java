/*
 * Renders coupon rows in a ListView for one of three modes fixed at construction: 1 for product
 * coupons that can be claimed, 2 for OrderCouponItem coupons with a check state, and 3 for
 * MyDiscountTicket coupons filtered by a status. getView inflates or reuses a row and caches its
 * views in a CouponViewHolder. bindMode then casts the item to that mode's model class and calls
 * bindCoupon for the shared face values. Subclasses supply the mode-specific look through the
 * abstract hooks: extra view lookup, background per status, check state, availability and claimed
 * style. Before each bind, the protected key set by a subclass is copied into itemKey or
 * statusKey, depending on the mode.
 */
package com.taltevik.b2c.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.BaseCoupon;
import com.taltevik.b2c.model.MyDiscountTicketResult;
import com.taltevik.b2c.model.OrderCouponItem;
import com.taltevik.b2c.model.ProductItemDetailUpResult;
import com.taltevik.b2c.net.ItemCouponRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import org.json.JSONObject;

public abstract class BaseCouponAdapter extends BaseListAdapter {
    /**
     * Selects the binding path in bindMode: 1 product coupons, 2 order coupons, 3 own coupons; any
     * other value binds no data at all.
     */
    private int mode;
    /**
     * Mode-dependent value set by a subclass: the item key sent with a claim request in mode 1, or
     * a numeric status string parsed in mode 3.
     */
    protected String key;
    protected String itemKey;
    protected String statusKey;
    private Activity activity;
    /**
     * Parent of the latest getView call; getView casts it, so the parent must be a ListView.
     */
    protected ListView listView;

    BaseCouponAdapter(Activity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Looks up the coupon face views shared by all modes; subclasses add their own views through
     * bindViewHolder.
     */
    private void bindViews(CouponViewHolder viewHolder, View convertView) {
        viewHolder.markView = (TextView) convertView.findViewById(R.id.ticket_mark);
        viewHolder.valueView = (TextView) convertView.findViewById(R.id.ticket_value);
        viewHolder.typeView = (TextView) convertView.findViewById(R.id.ticket_type);
        viewHolder.picView = (ImageView) convertView.findViewById(R.id.ticket_pic);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.ticket_time);
        viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.ticket_description);
        viewHolder.actionView = (TextView) convertView.findViewById(R.id.ticket_action);
    }

    /**
     * Fills the face with discount, title and usable time, and shrinks the text for long
     * discounts. The scale uses integer division before it becomes a float: a 5-character discount
     * gives 125/5 = 25 for the value and 5*25/8 = 15.625 for the mark, while 6 characters give
     * 125/6 = 20 and 12.5. Shorter discounts use the fixed sizes 25 and 40. getDiscount must not
     * be null because its length is read.
     */
    public void bindCoupon(BaseCoupon coupon, CouponViewHolder viewHolder) {
        //是否隐藏人民币符号
        boolean isHideRmb = coupon.isHideRmbSymbol();
        viewHolder.markView.setVisibility(isHideRmb ? View.GONE : View.VISIBLE);
        viewHolder.valueView.setText(coupon.getDiscount());
        viewHolder.typeView.setText(coupon.getTitle());
        if (StringUtils.isNotEmpty(coupon.getUsableTime())) {
            viewHolder.timeView.setText(coupon.getUsableTime());
        } else {
            // Clearing the text keeps a recycled row from showing the previous coupon's time.
            viewHolder.timeView.setText("");
        }
        if (coupon.getDiscount().length() >= 4) {
            float scale = 125 / coupon.getDiscount().length();
            viewHolder.markView.setTextSize(5 * scale / 8);
            viewHolder.valueView.setTextSize(scale);
        } else {
            viewHolder.markView.setTextSize(25);
            viewHolder.valueView.setTextSize(40);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listView = (ListView) parent;
        CouponViewHolder viewHolder;
        // A new row runs bindViews before the subclass's bindViewHolder, so both sets of views are
        // in the holder stored as the tag; a recycled row reads that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_discount_ticket, parent, false);
            viewHolder = new CouponViewHolder();
            bindViews(viewHolder, convertView);
            bindViewHolder(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }
        bindMode(position, viewHolder);

        return convertView;
    }

    /**
     * 根据不同的模式，绑定不同视图
     *
     * @param position
     * @param viewHolder
     */
    private void bindMode(int position, CouponViewHolder viewHolder) {
        // Modes 1 and 3 copy key into the field their binding reads each time a row is bound.
        switch (mode) {
            case 1:
                itemKey = key;
                bindProductCoupon(position, viewHolder);
                break;
            case 2:
                bindOrderCoupon(position, viewHolder);
                break;
            case 3:
                statusKey = key;
                bindMyDiscount(position, viewHolder);
                break;
        }
    }

    /**
     * Mode 2 binds the face values and then the subclass's check state; items must be
     * OrderCouponItem instances or the cast throws.
     */
    private void bindOrderCoupon(int position, CouponViewHolder viewHolder) {
        final OrderCouponItem coupon = (OrderCouponItem) getItem(position);
        bindCoupon(coupon, viewHolder);
        bindCheckState(position, coupon, viewHolder);
    }

    /**
     * 根据传入的状态key绑定视图
     *
     * @param position
     * @param viewHolder
     */
    private void bindMyDiscount(int position, CouponViewHolder viewHolder) {
        final MyDiscountTicketResult.MyDiscountTicket coupon = (MyDiscountTicketResult.MyDiscountTicket) getItem(position);
        bindCoupon(coupon, viewHolder);

        // statusKey must hold an integer string, otherwise Integer.parseInt throws
        // NumberFormatException, including on null.
        int status = Integer.parseInt(statusKey);

        // Status 1 only sets the background, while 2 and 3 also call bindStatus; other numbers
        // skip both. bindAvailability runs whatever the status.
        switch (status) {
            case 1:
                setStateBackground(viewHolder, 1);
                break;
            case 2:
                bindStatus(viewHolder, 2);
                setStateBackground(viewHolder, 2);
                break;
            case 3:
                bindStatus(viewHolder, 3);
                setStateBackground(viewHolder, 3);
                break;
        }
        bindAvailability(coupon, viewHolder);
    }


    /**
     * 设置背景颜色
     *
     * @param viewHolder
     * @param status
     */
    public abstract void setStateBackground(CouponViewHolder viewHolder, int status);


    /**
     * Mode 1: status 1 shows a claim button; status 2 shows the subclass's claimed style with a
     * button that only repeats the already-claimed toast. Other statuses leave the action view as
     * it was.
     */
    private void bindProductCoupon(int position, CouponViewHolder viewHolder) {

        final ProductItemDetailUpResult.DetailUpResult.CouponListBean coupon = (ProductItemDetailUpResult.DetailUpResult.CouponListBean) getItem(position);
        bindCoupon(coupon, viewHolder);

        switch (coupon.getStatus()) {
            case 1:
                viewHolder.picView.setVisibility(View.GONE);
                setStateBackground(viewHolder, 1);

                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionView.setText(R.string.product_detail_action_get_item_coupon);
                viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Claiming requires a logged-in account; otherwise the login screen opens
                        // and no request is sent.
                        if (AccountManager.isLoggedIn()) {
                            // The request carries the coupon's rule id, key and batch id, plus
                            // itemKey taken from the adapter's key.
                            ItemCouponRequest itemCouponRequest = new ItemCouponRequest(context, coupon.getRuleId(), coupon.getKey(), itemKey, coupon.getBatchId(), true);
                            itemCouponRequest.setListener(new ApiTask.ResultListener() {
                                @Override
                                public void onResult(ApiTask task, Object result) {
                                    boolean shouldRefresh = false;
                                    // A non-zero resultCode is reported as a failure; a null
                                    // result with code 0 does nothing.
                                    if (task.resultCode != 0) {
                                        Toaster.showToastResId(R.string.product_detail_get_item_coupon_failure);
                                    } else if (result != null) {
                                        final JSONObject json = (JSONObject) result;
                                        //优惠券领取结果： 1-成功 2-已领取
                                        int res = json.optInt("result");
                                        if (res == 1) {
                                            Toaster.showToastResId(R.string.product_detail_get_item_coupon_success);
                                            shouldRefresh = true;
                                        } else if (res == 2) {
                                            Toaster.showToastResId(R.string.product_detail_get_item_coupon_already_get);
                                            shouldRefresh = true;
                                        } else {
                                            shouldRefresh = false;
                                        }
                                        // Results 1 and 2 both mark the coupon as claimed locally
                                        // and redraw, so the row moves to the status 2 branch. Any
                                        // other result leaves the row unchanged and shows no
                                        // toast.
                                        if (shouldRefresh) {
                                            coupon.setStatus(2);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                            itemCouponRequest.start();
                        } else {
                            AccountManager.openLogin(activity);
                        }
                    }
                });
                break;
            case 2:
                bindReceived(coupon, viewHolder);
                viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toaster.showToastResId(R.string.product_detail_get_item_coupon_already_get);
                    }
                });
                break;
        }
    }

    /**
     * 根据优惠券的状态绑定视图
     *
     * @param viewHolder
     * @param status
     */
    public abstract void bindStatus(CouponViewHolder viewHolder, int status);

    /**
     * Called once per new row, after the shared views are found, to look up subclass-specific
     * views.
     */
    public abstract void bindViewHolder(CouponViewHolder viewHolder, View convertView);

    /**
     * Called in mode 2 on every bind to set the selection controls for the coupon.
     */
    public abstract void bindCheckState(int position, BaseCoupon coupon, CouponViewHolder viewHolder);

    /**
     * 根据优惠券类别绑定视图
     *
     * @param coupon
     * @param viewHolder
     */
    public abstract void bindAvailability(BaseCoupon coupon, CouponViewHolder viewHolder);

    /**
     * Called in mode 1 for coupons whose status is 2.
     */
    public abstract void bindReceived(BaseCoupon coupon, CouponViewHolder viewHolder);

    /**
     * Views of one row; layout and checkBox are filled only by a subclass's bindViewHolder.
     */
    class CouponViewHolder {
        RelativeLayout layout;

        TextView markView, valueView, typeView;//券面

        ImageView picView;
        TextView timeView;//使用期限
        TextView actionView, descriptionView;

        CheckBox checkBox;
    }
}
