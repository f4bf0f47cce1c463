/*
 * Android fragment shown after a Wi-Fi setup attempt fails: a flag passed to the constructor picks
 * which of two panels is shown and what background colour is used. onCreateView inflates the
 * layout, holds the chosen views at a fixed scale and routes every clickable view to onClick.
 * onClick either opens the next screen, opens one of two confirmation dialogs, or leaves the flow.
 * The support FragmentManager stored in ftm during onCreateView is shared by onClick and the first
 * dialog, so it must run before any tap is handled.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnevik.fragment.DeviceBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * Suppresses the lint check that fragments need a public no-argument constructor, since the only
 * constructor here takes the status flag.
 */
@SuppressLint("ValidFragment")
public class DB20WifiConnectionFailedFragment extends DeviceBaseFragment {

	private static final Log LOG = Log.getLog();
	private String mGid;
	private View v;
	private Button retNextButton, retryBtn;
	private ImageView failImageView, failqianImageView;
	private LinearLayout failedTips;
	private RelativeLayout setwifiRelativeLayout1;
	private ImageView setwiffailedBack;
	private ScrollView swtwiffailed;
	private RelativeLayout swtwiffailed1;
	private LinearLayout swtwiffailed2;
	private RelativeLayout img11;
	private ImageView img12;
	private RelativeLayout img21;
	private Animation animation;
	private TextView text1;
	private boolean isCheckOne = false;
	private android.support.v4.app.FragmentManager ftm;
	private boolean misStatus;
	private Dialog build;

	/**
	 * True shows the second panel on the pages_back_2 colour; false shows the first panel on
	 * pages_back_1.
	 */
	public DB20WifiConnectionFailedFragment(boolean status) {
		misStatus = status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		hideActionTitle();
		// Captured here so that later transactions in onClick and the dialogs all go through the
		// activity's fragment manager.
		ftm = getActivity().getSupportFragmentManager();
		v = inflater.inflate(R.layout.db20_wifi_fail_frag, null);
		failImageView = (ImageView) v.findViewById(R.id.fail_imageView);
		failqianImageView = (ImageView) v.findViewById(R.id.failqian_imageView);
		failedTips = (LinearLayout) v.findViewById(R.id.failed_tips);
		setwifiRelativeLayout1 = (RelativeLayout) v
				.findViewById(R.id.setwifiRelativeLayout1);
		retryBtn = (Button) v.findViewById(R.id.retry_btn);
		setwiffailedBack = (ImageView) v.findViewById(R.id.setwiffailed_back);
		swtwiffailed = (ScrollView) v.findViewById(R.id.swtwiffailed);
		swtwiffailed1 = (RelativeLayout) v.findViewById(R.id.setwiffailed_1);
		swtwiffailed2 = (LinearLayout) v.findViewById(R.id.setwiffailed_2);
		img11 = (RelativeLayout) v.findViewById(R.id.img1_1);
		img21 = (RelativeLayout) v.findViewById(R.id.img2_1);
		img12 = (ImageView) v.findViewById(R.id.ImageView11_2);
		text1 = (TextView) v.findViewById(R.id.text1_1);
		ImageView img22 = (ImageView) v.findViewById(R.id.img2_2);
		ProgressBar procress1 = (ProgressBar) v
				.findViewById(com.module.base.R.id.progressBar1);
		ProgressBar procress2 = (ProgressBar) v.findViewById(R.id.progressBar2);
		img22.setOnClickListener(this);

		// Pivot values below are fractions of each view's own width and height, not pixels.
		int type = Animation.RELATIVE_TO_SELF;

		AnimationSet animationSet = new AnimationSet(true);

		// Start and end scale are both 0.7, so the views are not animated in size but drawn at 70%
		// of their size around a point 70% across and 70% down.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 0.7f, 0.7f,
				0.7f, type, 0.7f, type, 0.7f);

		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(500);// 设置动画持续时间

		img11.startAnimation(animationSet);
		img21.startAnimation(animationSet);

		// Fill-after keeps the 0.7 scale once the 500 ms run ends instead of snapping back to full
		// size.
		animationSet.setFillAfter(true);
		animationSet.startNow();

		// Exactly one of the two panels is visible; the other is GONE so it takes no layout space.
		if (misStatus) {
			swtwiffailed.setBackgroundColor(getResources().getColor(
					R.color.pages_back_2));
			swtwiffailed1.setVisibility(View.GONE);
			swtwiffailed2.setVisibility(View.VISIBLE);
		} else {
			swtwiffailed.setBackgroundColor(getResources().getColor(
					R.color.pages_back_1));
			swtwiffailed1.setVisibility(View.VISIBLE);
			swtwiffailed2.setVisibility(View.GONE);
		}
		retNextButton = (Button) v.findViewById(R.id.setwiffailed_btn);
		retNextButton.setOnClickListener(this);
		failImageView.setOnClickListener(this);
		failqianImageView.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		img12.setOnClickListener(this);
		setwiffailedBack.setOnClickListener(this);

		return v;
	}

	/**
	 * Opens a full-screen dialog whose confirm button sends the user back to the Wi-Fi setup
	 * screen.
	 */
	private void privacyVideo1() {

		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		// The window is sized after show() so the dialog fills the screen with the custom layout.
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_ap_fail_dialog);
		final Button btn_cancel = (Button) build
				.findViewById(R.id.ap_dialog_cancel);
		final Button btn_ok = (Button) build.findViewById(R.id.ap_dialog_ok);

		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});

		// 确定按钮
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// This local transaction shadows the ftm field, so the field is reached through
				// the outer instance.
				FragmentTransaction ftm = DB20WifiConnectionFailedFragment.this.ftm
						.beginTransaction();

				DB20SetupWiFiFragment fragment = new DB20SetupWiFiFragment();
				ftm.replace(R.id.content_frame, fragment);
				ftm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Being on the back stack lets Back return to this failure screen.
				ftm.addToBackStack(null);
				ftm.commit();
				build.dismiss();
			}
		});

	}

	/**
	 * Same full-screen dialog pattern, but its confirm button goes to the device list and the text
	 * and button labels are set in code.
	 */
	private void privacyVideo2() {

		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_tips);
		final Button btn_cancel = (Button) build
				.findViewById(R.id.prv_dialog_cancel);
		final Button btn_ok = (Button) build.findViewById(R.id.prv_dialog_ok);
		TextView text = (TextView) build.findViewById(R.id.prv_warning);
		text.setText(com.module.base.R.string.pt180_process_ap_success_failed_shobuild_2);

		btn_ok.setText(R.string.selnevik_ok);
		btn_cancel.setText(com.module.base.R.string.selnevik_cancle);
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		// 确定按钮
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startDevicesListFragment();
				build.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Taps on fail_imageView, failqian_imageView and retry_btn are registered but match no
		// case, so they do nothing.
		switch (v.getId()) {

		case R.id.setwiffailed_btn:

			// Replaces the content with the success screen and adds it to the back stack.
			DB20SetWifiSuccessfullyFragment db20WifiFailedFragment2 = new DB20SetWifiSuccessfullyFragment();
			FragmentTransaction t2 = ftm.beginTransaction();
			t2.replace(R.id.content_frame, db20WifiFailedFragment2);

			t2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t2.addToBackStack(null);
			t2.commit();

			break;
		case R.id.img2_2:
			privacyVideo2();
			break;
		case R.id.ImageView11_2:
			privacyVideo1();
			break;
		case R.id.setwiffailed_back:
			// When setup was started from settings, the whole activity closes rather than
			// unwinding fragments.
			if (mApp.isSetWifiFromSetting == true) {
				getActivity().finish();
			} else {

				// Three entries are popped only when more than two exist; for example, a count of
				// 3 pops all three, while a count of 2 leaves the stack and the screen unchanged.
				int count = ftm.getBackStackEntryCount();
				if (count > 2) {
					for (int i = 0; i < 3; i++) {
						ftm.popBackStack();
					}
				}

			}

			break;
		}

	}

}
