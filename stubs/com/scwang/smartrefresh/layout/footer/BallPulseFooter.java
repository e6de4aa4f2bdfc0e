// Stand-in for SmartRefreshLayout's footer.BallPulseFooter: three dots that pulse while load-more runs.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    private boolean loading;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        // The dots are a fixed grey and attrs go unread, unlike SmartRefreshLayout's
        // BallPulseFooter, which takes normal and animating colours from attributes and setters.
        paint.setColor(0xFF888888);
    }

    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onPull(float percent, boolean loading, boolean noMoreData) {
        this.loading = loading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 4 * getResources().getDisplayMetrics().density, cy = getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = -1; i <= 1; i++) {
            float s = loading ? 0.6f + 0.4f * (float) Math.abs(Math.sin((t / 300.0) + i)) : 1;
            canvas.drawCircle(getWidth() / 2f + i * r * 4, cy, r * s, paint);
        }
        if (loading) postInvalidateOnAnimation();
    }
}
