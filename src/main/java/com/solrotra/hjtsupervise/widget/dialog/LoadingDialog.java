package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solrotra.hjtsupervise.R;

/**
 * The app's one loading spinner (MyBaseActivity shows and hides it around requests). A touch
 * outside does not close it; the back key does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
