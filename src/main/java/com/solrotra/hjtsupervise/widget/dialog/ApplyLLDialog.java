/*
 * A full-width dialog with four text fields filled by chained setters and an input field for a
 * mobile number. Cancel dismisses it. Commit passes the trimmed input to the listener without
 * dismissing, so closing is left to the caller. Every constructor builds the content view at once,
 * so the setters work right after construction, before show().
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

public class ApplyLLDialog extends Dialog {
    private Context mContext;


    private Button mBtnCancle = null;
    private Button mBtnCommit = null;

    private TextView textFaceName, textClassName, textClassTime, textll;

    private EditText editMobile;

    /**
     * Receives the Commit result. While this is null, Commit does nothing.
     */
    private OnClickListener mListener;
    /**
     * Inside this class the simple name OnClickListener means this interface, which is why the
     * button handlers spell out View.OnClickListener.
     */
    public interface OnClickListener {
        public void onConfirmClick(String mobile);
    }

    public ApplyLLDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    public ApplyLLDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContent();
    }

    protected ApplyLLDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    private void setContent(){
        this.setContentView(R.layout.dialog_apply_ll);
        // Widening the window attributes after setContentView makes the dialog span the screen
        // width.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        mBtnCancle = (Button)findViewById(R.id.btnCancle);
        mBtnCommit = (Button)findViewById(R.id.btnCommit);

        textFaceName = (TextView) findViewById(R.id.textFaceName);
        textClassName = (TextView) findViewById(R.id.textClassName);
        textClassTime= (TextView) findViewById(R.id.textClassTime);
        textll = (TextView) findViewById(R.id.textll);

        editMobile = (EditText) findViewById(R.id.editMobile);

        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are removed. An empty field gives an empty string,
                // not null.
                if(mListener != null) {
                    mListener.onConfirmClick(
                            editMobile.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Returns this so that setName, setClassName, setClassTime and setll can be chained.
     */
    public ApplyLLDialog setName(String name) {
        textFaceName.setText(name);
        return this;
    }

    public ApplyLLDialog setClassName(String className) {
        textClassName.setText(className);
        return this;
    }

    public ApplyLLDialog setClassTime(String classTime) {
        textClassTime.setText(classTime);
        return this;
    }

    public ApplyLLDialog setll(String ll) {
        textll.setText(ll);
        return this;
    }



    /**
     * Registers the dialog's own callback interface, not a View click listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
