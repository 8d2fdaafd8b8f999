/*
 * Exercises the address screens through Robolectric against the shop server state the tests share.
 * The shopper and addresses are seeded straight into that state, and the screen is opened. Each
 * step then waits on a condition before reading views, because the screens answer their requests
 * asynchronously. Results go back by hand with Checkouts.returnResult, since the started
 * activities are built separately and not linked to their caller. Assertions check both the rows
 * shown and the user's address records on the server.
 */
package com.taltevik.b2c.checkout;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.AddressDetailActivity;
import com.taltevik.b2c.activity.AddressListActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import shopstub.State;

import static com.taltevik.b2c.checkout.Checkouts.clickDialogButton;
import static com.taltevik.b2c.checkout.Checkouts.text;
import static com.taltevik.b2c.checkout.Checkouts.waitFinishing;
import static com.taltevik.b2c.checkout.Checkouts.waitFor;
import static com.taltevik.b2c.checkout.Checkouts.waitText;
import static com.taltevik.b2c.checkout.Checkouts.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the order's address (job 2), my addresses (job 3) and the address form's checks. */
public class AddressTest extends AppTest {

    @Test
    public void theChooseListReturnsThePickedAddressAndTheOrderRedraws() {
        // A cart with one of sku 1004 is needed so the submit-order screen has an order to load
        // and show the first address.
        State.User u = Checkouts.shopper(server, "co-choose", 1004, 1);
        String first = Checkouts.address(server, u, "张三");
        Checkouts.address(server, u, "李四");
        SubmitOrderActivity a = Checkouts.openSubmitOrder();
        assertEquals("张三", text(a, R.id.txtAddressName));

        // Tapping the address area must start the list for a result, in mode 1, carrying the id of
        // the address now on the order.
        a.findViewById(R.id.areaAddressInfo).performClick();
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(1, started.getIntExtra("mode", 0));
        assertEquals(first, started.getStringExtra("addressId"));
        AddressListActivity list = Checkouts.next(a, AddressListActivity.class);
        // The current address's row (row 0) must come up checked, and the other row unchecked.
        ListView rows = loaded(list, 2);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.imgSelected)).isChecked());
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.imgSelected)).isChecked());

        // Picking a row in choose mode finishes the list at once, with no server round trip in
        // between.
        rows.getChildAt(1).findViewById(R.id.rlt_item).performClick();
        assertTrue(list.isFinishing());
        // The pick only reaches the submit screen once the result is delivered here, after which
        // the order reloads with the second address.
        Checkouts.returnResult(list, a);
        waitText(a, R.id.txtAddressName, "李四");
    }

    @Test
    public void myAddressesSetDefaultEditAndDeleteWithConfirmation() {
        State.User u = Checkouts.shopper(server, "co-mine");
        Checkouts.address(server, u, "张三");
        Checkouts.address(server, u, "李四");
        AddressListActivity list = openMyAddresses();
        ListView rows = loaded(list, 2);
        // The row of the address seeded first is labelled as the default at the start.
        assertEquals("默认地址", text(rows.getChildAt(0), R.id.txtSetDefault));

        // Checking row 1's box moves the default on the server, so the old default's flag turns
        // false and its label changes back.
        rows.getChildAt(1).findViewById(R.id.cbx_select).performClick();
        waitToast("设置成功");
        assertTrue(u.addresses.get(1).get("defaultAddress").getAsBoolean());
        assertFalse(u.addresses.get(0).get("defaultAddress").getAsBoolean());
        assertEquals("设为默认", text(rows.getChildAt(0), R.id.txtSetDefault));

        rows.getChildAt(0).findViewById(R.id.ivEditAddress).performClick();
        final AddressDetailActivity edit = Checkouts.next(list, AddressDetailActivity.class);
        waitText(edit, R.id.editName, "张三");
        // The region label is built from the seeded province, city, district and street codes,
        // with a trailing space.
        assertEquals("江苏省 南京市 玄武区 梅园新村街道 ", text(edit, R.id.txtLocSelector));
        ((EditText) edit.findViewById(R.id.editName)).setText("张三丰");
        Checkouts.clickRight(edit);
        waitFinishing(edit);
        assertEquals("张三丰", u.addresses.get(0).get("userName").getAsString());
        Checkouts.returnResult(edit, list);
        // The row count stays at 2 after the edit, so loaded returns before the new name may be
        // drawn; the extra wait covers that.
        final ListView reloaded = loaded(list, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张三丰".equals(text(reloaded.getChildAt(0), R.id.txtAddressName));
            }
        });

        // Row 1 is the address made default above, and deleting it goes through a confirmation
        // dialog before the request is sent.
        rows.getChildAt(1).findViewById(R.id.ivDeleteAddress).performClick();
        clickDialogButton("删除");
        waitToast("地址已删除");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, u.addresses.size());
        // After the default address is deleted, the one address left must carry the default flag.
        assertTrue(u.addresses.get(0).get("defaultAddress").getAsBoolean());
    }

    @Test
    public void aDefaultTheServerRefusesLeavesItsBoxUnchecked() {
        State.User u = Checkouts.shopper(server, "co-refused");
        Checkouts.address(server, u, "张三");
        Checkouts.address(server, u, "李四");
        AddressListActivity list = openMyAddresses();
        ListView rows = loaded(list, 2);
        // deleted meanwhile on another device: the server refuses it as default
        u.addresses.remove(1);

        // The server no longer has this address, so setting it default fails and the box must
        // revert while row 0 stays checked.
        rows.getChildAt(1).findViewById(R.id.cbx_select).performClick();
        StandIn.settle();
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.cbx_select)).isChecked());
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cbx_select)).isChecked());
    }

    @Test
    public void theFormChecksEachFieldInTurnAndAddingStopsAtTheServersMaximum() {
        State.User u = Checkouts.shopper(server, "co-max");
        // Four seeded addresses plus the one added below reach five, which the test treats as the
        // server's maximum.
        for (int i = 0; i < 4; i++) {
            Checkouts.address(server, u, "收货人" + i);
        }
        AddressListActivity list = openMyAddresses();
        loaded(list, 4);
        list.findViewById(R.id.tvNewAddress).performClick();
        AddressDetailActivity add = Checkouts.next(list, AddressDetailActivity.class);

        // Each refusal names only the first missing or wrong field, so the form is filled one
        // field more before each save.
        assertSaveRefused(add, "请填写收货人姓名");
        Checkouts.fillAddress(add, "周九", new String[0], "", "");
        assertSaveRefused(add, "请选择所在地区");
        Checkouts.fillAddress(add, "周九", new String[]{"广东省", "深圳市", "南山区", "粤海街道"}, "", "");
        assertSaveRefused(add, "请填写详细地址");
        // An empty region array skips the picker, so the region chosen in the previous step stays
        // on the form.
        Checkouts.fillAddress(add, "周九", new String[0], "科技园3栋", "");
        assertSaveRefused(add, "请填写手机号码");
        // The ten-digit number is refused as a wrong number rather than a missing one.
        Checkouts.fillAddress(add, "周九", new String[0], "科技园3栋", "2380000000");
        assertSaveRefused(add, "请填写正确的手机号码");
        Checkouts.fillAddress(add, "周九", new String[0], "科技园3栋", "13800138000");
        Checkouts.clickRight(add);
        waitFinishing(add);
        // The new record is index 4, the fifth address, and its full address joins the region
        // names and the detail with no separators.
        assertEquals("广东省深圳市南山区粤海街道科技园3栋", u.addresses.get(4).get("fullAddress").getAsString());

        Checkouts.returnResult(add, list);
        loaded(list, 5);
        list.findViewById(R.id.tvNewAddress).performClick();
        // With five addresses, tapping new must only show the limit toast and start no form.
        Checkouts.idle();
        assertEquals("最多只能保存5个收货地址", StandIn.latestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * clickRight idles the main looper, so a refusal's toast is already shown when it is read
     * here.
     */
    private static void assertSaveRefused(AddressDetailActivity a, String toast) {
        Checkouts.clickRight(a);
        assertEquals(toast, StandIn.latestToast());
        assertFalse(a.isFinishing());
    }

    /** My addresses as the mine tab opens it (AddressListActivity.start). */
    private static AddressListActivity openMyAddresses() {
        return Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
    }

    /** The address list once it holds this many rows. */
    private static ListView loaded(AddressListActivity a, final int count) {
        final ListView rows = (ListView) a.findViewById(R.id.listAddress);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Children are also required because the tests read rows through getChildAt, which
                // returns nothing until the list is laid out.
                return rows.getAdapter().getCount() == count && rows.getChildCount() > 0;
            }
        });
        return rows;
    }
}
