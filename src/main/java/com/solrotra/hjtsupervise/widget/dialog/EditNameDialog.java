/*
 * A full-width dialog for editing a name. The cancel button dismisses it. The confirm button
 * passes the trimmed text to the listener without dismissing, so closing is left to the listener.
 * setEditName can prefill the field right after construction, and outside touches do not close the
 * dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solrotra.hjtsupervise.R;

public class EditNameDialog extends Dialog {
    private Context mContext;

    EditText mEditName;

    private OnClickListener mListener;
    public interface OnClickListener {
        public void onConfirmClick(String name);
    }

    public EditNameDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    public EditNameDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContent();
    }

    protected EditNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    private void setContent(){
        this.setContentView(R.layout.dialog_edit_name);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {

        mEditName = (EditText) findViewById(R.id.editName);

        // Closes without notifying the listener.
        findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns all-space input into an empty string. Rejecting empty names is up
                // to the listener.
                String name = mEditName.getText().toString().trim();
                if(mListener != null) {
                    mListener.onConfirmClick(name);
                }
            }
        });

        // A tap outside is ignored, so a half-typed name is not lost by accident.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Prefills the field. Because the views exist from construction, this can be called before
     * show().
     */
    public void setEditName(String name) {
        mEditName.setText(name);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
