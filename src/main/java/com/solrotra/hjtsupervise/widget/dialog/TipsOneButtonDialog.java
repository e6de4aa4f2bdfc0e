/*
 * Builds a one-button tip dialog on top of NormalDialog's window setup. The Builder only records
 * values; create inflates dialog_tips_one_button, fills the title and message views, and wires the
 * button through NormalDialog.bindButton in one pass.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

/**
 * Dialog with a title, a message and one button, made through TipsOneButtonDialog.Builder. The
 * title shows only when setTitleVisbility(View.VISIBLE) is given. The button behaves as in
 * NormalDialog.
 */
public class TipsOneButtonDialog extends NormalDialog {

    /**
     * The layout goes to NormalDialog, which sets the content view and widens the window to match
     * the parent, so the views exist before the Builder looks them up.
     */
    public TipsOneButtonDialog(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        /**
         * Any View visibility constant is stored as given and applied unchanged to tv_title in
         * create.
         */
        private int mTitleVisibility = View.GONE;
        private String mMessage;
        private String mPositiveText;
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

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the Builder's current values, so one Builder can
         * produce several dialogs.
         */
        public TipsOneButtonDialog create() {
            TipsOneButtonDialog dialog = new TipsOneButtonDialog(mContext, R.layout.dialog_tips_one_button);
            TextView title = (TextView) dialog.findViewById(R.id.tv_title);
            title.setText(mTitle);
            title.setVisibility(mTitleVisibility);
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(mMessage);
            // With a null mPositiveText the only button is hidden, and the dialog then has no
            // button at all.
            bindButton(dialog, R.id.btn_positive, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }
    }
}
