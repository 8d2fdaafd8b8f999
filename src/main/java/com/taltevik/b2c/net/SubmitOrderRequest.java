/*
 * Submits the current order to "app/order/submit" with method code 1 and no parameters of its own.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

public class SubmitOrderRequest extends JsonApiTask{
    public SubmitOrderRequest(Context c) {
        super(c, true);

        setRequestMethod(1);
    }

    @Override
    public String getApiPath() {
        return "app/order/submit";
    }

    @Override
    public Object parseResponse(String result) {
        // The raw response text is returned unparsed.
        return result;
    }
}
