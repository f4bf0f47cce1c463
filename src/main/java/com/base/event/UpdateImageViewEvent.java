/*
 * Event pairing an ImageView with a file path string. The constructor always overwrites the null
 * and empty-string defaults with its arguments, including null ones.
 */
package com.base.event;

import android.widget.ImageView;

public class UpdateImageViewEvent {

    private ImageView mImageView = null;

    private String mFilePath = "";

    public UpdateImageViewEvent(ImageView imageView, String filepath)
    {
        this.mImageView = imageView;
        this.mFilePath = filepath;
    }

    public ImageView getImageView()
    {
        return mImageView;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

}
