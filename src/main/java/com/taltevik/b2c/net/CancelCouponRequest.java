/*
 * Releases a coupon applied to the current order by sending its key to
 * app/currentOrder/cancelCoupon, using request method code 1.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

/**
 * 取消使用的优惠券
 */
public class CancelCouponRequest extends JsonApiTask {
    private String couponKey;
    
    public CancelCouponRequest(Context context, String couponKey) {
        super(context, true);
        setRequestMethod(1);
        this.couponKey = couponKey;
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> param = super.getQueryParams();
        // The coupon is passed under the query name key, not couponKey.
        param.put("key", couponKey);
        return param;
    }
    
    @Override
    public Object parseResponse(String result) {
        // The raw reply is logged before the empty check, so null and empty replies are logged
        // too.
        Logger.logVerbose("CancelUseCouponRequest", "result:" + result);
        // An empty reply gives null; any other reply goes to the base JSON parsing.
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            return super.parseResponse(result);
        }
    }

    @Override
    public String getApiPath() {
        return "app/currentOrder/cancelCoupon";
    }


}
