/*
 * Shows a popup of six radio buttons for choosing a view mode. It checks the button that matches
 * the mode passed in and reports each new choice as an index to the one fragment given to the
 * constructor. Each constructor stores its fragment and the context before calling initView, which
 * builds the content and shows the ceiling row only when the flag is "0". The listener maps a
 * checked button back to its place in a fixed array whose order matches the mode numbers used in
 * initView, so a mode read in and a mode sent out use the same numbering.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.selnevik.pt180.fragment.NewLiveVideoFragment;
import com.selnevik.pt180.fragment.VideoSettingFragment;
import com.selnevik.pt180.fragment.VideoWallDeskFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Constant;

public class Pt180ModePopupWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Only one of the three fragment fields is set per instance, by whichever constructor ran, and
	 * the others stay null, so the listener calls back exactly one fragment.
	 */
	private  NewLiveVideoFragment livevideoFrag;
	private  VideoWallDeskFragment livevideoFrag3;
	private  VideoSettingFragment livevideoFrag2;
	private View mMenuView;
	private Context context;
	private RadioButton birdsRadio;
	private RadioButton panoramaRadio;
	private RadioButton quadRadio;
	private RadioButton hemisphereRadio;
	private RadioButton doubleRadio;
	private RadioButton tripleRadio;
	private CustomRadioGroup radioGroup;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private LinearLayout ceiling_llt;
	
	public Pt180ModePopupWindow(Context context, NewLiveVideoFragment livevideoFrag, View layout,int mode,String ceiling) {  
		super(context);  
		this.livevideoFrag = livevideoFrag;
		// this.context must be assigned before initView, because initView reads the display
		// metrics through this field rather than through its parameter.
		this.context = context;
		initView(context,mode,ceiling);
	}
	
	public Pt180ModePopupWindow(Context context, VideoSettingFragment livevideoFrag, View layout,int mode,String ceiling) {  
		super(context);  
		this.livevideoFrag2 = livevideoFrag;
		this.context = context;
		initView(context,mode,ceiling);
	}
	
	public Pt180ModePopupWindow(Context context, VideoWallDeskFragment livevideoFrag, View layout,int mode,String ceiling) {  
		super(context);  
		this.livevideoFrag3 = livevideoFrag;
		this.context = context;
		initView(context,mode,ceiling);
	}
	/**
	 * mode selects which button starts checked (0 bird, 1 panorama, 2 quad, 3 hemisphere, 4
	 * double, 5 triple), and any other value leaves the layout's own checked state untouched.
	 * ceilingFlag must not be null, since equals is called on it.
	 */
	public void initView(Context context,int mode,String ceilingFlag) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_dialog_mode, null);
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		radioGroup = (CustomRadioGroup) mMenuView
				.findViewById(R.id.radiogroup_mode);
		
		birdsRadio = (RadioButton)mMenuView.findViewById(R.id.radio_bird);
        panoramaRadio = (RadioButton)mMenuView.findViewById(R.id.radio_panorama);
        hemisphereRadio = (RadioButton)mMenuView.findViewById(R.id.radio_hemisphere);
        quadRadio = (RadioButton)mMenuView.findViewById(R.id.radio_quad);
        doubleRadio = (RadioButton)mMenuView.findViewById(R.id.radio_double);
        tripleRadio = (RadioButton)mMenuView.findViewById(R.id.radio_triple);
        ceiling_llt = (LinearLayout) mMenuView.findViewById(R.id.pt180h_ceiling_llt);
        // Example: a flag of "0" shows the ceiling row, while "1" or any other string sets it to
        // GONE, so it takes no space.
        if (ceilingFlag.equals("0")){
        	ceiling_llt.setVisibility(View.VISIBLE);
        }else{
        	ceiling_llt.setVisibility(View.GONE);
        }
        // Each branch sets all six buttons explicitly, so exactly one ends up checked even if the
        // layout marks a different default.
        if(mode == 0){
			birdsRadio.setChecked(true);
			panoramaRadio.setChecked(false);
			quadRadio.setChecked(false);
			hemisphereRadio.setChecked(false);
			doubleRadio.setChecked(false);
			tripleRadio.setChecked(false);
		}else if(mode == 1){
			birdsRadio.setChecked(false);
			panoramaRadio.setChecked(true);
			quadRadio.setChecked(false);
			hemisphereRadio.setChecked(false);
			doubleRadio.setChecked(false);
			tripleRadio.setChecked(false);
		}else if(mode == 2){
			birdsRadio.setChecked(false);
			panoramaRadio.setChecked(false);
			quadRadio.setChecked(true);
			hemisphereRadio.setChecked(false);
			doubleRadio.setChecked(false);
			tripleRadio.setChecked(false);
		}else if(mode == 3){
			birdsRadio.setChecked(false);
			panoramaRadio.setChecked(false);
			quadRadio.setChecked(false);
			hemisphereRadio.setChecked(true);
			doubleRadio.setChecked(false);
			tripleRadio.setChecked(false);
		}else if(mode == 4){
			birdsRadio.setChecked(false);
			panoramaRadio.setChecked(false);
			quadRadio.setChecked(false);
			hemisphereRadio.setChecked(false);
			doubleRadio.setChecked(true);
			tripleRadio.setChecked(false);
		}else if(mode == 5){
			birdsRadio.setChecked(false);
			panoramaRadio.setChecked(false);
			quadRadio.setChecked(false);
			hemisphereRadio.setChecked(false);
			doubleRadio.setChecked(false);
			tripleRadio.setChecked(true);
		}
		// Registered after the current mode is checked, so opening the popup sends nothing.
		radioGroup.setOnCheckedChangeListener(checkedListener);
        
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(Constant.GetWidth(320.0F, screenWidth));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
	
	CustomRadioGroup.OnCheckedChangeListener checkedListener = new CustomRadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
			// The array order must match the mode numbers in initView. Reordering it would change
			// the index sent for each button; for example, hemisphere is at position 3 and sends
			// 3.
			RadioButton[] rbList = {
					birdsRadio,
					panoramaRadio,
					quadRadio,
					hemisphereRadio,
					doubleRadio,
					tripleRadio,
			};
			// The loop compares ids rather than using checkedId directly, so an id that matches
			// none of the six buttons sends nothing.
			for (int j = 0; j<rbList.length; j++){
				if (rbList[j].getId() == checkedId) {
					if(livevideoFrag3!=null){
						livevideoFrag3.onModeCallBack(j);
					}
					if(livevideoFrag2!=null){
						livevideoFrag2.onModeCallBack(j);
					}
					if(livevideoFrag!=null){
						livevideoFrag.onModeCallBack(j);
					}
				}
			}
		}
	};
}
