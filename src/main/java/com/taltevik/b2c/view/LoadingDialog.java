/*
 * A ProgressDialog that swaps in a layout holding an AVLoadingIndicatorView and, on dismiss, logs
 * and clears the indicator's animation.
 */
package com.taltevik.b2c.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.taltevik.b2c.R;
import com.taltevik.b2c.util.Logger;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog implements DialogInterface.OnDismissListener {

    private AVLoadingIndicatorView indicator;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_view_loading_dialog);
        indicator = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicatorView);
        // Installed in onCreate, so a dismiss listener set by a caller before the first show is
        // replaced by this one.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface mLoadingDialog) {
        Logger.logVerbose("LoadingDialog", "onDismiss then clearAnimation ");
        if (indicator != null) {
            indicator.clearAnimation();
        }
    }
}
