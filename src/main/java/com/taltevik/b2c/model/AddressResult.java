/*
 * Parses an address list response into maxLength and a list of Address objects.
 */
package com.taltevik.b2c.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressResult extends BaseResult {

    public int maxLength;

    public List<Address> address;

    public AddressResult(JSONObject d) {
        if (d == null)
            return;

        this.maxLength = d.optInt("maxLength");

        JSONArray array = d.optJSONArray("address");
        // address stays null, not empty, when the array is missing or empty; a null input also
        // leaves maxLength at 0.
        if (array != null && array.length() > 0) {
            address = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                this.address.add(new Address(array.optJSONObject(i)));
            }
        }
    }

}
