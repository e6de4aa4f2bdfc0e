/*
 * A full-width warning dialog with one message and one button. The message can be plain or styled,
 * and the button's text and background can be changed. A button tap dismisses the dialog, then
 * calls the optional listener.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

/**
 * 警告信息的对话框.<br/>
 */
public class CautionDialog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext;

    private TextView mTextMessage = null;
    private Button mButton = null;

    private OnClickListener mListener;

    public interface OnClickListener {
        void onClick();
    }

    public CautionDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    public CautionDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContent();
    }

    protected CautionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    private void setContent() {
        setContentView(R.layout.dialog_caution);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        mTextMessage = (TextView) findViewById(R.id.tv_message);

        mButton = (Button) findViewById(R.id.btn_positive);
        mButton.setOnClickListener(this);
    }

    public void setButtonText(CharSequence text) {
        if (mButton != null) {
            mButton.setText(text);
        }
    }

    public void setButtonBackgroundColor(int color) {
        if (mButton != null) {
            mButton.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {

        // Dismisses first, so the callback runs after closing has begun.
        dismiss();
        if(mListener != null) {
            mListener.onClick();
        }
    }

    /**
     * Passing a bare null to setMessage does not compile, because String and Spanned are unrelated
     * types.
     */
    public CautionDialog setMessage(String msg) {
        mTextMessage.setText(msg);
        return this;
    }

    /**
     * Keeps the spans of styled text.
     */
    public CautionDialog setMessage(Spanned msg) {
        mTextMessage.setText(msg);
        return this;
    }

    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }
}
