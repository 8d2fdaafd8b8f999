/*
 * Lets the user choose the invoice settings for the current order. It loads the server's invoice
 * data into invoiceInfo and shows either a normal or an electronic invoice section, then sends the
 * edited settings back. onCreate binds the views and calls loadInvoiceInfo, and a successful
 * result goes through showInvoiceInfo to set tab, title, field and chip state. Chip clicks write
 * their choice straight into invoiceInfo. saveInvoice copies and checks the form fields into the
 * same object and passes it to submitInvoice, which closes the screen with result code 15 when the
 * server reports success. invoiceInfo is null until the first successful load.
 */
package com.taltevik.b2c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.model.InvoiceInfoResult;
import com.taltevik.b2c.net.SelectInvoiceRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectInvoiceActivity extends NetworkActivity {
    private static final String TAG = SelectInvoiceActivity.class.getSimpleName();

    @BindView(R.id.tvNormalInvoice)
    TextView tvNormalInvoice;
    @BindView(R.id.tvElectroInvoice)
    TextView tvElectroInvoice;
    @BindView(R.id.tvInvoiceTypeNotice)
    TextView tvInvoiceTypeNotice;

    /**
     * This section and sectionElectroInvoice are switched as a pair by selectNormalInvoice, so
     * only one of them is shown at a time.
     */
    @BindView(R.id.sectionCommonInvoice)
    View sectionCommonInvoice;
    @BindView(R.id.llNormalTop)
    LinearLayout llNormalTop;
    @BindView(R.id.tvNormalPersonalInvoice)
    TextView tvNormalPersonalInvoice;
    @BindView(R.id.tvNormalCompanyInvoice)
    TextView tvNormalCompanyInvoice;
    @BindView(R.id.llNormalInfo)
    LinearLayout llNormalInfo;
    @BindView(R.id.editNormalCompany)
    EditText editNormalCompany;
    @BindView(R.id.editNormalInvoiceCode)
    EditText editNormalInvoiceCode;
    @BindView(R.id.llNormalInvoiceContent)
    FlexboxLayout llNormalInvoiceContent;
    @BindView(R.id.tvNormalInvoiceContentNotice)
    TextView tvNormalInvoiceContentNotice;
    @BindView(R.id.tvNormalInvoiceContentMessage)
    TextView tvNormalInvoiceContentMessage;

    @BindView(R.id.sectionElectroInvoice)
    View sectionElectroInvoice;
    @BindView(R.id.llElectroTop)
    LinearLayout llElectroTop;
    @BindView(R.id.tvElectroPersonalInvoice)
    TextView tvElectroPersonalInvoice;
    @BindView(R.id.tvElectroCompanyInvoice)
    TextView tvElectroCompanyInvoice;
    @BindView(R.id.llElectroCompanyInfo)
    LinearLayout llElectroCompanyInfo;
    @BindView(R.id.editElectroCompany)
    EditText editElectroCompany;
    @BindView(R.id.editElectroInvoiceCode)
    EditText editElectroInvoiceCode;
    @BindView(R.id.editElectroPhoneNumber)
    EditText editElectroPhoneNumber;
    @BindView(R.id.editElectroEmail)
    EditText editElectroEmail;
    @BindView(R.id.llElectroInvoiceContent)
    FlexboxLayout llElectroInvoiceContent;
    @BindView(R.id.tvElectroInvoiceContentNotice)
    TextView tvElectroInvoiceContentNotice;
    @BindView(R.id.tvElectroInvoiceContentMessage)
    TextView tvElectroInvoiceContentMessage;

    @BindView(R.id.tvInvoiceNotice)
    TextView tvInvoiceNotice;
    @BindView(R.id.tvInvoiceQuestions)
    TextView tvInvoiceQuestions;

    @BindView(R.id.saveInvoice)
    TextView saveInvoice;

    /**
     * Shared by the rendering, chip, save and submit steps. Chip clicks and saveInvoice change it
     * in place, and submitInvoice sends that object as-is.
     */
    private InvoiceInfoResult invoiceInfo;

    /**
     * Both flags stay true until their field is first touched. The touch listener turns them off,
     * and saveInvoice reads them to tell a prefilled value from an edited one.
     */
    private boolean phoneCleared = true;
    private boolean emailCleared = true;

    /**
     * On the first touch only, the phone or email field is emptied so the user types a new value
     * instead of editing the loaded one. Returning false leaves the touch to the EditText, so it
     * still takes focus and places the cursor.
     */
    View.OnTouchListener clearOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.editElectroPhoneNumber:
                    if (phoneCleared) {
                        editElectroPhoneNumber.setText("");
                        phoneCleared = false;
                    }
                    break;
                case R.id.editElectroEmail:
                    if (emailCleared) {
                        editElectroEmail.setText("");
                        emailCleared = false;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Started for a result; the caller receives result code 15 after a successful submit.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectInvoiceActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invoice);
        // Binding must come before any view field is used, including the touch listeners below.
        ButterKnife.bind(this);
        setTitle(R.string.choose_invoice_title);
        // Listeners are attached before loading, so the flags are already tracking touches when
        // the loaded values are shown.
        editElectroPhoneNumber.setOnTouchListener(clearOnTouchListener);
        editElectroEmail.setOnTouchListener(clearOnTouchListener);
        loadInvoiceInfo();
    }

    @OnClick({R.id.saveInvoice,
            R.id.tvElectroInvoice,
            R.id.tvNormalInvoice,
            R.id.tvElectroPersonalInvoice,
            R.id.tvElectroCompanyInvoice,
            R.id.tvNormalPersonalInvoice,
            R.id.tvNormalCompanyInvoice})
    public void onClick(View v) {
        // One handler serves seven views. The boolean argument picks one side of each pair: normal
        // or electronic tab, personal or company title.
        switch (v.getId()) {
            case R.id.saveInvoice:
                saveInvoice();
                break;
            case R.id.tvElectroInvoice:
                selectNormalInvoice(false);
                break;
            case R.id.tvNormalInvoice:
                selectNormalInvoice(true);
                break;
            case R.id.tvElectroPersonalInvoice:
                selectElectroTitle(true);
                break;
            case R.id.tvElectroCompanyInvoice:
                selectElectroTitle(false);
                break;
            case R.id.tvNormalPersonalInvoice:
                selectNormalTitle(true);
                break;
            case R.id.tvNormalCompanyInvoice:
                selectNormalTitle(false);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Repeats the same load that onCreate starts.
        loadInvoiceInfo();
    }

    /**
     * Shows the loading state and fetches invoice data as an InvoiceInfoResult; the result arrives
     * in the listener below.
     */
    private void loadInvoiceInfo() {
        showLoading();
        GetRequestSpec requestSpec = new GetRequestSpec("app/currentOrder/invoiceInfo");
        GsonApiTask apiTask = new GsonApiTask(getActivity(), requestSpec, InvoiceInfoResult.class);
        apiTask.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                hideAll();
                // Success needs both resultCode 0 and non-null data. Any other result shows the
                // network error and leaves invoiceInfo unchanged.
                if (task.resultCode == 0 && data != null) {
                    invoiceInfo = (InvoiceInfoResult) data;
                    showInvoiceInfo(invoiceInfo);
                } else {
                    showNetError();
                }
            }
        });
        apiTask.start();
    }

    private void showInvoiceInfo(InvoiceInfoResult invoiceInfo) {
        // The empty group string means types 4 and 5 in this top-level list match neither group
        // and stay hidden. Only types 1 and 3 take effect here.
        showInvoiceTypes(invoiceInfo.getSupportInvoiceTypeList(), "");

        // Any selected type other than 1 or 3 leaves both tabs unselected and both sections at
        // their layout visibility.
        if (invoiceInfo.getSelectedInvoiceType() == 1) {
            selectNormalInvoice(true);
        } else if (invoiceInfo.getSelectedInvoiceType() == 3) {
            selectNormalInvoice(false);
        }

        if (invoiceInfo.getNormalInvoice() != null) {
            showInvoiceTypes(invoiceInfo.getNormalInvoice().getSupportInvoiceTitleList(), "normalInvoice");

            // Title 4 selects the personal button and hides the company fields; title 5 selects
            // the company button and shows them.
            if (invoiceInfo.getNormalInvoice().getSelectedInvoiceTitle() == 4) {
                selectNormalTitle(true);
            } else if (invoiceInfo.getNormalInvoice().getSelectedInvoiceTitle() == 5) {
                selectNormalTitle(false);
            }

            editNormalCompany.setText(invoiceInfo.getNormalInvoice().getCompanyName());
            editNormalInvoiceCode.setText(invoiceInfo.getNormalInvoice().getInvoiceCode());
            // The cursor is moved only after setText, because setText replaces the text the
            // selection belongs to.
            moveCursorToEnd(editNormalCompany);
            moveCursorToEnd(editNormalInvoiceCode);

            String selectContent = invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getSelectContent();
            Map<String, String> supportContent = invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getSupportContent();
            // When selectContent is not a key of supportContent, no chips are built and the
            // message and top row keep their current state.
            if (supportContent.containsKey(selectContent)) {
                final String selectedText = supportContent.get(selectContent);
                // Chips take their order from the map's value iteration order. The chip whose
                // label equals the selected value starts selected.
                addContentItems(llNormalInvoiceContent, new ArrayList<String>(supportContent.values()), selectedText);
                updateContentMessage(selectedText, true);
                toggleNormalTop(selectContent);
            }
        }

        if (invoiceInfo.getElectroInvoice() != null) {
            showInvoiceTypes(invoiceInfo.getElectroInvoice().getSupportInvoiceTitleList(), "electroInvoice");

            if (invoiceInfo.getElectroInvoice().getSelectedInvoiceTitle() == 4) {
                selectElectroTitle(true);
            } else if (invoiceInfo.getElectroInvoice().getSelectedInvoiceTitle() == 5) {
                selectElectroTitle(false);
            }
            editElectroCompany.setText(invoiceInfo.getElectroInvoice().getCompanyName());
            editElectroInvoiceCode.setText(invoiceInfo.getElectroInvoice().getInvoiceCode());
            editElectroPhoneNumber.setText(invoiceInfo.getElectroInvoice().getInvoiceConsigneePhone());
            editElectroEmail.setText(invoiceInfo.getElectroInvoice().getInvoiceConsigneeEmail());

            moveCursorToEnd(editElectroCompany);
            moveCursorToEnd(editElectroInvoiceCode);
            moveCursorToEnd(editElectroPhoneNumber);
            moveCursorToEnd(editElectroEmail);

            // Unlike the normal group, the electronic group may have no content block, so the
            // chips are skipped when it is null.
            if (invoiceInfo.getElectroInvoice().getNormalInvoiceContent() != null) {
                String selectContent = invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getSelectContent();
                Map<String, String> supportContent = invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getSupportContent();
                if (supportContent.containsKey(selectContent)) {
                    final String selectedText = supportContent.get(selectContent);
                    addContentItems(llElectroInvoiceContent, new ArrayList<String>(supportContent.values()), selectedText);
                    updateContentMessage(selectedText, false);
                    toggleElectroTop(selectContent);
                }
            }
        }


        // Both content sections show the same content notice text.
        tvInvoiceTypeNotice.setText(invoiceInfo.getInvoiceTypeNotice());
        tvNormalInvoiceContentNotice.setText(invoiceInfo.getInvoiceContentNotice());
        tvElectroInvoiceContentNotice.setText(invoiceInfo.getInvoiceContentNotice());

        tvInvoiceNotice.setText(invoiceInfo.getInvoiceNotice());

        final String questionUrl = invoiceInfo.getInvoiceCommonQuestionUrl();
        // The questions link stays at its layout visibility unless a URL is given, and its click
        // handler is attached only then.
        if (StringUtils.isNotEmpty(questionUrl)) {
            tvInvoiceQuestions.setVisibility(View.VISIBLE);
            tvInvoiceQuestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleWebViewActivity.startWithAltBaseUrl(SelectInvoiceActivity.this, questionUrl);
                }
            });
        }
    }

    /**
     * Rebuilds the chip row from items. A chip click deselects every child of the same layout,
     * selects itself and reports its label, so at most one chip is selected per layout.
     */
    private void addContentItems(final FlexboxLayout layout, List<String> items, String selectedItem) {
        // Removing the old chips first keeps the row from gaining duplicate chips if it is filled
        // again.
        layout.removeAllViews();
        for (String item : items) {
            final TextView itemView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_select_invoice_content_item, layout, false);
            // selectedItem is compared by equals against each label, so every chip whose label
            // matches starts selected.
            if (selectedItem.equals(item)) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
            itemView.setText(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearItemSelection(layout);
                    itemView.setSelected(true);
                    onContentSelected(itemView.getText().toString());
                }
            });
            layout.addView(itemView);
        }
    }

    /**
     * The group is chosen from whichever tab is selected, not from the layout that was clicked.
     * The chip label is turned back into its key, and that key is stored in invoiceInfo for
     * saveInvoice and submitInvoice.
     */
    private void onContentSelected(String selectedText) {
        if (tvNormalInvoice.isSelected()) {
            Map<String, String> supportContent = invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getSupportContent();
            String selectContent = findKeyByValue(supportContent, selectedText);
            showContentMessage(tvNormalInvoiceContentMessage, selectContent, true);
            toggleNormalTop(selectContent);
            invoiceInfo.getNormalInvoice().getNormalInvoiceContent().setSelectContent(selectContent);
        } else if (tvElectroInvoice.isSelected()) {
            Map<String, String> supportContent = invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getSupportContent();
            String selectContent = findKeyByValue(supportContent, selectedText);
            showContentMessage(tvElectroInvoiceContentMessage, selectContent, false);
            toggleElectroTop(selectContent);
            invoiceInfo.getElectroInvoice().getNormalInvoiceContent().setSelectContent(selectContent);
        }
    }

    /**
     * Shows the message for the loaded selection without changing invoiceInfo; onContentSelected
     * does the same and also updates the top row and the stored key.
     */
    private void updateContentMessage(String selectedText, boolean isNormal) {
        if (isNormal) {
            Map<String, String> supportContent = invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getSupportContent();
            String selectContent = findKeyByValue(supportContent, selectedText);
            showContentMessage(tvNormalInvoiceContentMessage, selectContent, isNormal);
        } else {
            Map<String, String> supportContent = invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getSupportContent();
            String selectContent = findKeyByValue(supportContent, selectedText);
            showContentMessage(tvElectroInvoiceContentMessage, selectContent, isNormal);
        }
    }

    /**
     * Looks up the message by parsing the key as an Integer. For example, key "2" reads messageMap
     * entry 2, whose non-empty text is shown; empty text hides the view. An empty key hides the
     * view without any lookup.
     */
    private void showContentMessage(TextView messageView, String selectContent, boolean isNormal) {
        if (StringUtils.isEmpty(selectContent)) {
            messageView.setVisibility(View.GONE);
        } else {
            Map<Integer, String> messageMap;
            if (isNormal) {
                messageMap = invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getInvoiceContentMessage();
            } else {
                messageMap = invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getInvoiceContentMessage();
            }
            // When the parsed key is not in messageMap, the view keeps its previous visibility and
            // text.
            if (messageMap.containsKey(Integer.valueOf(selectContent))) {
                String content = messageMap.get(Integer.valueOf(selectContent));
                if (StringUtils.isNotEmpty(content)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(content);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverse lookup. For example, {"0":"A","2":"B"} and "B" give "2". When several entries match,
     * the last one in iteration order wins. No match returns "", which showContentMessage treats
     * as hiding the message.
     */
    private String findKeyByValue(Map<String, String> map, Object value) {
        String key = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Object obj = entry.getValue();
            if (obj != null && obj.equals(value)) {
                key = entry.getKey();
            }
        }
        return key;
    }

    /**
     * Deselects every child of the layout, clearing the way for the clicked chip to become the
     * only selected one.
     */
    private void clearItemSelection(FlexboxLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setSelected(false);
        }
    }

    /**
     * Only shows views and never hides them, so anything missing from the list keeps its layout
     * visibility. A null or empty list changes nothing.
     */
    private void showInvoiceTypes(List<Integer> invoiceTypes, String invoiceGroup) {
        if (!ListUtils.isEmpty(invoiceTypes)) {
            for (Integer type : invoiceTypes) {
                switch (type) {
                    case 1:
                        tvNormalInvoice.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        tvElectroInvoice.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        // Types 4 and 5 are routed by group name; any other group string, such as
                        // the empty one from showInvoiceInfo, ignores them.
                        if (invoiceGroup.equals("normalInvoice")) {
                            tvNormalPersonalInvoice.setVisibility(View.VISIBLE);
                        } else if (invoiceGroup.equals("electroInvoice")) {
                            tvElectroPersonalInvoice.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 5:
                        if (invoiceGroup.equals("normalInvoice")) {
                            tvNormalCompanyInvoice.setVisibility(View.VISIBLE);
                        } else if (invoiceGroup.equals("electroInvoice")) {
                            tvElectroCompanyInvoice.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Selects one tab and deselects the other, and shows only the matching section. saveInvoice
     * later reads these selected states to decide what to save.
     */
    private void selectNormalInvoice(boolean selectNormal) {
        tvNormalInvoice.setSelected(selectNormal);
        tvElectroInvoice.setSelected(!selectNormal);
        sectionCommonInvoice.setVisibility(selectNormal ? View.VISIBLE : View.GONE);
        sectionElectroInvoice.setVisibility(!selectNormal ? View.VISIBLE : View.GONE);
    }

    /**
     * A personal title hides the company name and code fields; a company title shows them.
     */
    private void selectNormalTitle(boolean selectPersonal) {
        tvNormalPersonalInvoice.setSelected(selectPersonal);
        tvNormalCompanyInvoice.setSelected(!selectPersonal);
        llNormalInfo.setVisibility(selectPersonal ? View.GONE : View.VISIBLE);
    }

    private void selectElectroTitle(boolean selectPersonal) {
        tvElectroPersonalInvoice.setSelected(selectPersonal);
        tvElectroCompanyInvoice.setSelected(!selectPersonal);
        llElectroCompanyInfo.setVisibility(selectPersonal ? View.GONE : View.VISIBLE);
    }

    /**
     * Key "-1" hides the top row, which holds the title buttons. saveInvoice checks the same "-1"
     * key to skip title and company handling.
     */
    private void toggleNormalTop(String key) {
        if ("-1".equals(key)) {
            llNormalTop.setVisibility(View.GONE);
        } else {
            llNormalTop.setVisibility(View.VISIBLE);
        }
    }

    private void toggleElectroTop(String key) {
        if ("-1".equals(key)) {
            llElectroTop.setVisibility(View.GONE);
        } else {
            llElectroTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the chosen tab's state into invoiceInfo and checks the form, then submits. Each
     * failed check shows a toast and returns without submitting. With neither tab selected,
     * invoiceInfo is submitted unchanged.
     */
    private void saveInvoice() {
        if (tvNormalInvoice.isSelected()) {
            invoiceInfo.setSelectedInvoiceType(1);

            // For content "-1", the title buttons are hidden, so titles and company fields are
            // left as loaded.
            if (!"-1".equals(invoiceInfo.getNormalInvoice().getNormalInvoiceContent().getSelectContent())) {
                if (tvNormalPersonalInvoice.isSelected()) {
                    invoiceInfo.getNormalInvoice().setSelectedInvoiceTitle(4);
                    // A personal title blanks the company name and code, so stale company values
                    // are not sent.
                    invoiceInfo.getNormalInvoice().setCompanyName("");
                    invoiceInfo.getNormalInvoice().setInvoiceCode("");
                } else if (tvNormalCompanyInvoice.isSelected()) {
                    invoiceInfo.getNormalInvoice().setSelectedInvoiceTitle(5);
                    // Company name is required for a company title. It is trimmed before storing,
                    // so whitespace alone counts as blank.
                    if (StringUtils.isBlank(editNormalCompany.getText().toString())) {
                        Toaster.showText(getString(R.string.choose_invoice_company_empty));
                        return;
                    }
                    invoiceInfo.getNormalInvoice().setCompanyName(StringUtils.trimToEmpty(editNormalCompany.getText().toString()));
                    // The code is optional; an emptied code field leaves the previously loaded
                    // code in invoiceInfo.
                    if (StringUtils.isNotEmpty(editNormalInvoiceCode.getText().toString())) {
                        invoiceInfo.getNormalInvoice().setInvoiceCode(StringUtils.trimToEmpty(editNormalInvoiceCode.getText().toString()));
                    }
                }
            }
        } else if (tvElectroInvoice.isSelected()) {
            invoiceInfo.setSelectedInvoiceType(3);

            // A missing content block counts as not "-1", so the title and contact checks still
            // run.
            if (invoiceInfo.getElectroInvoice().getNormalInvoiceContent() == null
                    || !"-1".equals(invoiceInfo.getElectroInvoice().getNormalInvoiceContent().getSelectContent())) {
                if (tvElectroPersonalInvoice.isSelected()) {
                    invoiceInfo.getElectroInvoice().setSelectedInvoiceTitle(4);
                    invoiceInfo.getElectroInvoice().setCompanyName("");
                    invoiceInfo.getElectroInvoice().setInvoiceCode("");
                } else if (tvElectroCompanyInvoice.isSelected()) {
                    invoiceInfo.getElectroInvoice().setSelectedInvoiceTitle(5);
                    if (StringUtils.isBlank(editElectroCompany.getText().toString())) {
                        Toaster.showText(getString(R.string.choose_invoice_company_empty));
                        return;
                    }
                    invoiceInfo.getElectroInvoice().setCompanyName(StringUtils.trimToEmpty(editElectroCompany.getText().toString()));
                    if (StringUtils.isNotEmpty(editElectroInvoiceCode.getText().toString())) {
                        invoiceInfo.getElectroInvoice().setInvoiceCode(StringUtils.trimToEmpty(editElectroInvoiceCode.getText().toString()));
                    }
                }
                // Phone is required for the electronic invoice, and focus returns to the field so
                // the user can correct it.
                if (StringUtils.isBlank(editElectroPhoneNumber.getText().toString())) {
                    Toaster.showText(getString(R.string.choose_invoice_phone_empty));
                    editElectroPhoneNumber.requestFocus();
                    return;
                }

                // An untouched prefilled value is submitted without format validation
                boolean sameNumber = editElectroPhoneNumber.getText().toString().equals(invoiceInfo.getElectroInvoice().getInvoiceConsigneePhone()) && phoneCleared;
                if (!sameNumber && !StringUtils.isValidPhone(editElectroPhoneNumber.getText().toString())) {
                    Toaster.showText(getString(R.string.choose_invoice_phone_error));
                    editElectroPhoneNumber.requestFocus();
                    return;
                }
                // The raw text is stored without trimming.
                invoiceInfo.getElectroInvoice().setInvoiceConsigneePhone(editElectroPhoneNumber.getText().toString());

                // Email is optional. An empty field is accepted and saved as empty, and only a
                // changed, non-empty value is format-checked.
                boolean sameEmail = editElectroEmail.getText().toString().equals(invoiceInfo.getElectroInvoice().getInvoiceConsigneeEmail()) && emailCleared;
                if (!sameEmail && StringUtils.isNotEmpty(editElectroEmail.getText().toString()) && !StringUtils.isValidEmail(editElectroEmail.getText().toString())) {
                    Toaster.showText(getString(R.string.choose_invoice_email_error));
                    editElectroEmail.requestFocus();
                    return;
                }
                invoiceInfo.getElectroInvoice().setInvoiceConsigneeEmail(editElectroEmail.getText().toString());
            }
        }

        // Reached only when every check for the chosen tab has passed.
        submitInvoice();
    }

    /**
     * Sends invoiceInfo and handles the reply. A non-zero resultCode shows the failure toast.
     * resultCode 0 with a null result does nothing, and otherwise the result text is parsed as
     * JSON.
     */
    private void submitInvoice() {
        new SelectInvoiceRequest(SelectInvoiceActivity.this, invoiceInfo).setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.submit_order_select_invoice_failure);
                } else if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // optBoolean gives false when "isSuccess" is missing or not a boolean, so
                        // such replies also show the failure toast.
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        if (isSuccess) {
                            // Sets result code 15 for the caller that used start, then closes the
                            // screen.
                            getActivity().setResult(15);
                            getActivity().finish();
                        } else {
                            Toaster.showToastResId(R.string.submit_order_select_invoice_failure);
                        }
                    } catch (JSONException e) {
                        Toaster.showToastResId(R.string.submit_order_select_invoice_failure);
                        Logger.logWarn(TAG, "json exception", e);
                    }
                }
            }
        }).start();
    }

    /**
     * Puts the cursor after the last character. EditText text is an Editable, which is Spannable,
     * so the cast holds; empty text is left alone.
     */
    private void moveCursorToEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text != null && text.length() > 0) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
