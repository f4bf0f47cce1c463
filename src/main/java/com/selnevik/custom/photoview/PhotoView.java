/*
 * Draws one picture through a matrix built from two parts. The base matrix fits the drawable
 * centred in the view and is rebuilt whenever the drawable or the frame changes. The user matrix
 * holds the zoom and pan that the gesture callbacks apply. Every touch event feeds a
 * ScaleGestureDetector and a GestureDetector. Each callback edits the user matrix or mScale and
 * then calls applyMatrix, which combines the two parts, pulls a zoomed picture back against the
 * view's edges and hands the result to ImageView. mScale decides whether a drag pans the picture
 * and whether the parent may take the touch.
 */
package com.selnevik.custom.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for one full-screen picture: the picture is fitted to the view, pinch zooms it (1x to
 * 3x), a drag moves the zoomed picture, a double tap resets it and a single tap goes to the
 * OnPhotoTapListener.
 */
public class PhotoView extends ImageView {

    /**
     * Upper zoom bound relative to the fitted size; the lower bound of 1x is fixed inside onScale.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * Fit-to-view transform; it stays identity when there is nothing to fit.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base matrix so its focus points and translations are in
     * view pixels.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
    /**
     * Zoom factor held in mSuppMatrix, kept between 1 and MAX_SCALE; 1 means no user zoom.
     */
    private float mScale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView draws with the matrix from setImageMatrix only under ScaleType.MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the accumulated zoom and rescales this step to match, e.g. mScale 2.5
                // with factor 1.5 gives target 3, so the step applied becomes 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = target / mScale;
                mScale = target;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    // Normalises the tap to fractions of the view, e.g. x 540 in a 1080-wide view
                    // gives 0.5; a view with zero size reports 0.
                    float x = getWidth() > 0 ? e.getX() / getWidth() : 0;
                    float y = getHeight() > 0 ? e.getY() / getHeight() : 0;
                    mPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Drops all user zoom and pan, so applyMatrix shows the plain fitted picture.
                mScale = 1f;
                mSuppMatrix.reset();
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false at 1x leaves the drag unhandled, and onTouchEvent also lets the
                // parent intercept in that case.
                if (mScale <= 1f) {
                    return false;
                }
                // distanceX is the previous position minus the new one, so negating it moves the
                // picture with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix == null) {
            // Called from ImageView's constructor before this view's fields exist.
            return;
        }
        // A new drawable starts unzoomed and is refitted to the view.
        mScale = 1f;
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // A change of size alters the fit, so the base matrix is rebuilt after every frame change.
        boolean changed = super.setFrame(l, t, r, b);
        updateBaseMatrix();
        return changed;
    }

    /** Fits the picture inside the view, centred. */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // Without a drawable, a view size or an intrinsic size, the base stays identity and the
        // picture draws at its own size from the top left.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        if (mScale <= 1f) {
            // At 1x the picture sits fitted and centred, with no leftover offset.
            mSuppMatrix.reset();
        }
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the base, so user zoom works in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        Drawable d = getDrawable();
        if (d != null && mScale > 1f) {
            // Keeps the zoomed picture covering the view where it is large enough.
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's bounds to where they now land in the view.
            mDrawMatrix.mapRect(mRect);
            float dx = 0;
            float dy = 0;
            // Only an axis at least as large as the view is corrected; e.g. a mapped left of 40
            // gives dx -40, closing the gap. A smaller axis stays where the zoom put it.
            if (mRect.width() >= getWidth()) {
                if (mRect.left > 0) dx = -mRect.left;
                else if (mRect.right < getWidth()) dx = getWidth() - mRect.right;
            }
            if (mRect.height() >= getHeight()) {
                if (mRect.top > 0) dy = -mRect.top;
                else if (mRect.bottom < getHeight()) dy = getHeight() - mRect.bottom;
            }
            if (dx != 0 || dy != 0) {
                // The correction goes into both matrices so the stored pan matches what is drawn
                // and later gestures start from it.
                mSuppMatrix.postTranslate(dx, dy);
                mDrawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; their results are ignored and the method returns true,
        // so this view keeps the whole gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A zoomed picture keeps the drag; at 1x the pager may take it to change page.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
