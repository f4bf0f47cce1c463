package com.selnevik.custom.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback helpers.
 */
public class MyAnimationUtils {

    /**
     * Dims the touched view while the finger is down. It returns false, so the view's own click
     * listener still fires.
     */
    public static final View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };
}
