/*
 * Sends a new address to the address-add endpoint. The constructor stores the Address, and
 * getQueryParams copies its fields into the base parameter map. parseResponse skips the base
 * parser when the reply is empty.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class AddAddressRequest extends JsonApiTask {

    private Address address;

    public AddAddressRequest(Context context, Address address) {
	super(context, true);
	this.address = address;
    }

    @Override
    public String getApiPath() {
	return "app/address/add";
    }

    @Override
    public Map<String, String> getQueryParams() {
	Map<String, String> params = super.getQueryParams();
	// With a null address, the request goes out with only the base parameters.
	if(address != null){
	    params.put("userName", address.userName);
	    params.put("fullAddress", address.fullAddress);
	    params.put("detailAddress", address.detailAddress);
	    // String concatenation turns each code into its string form before it is put in the map.
	    params.put("provinceCode", address.provinceCode + "");
	    params.put("cityCode", address.cityCode + "");
	    params.put("districtCode", address.districtCode + "");
	    params.put("streetCode", address.streetCode + "");
	    params.put("mobile", address.mobile);// 电话
	}
	return params;
    }

    @Override
    public Object parseResponse(String result) {
	// A null or empty reply returns null here without reaching the base parser.
	if(TextUtils.isEmpty(result))
	    return null;
	return super.parseResponse(result);
    }

}
