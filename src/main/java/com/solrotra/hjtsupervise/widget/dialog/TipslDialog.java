/*
 * Two-button variant of the tip dialog. The Builder collects a title, its visibility, a message,
 * and a negative and a positive button. create inflates dialog_tips through NormalDialog's
 * constructor, fills the text views and binds each button. bindButton passes BUTTON_NEGATIVE or
 * BUTTON_POSITIVE as which, so one listener can serve both buttons by checking that value.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

/**
 * Dialog with a title, a message and two buttons, made through TipslDialog.Builder. The title
 * shows only when setTitleVisbility(View.VISIBLE) is given. Buttons behave as in NormalDialog.
 */
public class TipslDialog extends NormalDialog {

    /**
     * NormalDialog's constructor sets the content view and the full-width window, so findViewById
     * works as soon as this returns.
     */
    public TipslDialog(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        /**
         * The title stays GONE unless setTitleVisbility changes it; calling setTitle alone does
         * not show it.
         */
        private int mTitleVisibility = View.GONE;
        private String mMessage;
        private String mNegativeText;
        private String mPositiveText;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleVisbility(int visibility) {
            mTitleVisibility = visibility;
            return this;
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

        /**
         * Nothing is validated. An unset message leaves its view empty, and an unset button text
         * hides that button.
         */
        public TipslDialog create() {
            TipslDialog dialog = new TipslDialog(mContext, R.layout.dialog_tips);
            TextView title = (TextView) dialog.findViewById(R.id.tv_title);
            title.setText(mTitle);
            title.setVisibility(mTitleVisibility);
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(mMessage);
            // The negative button is bound before the positive one. Each handler receives its own
            // which constant: BUTTON_NEGATIVE is -2 and BUTTON_POSITIVE is -1.
            bindButton(dialog, R.id.btn_negative, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, R.id.btn_positive, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }
    }
}
