package com.selnevik.custom.photoview;

import android.view.View;

/**
 * Listener types of PhotoView.
 */
public class PhotoViewAttacher {

    /**
     * Told of a single tap on the picture; x and y are the tap's place as fractions (0 to 1) of
     * the view's width and height.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
