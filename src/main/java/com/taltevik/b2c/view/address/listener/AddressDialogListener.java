package com.taltevik.b2c.view.address.listener;

/**
 * Told when the close button of an AddressDialog is pressed.
 */
public interface AddressDialogListener {
    void onClose();
}
