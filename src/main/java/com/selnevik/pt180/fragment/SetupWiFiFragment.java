/*
 * Drives a step-by-step wizard in which the user joins the phone to a device's own Wi-Fi access
 * point and is then handed on to the next screen. All four steps live in one inflated page. Next
 * and Prev clicks swap which step layout is visible, recolor the step bar and status bar, and
 * start that step's animations. The Wi-Fi step opens the system settings and sets isSetAp, so
 * onResume starts a Handler poll that checks the connected SSID up to twice and stores the outcome
 * in AP. initView then reads AP and the current SSID to jump to the final step, or to show a retry
 * button and a failure dialog; the final step passes the default time zone to NativeAgent and
 * replaces this fragment with ToneGenFragment.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

import com.base.jninative.NativeAgent;
import com.base.utils.StatusBarUtils;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.slipview.NoScrollViewPager;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class SetupWiFiFragment extends Fragment implements OnClickListener {
	/**
	 * Host activity; the cast in onCreateView requires this fragment to be hosted by
	 * PT180APWifiActivity.
	 */
	private PT180APWifiActivity apActivity;
	private FragmentManager fragmentManager;
	/**
	 * True while a return from the system Wi-Fi settings should trigger an SSID poll. The Wi-Fi,
	 * Retry and dialog OK buttons set it, and the poll clears it when it succeeds or gives up.
	 */
	private boolean isSetAp = false;
	private boolean isAp = false;
	/**
	 * Poll attempt counter. onResume sets it to 1 and the handler gives up once it has reached 2,
	 * so at most two checks run, about one and two seconds after resuming.
	 */
	private int count = 0;
    private TranslateAnimation mTranslateanimation, m2Translateanimation,
    		leftTranslateAnimation, mTopTranslateanimation, mATranslateanimation, mATranslateanimation1;
    private ScaleAnimation twoScaleAnimation, scaleAnimation, threeScaleAnimation,
            uPmScaleanimation;
	private AnimationSet animationSet, animationSet2;
    private RotateAnimation rotateAnimation;
    /**
     * Message code for the delayed SSID check posted to handler.
     */
    private static final int SET_AP_WIFI = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so that a freshly created fragment does not start polling on its first onResume.
		isSetAp = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getActivity().getSupportFragmentManager();
		// Inflated without a parent; the fragment framework attaches the returned view.
		v = inflater.inflate(com.selnevik.selnevik.R.layout.pt180_process, null);
		this.inflater = inflater;
		apActivity = (PT180APWifiActivity) getActivity();

		// Views must be looked up and animations built first. initView may jump straight to step 4
		// and run animationSet2, which initFindById creates.
		initFindById(v, this.inflater);
		initView();
		initViewAnimationStep1();
		// Back presses in the host activity go to back(), which finishes the activity whatever
		// step is showing.
		apActivity.setOnBackClickListener(new PT180APWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				back();
				return true;
			}
		});
		return v;
	}

	private void back() {
		apActivity.finish();
	}

	private void initViewAnimationStep1() {
		progressBar1.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows progressBar2_1 in place of progressBar2 while step2_1 slides in, and
	 * twoAnimationListener swaps them back when the slide ends. Cancelling first lets the step
	 * restart cleanly when it is reached again through Prev from step 3.
	 */
	private void initViewAnimationStep2() {
		step2_4.setVisibility(View.VISIBLE);
		progressBar2.setVisibility(View.GONE);
		progressBar2_1.setVisibility(View.VISIBLE);
		mTranslateanimation.cancel();
		mTranslateanimation.setAnimationListener(twoAnimationListener);
		step2_1.startAnimation(mTranslateanimation);
	}

	/**
	 * setAnimation only attaches the slide to step3_2. The startNow call below starts it in step
	 * with animationSet on the image container of page 0.
	 */
	private void initViewAnimationStep3() {
		m2Translateanimation.cancel();
		m2Translateanimation.setAnimationListener(threeAnimationListener);
		step3_2.setAnimation(m2Translateanimation);
		RelativeLayout s1 = (RelativeLayout) pageViews.get(0).findViewById(R.id.rl_image_pro);
		s1.startAnimation(animationSet);
		// Fill-after keeps the container at its shrunk, shifted end pose instead of snapping back.
		animationSet.setFillAfter(true);
		animationSet.startNow();
		m2Translateanimation.startNow();
	}
	
	/**
	 * animationSet2 lasts 10 ms, so step4_5 jumps almost at once to its scaled and shifted pose,
	 * which fill-after then holds.
	 */
	private void initViewAnimationStep4() {
		RelativeLayout s1 = (RelativeLayout) pageViews.get(0).findViewById(R.id.step4_5);
		s1.startAnimation(animationSet2);
		animationSet2.setFillAfter(true);
		animationSet2.startNow();
	}

	/**
	 * Runs at creation and again after each SSID poll ends. AP is 1 after a successful poll and 2
	 * after a failed one. A matching SSID also counts as success while AP is still 0, so a phone
	 * already on the access point opens directly at step 4. Both success paths hide steps 1 and 3,
	 * blank their labels and leave step 4 and its marker active.
	 */
	private void initView() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.pages_back_yellow);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
		if (AP == 1) {
			step.setBackgroundColor(Color.rgb(0x6b, 0xda, 0xc8));
			step1.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
			step4.setVisibility(View.VISIBLE);
			view3.setBackgroundColor(Color.WHITE);
			view4.setBackgroundColor(Color.BLACK);
			textView3.setText(" ");
			textView4.setText(com.module.base.R.string.pt180_process_step_4);
			initViewAnimationStep4();
			view1.setBackgroundColor(Color.WHITE);
			textView1.setText(" ");
		}
		// isAp records that the phone was found on the access point; the same step 4 layout is
		// then applied as for AP == 1.
		if (CheckCurrentSSID()) {
			isAp = true;
			step1.setVisibility(View.GONE);
			step.setBackgroundColor(Color.rgb(0x6b, 0xda, 0xc8));
			step3.setVisibility(View.GONE);
			step4.setVisibility(View.VISIBLE);
			view3.setBackgroundColor(Color.WHITE);
			view4.setBackgroundColor(Color.BLACK);
			textView3.setText(" ");
			textView4.setText(com.module.base.R.string.pt180_process_step_4);
			view1.setBackgroundColor(Color.WHITE);
			textView1.setText(" ");
			initViewAnimationStep4();
		}
		// After a failed poll the step 3 layout stays in place but trades the Wi-Fi button and
		// spinner for the Retry button.
		if (AP == 2) {
			step3_conn.setVisibility(View.GONE);
			btn3_wifi.setVisibility(View.GONE);
			btn3_Retry.setVisibility(View.VISIBLE);
			step3_linear.setVisibility(View.VISIBLE);
			step3_progressBar.setVisibility(View.GONE);
		}
	}
    
    private Boolean upadateBoolean = true;
    private void updateProg2() {
    	upadateBoolean = true;
    	if (upadateBoolean) {
    		progressBar2.setBackground(getResources().getDrawable(com.selnevik.selnevik.R.drawable.pt180_plight16));
    		upadateBoolean = false;
    	} else {
    		progressBar2.setBackground(getResources().getDrawable(com.selnevik.selnevik.R.drawable.pt180_plight17));
    		upadateBoolean = true;
    	}
    }
    
    /**
     * Hides progressBar1 while an animation runs and shows it again when it ends.
     */
    private Animation.AnimationListener oneAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
            progressBar1.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(android.view.animation.Animation animation) {
        }
        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            progressBar1.setVisibility(View.VISIBLE);
        }
    };
    
    private Animation.AnimationListener twoAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
            progressBar2.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(android.view.animation.Animation animation) {
        }
        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            progressBar2_1.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Hides step3_3 while step3_2 slides in, so it reappears only once the slide has settled.
     */
    private Animation.AnimationListener threeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
            step3_3.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onAnimationRepeat(android.view.animation.Animation animation) {
        }
        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            step3_3.setVisibility(View.VISIBLE);
        }
    };
    
	/**
	 * Binds the views of the fragment layout and of page 0, wires the buttons to onClick, sets the
	 * pager adapter and builds the animations. Only step 1 starts visible; the other three step
	 * layouts stay GONE until a click or initView reveals them.
	 */
	private void initFindById(View v, LayoutInflater inflater) {
		processBack = (ImageView) v.findViewById(R.id.process_back);
		view1 = v.findViewById(R.id.step_view1);
		view2 = v.findViewById(R.id.step_view2);
		view3 = v.findViewById(R.id.step_view3);
		view4 = v.findViewById(R.id.step_view4);
		view5 = v.findViewById(R.id.step_view5);
		view1.setBackgroundColor(Color.BLACK);
		textView1 = (TextView) v.findViewById(R.id.step_textView1);
		textView2 = (TextView) v.findViewById(R.id.step_textView2);
		textView3 = (TextView) v.findViewById(R.id.step_textView3);
		textView4 = (TextView) v.findViewById(R.id.step_textView4);
		textView5 = (TextView) v.findViewById(R.id.step_textView5);
		viewPager = (NoScrollViewPager) v.findViewById(R.id.process_conter);
		step = (LinearLayout) v.findViewById(R.id.step);
		pageViews = new ArrayList<View>();
		// Page 0 holds all four wizard steps. Page 1 is inflated too and is counted by the
		// adapter.
		pageViews.add(inflater.inflate(R.layout.pt180_process_1_4, null));
		pageViews.add(inflater.inflate(R.layout.pt180_process_5, null));

		progressBar1 = (ProgressBar) pageViews.get(0).findViewById(com.module.base.R.id.progressBar1);
		progressBar2 = (ProgressBar) pageViews.get(0).findViewById(R.id.progressBar2);
		progressBar2_1 = (ProgressBar) pageViews.get(0).findViewById(R.id.progressBar2_1);
		progressBar3 = (ProgressBar) pageViews.get(0).findViewById(R.id.progressBar3);
		btn1_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_1);
		btn2_prev = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Prev_2);
		btn2_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_2);
		step1_1 = (ImageView) pageViews.get(0).findViewById(R.id.step1_1);
		step1_2 = (ImageView) pageViews.get(0).findViewById(R.id.step1_2);
		step2_1 = (ImageView) pageViews.get(0).findViewById(R.id.step2_1);
		step2_2 = (ImageView) pageViews.get(0).findViewById(R.id.step2_2);
		step2_4 = (ImageView) pageViews.get(0).findViewById(R.id.step2_4);
		step3_1 = (ImageView) pageViews.get(0).findViewById(R.id.step3_1);
		step3_2 = (ImageView) pageViews.get(0).findViewById(R.id.step3_2);
		step3_3 = (ImageView) pageViews.get(0).findViewById(R.id.step3_3);
		step3_conn = (TextView) pageViews.get(0).findViewById(R.id.step3_text);
		step3_linear = (LinearLayout) pageViews.get(0).findViewById(R.id.step3_linear);
		step3_progressBar = (ProgressBar) pageViews.get(0).findViewById(com.module.base.R.id.step3_progressBar);
		step1 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_1);
		step2 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_2);
		step3 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_3);
		step4 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_4);
		step1.setVisibility(View.VISIBLE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		step4.setVisibility(View.GONE);
		btn3_prev = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Prev_3);
		btn3_wifi = (Button) pageViews.get(0).findViewById(R.id.btn_pro_wifi_3);
		btn3_Retry = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Retry_3);
		btn4_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_4);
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

		// The adapter hands out entries of pageViews, so the list must be filled before it is set.
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// The integer 1 passed as pivot type equals Animation.RELATIVE_TO_SELF, so each of these
		// scales pivots on the view's center. This one grows from nothing to full size over 1.5 s.
		uPmScaleanimation = new ScaleAnimation(0, 1, 0, 1, 1, 0.5f, 1, 0.5f);
		uPmScaleanimation.setDuration(1500);
		scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1, 1, 0.5f, 1, 0.5f);
		scaleAnimation.setDuration(1500);
		twoScaleAnimation = new ScaleAnimation(1, 0.7f, 1, 0.7f, 1, 0.5f, 1,
				0.5f);
		twoScaleAnimation.setDuration(1500);
		twoScaleAnimation.setRepeatMode(Animation.REVERSE);
		threeScaleAnimation = new ScaleAnimation(0, 0.5f, 0, 0.5f, 1, 0.5f, 1,
				0.5f);
		threeScaleAnimation.setDuration(1500);
		threeScaleAnimation.setRepeatMode(Animation.REVERSE);

		mTopTranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		mTopTranslateanimation.setDuration(3000);
		mTopTranslateanimation.setRepeatMode(Animation.REVERSE);
		// Starts one full width of the view to the right and slides to its resting place in 1 s;
		// used for step2_1.
		mTranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mTranslateanimation.setDuration(1000);
		mTranslateanimation.setRepeatMode(Animation.REVERSE);
		mATranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mATranslateanimation.setDuration(2000);
		mATranslateanimation.setRepeatMode(Animation.REVERSE);
		mATranslateanimation1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mATranslateanimation1.setDuration(2000);
		mATranslateanimation1.setRepeatMode(Animation.REVERSE);
		// Starts 60% of the parent's width to the right and slides back in 1.5 s; used for
		// step3_2.
		m2Translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.6f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		m2Translateanimation.setDuration(1500);
		m2Translateanimation.setRepeatMode(Animation.REVERSE);
		// The shared interpolator keeps the scale and the move in step. Over 1 s the view shrinks
		// from 80% to 55% of its size about its center, while moving left by 40% and up by 25% of
		// its own size.
		animationSet = new AnimationSet(true);
	    ScaleAnimation sa = new ScaleAnimation(0.8f, 0.55f, 0.8f, 0.55f, 
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
	    TranslateAnimation ta = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_SELF, -0.40f,
	            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.25f);
	    ta.setRepeatMode(Animation.REVERSE);
	    animationSet.addAnimation(sa); 
	    animationSet.addAnimation(ta);
	    animationSet.setDuration(1000);
		// Same pattern for step 4: a scale from 70% to 50% with a shift of 32% left and 29% up of
		// its own size.
		animationSet2 = new AnimationSet(true);
	    ScaleAnimation sa2 = new ScaleAnimation(0.7f, 0.5f, 0.7f, 0.5f, 
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
	    TranslateAnimation tb = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_SELF, -0.32f,
	            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.29f);
	    ta.setRepeatMode(Animation.REVERSE);
	    animationSet2.addAnimation(sa2); 
	    animationSet2.addAnimation(tb);
	    animationSet2.setDuration(10);
		// Turns from 270 to 360 degrees around the view's top-right corner over 3 s.
		rotateAnimation = new RotateAnimation(270, 360, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
		rotateAnimation.setDuration(3000);
	}

	/**
	 * Each step button hides the current step layout, shows the neighbouring one, moves the black
	 * marker and label on the step bar, and sets the status-bar and bar colors for that step.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.process_back:
			apActivity.finish();
			break;
		case R.id.btn_pro_next_1:
			StatusBarUtils.INSTANCE.setTransparent(getActivity());
			StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.pages_back_1);
			StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
			step.setBackgroundColor(Color.rgb(0x6b, 0xa1, 0xda));
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			// A black bar marks the current step; the bar left behind turns white and its label is
			// blanked.
			view1.setBackgroundColor(Color.WHITE);
			view2.setBackgroundColor(Color.BLACK);
			textView1.setText(" ");
			textView2.setText(com.module.base.R.string.pt180_process_step_2);
			initViewAnimationStep2();
			break;
		case R.id.btn_pro_Prev_2:
			StatusBarUtils.INSTANCE.setTransparent(getActivity());
			StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.pages_back_yellow);
			StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
			step.setBackgroundColor(Color.rgb(0xe4, 0xb7, 0x70));
			step2.setVisibility(View.GONE);
			step1.setVisibility(View.VISIBLE);
			view2.setBackgroundColor(Color.WHITE);
			view1.setBackgroundColor(Color.BLACK);
			textView2.setText(" ");
			textView1.setText(com.module.base.R.string.pt180_process_step_1);
			// Going back to step 1 only shows progressBar1 again, since step 1 has no entry
			// animation to restart.
			initViewAnimationStep1();
			break;
		case R.id.btn_pro_next_2:
			StatusBarUtils.INSTANCE.setTransparent(getActivity());
			StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.pages_back_2);
			StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
			step.setBackgroundColor(Color.rgb(0xe4, 0x70, 0x70));
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.VISIBLE);
			view2.setBackgroundColor(Color.WHITE);
			view3.setBackgroundColor(Color.BLACK);
			textView2.setText(" ");
			textView3.setText(com.module.base.R.string.pt180_process_step_3);
			initViewAnimationStep3();
			break;
		case R.id.btn_pro_Prev_3:
			StatusBarUtils.INSTANCE.setTransparent(getActivity());
			StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.pages_back_1);
			StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
			step.setBackgroundColor(Color.rgb(0x6b, 0xa1, 0xda));
			step3.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			view3.setBackgroundColor(Color.WHITE);
			view2.setBackgroundColor(Color.BLACK);
			textView3.setText(" ");
			textView2.setText(com.module.base.R.string.pt180_process_step_2);
			initViewAnimationStep2();
			break;
		// count is reset here, but onResume sets it to 1 before the first check. Opening settings
		// pauses this fragment, and its return through onResume starts the poll. The spinner
		// replaces the buttons until the poll settles.
		case R.id.btn_pro_wifi_3:
			count = 0;
			isSetAp = true;
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_pro_Retry_3:
			// Asks the native agent to drop its current connection before the user picks a network
			// again.
			NativeAgent.getInstance().onDisConnect();
			count = 0;
			isSetAp = true;
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_pro_next_4:
			// The default zone ID, for example "America/New_York", goes to the native agent with
			// the "device_ap_all" tag before the next screen opens.
			String topicName = TimeZone.getDefault().getID();
			NativeAgent.getInstance().getWifiAndSetTimeZone(
					"device_ap_all", topicName);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(com.selnevik.selnevik.R.id.ip116s_ap_wifi_content,
					new ToneGenFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Added to the back stack so that Back from the next screen can return here.
			transaction.addToBackStack(null);
			transaction.commit(); 
			break;
		case 4:
			fragmentManager.popBackStack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns quietly once the fragment is detached, since the dialog needs a context. Any dialog
	 * still showing is dismissed so that only one exists. The window is sized and given its
	 * content after show(). The OK button starts the same Wi-Fi settings flow as the step 3
	 * buttons, so returning restarts the poll.
	 */
	private void showWifiConfigFailBuild() {
		if (getActivity() == null)
			return;
		if (build != null && build.isShowing())
			build.dismiss();
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.setCanceledOnTouchOutside(true);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_ap_fail_connection);
		Button btn_dialog_ok = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView text = (TextView) build.findViewById(R.id.dialog_tv);
		text.setText(com.module.base.R.string.pt180_ap_wifi_fail_connection);
		btn_dialog_ok.setText(R.string.selnevik_ok);
		btn_dialog_ok.setBackgroundResource(com.selnevik.selnevik.R.drawable.pt180_btn_wifi_yellow_selector);
		btn_dialog_ok.setTextColor(getResources().getColor(com.module.base.R.color.black));
		btn_dialog_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				count = 0;
				isSetAp = true;
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				step3_linear.setVisibility(View.GONE);
				step3_progressBar.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Pages are the prebuilt views in pageViews, and each view serves as its own page key. The
	 * ViewGroup overload adds the view and then calls the base method, which delegates to the View
	 * overload that returns that same view. isViewFromObject then matches it by identity.
	 */
	PagerAdapter adapter = new PagerAdapter() {
		public Object instantiateItem(View arg0, int arg1) {
			return pageViews.get(arg1);
		}

		// Reached through the base ViewGroup overload when the pager releases a page.
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return super.instantiateItem(container, position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	/**
	 * True when the connected SSID starts with "selnevik UFO". The Android reports it in quotes, so
	 * "\"selnevik UFO\"" becomes "selnevik UFO" after the quotes are turned into spaces and trimmed.
	 * If there is no connected network, Wi-Fi is off or the name does not match, the
	 * configured-networks lookup decides.
	 */
	private boolean CheckCurrentSSID() {
		// If the fragment is detached, getActivity() throws inside the try and isNetworkAvailable
		// returns false, so wifiManager is not touched and the fallback decides.
		String ssid = "";
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
		} catch (Exception e) {
		}
		if (isNetworkAvailable()) {
			if (wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				ssid = wifiInfo.getSSID();
				if (ssid != null) {
					ssid = ssid.replace('\"', ' ').trim();
					if (ssid.indexOf("selnevik UFO") == 0) {
						return true;
					}
				}
			}
		}
		return CheckCurrentSsidAndroid9();
	}

	// Looks up the SSID of the current network among the configured networks
	private boolean CheckCurrentSsidAndroid9() {
		String ssid = "";
		try {
			// Uses the static MainActivity.context, so this lookup does not depend on this
			// fragment being attached.
			wifiManager = (WifiManager) MainActivity.context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);

			if (wifiManager != null) {
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				int netId = connectionInfo.getNetworkId();

				List<WifiConfiguration> configuredNetworks = wifiManager
						.getConfiguredNetworks();
				// If several entries share the ID, the last one wins.
				for (WifiConfiguration wifiConfiguration : configuredNetworks) {
					if (wifiConfiguration.networkId == netId) {
						ssid = wifiConfiguration.SSID;
					}
				}
			}
		} catch (Exception e) {
		}
		if (ssid != null) {
			ssid = ssid.replace('\"', ' ').trim();
			if (ssid.indexOf("selnevik UFO") == 0) {
				return true;
			}
		}
		return false;

	}

	/**
	 * True for any connected active network, not only Wi-Fi. A detached fragment or missing
	 * service throws inside the try, which leaves the result false.
	 */
	private boolean isNetworkAvailable() {
		
		boolean result = false;
		try {
			NetworkInfo info = ((ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();

			if (info == null || !info.isConnected()) {
				return false;
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fades and shrinks the page that is leaving to the right while it stays in place, so the
	 * incoming page appears to slide over it.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			if (position < -1) {
				view.setAlpha(0);
			} else if (position <= 0) {
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) {
				// Worked example: at position 0.5 the page is half transparent, shifted left by
				// half its width to cancel the swipe, and scaled to 0.75 + 0.25 × 0.5 = 0.875.
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * -position);
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else {
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Reads the Wi-Fi connection info each time it receives a broadcast.
	 */
	class WifiChangeBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Kept so getWifiInfo can reach the Wi-Fi service.
			mContext = context;
			getWifiInfo();
		}

		private void getWifiInfo() {
			WifiManager wifiManager = (WifiManager) mContext
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			String bssid = wifiInfo.getBSSID();
			if (bssid != null) {
				wifiInfo.getSSID();
			}

		}
	}
	private TextView textView1, textView2, textView3, textView4, textView5,step5_other,step3_conn;
	private View v, view1,view2,view3,view4,view5;
	private LayoutInflater inflater;
	private ArrayList<View> listVies;
	private NoScrollViewPager viewPager;
	private LinearLayout step,step3_linear;
	private ImageView step1_1,step1_2,step1_3,step2_1,step2_2,step2_3,step2_4,step3_1,step3_2,step3_3,processBack,step4_1,step4_2,step4_above,step4_below;
	private ProgressBar progressBar1, progressBar2,progressBar2_1,progressBar3,step3_progressBar;
	private RelativeLayout step1,step2,step3,step4;
	private Button btn1_next, btn2_prev, btn2_next, btn3_prev,btn3_wifi,btn3_Retry,btn4_next;
	private ArrayList<View> pageViews;
	private Dialog build;
    
    private WifiManager wifiManager;

	/**
	 * Each return from the Wi-Fi settings screen starts a fresh poll one second later while
	 * isSetAp is set.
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
	 * Poll outcome read by initView: 0 before any poll, 1 when the SSID matched, 2 when both
	 * checks failed.
	 */
	private int AP = 0;
	/**
	 * Created without an explicit Looper, so it binds to the creating thread, which is the main
	 * thread here. initView and the dialog can therefore touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case SET_AP_WIFI:
					// Trace: onResume sets count to 1. A miss raises it to 2 and retries a second
					// later. A second miss finds count < 2 false and records failure.
					if (CheckCurrentSSID()) {
						AP = 1;
						isSetAp = false;
						initView();
						handler.removeMessages(SET_AP_WIFI);
					}else if (count < 2) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						isSetAp = false;
						initView();
						showWifiConfigFailBuild();
					}
					break;
				default:
					break;
				}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending SSID check so that it cannot touch views or open a dialog after the
		// fragment is gone. The dialog is dismissed for the same reason.
		handler.removeCallbacksAndMessages(null);
		if (build != null && build.isShowing())
			build.dismiss();
	}
	
}
