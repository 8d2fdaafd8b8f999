/*
 * Fetches the user's address list with request method 0. The data object becomes an AddressResult
 * only when it carries an address array.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.model.AddressResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListRequest extends JsonApiTask {

	public AddressListRequest(Context context) {
    	super(context);
		setRequestMethod(0);
    }
 
	@Override
	public String getApiPath() {
		return "app/address/list";
	}
	
	@Override
	public Object parseResponse(String result) {
		// Delegates to the public parseAddressList, which can also be called directly on a
		// response string.
		return parseAddressList(result) ;
	}
	
	
	public AddressResult parseAddressList(String result){
		JSONObject jsonObject = (JSONObject)super.parseResponse(result);
		if(jsonObject == null)
			return null;
		// Any exception while reading data or building AddressResult is printed and turned into
		// null.
		try {
			JSONObject dataObject = jsonObject.optJSONObject("data");
			JSONArray addressListObject = dataObject.optJSONArray("address");
			if(dataObject != null ){
				// A reply whose data lacks an address array returns null rather than an empty
				// result.
				if(addressListObject != null){
					AddressResult list = new AddressResult(dataObject);
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
