/*
 * Requests one page of the user's coupons filtered by status, using request method 0, and builds a
 * MyDiscountTicketResult from the raw reply text.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.MyDiscountTicketResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class DiscountTicketListRequest extends JsonApiTask {

	private String status;
	private int page;

	public DiscountTicketListRequest(Context context, boolean bshowDialog, String status, int page) {
		super(context, bshowDialog);
		setRequestMethod(0);
		this.status = status;
		this.page = page;
	}

	@Override
	public String getApiPath() {
		return "app/coupon/list";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		params.put("status", status);
		// The page number is sent as decimal text; page 2 becomes "2".
		params.put("page", "" + page);// 页号
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		return parseDiscountTickets(result);
	}


	public MyDiscountTicketResult parseDiscountTickets(String result) {
		// This bypasses the base parser: MyDiscountTicketResult receives the whole string, and any
		// exception it throws is printed and turned into null.
		try { 
	        if (!TextUtils.isEmpty(result)) {
	            return new MyDiscountTicketResult(result);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;	
	}
}
