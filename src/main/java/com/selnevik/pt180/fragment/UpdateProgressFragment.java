/*
 * Shows a firmware update as a timed progress ring and ends in a success or failure dialog.
 * onCreate registers for bus events and remembers the device's firmware version. onResume starts
 * two handler loops: a pulsing image and the ring ticker runnable2. Device responses arrive in
 * onEventMainThread, which reads memory-cache keys to set isInstall and, once the device reports
 * completion, sets installSuccess so runnable2 runs the ring to 100 and posts LEARN_Finish. If the
 * ticker reaches 95 first, UPDATE_FAILED is posted instead, and onStop clears every pending
 * callback and message.
 */
package com.selnevik.pt180.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class UpdateProgressFragment extends PT180BaseFragment {
	private static final Log LOG = Log.getLog();
	private View view ;
	private FragmentManager ftm ;
    private RoundProgressBar roundProgressBar;
    private TextView insta_tv;
    private ImageButton actionok;
    private ImageView mImageView;
    /**
     * Ring value from 0 to 100, advanced only by runnable2; reset in onCreate and when the success
     * message is handled.
     */
    private int progress = 0;
    /**
     * Becomes true once the device reports the install stage; it switches the label to installing
     * and is required before success can be declared.
     */
    private boolean isInstall = false;
    private boolean isOnline = false;
    private TextView menu_tv;
	private final static int UPDATE_FAILED = 0;
	private String stage;
    /**
     * Gates device responses and the final success message. It is true from onResume and false
     * after onStop or once completion is posted, so success is handled once.
     */
    private boolean isCheck;
    private Dialog build;
    private String mdownloading;
    private String minstalling;
    private RelativeLayout group;
	private String currentGid;
	private String old_Fw;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.view = inflater.inflate(R.layout.pt180_fragment_update_progress, null);
    	ftm = getActivity().getSupportFragmentManager();
         initActionTitle();
         hideMainBottom();
         initView();
    	return this.view;
    }
    private void initActionTitle() {
    	hideActionTitle();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		currentGid = getCache().getGid();
		// Baseline version: onResume treats a different cached version as a sign that the new
		// firmware is running.
		old_Fw = mMemoryCache.get(currentGid+"fw_version");
		progress = 0;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	PT180MainActivity.isUpdating = true;
    	if(!PT180MainActivity.IS_PT180_H){
    		sendGetDeviceInfo();
    	}
    	isCheck = true;
    	mdownloading = getResources().getString(com.module.base.R.string.pt180_set_other_update_downloading);
        minstalling = getResources().getString(com.module.base.R.string.pt180_set_other_update_installing);
    	Account account = MainApplication.AccountManager.getAccount(currentGid);
    	String mfw_version = mMemoryCache.get(currentGid+"fw_version");
    	// Both versions must be present and differ, and the device must also be online and already
    	// in the install stage.
    	if(mfw_version!=null && old_Fw!=null && !mfw_version.equals(old_Fw)){
    		if(account.getOnline() == 1 && isInstall){
 				isOnline = true;
 			}
    	}
    	// The first fade runs at 100 ms and the first ticker step at 500 ms; both keep reposting
    	// themselves until onStop.
    	handler.postDelayed(runnable,100);
    	handler.postDelayed(runnable2,500);
    }   
     
     Runnable runnable = new Runnable() {
		public void run() {
			  mImageView=(ImageView) view.findViewById(R.id.imageView1); 
			  ObjectAnimator anim = ObjectAnimator.ofFloat(mImageView, "alpha", 1f,0f, 1f);
			  anim.setDuration(3000);
			  anim.start();
			  // Reposts at the animation length, so the image keeps pulsing 1→0→1.
			  handler.postDelayed(runnable, 3000);
			 }
	};
	private int indexMax = 0;
	private boolean installSuccess = false;
	/**
	 * Progress captured when success arrived, used to size the remaining steps.
	 */
	private int temp_progress = 0;
	// Advances the progress ring on a timer, polling the device while waiting; finishes quickly once the install succeeded
    Runnable runnable2 = new Runnable() {
		public void run() {
			if(!installSuccess){
			// Timeline: 49 ticks of 1 s, then 30 ticks of 2 s and 15 ticks of 4 s, both with
			// polling, so failure at 95 comes about 169 s after the first tick.
			progress++;
			if (progress < 50) {
				handler.postDelayed(runnable2, 1000);
			}else if(progress < 80){
				sendGetDeviceInfo();
				handler.postDelayed(runnable2, 2000);
			}else if(progress < 95){
				handler.postDelayed(runnable2, 4000);
				sendGetDeviceInfo();
			}else{
				LOG.e("tag", "progress = "+progress);
				insta_tv.setText("failed");
				handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
			}
			if (progress < 95 && isInstall == true) {
				insta_tv.setText(minstalling+"...");
			}else if (progress < 95){
				insta_tv.setText(mdownloading+"...");
			}
			roundProgressBar.setProgress(progress);
			 }else{
				 if(temp_progress == 0){
					 temp_progress = progress;
				 }
				 LOG.e("temp", "progress = "+progress+",,temp = "+temp_progress);
				 // Spreads the remaining steps over about 3 s: from 40, 3000/60 gives 50 ms per
				 // step for 60 steps.
				 handler.postDelayed(runnable2,3000/(100-temp_progress));
				 progress++;
				 roundProgressBar.setProgress(progress);
				 // Clearing isCheck keeps the finish message from being posted twice.
				 if(progress == 100 && isCheck){
					 handler.removeCallbacks(runnable2);
					 roundProgressBar.setProgress(100);
					 isCheck = false;
					 handler.sendEmptyMessageDelayed(LEARN_Finish, 200);
				 }
			 }
			}
	};
	private final static int LEARN_Finish = 6;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEARN_Finish:
				progress = 0;
				showBuild(getString(com.module.base.R.string.pt180_set_other_update_success), true);
				break;
				
			case UPDATE_FAILED:
				showBuild(getString(com.module.base.R.string.pt180_set_other_update_fail), false);
				break;
			}
		}

	};
    private void initView(){
    	insta_tv = (TextView) this.view.findViewById(com.module.wdb80.R.id.textView3);
    	roundProgressBar = (RoundProgressBar)view.findViewById(com.module.wdb80.R.id.roundProgressBar);
    	roundProgressBar.setOnClickListener(this);
    	roundProgressBar.setProgress(progress);
    	insta_tv.setText("Connecting...");
    }
    
	public void onEvent(EventMessage event) {}
    
	/**
	 * Each response re-reads the cache; the model flag chooses which keys are interpreted.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		LOG.e("msg................"+event.getMsg());
		if(isCheck){
			if(PT180MainActivity.IS_PT180_H){
				updateViewDevice_H();
			}else{
				updateViewDevice();
			}
		}
	}
    
	public void onEventMainThread(ViewUpdatePageEvent event) {
		Account account = event.getAccount();
		if(account.getGid().equals(currentGid))
			if(account.getOnline() == 1 && isInstall){
				isOnline = true;
			}
	}

 
	private String inprogress;
	private void updateViewDevice_H() {
		String percentage = mMemoryCache.get(currentGid+"fw_dl_percentage");
		inprogress = mMemoryCache.get(currentGid+"fw_dl_inprogress");
		// The percentage only counts while a download is in progress ("1") and before install
		// starts; 100 moves to install, and lower values keep downloading.
		if (percentage!=null && percentage.length() != 0 ) {
			if(inprogress!=null && inprogress.equals("1") && !isInstall){
			int tempProgress_percent = Integer.valueOf(percentage);
			if(tempProgress_percent < 100){
				indexMax = tempProgress_percent;
				isInstall = false;
			
			}else if(tempProgress_percent == 100){
				indexMax = 100;
				isInstall = true;
			}
			}

		}
		Account account = MainApplication.AccountManager.getAccount(currentGid);
		// Success for this model means the device is online again, no download is in progress, the
		// install stage was reached and the percentage is back at "0".
		if(account.getOnline() == 1 && "0".equals(inprogress) && isInstall && "0".equals(percentage)){
			indexMax = 100;
			installSuccess = true;
			// Removing first keeps a single ticker chain, and the repost 1 s later runs the
			// success branch.
			handler.removeCallbacks(runnable2);
			handler.postDelayed(runnable2,1000);
		}
		
		
	}




	private void updateViewDevice() {
			stage = mMemoryCache.get(currentGid+"stage");
			LOG.e("stage 180--::"+stage);
			if (stage!=null && stage.length() != 0 ) {
				// Reads the number before "/": "5/12" gives 5, still downloading, and "12/12"
				// gives 12, installing.
				int tempProgress = Integer.valueOf(stage.substring(0, stage.indexOf("/")));
				if (tempProgress < 12) {
					isInstall = false ;
				} else {
					isInstall = true ;
				}
			}
			// Back online after the install stage (isOnline, set by ViewUpdatePageEvent) is the
			// legacy success; the ring then finishes like the PT180H path.
			if (isOnline && !installSuccess) {
				installSuccess = true;
				handler.removeCallbacks(runnable2);
				handler.postDelayed(runnable2, 1000);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.wdb80.R.id.roundProgressBar:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isCheck = false;
		// The null token removes both runnables and any pending LEARN_Finish or UPDATE_FAILED, so
		// no dialog appears after leaving.
		handler.removeCallbacksAndMessages(null);
		PT180MainActivity.isUpdating = false;
	}
	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
	private void showBuild(String str,final boolean flag) {		
		// Only one result dialog is kept; a previous one is dismissed first.
		if (build!=null) {
			build.dismiss();
}
		
build = new Dialog(getActivity(), R.style.dialog);
build.show();

Window window = build.getWindow();
window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);

window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
// Outside taps are ignored, so the user must press OK, which also leaves the screen.
build.setCanceledOnTouchOutside(false);

TextView text = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
ProgressBar step3Bar =(ProgressBar)build.findViewById(com.module.base.R.id.step3_progressBar);
ProgressBar connBar =(ProgressBar)build.findViewById(R.id.progressBar_conn);
step3Bar.setVisibility(View.GONE);
connBar.setVisibility(View.GONE);
text.setText(str);


Button btn_button1 = (Button) build.findViewById((com.module.cloud.R.id.wifi_other_dialog_CANCEL_1));
btn_button1.setText(R.string.selnevik_ok);
btn_button1.setBackgroundResource(R.drawable.pt180_btn_wifi_yellow_selector);
btn_button1.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
btn_button1.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View v) {
	if (flag) {
		// On success the stage is reset to "0/12" and the device list is requested again with the
		// cached credentials before leaving.
		mMemoryCache.set(currentGid+"stage", "0/12");
		String username = mApp.getCache().getUsername();
		String password = mApp.getCache().getPassword();
		EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, 
						password));
		build.dismiss();
		pt180Finish();
	}else{
		build.dismiss();
		pt180Finish();
	}
}
});
	}

 
}
