/*
 * A full-width dialog that offers two device makes as tappable rows with check icons. Tapping a
 * row stores its Constants value in mSelectMake and redraws the icons. Next passes the current
 * value to the listener without dismissing. setSelect preselects a make after construction, and
 * outside touches do not close the dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrotra.hjtsupervise.R;
import com.solrotra.hjtsupervise.util.Constants;

public class DeviceMakeSelectDialog extends Dialog {
    private Context mContext;

    ImageView imgSR, imgKT;

    /**
     * Starts empty, meaning nothing is chosen. Next can therefore report an empty string.
     */
    private String mSelectMake = "";

    private OnClickListener mListener;
    public interface OnClickListener {
        public void onConfirmClick(String make);
    }

    public DeviceMakeSelectDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContent();
    }

    public DeviceMakeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContent();
    }

    protected DeviceMakeSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContent();
    }

    private void setContent(){
        this.setContentView(R.layout.dialog_device_make_select);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {

        View layoutSR =  findViewById(R.id.layoutSR);
        View layoutKT =  findViewById(R.id.layoutKT);
        View btnNext =  findViewById(R.id.btnNext);

        imgSR = (ImageView) findViewById(R.id.imgSR);
        imgKT = (ImageView) findViewById(R.id.imgKT);

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutSR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click records its make and redraws the icons. The listener hears about
                // it only through Next.
                mSelectMake = Constants.DEVICE_TYPE_SR;
                setView();
            }
        });

        layoutKT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectMake = Constants.DEVICE_TYPE_KT;
                setView();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mListener != null) {
                    mListener.onConfirmClick(mSelectMake);
                }
            }
        });

        // With mSelectMake still empty, this first call matches neither branch, so the icons stay
        // as the layout defines them.
        setView();

        setCanceledOnTouchOutside(false);

    }

    /**
     * Works straight after construction, because the views already exist.
     */
    public void setSelect(String selectMake) {
        mSelectMake = selectMake;
        setView();
    }

    /**
     * Any value other than the two constants leaves the icons as they were. For example,
     * setSelect(null) keeps the last check marks while Next would report null.
     */
    private void setView() {
        if(Constants.DEVICE_TYPE_SR.equals(mSelectMake)) {
            imgSR.setImageResource(R.mipmap.gjt_ico_yz_check);
            imgKT.setImageResource(R.mipmap.gjt_ico_yz_uncheck);
        } else if(Constants.DEVICE_TYPE_KT.equals(mSelectMake)) {
            imgKT.setImageResource(R.mipmap.gjt_ico_yz_check);
            imgSR.setImageResource(R.mipmap.gjt_ico_yz_uncheck);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
