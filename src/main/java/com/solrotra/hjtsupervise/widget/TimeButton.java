/*
 * A countdown button for requesting an SMS code. A click disables it, and a Handler ticks once a
 * second while onDraw relabels the button with the seconds left. When the count runs out, the
 * button re-enables. isRun gates both the ticking and the label. stopThread cancels early and
 * restores the same state as a natural finish. isAble lets a click reach the listener without
 * starting the countdown.
 */
package com.solrotra.hjtsupervise.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solrotra.hjtsupervise.R;

public class TimeButton extends Button {

    /**
     * Countdown length used when no other value has been set.
     */
    int mDefaultTime = 60;
    int second = 0;
    /**
     * The value that second is reset to after each run. Zero means unset.
     */
    int initSecond = 0;
    Boolean isAble;
    Boolean isRun = false;
    Handler tickHandler;

    public OnTimeClickListener mOnTimeClickListener;
    public interface OnTimeClickListener {
        void onClick();
    }

    /**
     * Sets both the current count and the reset value. Calling it during a run changes the
     * remaining count immediately.
     */
    public void setSecond(int second) {
        this.second = second;
        this.initSecond = second;

    }

    public TimeButton(Context context) {
        super(context);
        init();
    }

    public TimeButton(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public TimeButton(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        init();
    }

    public Boolean getRun() {
        return isRun;
    }

    public void run() {
        this.isRun = true;
        // Creates a new Handler on the calling thread's Looper for each run. The first post ticks
        // with no delay.
        tickHandler = new Handler();
        tickHandler.post(tickRunnable);
        Log.e("zc", "------run--------");
    }

    /**
     * 停止线程，这个在活动结束的时候调用，不让定时器还在继续消耗内存
     */
    public void stopThread() {
        try {
            Log.e("zc", "------stopThread--------");

            // Removing the pending tick stops the chain. The fields are then reset exactly as the
            // natural end does, so a later click starts from initSecond.
            if(tickHandler != null && tickRunnable != null) {
                tickHandler.removeCallbacks(tickRunnable);
            }
            isRun = false;
            second = initSecond;
            setEnabledBtn(true);
        } catch (Exception e) {
            Log.e("zc", "--------------" + e.toString());
        }
    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // With 60 seconds, the first tick shows 59 at once and each later tick, one second
            // apart, counts down. The tick after 0 ends the run, about 60 seconds in all.
            if(second > 0 && isRun) {
                second--;
                // postInvalidate causes onDraw to run, and onDraw writes the new label.
                TimeButton.this.postInvalidate();
                tickHandler.postDelayed(tickRunnable, 1000L);
            } else {
                // Reached when the count is used up or isRun has been cleared elsewhere. It
                // restores the count and re-enables the button.
                tickHandler.removeCallbacks(tickRunnable);
                isRun = false;
                second = initSecond;
                setEnabledBtn(true);
            }

        }
    };

    /**
     * Changes the enabled state and the text colour together, so a disabled button also looks
     * grey.
     */
    private void setEnabledBtn(boolean b) {
        setEnabled(b);
        if (b) {
            setTextColor(getResources().getColor(R.color.color_0079FE));
        } else {
            setTextColor(getResources().getColor(R.color.color_B9B9B9));
        }
    }

    private void init() {
        isAble = true;
        // Constructors run before any setSecond call, so initSecond is always 0 here and the count
        // starts at mDefaultTime.
        if(initSecond == 0) {
            second = mDefaultTime;
            initSecond = mDefaultTime;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during a run are ignored. The listener is still called when isAble is
                // false, but no countdown starts.
                if (!isRun) {
                    if(isAble) {
                        Log.e("zc", "------onClick--------");
                        setEnabledBtn(false);
                        run();
                    }

                    if(mOnTimeClickListener != null) {
                        mOnTimeClickListener.onClick();
                    }

                }
            }
        });
    }

    public void setAble(Boolean b) {
        isAble = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label is rebuilt from isRun and second on every draw, so the countdown text changes
        // only through invalidation.
        if (isRun) {
            setText(second + "秒后重新获取");
        } else {
            setText("获取短信验证码");
        }
    }

    public void setOnItemClickListener(OnTimeClickListener listener) {
        mOnTimeClickListener = listener;
    }
}
