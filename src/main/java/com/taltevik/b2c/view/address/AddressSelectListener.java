package com.taltevik.b2c.view.address;

import com.taltevik.b2c.model.Address;

/**
 * Receives the region picked in an AddressDialog.
 */
public interface AddressSelectListener {
    void onSelected(Address address);
}
