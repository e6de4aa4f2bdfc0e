package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

/**
 * Message dialog with a negative and a positive button, made through NormalDialog.Builder.
 * A button runs its listener (which closes the dialog itself); a button with no listener only
 * closes the dialog, and a button never set stays hidden.
 */
public class NormalDialog extends Dialog {

    public NormalDialog(Context context, int layoutResId) {
        super(context, R.style.Dialog);
        setContentView(layoutResId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows text on the button with the given id and wires it to the listener; hides the button
     * when text is null. Shared with TipslDialog and TipsOneButtonDialog.
     */
    static void bindButton(final Dialog dialog, int id, String text,
                           final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mNegativeText;
        private String mPositiveText;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public NormalDialog create() {
            NormalDialog dialog = new NormalDialog(mContext, R.layout.dialog_normal);
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(mMessage);
            bindButton(dialog, R.id.btn_negative, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, R.id.btn_positive, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }
    }
}
