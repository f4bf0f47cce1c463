package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Progress ring of the WDB80 firmware update screen.
 */
public class upDateRoundProgressBar extends RoundProgressBar {

    public upDateRoundProgressBar(Context context) {
        super(context);
    }

    public upDateRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
