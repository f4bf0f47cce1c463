/*
 * Shows a full-screen keypad with four digit keys for entering a code of four to six digits,
 * echoing each press as an image in one of six slots. If the caller's existing code is null or
 * shorter than four characters after trimming, the first submit hands the digits straight to the
 * fragment. Otherwise the digits must first equal the existing code, after which the same pad is
 * cleared for a new code. showKey and index grow together on each press and reset together, and a
 * handler restores the pressed-key background 150 ms later.
 */
package com.selnevik.k1.custom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.k1KeypadFragment;
import com.selnevik.selnevik.R;

public class K1KeypadWheelPopupWindow extends PopupWindow {
    private String kpPwassword;
    /**
     * Count of digits entered so far and the next slot to fill, from 0 to 6; key presses are
     * ignored once it reaches 6.
     */
    private int index;
    WheelView DayWheel = null;
    WheelView YearMonthWheel = null;
    private Context context;

    View mDecorView = null;

    private String dayTime;

    private TextView mSubmit, mCancel, title_tv;
    private ImageView set_key_01,set_key_02,set_key_03,set_key_04;
    //布局视图
    private View mMenuView;
    boolean mStart = false;
    /**
     * Digits entered so far, one character per press; its length always equals index once a press
     * has been handled.
     */
    private String showKey;
    /**
     * True when the next valid submit is passed to the fragment as the new code, false while the
     * existing code still has to be matched.
     */
    private boolean isCheck;
    private ImageView show_key_01,show_key_02,show_key_03,show_key_04,show_key_05,show_key_06,key_paessWord_back;

    public K1KeypadWheelPopupWindow(Context mContext, final k1KeypadFragment k1RecordsFragment,
                                    final String kpPasswd) {
        super(mContext);

        context = mContext;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.k1_dialog_keypad_back, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);

        show_key_01 = (ImageView) mMenuView.findViewById(R.id.show_key_01);
        show_key_02 = (ImageView) mMenuView.findViewById(R.id.show_key_02);
        show_key_03 = (ImageView) mMenuView.findViewById(R.id.show_key_03);
        show_key_04 = (ImageView) mMenuView.findViewById(R.id.show_key_04);
        show_key_05 = (ImageView) mMenuView.findViewById(R.id.show_key_05);
        show_key_06 = (ImageView) mMenuView.findViewById(R.id.show_key_06);

        set_key_01 = (ImageView) mMenuView.findViewById(R.id.set_key_01);
        set_key_02 = (ImageView) mMenuView.findViewById(R.id.set_key_02);
        set_key_03 = (ImageView) mMenuView.findViewById(R.id.set_key_03);
        set_key_04 = (ImageView) mMenuView.findViewById(R.id.set_key_04);

        title_tv = (TextView) mMenuView.findViewById(R.id.title_tv);
        key_paessWord_back = (ImageView) mMenuView.findViewById(R.id.k1_key_back);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个对话框背景色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        show_key_01.setVisibility(View.INVISIBLE);
        show_key_02.setVisibility(View.INVISIBLE);
        show_key_03.setVisibility(View.INVISIBLE);
        show_key_04.setVisibility(View.INVISIBLE);
        show_key_05.setVisibility(View.INVISIBLE);
        show_key_06.setVisibility(View.INVISIBLE);


        // Example: a kpPasswd of "12" trims to length 2, so isCheck starts true and no match is
        // asked for, while "1234" sets it false.
        isCheck = false;
        // 没有有效的旧密码时直接进入设置新密码
        if (kpPasswd == null || kpPasswd.trim().length() < 4 ) {
            title_tv.setText(mContext.getString(com.module.base.R.string.k1_a_keypad_new_key_pattern2));
            isCheck = true;
        }else{
            title_tv.setText(mContext.getString(com.module.base.R.string.k1_a_keypad_new_key_pattern));
            isCheck = false;
        }

        // Must start empty, not null, because each key listener appends to it and submit reads its
        // length.
        showKey = "";

        set_key_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With six digits shown the slots are full, so further presses are dropped before
                // anything changes.
                if (index == 6){
                    return;
                }
                key_paessWord_back.setImageResource(R.drawable.k1_a_password02);
                // Shows the pressed background now; message 1 puts the default back 150 ms later,
                // so rapid presses each queue their own restore.
                handler.sendEmptyMessageDelayed(1, 150);

                showKey += "1";
                // Four digits is the shortest accepted code, so the submit label takes the active
                // color from the fourth press on.
                if (showKey.length() > 3) {
                    mSubmit.setTextColor(context.getResources().getColor(R.color.smasnos_mian));
                }

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.k1_key_selected01);
                showKeypad(bitmap);
            }
        });

        // Same flow as key 1, with digit 2 and its own pressed background and slot image.
        set_key_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == 6){
                    return;
                }
                key_paessWord_back.setImageResource(R.drawable.k1_a_password03);
                handler.sendEmptyMessageDelayed(1, 150);

                showKey += "2";

                if (showKey.length() > 3) {
                    mSubmit.setTextColor(context.getResources().getColor(R.color.smasnos_mian));
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.k1_key_selected02);
                showKeypad(bitmap);
            }
        });

        set_key_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == 6){
                    return;
                }
                key_paessWord_back.setImageResource(R.drawable.k1_a_password05);
                handler.sendEmptyMessageDelayed(1, 150);

                showKey += "3";
                if (showKey.length() > 3) {
                    mSubmit.setTextColor(context.getResources().getColor(R.color.smasnos_mian));
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.k1_key_selected03);
                showKeypad(bitmap);
            }
        });

        set_key_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == 6){
                    return;
                }
                key_paessWord_back.setImageResource(R.drawable.k1_a_password04);
                handler.sendEmptyMessageDelayed(1, 150);

                showKey += "4";
                if (showKey.length() > 3) {
                    mSubmit.setTextColor(context.getResources().getColor(R.color.smasnos_mian));
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.k1_key_selected04);
                showKeypad(bitmap);
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With fewer than four digits, submit does nothing and the pad stays open.
                if (showKey.length() <= 3) {
                    return;
                }

                // Example with an existing code of 1234: entering 1,2,3,4 matches and clears the
                // pad for a new code; then entering 4,3,2,1,1 and submitting passes "43211" to
                // onBrackPasswd and closes.
                if (isCheck) {
                    k1RecordsFragment.onBrackPasswd(showKey);
                    dismiss();
                } else {
                    // kpPasswd cannot be null here, since isCheck only starts false when kpPasswd
                    // passed the null and length check; the comparison is exact, without trimming.
                    if (kpPasswd.equals(showKey)) {
                        title_tv.setText(mContext.getString(com.module.base.R.string.k1_a_keypad_new_key_pattern2));
                        isCheck = true;
                        // Resets the count, digits, slots and submit color together, so the new
                        // code starts from an empty pad in the same window.
                        index = 0;
                        showKey = "";
                        show_key_01.setVisibility(View.INVISIBLE);
                        show_key_02.setVisibility(View.INVISIBLE);
                        show_key_03.setVisibility(View.INVISIBLE);
                        show_key_04.setVisibility(View.INVISIBLE);
                        show_key_05.setVisibility(View.INVISIBLE);
                        show_key_06.setVisibility(View.INVISIBLE);
                        mSubmit.setTextColor(context.getResources().getColor(R.color.item_divider));
                    }else {
                        // A mismatch reports an empty string and closes, so the fragment receives
                        // "" instead of a code.
                        k1RecordsFragment.onBrackPasswd("");
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Places the bitmap in the slot at index and then advances index. Callers append the digit to
     * showKey first, so showKey's length is already index+1 here. An index of 6 or more would only
     * increment, but the listeners return before calling in that case.
     */
    private void showKeypad(Bitmap bitmap){
        if(showKey.length()>=4) mSubmit.setAlpha(1.0f);
        switch(index){
            case 0:
                show_key_01.setVisibility(View.VISIBLE);
                show_key_01.setImageBitmap(bitmap);
                break;
            case 1:
                show_key_02.setVisibility(View.VISIBLE);
                show_key_02.setImageBitmap(bitmap);
                break;
            case 2:
                show_key_03.setVisibility(View.VISIBLE);
                show_key_03.setImageBitmap(bitmap);
                break;
            case 3:
                show_key_04.setVisibility(View.VISIBLE);
                show_key_04.setImageBitmap(bitmap);
                break;
            case 4:
                show_key_05.setVisibility(View.VISIBLE);
                show_key_05.setImageBitmap(bitmap);
                break;
            case 5:
                show_key_06.setVisibility(View.VISIBLE);
                show_key_06.setImageBitmap(bitmap);
                break;
        }
        index++;
    }

    /**
     * Handles the key-press feedback. Message 1 arrives 150 ms after the press and puts back the
     * default background.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:// 按键按下150ms后恢复背景
                    // Only what == 1 is handled; any other message is ignored.
                    key_paessWord_back.setImageResource(R.drawable.k1_a_password01);
                    break;
            }

        }

    };

}
