// Stand-in for the PhotoView library (com.github.chrisbanes.photoview.PhotoView): an ImageView
// that zooms by pinch (1x to 4x) or double tap (1x/2x), pans while zoomed, and reports single
// taps with their position to an OnViewTapListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public interface OnViewTapListener {
        void onViewTap(android.view.View view, float x, float y);
    }

    /**
     * The library's default ceiling is 3x, with a middle step of 1.75x; this stub allows 4x.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mZoom = new Matrix();
    private float mScale = 1f;
    private OnViewTapListener mTapListener;
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between 1x and 2x, whereas the library steps through 1x,
                // 1.75x and 3x by default.
                zoomBy(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale <= 1f) return false;
                // Panning has no bounds here, so the picture can be dragged off the view; the
                // library clamps panning to the picture's edges.
                mZoom.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        mScaleGestures = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mZoom.reset();
        mScale = 1f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleGestures.onTouchEvent(event);
        return mGestures.onTouchEvent(event) || handled;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mZoom.postScale(factor, factor, focusX, focusY);
        if (mScale == 1f) mZoom.reset();
        applyMatrix();
    }

    /** The picture fits the view centred (as FIT_CENTER), then the user's zoom and pan apply. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        Matrix m = new Matrix();
        if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        m.postConcat(mZoom);
        setImageMatrix(m);
    }
}
