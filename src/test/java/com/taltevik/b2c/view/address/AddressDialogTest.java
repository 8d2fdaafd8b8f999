/*
 * Opens AddressDialog in a set-up Activity and walks its single list through three levels by
 * clicking rows by their text, then checks the codes and names on the Address the listener
 * receives. The listener writes into a one-element array, and the asserts between picks check that
 * nothing is reported before the last level. The pick helper idles the main looper before each
 * search, so the list shows the next level's rows.
 */
package com.taltevik.b2c.view.address;

import com.taltevik.b2c.testing.AppTest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.Address;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picks 广东省 → 深圳市 → 南山区 from res/raw/address.json through the dialog's list, as the product
 * page does ("Product" stops at the district), and checks the Address handed back.
 */
public class AddressDialogTest extends AppTest {

    @Test
    public void provinceCityDistrictChainGivesTheAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled by the anonymous listener; it stays null until the dialog reports a complete
        // choice.
        final Address[] selected = new Address[1];
        AddressDialog dialog = new AddressDialog(activity, null, "Product");
        dialog.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onSelected(Address address) {
                selected[0] = address;
            }
        });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.address_dialog_list);

        pick(list, "广东省");
        assertNull(selected[0]);
        pick(list, "深圳市");
        assertNull(selected[0]);
        pick(list, "南山区");

        Address address = selected[0];
        assertEquals(440000, address.provinceCode);
        assertEquals(440300, address.cityCode);
        assertEquals(440305, address.districtCode);
        // No fourth level is picked, so the street code stays 0.
        assertEquals(0, address.streetCode);
        assertEquals("南山区", address.districtName);
        // The full address joins the three names with single spaces.
        assertEquals("广东省 深圳市 南山区", address.fullAddress);
    }

    /**
     * Searches only the rows laid out right now, since getChildCount counts visible children, so
     * the wanted name must be on screen. The row is clicked through performItemClick with its
     * adapter position and id, as a tap would be, and the test fails if no row has the name.
     */
    private static void pick(ListView list, String name) {
        // Idles first so the list has been rebuilt after the previous click.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row).getText().toString())) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row " + name);
    }
}
