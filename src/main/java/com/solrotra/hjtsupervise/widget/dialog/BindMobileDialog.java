/*
 * A full-width dialog that advises binding a mobile number. The message is built as HTML with a
 * coloured sentence. The close image dismisses silently, and Next notifies the listener and then
 * dismisses. Touches outside the dialog do not close it.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

public class BindMobileDialog extends Dialog {
    private Context mContext;

    TextView mTextMsg;

    private OnClickListener mListener;
    public interface OnClickListener {
        public void onConfirmClick();
    }

    public BindMobileDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    public BindMobileDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContent();
    }

    protected BindMobileDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    private void setContent(){
        this.setContentView(R.layout.dialog_bind_mobile);
        // Setting the width after setContentView makes the window span the screen.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        mTextMsg = (TextView) findViewById(R.id.testMsg);

        // msg2 fills the %s, so that sentence falls inside the font tag and is coloured #009BFF.
        // The &nbsp; entities indent the text, because HTML collapses plain spaces.
        String msg1 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;现建议<font color=\"#009BFF\">%s";
        String msg2 = "你立即绑定手机号码，保障后续的正常使用。";
        String msg = String.format(msg1, msg2);
        // Html.fromHtml converts the markup into styled text, so the font tag shows as colour
        // rather than literal text.
        mTextMsg.setText(Html.fromHtml(msg));

        // Closes without notifying the listener.
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, so it sees the dialog still showing. The
                // dialog closes whether or not a listener is set.
                if(mListener != null) {
                    mListener.onConfirmClick();
                }
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
