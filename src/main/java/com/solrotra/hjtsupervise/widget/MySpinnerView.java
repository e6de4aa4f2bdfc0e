/*
 * A clickable spinner row that shows the title of the chosen item. When tapped, it hides the soft
 * keyboard and opens a SpinnerPopupWindow that lists the items. The caller passes the items, the
 * host activity, the anchor view and a SpinnerViewListenerInterface through initData. That
 * listener turns each item into display text and hears both the initial default item and later
 * picks. setDefaultData takes effect only if called before initData, because initData reads the
 * stored position once.
 */
package com.solrotra.hjtsupervise.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

import java.util.List;

/**
 * 类别描述：自定义空间MySpinnerView
 */
public class MySpinnerView<T> extends LinearLayout implements View.OnClickListener {

    private TextView mTextViewSpinner;
    private ImageView mImageViewArrow;
    private List<T> mList;
    private Activity mActivity;
    private SpinnerViewListenerInterface mSpinnerViewListenerInterface;
    private View mParent;
    /**
     * Index of the item shown first. setDefaultData writes it and initData reads it.
     */
    private int mPosition = 0;


    public MySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public MySpinnerView(Context context) {
        this(context, null);
    }


    public void initData(Activity activity, List<T> list,
            SpinnerViewListenerInterface spinnerViewListenerInterface,
            View parent) {
        mActivity = activity;
        mList = list;
        mParent = parent;
        // An out-of-range stored index is reset so the get below cannot throw. For example,
        // position 5 with a 3-item list becomes 0.
        if(mList != null && mPosition >= mList.size()) {
            mPosition = 0;
        }
        mSpinnerViewListenerInterface = spinnerViewListenerInterface;

        // A null or empty list leaves the title untouched and fires no default callback. Whenever
        // the list has items, the listener must be non-null.
        if(mList != null && mList.size() > 0) {
            T bean = mList.get(mPosition);
            mTextViewSpinner.setText(mSpinnerViewListenerInterface.getSpinnerTitle(bean));

            mSpinnerViewListenerInterface.defaultSpinnerItem(bean);
        }

    }

    /**
     * Only stores the index. Nothing visible changes until the next initData call.
     */
    public void setDefaultData(int position) {
       mPosition = position;
    }
    private void initView(Context context) {
        inflate(context, R.layout.layout_spinner, this);

        mTextViewSpinner = (TextView) findViewById(R.id.textview_spinner);
        mImageViewArrow = (ImageView) findViewById(R.id.imageview_spinner_arrow);

        findViewById(R.id.layout_spinner).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_spinner:
                closeKeyBoard();
                // Before initData has supplied the activity, list and parent, a tap only hides the
                // keyboard.
                if(mActivity != null && mList != null && mParent != null) {
                    showSpinnerPopup(mParent, mList, mActivity);
                }
                break;

            default:
                break;
        }

    }


    private void showSpinnerPopup(View parent, List<T> list, Activity activity) {


        // The anonymous popup subclass asks the listener for titles. On a pick, it updates the
        // shown title first and then passes the item on. Dismissal is ignored.
        new SpinnerPopupWindow<T>(){
            @Override
            public void itemOnClick(T bean) {
                mTextViewSpinner.setText(mSpinnerViewListenerInterface.getSpinnerTitle(bean));

                mSpinnerViewListenerInterface.spinnerItemOnClick(bean);
            }

            @Override
            public String getTitle(T bean) {
                return mSpinnerViewListenerInterface.getSpinnerTitle(bean);
            }

            @Override
            public void onPopupWindowDismiss() {

            }
        }.showPopupWindow(activity, parent, list);

    }

    public TextView getTitleTextView() {
        return mTextViewSpinner;
    }

    /**
     * Hides the soft keyboard of the window this view is attached to before the popup opens.
     */
    private void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);//隐藏键盘
    }
}
