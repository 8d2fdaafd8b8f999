/*
 * A bottom dialog for picking a product's spec and quantity, drawn from a ClassifyAndCount passed
 * in the arguments under "classify_count". It registers on EventBus in onCreate and unregisters in
 * onDestroy. ClassifyCountHolder events replace the data and redraw the dialog, while the minus
 * and plus buttons move a local count between 1 and maxCount and post each new value as an
 * IntHolder. When the button state allows clicks, the action button posts ContinueActionHolder and
 * closes the dialog. The selected flag on each step button marks whether another step in that
 * direction is possible.
 */
package com.taltevik.b2c.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.ProductClassifyView;
import com.taltevik.b2c.event.ContinueActionHolder;
import com.taltevik.b2c.event.ClassifyCountHolder;
import com.taltevik.b2c.event.IntHolder;
import com.taltevik.b2c.model.ClassifyAndCount;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;

import de.greenrobot.event.EventBus;

public class ClassifyAndCountFragment extends DialogFragment implements View.OnClickListener {

    private ImageView productImage;
    private TextView priceView;
    private TextView countView;
    private ImageView decreaseButton;
    private ImageView increaseButton;
    private TextView stateButton;
    private TextView selectedMsgView;
    private LinearLayout classifyLayout;
    private RelativeLayout countLayout;
    /**
     * Quantity shown in countView. It starts at 1 and takes the argument's count when one is
     * given; after that only the step buttons change it, so later ClassifyCountHolder events leave
     * it unchanged.
     */
    private int count = 1;
    /**
     * Upper bound for count; it also decides whether the plus button is marked selected.
     */
    private int maxCount = 200;
    private ClassifyAndCount classifyAndCount;
    private ProductClassifyView skuView;

    public static void show(FragmentManager fm, Bundle data) {
        ClassifyAndCountFragment fragment = new ClassifyAndCountFragment();
        fragment.setArguments(data);
        fragment.show(fm, "ClassifyAndCountFragment");
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Reads the bundle stored by show; without a ClassifyAndCount the count stays at 1.
        classifyAndCount = (ClassifyAndCount) getArguments().getSerializable("classify_count");
        if (classifyAndCount != null) {
            count = classifyAndCount.getCount();
        }
        skuView = new ProductClassifyView(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_classify_and_count, container, false);
        ButterKnife.bind(this, v);
        bindViews(v);
        // Runs after bindViews because it writes into the views found there.
        updateView(classifyAndCount);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the count text on every resume from the local count rather than from the data
        // object.
        countView.setText(String.valueOf(count));
    }

    private void bindViews(View v) {
        productImage = (ImageView) v.findViewById(R.id.iv_product_pic);
        ImageView shutView = (ImageView) v.findViewById(R.id.iv_shut);
        decreaseButton = (ImageView) v.findViewById(R.id.img_decrease);
        increaseButton = (ImageView) v.findViewById(R.id.img_increase);
        priceView = (TextView) v.findViewById(R.id.tv_price);
        selectedMsgView = (TextView) v.findViewById(R.id.tv_selected_msg);
        classifyLayout = (LinearLayout) v.findViewById(R.id.ll_classify);
        countView = (TextView) v.findViewById(R.id.cart_product_txt_count);
        stateButton = (TextView) v.findViewById(R.id.tv_button_state);
        countLayout = (RelativeLayout) v.findViewById(R.id.product_detail_up_count);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        shutView.setOnClickListener(this);
    }

    private void updateView(ClassifyAndCount data) {
        // action 1 hides the count selector
        if (data.getProductDetailActionButtonState().getAction() == 1) {
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            // The step buttons are marked from data.getCount(), not from the local count: a count
            // of 1 leaves minus unmarked, and a count of 200 or more leaves plus unmarked.
            if (data.getCount() <= 1) {
                decreaseButton.setSelected(false);
            } else {
                decreaseButton.setSelected(true);
            }
            if (data.getCount() >= maxCount) {
                increaseButton.setSelected(false);
            } else {
                increaseButton.setSelected(true);
            }
        }

        stateButton.setText(data.getProductDetailActionButtonState().getButtonText());
        stateButton.setBackgroundColor(data.getProductDetailActionButtonState().getBackgroundColor());
        ImageLoaderHelper.displayImage(productImage, data.getItemInfo().getShareImgUrl());
        priceView.setText(data.getItemInfo().getPriceSale());
        if (!StringUtils.isEmpty(data.getMessage())) {
            selectedMsgView.setVisibility(View.VISIBLE);
            // Drops the message's last two characters before formatting it; a message of length 7
            // contributes its first 5 characters.
            selectedMsgView.setText(getString(R.string.product_detail_selected,
                    data.getMessage().substring(0, data.getMessage().length() - 2)));
        } else {
            selectedMsgView.setVisibility(View.GONE);
        }
        skuView.bind(classifyLayout, data.getSkuId(), data.getItemInfo());
        // The click listener is replaced on every redraw, so a later event that turns clickability
        // off also removes the listener.
        setConfirmEnabled(data.getProductDetailActionButtonState().isClickable());
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is posted before the dialog closes, so subscribers see it while
                    // the dialog is still shown.
                    EventBus.getDefault().post(new ContinueActionHolder());
                    onDismiss(getDialog());
                }
            });
        } else {
            stateButton.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        wlp.width = dm.widthPixels;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each ClassifyCountHolder. It replaces the stored
     * data and redraws, but the local count and its text keep their values.
     */
    public void onEventMainThread(ClassifyCountHolder event) {
        classifyAndCount = event.getClassifyCount();
        updateView(event.getClassifyCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shut:
                onDismiss(getDialog());
                break;
            case R.id.img_decrease:
                // At 1 a tap does nothing and posts nothing. Going from 3 to 2 marks both buttons,
                // and going from 2 to 1 unmarks minus.
                if (count > 1) {
                    count--;
                    if (count <= 1) {
                        decreaseButton.setSelected(false);
                    } else {
                        decreaseButton.setSelected(true);
                        increaseButton.setSelected(true);
                    }
                    countView.setText(String.valueOf(count));
                    EventBus.getDefault().post(new IntHolder(count));
                }
                break;
            case R.id.img_increase:
                // At maxCount a tap is ignored. Going from 1 to 2 marks minus, and going from 199
                // to 200 unmarks plus.
                if (count < maxCount) {
                    count++;
                    if (count >= 2) {
                        decreaseButton.setSelected(true);
                    }
                    if (count >= maxCount) {
                        increaseButton.setSelected(false);
                    }
                    countView.setText(String.valueOf(count));
                    EventBus.getDefault().post(new IntHolder(count));
                }
                break;
        }
    }
}
