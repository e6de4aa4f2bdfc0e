/*
 * Full-width app-update prompt filled from the update info held by UpdateUtil: a title with the
 * version name, the update detail text, and cancel and commit buttons. Every constructor calls
 * setContent, which inflates the layout and runs initView to bind the views and read that info.
 * When the info marks a forced update, the cancel button is hidden and outside touches are
 * ignored; setForceUpdate applies the same rule again later. The commit button notifies the
 * optional listener and closes the dialog only while Constants.NET_WORK_STATUS_ABLE is true.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;
import com.solrotra.hjtsupervise.domain.ApkInfo;
import com.solrotra.hjtsupervise.update.UpdateUtil;
import com.solrotra.hjtsupervise.util.Constants;

public class UpdateDialog extends Dialog {

    protected UpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContent();
    }

    public UpdateDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    private Context mContext;
    private TextView mTextTitle;
    private TextView mTextMsg;
    private Button mBtnCancle;
    private Button mBtnCommit;

    private void setContent() {
        setContentView(R.layout.dialog_app_update);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initView();

    }
    private void initView() {
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mTextMsg = (TextView)findViewById(R.id.textMsg);
        mBtnCancle = (Button)findViewById(R.id.btnCancle);
        mBtnCommit = (Button)findViewById(R.id.btnCommit);

        // Cancel only dismisses; no listener is told.
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the network check, so it is called on every press, even
                // when the dialog stays open.
                if(mListener != null){
                    mListener.onConfirmClick();
                }
                if(Constants.NET_WORK_STATUS_ABLE)//网络可用时才消失对话框
                dismiss();
            }
        });

        // The info is read once, at construction. If it is null, the title and message keep the
        // layout's text and the cancel button keeps its layout visibility.
        ApkInfo mApkInfo = UpdateUtil.Companion.getMApkInfo();
        if(mApkInfo!=null) {
            // For example, versionName 1.2.0 gives the title 发现新版本 v1.2.0.
            mTextTitle.setText("发现新版本 v" + mApkInfo.getVersionName());
            mTextMsg.setText(mApkInfo.getUpdateDetail());

            if (mApkInfo.getForceUpdate()) {
                mBtnCancle.setVisibility(View.GONE);
                setCanceledOnTouchOutside(false);
            } else {
                mBtnCancle.setVisibility(View.VISIBLE);
                setCanceledOnTouchOutside(true);
            }
        }
    }

    /**
     * Re-reads the info at call time, so it reflects changes made after construction. Unlike
     * initView it has no null check, so the info must be present.
     */
    public void setForceUpdate(){
        if (UpdateUtil.Companion.getMApkInfo().getForceUpdate()) {
            mBtnCancle.setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
        } else {
            mBtnCancle.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Replaces any earlier listener; with null, commit only dismisses, subject to the network
     * check.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener{
        void onConfirmClick();
    }

    private OnClickListener mListener;
}
