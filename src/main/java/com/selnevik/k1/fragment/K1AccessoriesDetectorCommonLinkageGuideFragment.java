/*
 * Walks the user through a short picture-and-text guide for pairing one accessory kind, chosen by
 * the "guideName" argument, and then starts pairing. Each tap on the next button advances the step
 * counter flag. On the last step the fragment calls sendAddDevice with passwd, hides the button
 * behind a progress bar and starts a 30-second MyCountDownTimer. Replies arrive as
 * ResponseMessageEvent and are dispatched by responseMsg. An "Add_Device" reply is merged into
 * SystemUy's device cache by parseDevicesListMsg, which then opens K1ACOtherSettingFragment;
 * failures, repeats and timeouts show a dialog through handler and reset the guide with initShow.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.mqttServer.k1AnalyzeMsg;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the event bus from onCreate to onDestroy, but handles events and shows dialogs
 * only while isExistence is true.
 */
public class K1AccessoriesDetectorCommonLinkageGuideFragment extends K1BaseFragment implements View.OnClickListener{

	private static final Log LOG = Log.getLog();


	private View view;
	private ImageView topBack;
	private Button next_btn;
	private TextView index_text1;
	private FragmentManager ftm;
	private ProgressBar  progressBar;
	/**
	 * build holds the reminder dialog from showBuild2 and build2 the "been added" dialog from
	 * showBuild; each method dismisses the dialog it replaces before creating a new one.
	 */
	private Dialog build2,build;
	/**
	 * guideNameFlag is the code read from the "guideName" argument; passwd stays null until a
	 * reply with action "get_zwave_manager_passwd" arrives, so pairing sends whatever value it
	 * holds at that moment.
	 */
	private String guideNameFlag,DeviceName,passwd;
	/**
	 * Current guide step, starting at 1 for the first screen; onClick increments it before
	 * choosing what to show, and initShow puts it back to 1.
	 */
	private int flag=1;
	private ImageView ivMain,addAccessory;
	/**
	 * What codes sent to handler: LEARN_Finish opens the "been added" dialog (showBuild) and
	 * SHOW_Failed opens the reminder dialog (showBuild2).
	 */
	private static final int LEARN_Finish = 0;
	private static final int SHOW_Failed = 1;
	/**
	 * Timer from the most recent pairing attempt; responseMsg cancels it when a matching reply
	 * arrives, and if it runs out first it shows the reminder dialog.
	 */
	private MyCountDownTimer mc;

	/**
	 * This is true from onCreate or onResume until onStop. onCreate and onResume set it back to
	 * true. It gates both incoming events and dialog display.
	 */
	private boolean isExistence = false;  

	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created the fragment; responseMsg and parseDevicesListMsg post here instead of building
	 * dialogs themselves.
	 */
	private Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  
			switch (msg.what) {  
			case LEARN_Finish:  
				showBuild();
				break;  
			case SHOW_Failed:
				showBuild2();
				break;
			}  
		}

	};

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		isExistence = true;
		// Paired with the unregister in onDestroy, so events can still reach onEvent after onStop,
		// where the isExistence check drops them.
		EventBusFactory.getInstance().register(this);
	}  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onResume() {
		isExistence = true;
		// Requested on every resume; the reply is caught in responseMsg and stored in passwd,
		// which pairing needs on the final step.
		sendZwaveGetManagerPwd();
		super.onResume();
		// Static flag on k1AnalyzeMsg that is true only between onResume and onStop of this
		// fragment.
		k1AnalyzeMsg.K1AccessoriesDetectorCommonLinkageGuideFragment_flags=true;
	}
	@Override
	public void onStop() {
		isExistence = false;  
		// Drops dialog requests still queued so nothing is shown after the fragment stops; the
		// pairing timer itself is not cancelled here and relies on the isExistence check in
		// showBuild2.
		handler.removeMessages(LEARN_Finish);
		handler.removeMessages(SHOW_Failed);
		super.onStop();
		k1AnalyzeMsg.K1AccessoriesDetectorCommonLinkageGuideFragment_flags=false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the root element are not applied
		// from a container.
		view = inflater.inflate(R.layout.k1_fragment_accessories_detector_common_guide,null);

		// The fragment must be created with arguments that hold "guideName"; a null value would
		// throw NullPointerException at the string switch in initShow.
		guideNameFlag=getArguments().getString("guideName");

		// initView must run before anything else touches the views, because it also calls
		// initShow; ftm is assigned afterwards and is only used by later clicks and replies.
		initView();
		initActionTitle();

		ftm=getActivity().getSupportFragmentManager();
		return view;
	}



	private void initActionTitle() {
		hideActionTitle();
	}
	private void initView() {
		
		topBack=(ImageView) view.findViewById(R.id.rfid_reader_detector_top_back);
		topBack.setOnClickListener(this);

		next_btn=(Button) view.findViewById(R.id.rfid_reader_detector_next_btn);
		next_btn.setOnClickListener(this);

		index_text1=(TextView) view.findViewById(R.id.rfid_reader_detector_index_text1);

		ivMain=(ImageView) view.findViewById(R.id.rfid_reader_detector_main);
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar_connecting);
	
		// Fills in the step 1 screen for the chosen kind, so initView depends on guideNameFlag
		// already being set.
		initShow();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rfid_reader_detector_top_back:
			// Returns to the previous screen by popping the activity's back stack.
			ftm.popBackStack();
			break;
		case R.id.rfid_reader_detector_next_btn:
			// Incremented before the switch, so the first tap moves from step 1 to step 2; extra
			// taps past the last step still increment flag but match no case.
			flag++;
			int num = -1;
			// Same code-to-number mapping as in initShow; an unknown code leaves num at -1, which
			// matches no case below, so the tap changes nothing on screen.
			switch(guideNameFlag){
			case "SD":
				num = 0;
				break;
			case "KP":
				num = 1;
				break;
			case "TPHU":
				num = 2;
				break;
			case "RF":
				num = 3;
				break;
			case "CS":
				num = 4;
				break;
			case "SF":
				num = 5;
				break;
			case "SM":
				num = 6;
				break;
			case "SI":
				num = 7;
				break;
			case "SG":
				num = 8;
				break;
			case "GB":
				num = 9;
				break;
			case "1":
				num = 12;
				break;
			case "2":
				num = 11;
				break;
			case "3":
				num = 10;
				break;

			}
			// For most kinds, step 2 shows the second picture and relabels the button to start
			// pairing, and step 3 hides the button, shows the progress bar, sends the add request
			// and starts the timer; case 8 has one more picture step and pairs on step 4.
			switch (num) {
			case 0:
				switch (flag)
				{
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_doorsensorc02);
					next_btn.setText(R.string.k1_somke_guide_start_pairing);
					index_text1.setText(R.string.k1_accessory_contact_index2);
					break;
				case 3:

					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// passwd is read at tap time; if the password reply has not arrived yet, the
					// value sent is null.
					sendAddDevice("eseRF", passwd);
					DeviceName=getString(R.string.k1_contact);
					// 30*1000 ms gives a 30-second limit, and the 1000 ms ticks are ignored; a new
					// timer replaces the reference to any earlier one without cancelling it.
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 1:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_keypadc02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_guide_kp2);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_keypad);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 2:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_thsensorc02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_accessory_guide_index2);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					sendAddDevice("eseRF", passwd);
					DeviceName=getString(R.string.k1_temp);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 3:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_readerc02);
					index_text1.setText(R.string.k1_guide_sf2);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_rfid);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 4:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_sirenc02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_guide_cs2);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_siren);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 5:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_watersensorc);
					index_text1.setText(R.string.k1_guide_sf2);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_flood);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 6:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_smokealarmc02);
					index_text1.setText(R.string.k1_guide_sm2);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_smoke);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 7:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_code_motionsensorc02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_guide_sensor2);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					sendAddDevice("eseRF", passwd);
					DeviceName=getString(R.string.k1_pir);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			// Three screens here: step 2 and step 3 both show pictures, and pairing starts only
			// when flag reaches 4.
			case 8:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1a_ir_beam_sensors01);
					next_btn.setText(R.string.k1_network_next);
					index_text1.setText(R.string.k1_ir_beam_02);
					break;
				case 3:
					ivMain.setImageResource(R.drawable.k1a_ir_beam_sensors03);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_ir_beam_03);
					break;
				case 4:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_ir_beam);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;

			case 9:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1a_glass_break_detector02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_glass_break_02);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_outdoor_siren);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			// Shows the same step 2 picture and text as case 9; the two cases differ only in the
			// DeviceName they set.
			case 10:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1a_glass_break_detector02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_glass_break_02);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_glass_break);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 11:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1_a_outdoorsiren02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_glass_break_02);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					DeviceName=getString(R.string.k1_outdoor_siren);
					sendAddDevice("eseRF", passwd);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			case 12:
				switch (flag) {
				case 2:
					ivMain.setImageResource(R.drawable.k1a_outdoor_keypad02);
					next_btn.setText(R.string.k1_accessory_guide_start_pairing);
					index_text1.setText(R.string.k1_outdoor_keypad_02);
					break;
				case 3:
					next_btn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					sendAddDevice("eseRF", passwd);
					DeviceName=getString(R.string.k1_outdoor_keypad);
					mc = new MyCountDownTimer(30*1000, 1000);
					mc.start();
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Acts as the pairing timeout. It is created on the thread that handles clicks, and its
	 * callbacks run on that thread's looper.
	 */
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished){}
		@Override
		public void onFinish() {
			// Calls showBuild2 directly rather than through handler; because showBuild2 checks
			// isExistence, a timeout after onStop shows nothing.
			showBuild2();
		}
	}

	/**
	 * Resets to step 1 and draws the first screen for the chosen kind; it runs at view creation
	 * and again whenever a dialog is shown, so the user can retry from the start.
	 */
	private void initShow() {
		flag=1;

		int num = -1;
		switch(guideNameFlag){
		case "SD":
			num = 0;
			break;
		case "KP":
			num = 1;
			break;
		case "TPHU":
			num = 2;
			break;
		case "RF":
			num = 3;
			break;
		case "CS":
			num = 4;
			break;
		case "SF":
			num = 5;
			break;
		case "SM":
			num = 6;
			break;
		case "SI":
			num = 7;
			break;
		case "SG":
			num = 8;
			break;
		case "GB":
			num = 9;
			break;
		case "1":
			num = 12;
			break;
		case "2":
			num = 11;
			break;
		case "3":
			num = 10;
			break;

		}
		// With num at -1, no case runs and the views keep the values from the layout file.
		switch (num) {
		case 0:
			ivMain.setImageResource(R.drawable.k1_a_code_doorsensorc01);
			index_text1.setText(R.string.k1_guide_index1);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 1:
			ivMain.setImageResource(R.drawable.k1_a_code_keypadc01);
			index_text1.setText(R.string.k1_guide_kp);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 2:
			ivMain.setImageResource(R.drawable.k1_a_code_thsensorc01);
			index_text1.setText(R.string.k1_guide_index1);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 3:
			ivMain.setImageResource(R.drawable.k1_a_code_readerc01);
			index_text1.setText(R.string.k1_guide_rfid);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 4:
			ivMain.setImageResource(R.drawable.k1_a_code_sirenc01);
			index_text1.setText(R.string.k1_guide_cs);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 5:
			ivMain.setImageResource(R.drawable.k1_a_code_watersensorc);
			index_text1.setText(R.string.k1_guide_sf);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 6:
			ivMain.setImageResource(R.drawable.k1_a_code_smokealarmc01);
			index_text1.setText(R.string.k1_guide_sm);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 7:
			ivMain.setImageResource(R.drawable.k1_a_code_motionsensorc01);
			index_text1.setText(R.string.k1_guide_sensor);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 8:
			ivMain.setImageResource(R.drawable.k1a_ir_beam_sensors02);
			index_text1.setText(R.string.k1_ir_beam_01);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 9:
			ivMain.setImageResource(R.drawable.k1a_glass_break_detector01);
			index_text1.setText(R.string.k1_glass_break_01);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 10:
			ivMain.setImageResource(R.drawable.k1a_glass_break_detector01);
			index_text1.setText(R.string.k1_glass_break_01);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 11:
			ivMain.setImageResource(R.drawable.k1_a_outdoorsiren01);
			index_text1.setText(R.string.k1_ir_beam_02);
			next_btn.setText(R.string.k1_network_next);
			break;
		case 12:
			ivMain.setImageResource(R.drawable.k1a_outdoor_keypad01);
			index_text1.setText(R.string.k1_outdoor_keypad_01);
			next_btn.setText(R.string.k1_network_next);
			break;
		}	
	}
	/**
	 * Reminder dialog for a failed or timed-out pairing: it resets the guide to step 1 and brings
	 * back the next button in place of the progress bar before the dialog opens. It dismisses an
	 * earlier build but leaves build2 open.
	 */
	private void showBuild2() {
		if (!isExistence) { 
			return;  
		}
		if(build!=null){
			build.dismiss();
		}
		initShow();
		next_btn.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		build = new Dialog(mContext, R.style.dialog);  
		build.show();  
		Window window = build.getWindow();  
		// Layout and content are set through the window after show(), making the dialog fill the
		// screen using the shared connecting layout.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
		window.setContentView(R.layout.zwave_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView tv=(TextView) build.findViewById(R.id.login_wifi_others);
		TextView tv1=(TextView) build.findViewById(R.id.center_tv);
		RelativeLayout rl=(RelativeLayout) build.findViewById(R.id.buttom_tv);
		// The bottom layout of the shared dialog is hidden, so this dialog is closed through the
		// cancel button.
		rl.setVisibility(View.GONE);
		tv.setText(getString(R.string.k1_reminder));
		tv1.setText(getString(R.string.tv_pop_accessory_content));

		Button canclePOP;

		canclePOP=(Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		canclePOP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog, since the guide was already reset when it opened.
				build.dismiss();
			}
		});
	}

	/**
	 * Dialog for a device that is already added, triggered by an ADD_DEVICE_REPEAT reply. Unlike
	 * showBuild2 it dismisses both earlier dialogs and resets the step, but it leaves the progress
	 * bar showing until the user taps cancel.
	 */
	private void showBuild() {
		if (!isExistence) { 
			return;  
		}
		if(build!=null){
			build.dismiss();
		}
		if(build2!=null){
			build2.dismiss();
		}
		initShow();

		build2 = new Dialog(mContext, R.style.dialog);  
		build2.show();  
		Window window = build2.getWindow();  
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
		window.setContentView(R.layout.zwave_dialog_connecting);
		build2.setCanceledOnTouchOutside(false);

		TextView tv=(TextView) build2.findViewById(R.id.login_wifi_others);
		TextView tv1=(TextView) build2.findViewById(R.id.center_tv);
		RelativeLayout rl=(RelativeLayout) build2.findViewById(R.id.buttom_tv);
		rl.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
		tv1.setText(getString(R.string.tv_add_accessory_been_added));

		Button canclePOP;

		canclePOP=(Button) build2.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		canclePOP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button and progress bar are restored here rather than when the dialog
				// opens.
				next_btn.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				build2.dismiss();
			}
		});
	}
	/**
	 * 获取返回消息中带有action的消息
	 */
	private void responseMsg(String Msg){
		try {
			// The reply is nested as text: the outer object's "message" parses to an object whose
			// "response" parses to the object holding "action". getString throws JSONException for
			// a missing key, which the catch below only logs.
			JSONObject resultMgs = new JSONObject(Msg);
			String message=resultMgs.getString("message");
			JSONObject name = new JSONObject(message);
			String response=name.getString("response");
			JSONObject object = new JSONObject(response);
			String action = object.getString("action");
			// A successful add stops the timeout and hands the whole raw message to
			// parseDevicesListMsg, which parses it again from the top.
			if(action!=null&&action.equals("Add_Device")){
				if(mc!=null){
					mc.cancel();
				}
				parseDevicesListMsg(Msg);
			}
			else if(action!=null&&action.equals("add_device")){
				String result=object.getString("result");
				LOG.i("---------Failed-------->"+result);
				// ALL_Finish and LEARN_Finish only cancel the timer; no dialog opens and the
				// progress bar stays visible.
				if(result!=null&&result.equals("ALL_Finish")){
					if(mc!=null){
						mc.cancel();
					}
				}else if(result!=null&&result.equals("Failed")){
					if(mc!=null){
						mc.cancel();
					}
					LOG.i("---------Failed-------->"+result);
					// Failed cancels the timeout so it cannot open a second reminder, then queues
					// the reminder dialog through handler.
					handler.sendEmptyMessage(SHOW_Failed);
				}else if(result!=null&&result.equals("LEARN_Finish")){
					if(mc!=null){
						mc.cancel();
					}
				}else if(result!=null&&result.equals("ADD_DEVICE_REPEAT")){
					if(mc!=null){
						mc.cancel();
					}
					// A repeat result is mapped to the LEARN_Finish message, which opens the "been
					// added" dialog and not the reminder.
					handler.sendEmptyMessage(LEARN_Finish);
				}
			}
			else if(action!=null&&action.equals("get_zwave_manager_passwd")){
				// Parses the same response text again to read "passwd", which is stored for the
				// next pairing attempt.
				JSONObject result1 = new JSONObject(response);
				String RetMsg=result1.getString("passwd");
				passwd=RetMsg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Event-bus entry point for every ResponseMessageEvent; the raw text goes to responseMsg only
	 * while isExistence is true.
	 */
	public void onEvent(ResponseMessageEvent ResponseMessage) {
		if (!isExistence) { 
			return;  
		}
		String Msg=ResponseMessage.getMsg();
		responseMsg(Msg);
	}

	/**
	 * Converts the "Add_Device" reply into K1DeviceListCache entries, merges them into SystemUy's
	 * per-group device map and group list, and opens the settings screen. Any JSONException on the
	 * way posts SHOW_Failed, and the merged map and list are then not written back.
	 */
	public void parseDevicesListMsg(String Msg){
		try {
			JSONObject resultMgs = new JSONObject(Msg);
			// Reads "message" with getJSONObject, while responseMsg uses getString and parses the
			// text; the "response" value is taken as text and parsed in both.
			JSONObject message=resultMgs.getJSONObject("message");
			String response=message.getString("response");
			JSONObject getGid=new JSONObject(response);
			String action = getGid.getString("action");
			if(!action.equals("Add_Device")){
				return;
			}
			//解析gid
			Map<String,List<K1DeviceListCache>> deviceListCache;
			// Starts from the cached map so devices from other replies are kept; a null or empty
			// cache is replaced with a new HashMap.
			deviceListCache = SystemUy.getK1DeviceList();
			if(deviceListCache==null||deviceListCache.size()==0){
				deviceListCache=new HashMap<String, List<K1DeviceListCache>>();
			}
			//保存gid
			List<String> groupList=SystemUy.getGroupList();
			if(groupList==null){
				groupList=new ArrayList<String>();
			}
			//解析devicelist
			JSONObject object = new JSONObject(response);
			// Each element of DevicesList describes one device; keys not listed below are skipped.
			JSONArray array = object.getJSONArray("DevicesList");
			int len = array.length();
			for(int x=0;x<len;x++){
				//获取单个群组devices
				JSONObject object1 = new JSONObject(array.getString(x));
				Iterator<String> Jsonkey = object1.keys();
				K1DeviceListCache dlc= new K1DeviceListCache(getActivity());
				while (Jsonkey.hasNext()) {
					String key = Jsonkey.next().toString();
					String value = object1.getString(key);
					key=key==null?"":key;
					value=value==null?"":value; 
					if (key.equals("DevId")) {
						dlc.setmDeviceId(value);
					} else if (key.equals("SubDevs")) {
						dlc.setmSubDevs(value);
					}else if (key.equals("EpId")) {
						dlc.setmEpId(value);
					}else if (key.equals("DevName")) {
						dlc.setmDevName(value);
					}else if (key.equals("Icon")) {
						dlc.setmIconName(value);
					}else if (key.equals("DevDefaultName")) {
						dlc.setmDevDefaultName(value);
					}else if (key.equals("RF")) {
						dlc.setmDevType(value);
					}else if (key.equals("NoticeFlag")) {
						dlc.setmNoticeFlag(value);
					}else if (key.equals("OFFLine")) {
						dlc.setmStatus(value);
					}else if (key.equals("GID")) {
						dlc.setmGid(value);
					}else if (key.equals("DisPush")) {
						dlc.setmDisPush(value);
					}else if (key.equals("Signal")) {
						// Signal and Battery hold a nested JSON object, and only its AttrValue is
						// kept. The attribute keys that follow keep both the trimmed AttrValue and
						// the AttrID.
						dlc.setmSignal(new JSONObject(value).getString("AttrValue"));
					}else if (key.equals("Battery")) {
						dlc.setmBattery(new JSONObject(value).getString("AttrValue"));
					}else if (key.equals("SoundTime")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmSoundTime(demoJson.getString("AttrValue").trim());
						dlc.setmSoundTimeID(demoJson.getString("AttrID"));
					}else if (key.equals("Sensitivity")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmSensitivity(demoJson.getString("AttrValue").trim());
						dlc.setmSensitivityID(demoJson.getString("AttrID"));
					}else if (key.equals("IndicateBell")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmIndicateBell(demoJson.getString("AttrValue").trim());
						dlc.setmIndicateBellID(demoJson.getString("AttrID"));
					}else if (key.equals("TamperEnable")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmTamperEnable(demoJson.getString("AttrValue").trim());
						dlc.setmTamperEnableID(demoJson.getString("AttrID"));
					}else if (key.equals("AlarmLedEn")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmAlarmLedEn(demoJson.getString("AttrValue").trim());
						dlc.setmAlarmLedEnID(demoJson.getString("AttrID"));
					}else if (key.equals("LowPowerLedEn")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmLowPowerLedEn(demoJson.getString("AttrValue").trim());
						dlc.setmLowPowerLedEnID(demoJson.getString("AttrID"));
					}else if (key.equals("CommonSensitivity")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmCommonSensitivity(demoJson.getString("AttrValue").trim());
						dlc.setmCommonSensitivityID(demoJson.getString("AttrID"));
					}else if (key.equals("LED")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmLed(demoJson.getString("AttrValue").trim());
						dlc.setmLedID(demoJson.getString("AttrID"));
					}else if (key.equals("Volume")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmVolume(demoJson.getString("AttrValue").trim());
						dlc.setmVolumeID(demoJson.getString("AttrID"));
					}else if (key.equals("SensorVolume")) {
						// SensorVolume writes the same Volume fields as Volume, so if both keys
						// are present, the one iterated last wins.
						JSONObject demoJson=new JSONObject(value);
						dlc.setmVolume(demoJson.getString("AttrValue").trim());
						dlc.setmVolumeID(demoJson.getString("AttrID"));
					}
					else if (key.equals("RespSpeed")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmRespSpeed(demoJson.getString("AttrValue").trim());
						dlc.setmRespSpeedID(demoJson.getString("AttrID"));
					}
					else if (key.equals("Assoc")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmAssoc(demoJson.getString("AttrValue").trim());
						dlc.setmAssocID(demoJson.getString("AttrID"));
					}
					else if (key.equals("AssocMulti")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmAssocMulti(demoJson.getString("AttrValue").trim());
						dlc.setmAssocMultiID(demoJson.getString("AttrID"));
					}
					else if (key.equals("PC")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmPC(demoJson.getString("AttrValue").trim());
						dlc.setmPCID(demoJson.getString("AttrID"));
					}
					else if (key.equals("PV")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmPV(demoJson.getString("AttrValue").trim());
						dlc.setmPVID(demoJson.getString("AttrID"));
					}
					else if (key.equals("PW")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmPW(demoJson.getString("AttrValue").trim());
						dlc.setmPWID(demoJson.getString("AttrID"));
					}
					else if (key.equals("PM")) {
						JSONObject demoJson=new JSONObject(value);
						dlc.setmPM(demoJson.getString("AttrValue").trim());
						dlc.setmPMID(demoJson.getString("AttrID"));
					}else if (key.equals("NodesList")) {
						// NodesList is an array of node objects; each becomes a K1Sensor, and the
						// list replaces the device's node list.
						JSONArray NodesListArray = new JSONArray(value);
						int NodesListArrayLength = NodesListArray.length();
						List<K1Sensor> nodes = new ArrayList<K1Sensor>();
						//获取单个群组Nodeslist
						for (int i = 0; i < NodesListArrayLength; i++) {
							JSONObject nodeslistjson = new JSONObject(NodesListArray.getString(i));
							Iterator<String> nodeslistjsonKey=nodeslistjson.keys();
							K1Sensor dnc=new K1Sensor(mApp);
							while (nodeslistjsonKey.hasNext()) {
								String nodekey = nodeslistjsonKey.next().toString();
								String nodevalue = nodeslistjson.getString(nodekey).trim();
								nodekey=nodekey==null?"":nodekey;
								nodevalue=nodevalue==null?"":nodevalue; 
								nodevalue=nodevalue.trim();
								if (nodekey.equals("RF")) {
									dnc.setRfType(nodevalue) ;
								}
								else if (nodekey.equals("FTCode")) {
									// FTCode is read with getInt, so a non-numeric value throws
									// JSONException and aborts the whole parse into the failure
									// dialog.
									dnc.setFTCode(nodeslistjson.getInt(nodekey)) ;
								}
								else if (nodekey.equals("UUID")) {
									dnc.setUid(nodevalue);
								}
								else if (nodekey.equals("FuncType")) {
									dnc.setFuncType(nodevalue);
								}else if (nodekey.equals("Value")) {
									dnc.setValue(nodevalue);
								}
								else if (nodekey.equals("Unit")) {
									dnc.setUnit(nodevalue);
								}
								else if (nodekey.equals("ModeEnableList")) {
									dnc.setModeEnableList(nodevalue);
								}
								else if (nodekey.equals("Chime")) {
									dnc.setChime(nodevalue);
								}
								else if (nodekey.equals("AlarmDelayEnable")) {
									dnc.setAlarmDelay(nodevalue);
								}
								else if (nodekey.equals("UserName")) {
									dnc.setUserName(nodevalue);
								}
								else if (nodekey.equals("Update")) {
									dnc.setUpdate(nodevalue);
								}
								else if (nodekey.equals("Index")) {
									dnc.setIndex(nodevalue);
								}
								else if (nodekey.equals("THmode")) {
									dnc.setTHmode(nodevalue);
								}
								else if (nodekey.equals("noRepaetCheck")) {
									dnc.setNoRepaetCheck(nodevalue);
								}
								else if (nodekey.equals("newNick")) {
									// When newNick is "0", the user name becomes a default name
									// built from the FuncType and UserName already set on this
									// node, so the result depends on those keys being iterated
									// before newNick.
									if(nodevalue.equals("0")){
										dnc.setUserName(k1AnalyzeMsg.getDevDefaultName(getActivity(),dnc.getFuncType(),dnc.getUserName()));
									}
								}
							}
							nodes.add(dnc);
						}
						dlc.setmDevNodeslist(nodes);
					}
				}
				//单个device数据填充
				if(!groupList.contains(dlc.getmGid())){
					groupList.add(dlc.getmGid());
				}
				//其次把前面的数据更新
				for (int i = 0; i < groupList.size(); i++) {
					List<K1DeviceListCache> devicelc;
					devicelc = deviceListCache.get(groupList.get(i));
					if(devicelc==null){
						devicelc=new ArrayList<K1DeviceListCache>();
					}
					boolean isexists=false;

					for (int j = 0; j < devicelc.size(); j++) {
						if(groupList.get(i).equals(dlc.getmGid())){
							if(devicelc.get(j).getmDeviceId().equals(dlc.getmDeviceId())){
								devicelc.set(j,dlc);
								isexists=true;
							}
						}else{
							if(devicelc.get(j).getmDeviceId().equals(dlc.getmDeviceId())){
								devicelc.remove(j);
							}
							isexists=true;
						}
					}
					if(!isexists&&groupList.get(i).equals(dlc.getmGid())){
						devicelc.add(dlc);
					}
					deviceListCache.put(groupList.get(i),devicelc);
					// Written on every pass, so after the loop GROUP_INDEX is the last index as
					// text: with three groups it ends as "2".
					SystemUy.GROUP_INDEX=i+"";
					SystemUy.setK1AccessChache(dlc);
				}
				// Runs once for every element of DevicesList, and each run commits a replace with
				// K1ACOtherSettingFragment that can be undone with back.
				FragmentTransaction transaction = ftm.beginTransaction();
				// Expects the device's NodesList to have been parsed with at least one node; that
				// first node is cached for the settings screen.
				K1Sensor knodecache=dlc.getmDevNodeslist().get(0);
				SystemUy.setK1DevNodeChache(knodecache);
				Bundle bundle=new Bundle();
				bundle.putString("flag","1");
				K1ACOtherSettingFragment rd=new K1ACOtherSettingFragment();
				rd.setArguments(bundle);
				transaction.replace(R.id.content_frame, rd);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
			// Written back only after every device parsed without a JSONException; an early return
			// for another action skips this as well.
			SystemUy.setGroupList(groupList);
			SystemUy.putK1DeviceList(deviceListCache);
		} catch (JSONException e) {
			e.printStackTrace();
			// responseMsg has already cancelled the timer on this path, so this message is the
			// only failure notice the user sees.
			handler.sendEmptyMessage(SHOW_Failed);
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Matches the register in onCreate, so the fragment keeps receiving events after onStop
		// until it is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
}
