package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Volume SeekBar of the siren settings; ResponseOnTouch is the callback its screens implement.
 */
public class CustomSeekBar extends SeekBar {

    public interface ResponseOnTouch {
        void onTouchResponse(int volume);
    }

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
