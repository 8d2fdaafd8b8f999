/*
 * Concrete coupon adapter that colours each row by status and, in mode 2, shows a checkbox for
 * usable coupons. It overrides bindCoupon to show quota and limit text with its own size scaling,
 * and it fills the extra layout and checkbox views. Status numbers requested by the base class's
 * binding paths map to background colours. bindStatus and bindAvailability are empty, so in mode 3
 * rows differ by background only.
 */
package com.taltevik.b2c.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.BaseCoupon;
import com.taltevik.b2c.util.StringUtils;

public class CouponStateAdapter extends BaseCouponAdapter {

    private Activity activity;

    /**
     * Defaults to mode 2 and leaves key unset; modes 1 and 3 need the three-argument constructor
     * to supply key.
     */
    public CouponStateAdapter(Activity activity) {
        super(activity,2);
        this.activity = activity;
    }

    public CouponStateAdapter(Activity activity, int mode, String key) {
        super(activity, mode);
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void bindStatus(CouponViewHolder viewHolder, int status) {

    }

    @Override
    public void bindViewHolder(CouponViewHolder viewHolder, View convertView) {
        viewHolder.layout=(RelativeLayout)convertView.findViewById(R.id.ll_couponView);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ticket_select);
    }



    @Override
    public void bindCoupon(BaseCoupon coupon, CouponViewHolder viewHolder) {
        //是否隐藏人民币符号
        boolean isHideRmb = coupon.isHideRmbSymbol();
        viewHolder.markView.setVisibility(isHideRmb ? View.GONE : View.VISIBLE);
        viewHolder.valueView.setText(coupon.getDiscount());
        viewHolder.typeView.setText(coupon.getQuotaTxt());
        viewHolder.descriptionView.setText(coupon.getLimitInfoTxt());
        // When the usable time is empty, the time view is cleared.
        if(StringUtils.isNotEmpty(coupon.getUsableTime())){
            viewHolder.timeView.setText(coupon.getUsableTime());
        }else{
            viewHolder.timeView.setText("");
        }

        if (coupon.getDiscount().length()>=4){
            float scale=112/coupon.getDiscount().length();
            viewHolder.markView.setTextSize(3*scale/7);
            viewHolder.valueView.setTextSize(scale);
        }
    }

    @Override
    public void bindAvailability(BaseCoupon coupon, CouponViewHolder viewHolder) {
    }

    @Override
    public void bindCheckState(int position, BaseCoupon coupon, CouponViewHolder viewHolder) {
        if (coupon.isCanUse()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setEnabled(true);
            viewHolder.checkBox.setChecked(coupon.getSelected());
            setStateBackground(viewHolder, 1);
        } else {
            setStateBackground(viewHolder, 2);

            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            viewHolder.checkBox.setEnabled(false);

        }
        viewHolder.actionView.setVisibility(View.GONE);
    }

    @Override
    public void bindReceived(BaseCoupon coupon, CouponViewHolder viewHolder) {
        viewHolder.actionView.setVisibility(View.VISIBLE);
        viewHolder.actionView.setText(R.string.product_detail_action_get_item_coupon_already_get);
        viewHolder.actionView.setTextColor(activity.getResources().getColor(R.color.coupon_used_bg));

        //显示已领取的样式
        viewHolder.picView.setVisibility(View.VISIBLE);
        viewHolder.picView.setImageResource(R.drawable.shopping_coupon_received);
        setStateBackground(viewHolder,1);
    }

    /**
     * 设置背景颜色
     * @param viewHolder
     * @param status
     */
    @Override
    public void setStateBackground(CouponViewHolder viewHolder,int status){
        switch (status){
            case -1:
                viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.coupon_bg));
                break;
            case 1:
                viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.coupon_nomal_bg));
                break;
            case 2:
                viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.coupon_used_bg));
                break;
            case 3:
                viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.coupon_expired_bg));
                break;
        }
    }
}
