// Stand-in for SmartRefreshHeader's MaterialHeader: a round spinner whose arc grows while the content
// is pulled down and turns while the refresh runs.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends View implements RefreshHeader {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float percent, angle;
    private boolean refreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    /**
     * Here attrs reach only View. The library's MaterialHeader reads its own styled attributes
     * from XML, and this stub reads none of them.
     */
    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(56));
        paint.setStrokeWidth(dp(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onPull(float percent, boolean refreshing) {
        this.percent = percent;
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (percent <= 0 && !refreshing) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = dp(18);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        TypedValue tv = new TypedValue();
        boolean accent = getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true);
        paint.setColor(accent ? tv.data : 0xFF2196F3);
        paint.setStyle(Paint.Style.STROKE);
        arc.set(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2);
        if (refreshing) {
            angle = (angle + 8) % 360;
            canvas.drawArc(arc, angle, 270, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(arc, percent * 180, Math.min(1, percent) * 270, false, paint);
        }
    }
}
