/*
 * Covers the invoice screen, both when the submit-order screen starts it and when it is opened on
 * its own. A screen counts as loaded once its invoice-content chips exist, because every test
 * reads or clicks them. Company details are filled, saved and returned to the submit screen, whose
 * invoice row must then show the choice. For the electronic invoice, saves are refused field by
 * field with a toast. A final save then has to survive reopening the screen.
 */
package com.taltevik.b2c.checkout;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.SelectInvoiceActivity;
import com.taltevik.b2c.activity.SubmitOrderActivity;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import shopstub.State;

import static com.taltevik.b2c.checkout.Checkouts.click;
import static com.taltevik.b2c.checkout.Checkouts.texts;
import static com.taltevik.b2c.checkout.Checkouts.waitFinishing;
import static com.taltevik.b2c.checkout.Checkouts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The invoice screen (job 4) and its phone check for the electronic invoice. */
public class InvoiceTest extends AppTest {

    @Test
    public void aCompanyInvoiceIsSavedAndTheOrderReloadsWithIt() {
        State.User u = Checkouts.shopper(server, "co-invoice", 1004, 1);
        Checkouts.address(server, u, "张三");
        final SubmitOrderActivity a = Checkouts.openSubmitOrder();
        // The invoice area of the submit screen starts the invoice screen for a result, so the
        // saved choice can be returned later.
        click(a.findViewById(R.id.areaBillInfo));
        SelectInvoiceActivity invoice = loaded(Checkouts.next(a, SelectInvoiceActivity.class));
        // The screen opens with the normal invoice selected and its company fields hidden until
        // company is chosen.
        assertTrue(invoice.findViewById(R.id.tvNormalInvoice).isSelected());
        assertEquals(View.GONE, invoice.findViewById(R.id.llNormalInfo).getVisibility());

        click(invoice.findViewById(R.id.tvNormalCompanyInvoice));
        ((EditText) invoice.findViewById(R.id.editNormalCompany)).setText(" 杭州山野贸易有限公司 ");
        ((EditText) invoice.findViewById(R.id.editNormalInvoiceCode)).setText("91330100MA2B");
        // Picking the category chip also replaces the explanatory message under the chips.
        click(chip(invoice.findViewById(R.id.llNormalInvoiceContent), "商品类别"));
        assertEquals("发票内容将显示商品所属类别及价格信息",
                ((TextView) invoice.findViewById(R.id.tvNormalInvoiceContentMessage)).getText().toString());
        click(invoice.findViewById(R.id.saveInvoice));
        waitFinishing(invoice);
        Checkouts.returnResult(invoice, a);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The company name was entered with spaces around it but is shown trimmed, joined
                // with the invoice kind and content by dashes.
                return texts(a.findViewById(R.id.areaBillInfo)).contains("普通发票-杭州山野贸易有限公司-商品类别");
            }
        });
    }

    @Test
    public void theElectronicInvoiceNeedsAValidPhoneAndEmail() {
        // No address is added because the invoice screen is opened directly, without the submit
        // screen.
        Checkouts.shopper(server, "co-einvoice", 1004, 1);
        SelectInvoiceActivity invoice = open();
        click(invoice.findViewById(R.id.tvElectroInvoice));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.sectionElectroInvoice).getVisibility());

        // An empty phone is refused first, then a ten-digit one as wrong, and then a malformed
        // email.
        assertRefused(invoice, "请填写收票人手机号");
        ((EditText) invoice.findViewById(R.id.editElectroPhoneNumber)).setText("1380013800");
        assertRefused(invoice, "请填写正确的手机号");
        ((EditText) invoice.findViewById(R.id.editElectroPhoneNumber)).setText("13800138000");
        ((EditText) invoice.findViewById(R.id.editElectroEmail)).setText("me@");
        assertRefused(invoice, "请填写正确的邮箱地址");
        ((EditText) invoice.findViewById(R.id.editElectroEmail)).setText("me@example.com");
        click(invoice.findViewById(R.id.saveInvoice));
        waitFinishing(invoice);
        // A newly built screen must come up with the electronic invoice and the saved phone, so
        // the save outlives the activity.
        SelectInvoiceActivity again = open();
        assertTrue(again.findViewById(R.id.tvElectroInvoice).isSelected());
        assertEquals("13800138000", Checkouts.text(again, R.id.editElectroPhoneNumber));
    }

    /**
     * click idles the main looper first, so the refusal toast can be read straight away.
     */
    private static void assertRefused(SelectInvoiceActivity invoice, String toast) {
        click(invoice.findViewById(R.id.saveInvoice));
        assertEquals(toast, StandIn.latestToast());
        assertFalse(invoice.isFinishing());
    }

    /** The invoice screen as SelectInvoiceActivity.start opens it, loaded. */
    private static SelectInvoiceActivity open() {
        return loaded(Robolectric.buildActivity(SelectInvoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectInvoiceActivity.class)).setup().get());
    }

    private static SelectInvoiceActivity loaded(final SelectInvoiceActivity invoice) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) invoice.findViewById(R.id.llNormalInvoiceContent)).getChildCount() > 0;
            }
        });
        return invoice;
    }

    /**
     * Matches a chip's full text exactly, and fails the test when no child of the group carries
     * it.
     */
    private static View chip(View chips, String label) {
        ViewGroup group = (ViewGroup) chips;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + label);
    }
}
