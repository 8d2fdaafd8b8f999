package com.taltevik.b2c.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.State;

import static org.robolectric.Shadows.shadowOf;

/** The checkout tests' shopper, set up on the stand-in, and the screens' texts as shown. */
final class Checkouts {

    private Checkouts() {
    }

    /** Logs in as a fresh shopper whose cart holds these skus (sku, num, sku, num ...), all checked. */
    static State.User shopper(ShopServer server, String account, long... skuNums) {
        State.User u = StandIn.login(account + "-" + server.state.nextId());
        for (int i = 0; i + 1 < skuNums.length; i += 2) {
            server.cart.addSku(u, skuNums[i], (int) skuNums[i + 1]);
        }
        return u;
    }

    /** Adds an address in 南京 玄武区 梅园新村街道 for the user; returns its id. */
    static String address(ShopServer server, State.User u, String name) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("userName", name);
        fields.put("mobile", "13800000000");
        fields.put("detailAddress", "长江路1号");
        fields.put("provinceCode", "320000");
        fields.put("cityCode", "320100");
        fields.put("districtCode", "320102");
        fields.put("streetCode", "320102001");
        return server.checkout.saveAddress(u, null, fields).get("id").getAsString();
    }

    /** The user claims the catalogue's coupon of this key, as the product page does. */
    static void claim(ShopServer server, State.User u, String key) {
        for (JsonElement e : server.catalogue.root.getAsJsonArray("coupons")) {
            if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                u.coupons.put(key, e.getAsJsonObject().deepCopy());
            }
        }
    }

    /** The submit-order screen as SubmitOrderActivity.start opens it, once its order has loaded. */
    static SubmitOrderActivity openSubmitOrder() {
        final SubmitOrderActivity a = Robolectric.buildActivity(SubmitOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)).setup().get();
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) a.findViewById(R.id.lisProducts)).getAdapter() != null;
            }
        });
        return a;
    }

    /** Builds (resumed) the activity that this one started last. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Returns the result of a finished activity to the one that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the request the screen sent has come back (a condition on the screen). */
    static void waitFor(Callable<Boolean> condition) {
        StandIn.waitUntil(condition);
    }

    static void waitFinishing(final Activity a) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    static void waitText(final Activity a, final int id, final String value) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(a, id));
            }
        });
    }

    static void waitToast(final String value) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(StandIn.latestToast());
            }
        });
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All the texts inside a view, joined with "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The latest MessageDialog's title, or null when none is showing. */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Clicks the latest MessageDialog's button that shows this text. */
    static void clickDialogButton(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.btnPositive, R.id.btnNegative}) {
            Button b = (Button) d.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + label);
    }

    /** Clicks the list row whose texts contain this text. */
    static void clickRow(ListView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Fills the address form: name, region picked in the AddressDialog (province to street), detail, phone. */
    static void fillAddress(Activity a, String name, String[] region, String detail, String phone) {
        ((EditText) a.findViewById(R.id.editName)).setText(name);
        if (region.length > 0) {
            a.findViewById(R.id.txtLocSelector).performClick();
            idle();
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_dialog_list);
            for (String level : region) {
                clickRow(list, level);
            }
        }
        ((EditText) a.findViewById(R.id.editAddress)).setText(detail);
        // the screen's first edit of the phone clears the field (its own rule), the second one stays
        EditText phoneView = (EditText) a.findViewById(R.id.editPhoneNum);
        phoneView.setText(phone);
        phoneView.setText(phone);
    }

    /** Clicks a view and lets the main looper run what follows (the screens' clicks are debounced until then). */
    static void click(View v) {
        v.performClick();
        idle();
    }

    /** Presses the top bar's right button (save, new ...). */
    static void clickRight(Activity a) {
        a.findViewById(R.id.txt_right_btn).performClick();
        idle();
    }
}
