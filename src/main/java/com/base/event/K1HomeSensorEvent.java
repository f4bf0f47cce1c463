/*
 * Event carrying an ImageView reference, handed to receivers through getK1HomeView.
 */
package com.base.event;

import android.widget.ImageView;

public class K1HomeSensorEvent {

    private ImageView image = null;

    public K1HomeSensorEvent(ImageView BUTTON)
    {
        this.image = BUTTON;
    }

    public ImageView getK1HomeView()
    {
        return image;
    }

}
