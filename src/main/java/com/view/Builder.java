/*
 * Setters only store values in fields; create turns them into views and builds a fresh Dialog on
 * each call, so one configured builder can produce several dialogs. A zero resource id or a null
 * message leaves that part out. newButton gives each button its look and its tap handler.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a confirm dialog with a title, a message and two buttons side by side (positive on the
 * left, negative on the right). Each setter returns the builder; a button tap calls its listener
 * with the dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog.
 */
public class Builder {

    private final Context mContext;
    /**
     * A string resource id; 0, the default, leaves the title out.
     */
    private int mTitle;
    private float mTitleSize = 18f;
    private String mMessage;
    private float mMessageSize = 16f;
    /**
     * String resource id for the positive button; 0 leaves the button out, so a dialog with
     * neither button text gets an empty button row.
     */
    private int mPositiveText;
    /**
     * Colour and background are resource ids too; 0 keeps the platform button's own look.
     */
    private int mPositiveTextColor;
    private int mPositiveBackground;
    private float mPositiveTextSize = 16f;
    private DialogInterface.OnClickListener mPositiveListener;
    private int mNegativeText;
    private int mNegativeTextColor;
    private int mNegativeBackground;
    private float mNegativeTextSize = 16f;
    private DialogInterface.OnClickListener mNegativeListener;

    public Builder(Context context) {
        mContext = context;
    }

    public Builder setTitle(int titleRes) {
        mTitle = titleRes;
        return this;
    }

    public Builder setTitleSize(float sp) {
        mTitleSize = sp;
        return this;
    }

    public Builder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Builder setMessageSize(float sp) {
        mMessageSize = sp;
        return this;
    }

    public Builder setPositiveBtnTextColor(int colorRes) {
        mPositiveTextColor = colorRes;
        return this;
    }

    public Builder setPositiveBtnBackground(int drawableRes) {
        mPositiveBackground = drawableRes;
        return this;
    }

    public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        mPositiveText = textRes;
        mPositiveListener = listener;
        return this;
    }

    public Builder setNegativeBtnTextSize(float sp) {
        mNegativeTextSize = sp;
        return this;
    }

    public Builder setNegativeBtnBackground(int drawableRes) {
        mNegativeBackground = drawableRes;
        return this;
    }

    public Builder setNegativeBtnTextColor(int colorRes) {
        mNegativeTextColor = colorRes;
        return this;
    }

    public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        mNegativeText = textRes;
        mNegativeListener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(mContext);
        // Removes the platform title bar so only the title TextView built below appears.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels, cut to int; at density 2 it is 32. The title's bottom and the message's
        // top padding each get half, so the gap between them is one full pad.
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        if (mTitle != 0) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
            title.setTextColor(0xff000000);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad / 2);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A null message omits the view, but an empty string still adds a padded, blank TextView.
        if (mMessage != null) {
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMessageSize);
            message.setTextColor(0xff333333);
            message.setGravity(Gravity.CENTER);
            message.setPadding(pad, pad / 2, pad, pad);
            root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (mPositiveText != 0) {
            // Width 0 with weight 1 makes the buttons share the row equally; a lone button takes
            // the whole width.
            buttons.addView(newButton(dialog, mPositiveText, mPositiveTextSize, mPositiveTextColor,
                    mPositiveBackground, mPositiveListener, DialogInterface.BUTTON_POSITIVE),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (mNegativeText != 0) {
            buttons.addView(newButton(dialog, mNegativeText, mNegativeTextSize, mNegativeTextColor,
                    mNegativeBackground, mNegativeListener, DialogInterface.BUTTON_NEGATIVE),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The views are built fresh here, so setters called after create do not change a dialog
        // already returned.
        dialog.setContentView(root);
        return dialog;
    }

    private Button newButton(final Dialog dialog, int text, float size, int colorRes, int backgroundRes,
                             final DialogInterface.OnClickListener listener, final int which) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Only a non-zero id is resolved; with 0 the button keeps its default text colour.
        if (colorRes != 0) {
            button.setTextColor(mContext.getResources().getColor(colorRes));
        }
        if (backgroundRes != 0) {
            button.setBackgroundResource(backgroundRes);
        }
        // The listener runs before dismiss, so it still sees the dialog showing; without a
        // listener the tap only closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        return button;
    }
}
