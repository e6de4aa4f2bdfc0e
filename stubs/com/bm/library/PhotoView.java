// Stand-in for PhotoView (com.bm.library): an ImageView that fits its image by its scale type
// (FIT_START keeps it at the top, anything else centres it) and, once enable() is called, zooms it
// with two fingers between 1x and 4x around the fingers' focus.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Draws the image through a matrix that first fits it by the scale type and then applies the pinch
 * zoom kept in zoom, rebuilt on every layout, image or scale-type change.
 */
public class PhotoView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private ScaleType fit;
    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private boolean enabled;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fit == null) fit = ScaleType.FIT_CENTER;
        super.setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom.getValues(values);
                float s = Math.max(1f / values[Matrix.MSCALE_X], Math.min(MAX_ZOOM / values[Matrix.MSCALE_X], d.getScaleFactor()));
                if (values[Matrix.MSCALE_X] * s <= 1.001f) zoom.reset();
                else zoom.postScale(s, s, d.getFocusX() - getPaddingLeft(), d.getFocusY() - getPaddingTop());
                update();
                return true;
            }
        });
    }

    public void enable() {
        enabled = true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        fit = scaleType;
        update();
    }

    @Override
    public ScaleType getScaleType() {
        return fit;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) zoom.reset();
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (zoom != null) zoom.reset();
        update();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        update();
    }

    /** Image matrix = fit into the view by the scale type, then the user's zoom. */
    private void update() {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (zoom == null || d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        Matrix m = new Matrix();
        // Every scale type other than FIT_START is fitted as FIT_CENTER here, and the zoom only
        // scales, with no panning or double tap, unlike the library's PhotoView.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
                fit == ScaleType.FIT_START ? Matrix.ScaleToFit.START : Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);
        detector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
