/*
 * Runs a four-step setup wizard that walks the user through opening a device, fitting its battery
 * and joining its Wi-Fi hotspot, then replaces itself with DB20APWifiFragment. onCreateView binds
 * the widgets and builds the animations in initFindById before initView runs. All four steps live
 * on the first pager page: each step shows one RelativeLayout, hides the others and recolours the
 * step bar. The Wi-Fi and Retry buttons open system Settings and set isSetAp, and onResume then
 * starts a Handler loop that checks the current SSID once a second. initView turns the result,
 * held in AP, into either step four or a retry prompt, and onPause cancels the loop.
 */
package com.selnevik.db20.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.slipview.NoScrollViewPager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class DB20SetupWiFiFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	private static final Log LOG = Log.getLog();

	private View v;
	private LayoutInflater inflater;
	/**
	 * Set only by the Wi-Fi and Retry buttons and cleared when polling ends, so onResume starts
	 * SSID polling only when returning from the Settings screen those buttons open.
	 */
	private boolean isSetAp = false;
	private AnimationSet animationSet;
	private RotateAnimation rotateAnimation;
	private TextView steptext1, steptext2, steptext3, steptext4, steptext5,step3_conn,step5_other;
	private ImageView processBack, step_cover, step2_hand,
			   step2_backopen, step2_battery,
			step_battery,step_backopen,step3_2,step3_3,step1_1;
	/**
	 * Step-bar cells: the current step's cell is black and the others are white, matching
	 * steptextN, which holds the step label for the current step and a single space for the rest.
	 */
	private View stepview1, stepview2, stepview3, stepview4, stepview5;
	private NoScrollViewPager viewPager;
	private LinearLayout step,step3_linear,step5;

	private RelativeLayout relativestep1, relativestep2, relativestep3,
			relativestep4;
	private Button btn1_next, btn2_next, btn2_prev, btn3_wifi,
			btn4_next, btn3_prev,btn3_Retry;
	private String wifiname,deviceName,deviceId;
	private ProgressBar step2_bg,step3_progressBar;
	private ProgressBar step3_1;
	private TextView textview2;
	ObjectAnimator visToInvis,visToInvis1,invisToVis;
	private ScaleAnimation scaleAnimation,threeScaleAnimation,twoScaleAnimation,uPmScaleanimation;
	private TranslateAnimation handmove, mTranslateanimation, mTopTranslateanimation,mcen2left,
			leftTranslateAnimation,mATranslateanimation,mATranslateanimation1,mleft2cen,m2Translateanimation;
	private WifiManager wifiManager;

	/**
	 * Step bar background per step: blue for step 1, yellow for step 2, pink for step 3; step 4
	 * uses an inline teal set in initView.
	 */
	int blueBackground = Color.rgb(107, 161, 218);
	int yellowBackground = Color.rgb(228, 183, 112);
	int pinkBackground = Color.rgb(228, 112, 112);
	private ArrayList<View> pageViews;
	/**
	 * Makes btn_pro_next_1 act twice: the first press plays the step-1 animation and relabels the
	 * button, and the second press advances to step 2. btn_pro_Prev_2 sets it back to true.
	 */
	boolean isStart = true;
	boolean step2flag = true;
	private boolean isAp = false;
	private boolean startThread = true;
	private boolean IsAdd = false;
	/**
	 * Number of SSID checks made in the current polling run; onResume starts it at 1 and the
	 * handler gives up once it has reached 10.
	 */
	private int count = 0;
	private ArrayList<View> listVies;
	private FragmentManager fragmentManager;
	private List<String> wifiList = new LinkedList<String>();

	/**
	 * Serves the fixed pageViews list, using each page's View itself as the key object, which is
	 * why isViewFromObject compares by identity.
	 */
	PagerAdapter adapter = new PagerAdapter() {
		// The ViewGroup overload below reaches this legacy overload through its super call, so the
		// object returned here is the page View itself.
		public Object instantiateItem(View arg0, int arg1) {
			return pageViews.get(arg1);
		}

		// Removes the same View the ViewGroup overload added, keeping the container in step with
		// pageViews.
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			// The base class calls the legacy View overload above, which returns
			// pageViews.get(position), so the returned key is the view just added.
			return super.instantiateItem(container, position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	/**
	 * Message code for one SSID check; only the handler below consumes it.
	 */
	private static final int SET_AP_WIFI = 1;
	/**
	 * Polling outcome read by initView: 0 means no result yet, 1 means the hotspot was found, and
	 * 2 means ten checks failed. It is an instance field, so it keeps its value when the view is
	 * rebuilt on returning from the back stack.
	 */
	private int AP = 0;
	/**
	 * Runs on the main thread, so initView can change widgets directly. Each message is one check,
	 * and on failure it re-posts itself one second later.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 轮询检查是否已连接到门铃热点，最多10次
			if (msg.what == SET_AP_WIFI) {
				// On a match it stops polling and clears isSetAp so a later onResume does not poll
				// again, then lets initView show step 4.
				if (CheckCurrentSSID()) {
					AP = 1;
					isSetAp = false;
					initView();
					handler.removeMessages(SET_AP_WIFI);
				} else {
					// onResume starts count at 1 and each failure adds one, so the checks run at
					// counts 1 through 10: ten checks about a second apart, roughly ten seconds in
					// all.
					if (count < 10) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						// Timeout: initView swaps the Wi-Fi button for Retry and shows the
						// connection text instead of the progress bar.
						AP = 2;
						isSetAp = false;
						initView();
					}
				}

			}

		}

	};

	/**
	 * Clears isSetAp so a newly created fragment never starts polling on its first onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetAp = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getActivity().getSupportFragmentManager();
		// Inflated with no parent, so the root's layout parameters come from the fragment
		// container that receives the returned view.
		v = inflater.inflate(R.layout.pt180_process, null);
		this.inflater = inflater;
		// Must run first, because initView and initViewAnimationStep1 dereference the widgets and
		// animations it assigns.
		initFindById(v, inflater);
		// Running initView here lets the wizard open straight on step 4 when the phone is already
		// on the hotspot or AP is still 1 from an earlier poll.
		initView();
		initViewAnimationStep1();

		return v;
	}


	
	private void initViewAnimationStep1() {
		uPmScaleanimation.cancel();;
		uPmScaleanimation.startNow();
		mTopTranslateanimation.setFillAfter(true);
	}
	private void initViewAnimationStep2() {
		scaleAnimation.startNow();
		mTopTranslateanimation.cancel();;
		mTranslateanimation.cancel();;
		mTranslateanimation.setAnimationListener(twoAnimationListener);
		mTranslateanimation.setFillAfter(true);
		mTranslateanimation.startNow();;
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}
	/**
	 * Plays step 3: step3_2 slides in from 0.6 of the parent width to its own place, and the
	 * rl_image_pro group shrinks and shifts through animationSet. threeAnimationListener hides
	 * step3_3 until the slide finishes.
	 */
	private void initViewAnimationStep3() {
		m2Translateanimation.cancel();;
		m2Translateanimation.setAnimationListener(threeAnimationListener);
		step3_2.setAnimation(m2Translateanimation);
		((RelativeLayout)pageViews.get(0).findViewById(R.id.rl_image_pro)).startAnimation(animationSet);
		// Fill-after keeps the group at its shrunken 0.3 scale once the two-second set ends,
		// instead of snapping back to full size.
		animationSet.setFillAfter(true);
		animationSet.startNow();
		m2Translateanimation.startNow();

	}

	/**
	 * Applies the polling result to the step-3 and step-4 panels. The three checks are
	 * independent: AP 1 and a live hotspot match both lead to the same step-4 state, and AP 2 only
	 * changes the controls inside step 3.
	 */
	private void initView() {
		if (AP == 1) {
			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep1.setVisibility(View.GONE);
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(com.module.base.R.string.pt180_process_step_4);
			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}
		// Makes a fresh connection check even when AP is 0, so a user who joined the hotspot
		// before opening the wizard skips steps 1 to 3.
		if (CheckCurrentSSID()) {
			isAp = true;
			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep1.setVisibility(View.GONE);
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(com.module.base.R.string.pt180_process_step_4);
			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}
		// Only the step-3 controls change here; the step-3 panel itself stays as it was, so this
		// shows when the user is back on step 3.
		if (AP == 2) {
			step3_conn.setVisibility(View.VISIBLE);
			btn3_wifi.setVisibility(View.GONE);
			btn3_Retry.setVisibility(View.VISIBLE);
			step3_linear.setVisibility(View.VISIBLE);
			step3_progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the widgets, builds the two pager pages and creates every reusable animation once.
	 * Later steps replay these same objects instead of building new ones.
	 */
	private void initFindById(View v, LayoutInflater inflater) {
		processBack = (ImageView) v.findViewById(R.id.process_back);

		stepview1 = v.findViewById(R.id.step_view1);
		stepview2 = v.findViewById(R.id.step_view2);
		stepview3 = v.findViewById(R.id.step_view3);
		stepview4 = v.findViewById(R.id.step_view4);
		stepview5 = v.findViewById(R.id.step_view5);

		steptext1 = (TextView) v.findViewById(R.id.step_textView1);
		steptext2 = (TextView) v.findViewById(R.id.step_textView2);
		steptext3 = (TextView) v.findViewById(R.id.step_textView3);
		steptext4 = (TextView) v.findViewById(R.id.step_textView4);
		steptext5 = (TextView) v.findViewById(R.id.step_textView5);

		viewPager = (NoScrollViewPager) v.findViewById(R.id.process_conter);
		step = (LinearLayout) v.findViewById(R.id.step);
		// The first step starts on the blue background; the Prev buttons restore each step's
		// colour the same way.
		step.setBackgroundColor(blueBackground);// 背景色更改
		// 加载要显示的页面
		pageViews = new ArrayList<View>();
		// Page 0 holds all four step panels. Page 1 is only added to the adapter, and nothing in
		// this code moves the pager to it.
		pageViews.add(inflater.inflate(R.layout.db20_process_1_4, null));
		pageViews.add(inflater.inflate(R.layout.db20_process_5, null));

		step_backopen = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_backopen);
		step_cover = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_cover);
		step_battery = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_battery);
		step2_hand = (ImageView) pageViews.get(0).findViewById(
				R.id.step_db_hand);
		step2_backopen = (ImageView) pageViews.get(0).findViewById(
				R.id.step2_db_backopen);
		step2_bg = (ProgressBar) pageViews.get(0).findViewById(
				R.id.step2_db_bg);
		step2_battery = (ImageView) pageViews.get(0).findViewById(
				R.id.step2_db_battery);
		textview2 = (TextView) pageViews.get(0).findViewById(com.module.wdb80.R.id.textView3);
		// Starting state of step 1: the cover shows and the battery stays hidden until the Start
		// press plays animationStep1.
		step_cover.setVisibility(View.VISIBLE);
		step_battery.setVisibility(View.GONE);
		btn1_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_1);
		btn2_prev = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_Prev_2);
		btn2_next = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_next_2);
		// The label reads "Start" while isStart is true and becomes "Next" after the first press.
		btn1_next.setText("Start");
		step1_1 = (ImageView) pageViews.get(0).findViewById(R.id.step1_1_db);
			step3_1 = (ProgressBar) pageViews.get(0).findViewById(R.id.step3_1);
			step3_2 = (ImageView) pageViews.get(0).findViewById(R.id.step3_2);
			step3_3 = (ImageView) pageViews.get(0).findViewById(R.id.step3_3);
			step3_conn = (TextView) pageViews.get(0).findViewById(R.id.step3_text);
			step3_linear = (LinearLayout) pageViews.get(0).findViewById(R.id.step3_linear);
			step3_progressBar = (ProgressBar) pageViews.get(0).findViewById(com.module.base.R.id.step3_progressBar);
		relativestep1 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_1);
		relativestep2 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_2);
		relativestep3 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_3);
		relativestep4 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_4);
		// Only step 1 is visible at first; every later transition hides the current panel before
		// showing the next.
		relativestep1.setVisibility(View.VISIBLE);
		relativestep2.setVisibility(View.GONE);
		relativestep3.setVisibility(View.GONE);
		relativestep4.setVisibility(View.GONE);
		btn3_prev = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_Prev_3);
		btn3_wifi = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_wifi_3);

		btn3_Retry = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_Retry_3);

		btn4_next = (Button) pageViews.get(0)
				.findViewById(R.id.btn_pro_next_4);
		btn1_next.setOnClickListener(this);
		btn2_prev.setOnClickListener(this);
		btn2_next.setOnClickListener(this);
		btn3_prev.setOnClickListener(this);
		btn3_wifi.setOnClickListener(this);
		btn3_Retry.setOnClickListener(this);
		btn4_next.setOnClickListener(this);
		processBack.setOnClickListener(this);
		listVies = new ArrayList<View>();
		listVies.add(pageViews.get(0));
		// The page transformer is installed together with the adapter, so any page change uses the
		// depth effect defined in DepthPageTransformer.
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		// Grows from nothing to full size about the view's centre over 1.5 s.
		uPmScaleanimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		uPmScaleanimation.setDuration(1500);
		// 与自己为中心进行缩放
		scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1500);
		twoScaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		twoScaleAnimation.setDuration(1500);
		twoScaleAnimation.setRepeatMode(Animation.REVERSE);
		threeScaleAnimation = new ScaleAnimation(0f, 0.5f, 0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		threeScaleAnimation.setDuration(1500);
		threeScaleAnimation.setRepeatMode(Animation.REVERSE);
		// Slides vertically from one parent height below into place over 3 s.
		mTopTranslateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_PARENT, +1, Animation.RELATIVE_TO_PARENT, 0);
		mTopTranslateanimation.setDuration(3000);
		mTopTranslateanimation.setRepeatMode(Animation.REVERSE);
		// x轴平移
		mTranslateanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mTranslateanimation.setDuration(2000);
		mTranslateanimation.setRepeatMode(Animation.REVERSE);

	
		// Slides from the view's own position to one parent width to the left, moving it fully off
		// screen in 2 s.
		mcen2left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mcen2left.setDuration(2000);
		// Slides in from one parent width to the right, ending at the view's own position.
		mleft2cen = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mleft2cen .setDuration(2000);
		// Moves the hand left by 15% of the parent width; on a 1000 px parent that is 150 px over
		// 2 s.
		handmove = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.15f,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		handmove.setDuration(2000);
		mATranslateanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mATranslateanimation.setDuration(2000);
		mATranslateanimation.setRepeatMode(Animation.REVERSE);
		mATranslateanimation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mATranslateanimation1.setDuration(2000);
		mATranslateanimation1.setRepeatMode(Animation.REVERSE);

		// Starts 0.6 parent widths to the right and ends in place; on a 1000 px parent the view
		// travels 600 px in 2 s.
		m2Translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.6f, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m2Translateanimation.setDuration(2000);
		m2Translateanimation.setRepeatMode(Animation.REVERSE);
		// Passing true shares one interpolator across the scale and translate, so they move in
		// lockstep.
		animationSet = new AnimationSet(true);
		// 与自己为中心进行缩放
		ScaleAnimation s = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 平移
		TranslateAnimation m1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,	Animation.RELATIVE_TO_SELF, -0.35f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.29f);
		 // The set's duration below is passed to both children, so the scale to 0.3 and the shift
		 // by -0.35 and -0.29 of the view's own size finish together after 2 s.
		 m1.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(s);
		animationSet.addAnimation(m1);
		animationSet.setDuration(2000);
		// 旋转动画
		rotateAnimation = new RotateAnimation(270f, 360f, 1, 1f, 1, 0);
		rotateAnimation.setDuration(3000);
	}

	/**
	 * One listener serves every wizard button; the case for the view id decides which step panel
	 * comes next and which animation plays.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case 4:
			fragmentManager.popBackStack();
			break;
		// The header back arrow leaves the wizard through onBack, which pops the back stack.
		case R.id.process_back:
			onBack();
			break;
		// Returns to step 1 in its pre-Start state (isStart true, button "Start", static image
		// shown), so the next press replays the step-1 animation.
		case R.id.btn_pro_Prev_2:
			isStart = true;
			step.setBackgroundColor(blueBackground);
			relativestep2.setVisibility(View.GONE);
			relativestep1.setVisibility(View.VISIBLE);
			stepview2.setBackgroundColor(Color.WHITE);
			stepview1.setBackgroundColor(Color.BLACK);
			steptext2.setText(" ");
			steptext1.setText(com.module.base.R.string.pt180_process_step_1);
			step_cover.setVisibility(View.GONE);
			step_backopen.setVisibility(View.GONE);
			step_battery.setVisibility(View.GONE);
			step1_1.setVisibility(View.VISIBLE);
			btn1_next.setText("Start");
			break;
		// Added to the back stack, so popping returns here. onCreateView then runs again, and the
		// AP field that is still set reopens step 4.
		case R.id.btn_pro_next_4:
			FragmentTransaction fragmentT4 = fragmentManager.beginTransaction();
			fragmentT4.replace(R.id.content_frame, new DB20APWifiFragment());
			fragmentT4.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentT4.addToBackStack(null);
			fragmentT4.commit();

			break;
		
		case R.id.btn_pro_next_1:
			// The break inside this branch keeps the first press from also falling into the step-2
			// transition below.
			if (isStart) {
				isStart = false;
				btn1_next.setText("Next");
				animationStep1();
				break;
			}

			step.setBackgroundColor(yellowBackground);
			relativestep1.setVisibility(View.GONE);
			relativestep2.setVisibility(View.VISIBLE);
			stepview1.setBackgroundColor(Color.WHITE);
			stepview2.setBackgroundColor(Color.BLACK);
			steptext1.setText(" ");
			steptext2.setText(com.module.base.R.string.pt180_process_step_2);
			step2_backopen.setVisibility(View.VISIBLE);
			step2_battery.setVisibility(View.VISIBLE);
			animationStep2();

			break;
		// Moves to step 3 and plays its slide and shrink animation.
		case R.id.btn_pro_next_2:
			step.setBackgroundColor(pinkBackground);
			relativestep2.setVisibility(View.GONE);
			relativestep3.setVisibility(View.VISIBLE);
			stepview2.setBackgroundColor(Color.WHITE);
			stepview3.setBackgroundColor(Color.BLACK);
			steptext2.setText(" ");
			steptext3.setText(com.module.base.R.string.pt180_process_step_3);
			initViewAnimationStep3();
			break;
		// Goes back to step 2 and replays its full animation chain from the hand gesture.
		case R.id.btn_pro_Prev_3:
			step.setBackgroundColor(yellowBackground);
			relativestep3.setVisibility(View.GONE);
			relativestep2.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview2.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext2.setText(com.module.base.R.string.pt180_process_step_2);
			animationStep2();
			break;
		// Polling does not start here: opening Settings pauses this fragment, and the check loop
		// begins in onResume on return. The count reset here is overwritten there with 1.
		case R.id.btn_pro_wifi_3:
			count = 0;
			isSetAp = true;
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		// Same as the Wi-Fi button: the Retry button appears only after a timeout, and pressing it
		// runs a new ten-check poll when the user returns.
		case R.id.btn_pro_Retry_3:
			count = 0;
			isSetAp = true;
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Step-1 illustration: the cover slides off to the left while the battery slides in from the
	 * right over 2 s each.
	 */
	private void animationStep1() {
		step_backopen.setVisibility(View.VISIBLE);
		step_cover.setVisibility(View.VISIBLE);
		step_cover.setAnimation(mcen2left);
		mcen2left.start();
		step_battery.setVisibility(View.VISIBLE);
		step_battery.setAnimation(mleft2cen);
		mleft2cen.start();
		step1_1.setVisibility(View.GONE);
		step_cover.setVisibility(View.GONE);
	}


	/**
	 * Step-2 chain: the hand slides left. When it ends, the tip text changes and the back and
	 * battery images rotate edge-on about Y. The progress graphic then rotates in from the other
	 * edge.
	 */
	private void animationStep2() {
		Log.i("step2", "in");
		textview2.setText(com.module.base.R.string.db20_tips2);
		step2_backopen.setVisibility(View.VISIBLE);
		step2_battery.setVisibility(View.VISIBLE);
		step2_bg.setVisibility(View.GONE);
		step2_hand.setVisibility(View.VISIBLE);
		step2_hand.startAnimation(handmove);
		// The listener is attached after startAnimation, which still works because a view
		// animation begins on its next drawn frame.
		handmove.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("step2", "start");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i("step2", "repeat");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("step2", "end");
				step2_hand.setVisibility(View.GONE);
				textview2.setText(com.module.base.R.string.db20_tips2_2);
				
				// Both images turn from 0 to -90 degrees in parallel over one second; only the
				// first animator gets the end listener, since both finish together.
				visToInvis = ObjectAnimator.ofFloat(step2_backopen, "rotationY", 0.0f, -90.0f);
				visToInvis1 = ObjectAnimator.ofFloat(step2_battery, "rotationY", 0.0f, -90.0f);
				invisToVis=ObjectAnimator.ofFloat(step2_bg, "rotationY", 90.0f, 0.0f);
				visToInvis.setDuration(1000);
				visToInvis1.setDuration(1000);	
				visToInvis.start();
				visToInvis1.start();
				
				visToInvis.addListener(new AnimatorListenerAdapter() {

			            @Override
			            public void onAnimationEnd(Animator animation) {
			                // 开始旋转后面的View
			            	Log.i("step2", "vis-end");
			            	// Made visible before it turns from 90 to 0 degrees, so it appears to
			            	// flip in where the other images disappeared.
			            	step2_bg.setVisibility(View.VISIBLE);
			            	invisToVis.start();
			            	invisToVis.setDuration(1000);
			            	step2_backopen.setVisibility(View.GONE);
							step2_battery.setVisibility(View.GONE);
							// Returns the hidden images' rotationY to 0, so that replaying step 2
							// from btn_pro_Prev_3 shows them face-on again.
							visToInvis = ObjectAnimator.ofFloat(step2_backopen, "rotationY", -90.0f, 0.0f);
							visToInvis1 = ObjectAnimator.ofFloat(step2_battery, "rotationY", -90.0f, 0.0f);
							visToInvis.start();
							visToInvis1.start();
			            }
			        });
			}
		});
		

	}

	/**
	 * 检测当前是否连接到门铃的WiFi热点
	 * 
	 * @return
	 */
	private boolean CheckCurrentSSID() {
		// Returns true only when some network is connected, Wi-Fi is enabled and the current SSID
		// begins with the doorbell hotspot prefix.
		boolean flag = false;
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {

		}
		if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssidName = wifiInfo.getSSID();
			// getSSID may wrap the name in double quotes, so quotes become spaces and are trimmed
			// away. For example, a quoted SSID made of the prefix plus "_01" reduces to the bare
			// name, and indexOf returns 0, which is a case-sensitive prefix match.
			if (null != ssidName
					&& ssidName.replace('"', ' ').trim()
							.indexOf("selnevik doorbell") == 0) {
				flag = true;
			}
		}
		return flag;

	}

	/**
	 * 测试网络状态
	 * 
	 * @return true 有网络，false 无网络
	 */
	private boolean isNetworkAvailable() {
		boolean flag = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			// Any connected network counts here, not just Wi-Fi; CheckCurrentSSID adds the Wi-Fi
			// check itself. An exception leaves the result false.
			if (!(null == activeNetwork) && activeNetwork.isConnected()) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}
	


	private Animation.AnimationListener oneAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

		}
	};
	private Animation.AnimationListener twoAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

		}
	};
	/**
	 * Hides step3_3 while step3_2 slides in and shows it again once the slide ends.
	 */
	private Animation.AnimationListener threeAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			step3_3.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			step3_3.setVisibility(View.VISIBLE);

		}
	};
	



	/**
	 * Scales and fades a page as it slides in from the right; pages at or left of centre are drawn
	 * normally.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		public void transformPage(View view, float position) {
			// Width in pixels, read on each call because the page may not be measured yet the
			// first time.
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
				view.setAlpha(1);
				// Resets any offset, scale and fade left over from an earlier pass through the
				// right-hand branch.
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
										// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				// Scale runs from MIN_SCALE up to 1. For example, position 0.5 gives 0.75 + 0.25 ×
				// 0.5 = 0.875, with alpha 0.5 and a shift of minus half the page width.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Pops this fragment off the activity's back stack before letting the base class do its own
	 * back handling.
	 */
	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * On return from Settings, the first check is made one second after resume. count is set to 1
	 * so that run is the first of ten.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isSetAp) {
			count = 1;
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
	}

	/**
	 * Removing pending checks means polling never runs while the fragment is hidden. Because
	 * isSetAp stays true, a later resume restarts a full ten-check run.
	 */
	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(SET_AP_WIFI);
	}

	
}
