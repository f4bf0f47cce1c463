package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Progress ring of the K1, PT180 and DB20 firmware update screens.
 */
public class RoundProgressBar extends com.view.RoundProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
