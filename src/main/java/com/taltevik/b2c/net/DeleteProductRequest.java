/*
 * Deletes cart items through app/cart/deleteSku, using request method code 1. Gson serializes the
 * DeleteParam as the body, and the reply is mapped to the updated CartResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.model.DeleteParam;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

public class DeleteProductRequest extends JsonApiTask {
	final String tag = "DeleteProductRequest";
	private DeleteParam deleteParam;

	public DeleteProductRequest(Context context, boolean syncFlag,
			DeleteParam deleteParam) {
		super(context, syncFlag);
		setRequestMethod(1);
		this.deleteParam = deleteParam;
	}

	@Override
	public String getApiPath() {
		return "app/cart/deleteSku";
	}
	
	 @Override
	    public Object parseResponse(String result) {
		 // The raw reply is logged first. A null from the base parse, or a Gson exception, yields
		 // null, and the exception is discarded.
		 Logger.logVerbose(tag,"result:"+result);
		 Object json = super.parseResponse(result);
	        if (json == null) {
	            return null;
	        } else {
	            try {
	                return new Gson().fromJson(result, CartResult.class);
	            } catch (Exception e) {
	                return null;
	            }
	        }
	 }

	    @Override
	    public String getRequestBody() {
	    	return new Gson().toJson(deleteParam);
	    }

}
