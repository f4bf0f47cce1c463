package com.selnevik.pt180;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Privacy curtain laid over the PT180H live picture. The user pulls it down from the top edge to
 * cover the picture (privacy on) and pushes it back up to uncover it (privacy off). While it is
 * dragged, OnChangeNum reports how far it is drawn (0..100); on release it settles fully open
 * (drawn down) or closed, and OnChange(isOpen) is told when that changes the state. setOpen,
 * setOpen2 and setClose move it from code (the cached privacy state) without telling the
 * listener; setOpen2 does it without the slide.
 */
public class CurtainView extends FrameLayout {

    public interface OnChangeListener {
        void OnChange(boolean isOpen);

        void OnChangeNum(int num);
    }

    private static final int CURTAIN_COLOR = 0xF01C2229;
    private static final int HANDLE_COLOR = 0xFFB0B0B0;
    private static final long SLIDE_MS = 300;

    private final Paint curtainPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private OnChangeListener onChangeListener;
    private ValueAnimator animator;
    /** Drawn part of the curtain, 0 (closed) .. 1 (fully down). */
    private float fraction = 0f;
    private boolean isOpen = false;
    private boolean dragging = false;
    private float downY;
    private float downFraction;

    public CurtainView(Context context) {
        super(context);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        curtainPaint.setColor(CURTAIN_COLOR);
        handlePaint.setColor(HANDLE_COLOR);
        handlePaint.setAntiAlias(true);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    /** Slides the curtain down over the picture. */
    public void setOpen() {
        isOpen = true;
        slideTo(1f);
    }

    /** Puts the curtain down at once. */
    public void setOpen2() {
        cancelSlide();
        isOpen = true;
        fraction = 1f;
        invalidate();
    }

    /** Slides the curtain back up. */
    public void setClose() {
        isOpen = false;
        slideTo(0f);
    }

    private void cancelSlide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void slideTo(float target) {
        cancelSlide();
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(SLIDE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int handleHeight() {
        return Math.max(getHeight() / 10, 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        float bottom = fraction * getHeight();
        if (bottom > 0) {
            canvas.drawRect(0, 0, w, bottom, curtainPaint);
        }
        // The grip the user pulls, hanging under the curtain's edge.
        float gripH = handleHeight() / 3f;
        canvas.drawRoundRect(w * 0.4f, bottom, w * 0.6f, bottom + gripH, gripH / 2, gripH / 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the curtain's lower edge grabs it; other touches go to the
                // picture below.
                float edge = fraction * height;
                if (event.getY() > edge + handleHeight()) {
                    return false;
                }
                cancelSlide();
                dragging = true;
                downY = event.getY();
                downFraction = fraction;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                fraction = Math.max(0f, Math.min(1f, downFraction + (event.getY() - downY) / height));
                invalidate();
                if (onChangeListener != null) {
                    onChangeListener.OnChangeNum((int) (fraction * 100));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Drawn past a third when closed, or still past two thirds when open, counts as
                // open.
                boolean open = isOpen ? fraction > 2f / 3f : fraction > 1f / 3f;
                boolean changed = open != isOpen;
                isOpen = open;
                slideTo(open ? 1f : 0f);
                if (changed && onChangeListener != null) {
                    onChangeListener.OnChange(open);
                }
                return true;
        }
        return false;
    }
}
