/*
 * A RelativeLayout that inflates an empty-state layout into itself and keeps references to its
 * prompt text and image, so callers can change them after construction. Both constructors go
 * through init, so the child views exist before any setter runs.
 */
package com.solrotra.hjtsupervise.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.hjtsupervise.R;

public class EmptyPromptView extends RelativeLayout{

    private TextView  emptyPromptTextView;
    private ImageView mImageEmpty;

    public EmptyPromptView(Context context) {
        this(context,null);
    }

    public EmptyPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Passing this as the root attaches the inflated children directly to this view, which is
        // why the findViewById calls below find them.
        inflate(context, R.layout.layout_empty_prompt, this);
        emptyPromptTextView = (TextView) findViewById(R.id.empty_prompt_text_view);
        mImageEmpty = (ImageView) findViewById(R.id.imageEmpty);

    }

    /**
     * A null string is ignored and the previous text stays. A bare null argument resolves to this
     * String overload, because String is more specific than CharSequence.
     */
    public void setPromptText(String promptText){
        if(promptText != null){
            emptyPromptTextView.setText(promptText);
        }
    }

    /**
     * Accepts styled text and keeps its spans. Null is ignored here as well.
     */
    public void setPromptText(CharSequence promptText){
        if(promptText != null){
            emptyPromptTextView.setText(promptText);
        }
    }

    public void setEmptyImage(@DrawableRes int resId) {
        if (mImageEmpty != null) {
            mImageEmpty.setImageResource(resId);
        }
    }

    public View getTextView(){
        return emptyPromptTextView;
    }

    public View getImageView(){
        return mImageEmpty;
    }

    /**
     * Takes a string resource id. It needs no null check because an int can never be null.
     */
    public void setPromptText(int promptText){
        emptyPromptTextView.setText(promptText);
    }
}
