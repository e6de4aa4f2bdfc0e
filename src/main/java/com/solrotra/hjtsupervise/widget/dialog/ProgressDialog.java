/*
 * Full-width dialog that shows a message, a numeric progress bar and one button. Every constructor
 * calls setContent to inflate the layout and bind the views, so the setters work right after
 * construction. Tapping the button dismisses the dialog first and then notifies the optional
 * OnClickListener. Touches outside the dialog never close it.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class ProgressDialog extends Dialog implements View.OnClickListener {

    protected ProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContent();
    }

    public ProgressDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    private TextView mTextMessage = null;
    private Button mButton = null;
    private Context mContext;
    private NumberProgressBar mNumberProgressBar;

    /**
     * This has to run after the super constructor because it needs the window. Setting the layout
     * params width to MATCH_PARENT overrides the theme's default dialog width.
     */
    private void setContent() {
        setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        mTextMessage = (TextView) findViewById(R.id.tv_message);
        mButton = (Button)findViewById(R.id.btnCancle);
        mNumberProgressBar = (NumberProgressBar)findViewById(R.id.progressBar);
        mButton.setOnClickListener(this);
        // Outside taps are ignored, so the dialog closes through the button, dismiss or cancel.
        setCanceledOnTouchOutside(false);

    }
    public NumberProgressBar getNumberProgressBar(){
        return mNumberProgressBar;
    }
    /**
     * Sets the bar's upper bound, and later progress values are drawn against it; for example, max
     * 200 with progress 50 shows a quarter-filled bar.
     */
    public void setNumberProgressBarMax(int max){
        mNumberProgressBar.setMax(max);
    }
    public void setNumberProgressBarProgress(int progress){
        mNumberProgressBar.setProgress(progress);
    }

    /**
     * The null check only matters if setContent has not run, and every constructor calls it.
     */
    public void setButtonText(CharSequence text) {
        if (mButton != null) {
            mButton.setText(text);
        }
    }

    public void setButtonBackgroundColor(int color){
        if (mButton != null) {
            mButton.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismiss happens before the callback, so the listener always runs with the dialog already
        // closing.
        dismiss();
        if(mListener!=null)
            mListener.onClick();
    }

    /**
     * Returns this so the call can be chained, as in new
     * ProgressDialog(ctx).setMessage(text).show().
     */
    public ProgressDialog setMessage(String msg) {
        mTextMessage.setText(msg);
        return this;
    }
    public ProgressDialog setMessage(Spanned msg) {
        mTextMessage.setText(msg);
        return this;
    }
    /**
     * This is optional; while it is null the button only dismisses.
     */
    private OnClickListener mListener;

    public void setOnClickListener(OnClickListener l){
        mListener = l;
    }

    /**
     * Separate callback type with no View argument, unlike View.OnClickListener.
     */
    public interface OnClickListener{
        void onClick();
    }
}
