/*
 * Submits feedback text and a contact number to the addFeedback endpoint, always constructing the
 * base task with true as its second argument. An empty reply returns null instead of calling the
 * base parser.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class AddFeedbackRequest extends JsonApiTask {

    private String content, mobile;

	public AddFeedbackRequest(Context context, String content, String mobile) {
		super(context, true);
        this.content = content;
        this.mobile = mobile;
	}

	@Override
	public String getApiPath() {
		return "app/profile/addFeedback";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
        // Both values are put without checks, so a null content or mobile is stored in the map as
        // null.
        params.put("content", content);// 内容
        params.put("mobile", mobile);// 电话
		return params;
	}


	@Override
	public Object parseResponse(String result) {
	    if(TextUtils.isEmpty(result))
	        return null;
		return super.parseResponse(result);
	}

}
