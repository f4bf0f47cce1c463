/*
 * Incoming-call screen. On view creation it blanks and hides the shared title bar and bottom bar,
 * then schedules a snapshot request after 1 s and an activity finish after 15 s on its Handler.
 * Snapshots arrive as CallSnapEvent through the bus registration done in the base class and are
 * cropped into the round preview. Decline answers 0 and finishes; accept reports the event to the
 * cloud with the timeStamp from the arguments, answers 1 and switches the host to fragment 0.
 */
package com.selnevik.db20.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.CallSnapEvent;
import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20CallFragment extends DB20BaseFragment implements
		View.OnClickListener {

	private static final Log LOG = Log.getLog();
	
	private LinearLayout call_ll;
	private RoundedImageView db20_call_pic;
	private RelativeLayout call_rl;
	private TextView call_load;
	private TextView call_con_tv;
	private LinearLayout settingLinearTimesyn;
	private LinearLayout settingLinearNetwork;
	private LinearLayout settingLinearGeneral;
	private LinearLayout setting_notification;
	private LinearLayout settingLinearOthers;
	private LinearLayout settingLinearPIR;
	private LinearLayout settingLinearRingtone;
	private LinearLayout settingLinearVoiceMessage;
	private Button call_decline_btn, accept_btn;
	private ImageView pic_imagv;
	
	private FragmentManager ftm;
	private View view;
	/**
	 * Event time read from the "timeStamp" argument; sent with the accept report.
	 */
	private long timeStamp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_call, container, false);
		ftm = this.getActivity().getSupportFragmentManager();
		initActionTitle();
		hideActionTitle();
		hideMainBottom();
		initView();
		// Delays are in milliseconds: 15*1000 = 15000 ms before TIME_OUT finishes the activity,
		// 1000 ms before the first snapshot.
		handler.sendEmptyMessageDelayed(TIME_OUT, 15*1000);
		handler.sendEmptyMessageDelayed(SNAPSHOT, 1000);
		

		// Applied once here because onConfigurationChanged only covers later changes.
		changeLayout(getResources().getConfiguration());
		return view;
	}

	private void initView() {
		Bundle bundle=getArguments();
		// Stays 0 when there are no arguments; getLong also returns 0 for a missing key.
		timeStamp=0;
		if(bundle!=null){
			timeStamp=bundle.getLong("timeStamp");
		}
		call_rl = (RelativeLayout) view.findViewById(R.id.db20_call_rl);
		call_ll = (LinearLayout) view.findViewById(R.id.db20_call_llt);
		db20_call_pic = (RoundedImageView) view
				.findViewById(R.id.db20_call_pic);
		call_load = (TextView) view.findViewById(R.id.db20_call_load_tv);
		call_con_tv = (TextView) view.findViewById(R.id.db20_call_con_tv);
		call_decline_btn = (Button) view
				.findViewById(R.id.db20_call_decline_btn);
		accept_btn = (Button) view.findViewById(R.id.db20_call_accept_btn);
		pic_imagv = (ImageView) view.findViewById(R.id.db20_call_pic_imagv);

		call_decline_btn.setOnClickListener(this);
		accept_btn.setOnClickListener(this);

	}

	private void initActionTitle() {
		
		
		setActionTitle();
		RelativeLayout tl = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		ImageButton back = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		TextView cenText=(TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		
		cenText.setVisibility(View.GONE);
	
		back.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DB20Finish();
					
			}
		});
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Sets a 5 dp top margin on the call block in landscape. In portrait it uses a 100 dp top
	 * margin and 15 dp bottom padding on the status text. Any other orientation leaves the layout
	 * unchanged.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) call_rl
					.getLayoutParams();
			params.setMargins(0,
					SystemUtility.dip2px(mContext, 5), 0, 0);
			call_rl.setLayoutParams(params);
		
			
			call_con_tv.setPadding(0, 0, 0, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) call_rl
					.getLayoutParams();
			params.setMargins(0,
					SystemUtility.dip2px(mContext, 100), 0, 0);
			call_rl.setLayoutParams(params);
			call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(mContext, 15));
		}
	}
	

	
    /**
     * Message codes for the handler below; SNAPSHOT_PIC is matched but triggers no action.
     */
    private final int SNAPSHOT = 0;  
    private final int SNAPSHOT_PIC = 1;
    private final int TIME_OUT = 2;
    
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SNAPSHOT:
				// Asks the native layer for a snapshot.
				NativeAgent.getInstance().avSnapshot();
				break;

			case TIME_OUT:
				getActivity().finish();
				break;
			case SNAPSHOT_PIC:
				break;
			}
		}
	};
	
	/**
	 * Crops the centre square using the bitmap height as the side. For example, 1280x720 gives an
	 * x offset of (1280-720)/2 = 280 and a 720x720 crop. It then hides the loading text, shows the
	 * overlay image and sets the connected message.
	 */
	public void onEventMainThread(CallSnapEvent event)
	{
		Bitmap bit=event.getBmp();
		if(bit==null || db20_call_pic==null)return;
		// crop the centre square of the snapshot
		int width = bit.getHeight();
		Bitmap clip=Bitmap.createBitmap(bit, (bit.getWidth()-width)/2, 0, width, width);
		db20_call_pic.setImageBitmap(clip);
		call_load.setVisibility(View.GONE);
		pic_imagv.setVisibility(View.VISIBLE);
		call_con_tv.setText(com.module.base.R.string.db20_call_connect_succ);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message, so neither a queued TIME_OUT nor a SNAPSHOT
		// runs after destruction.
		handler.removeCallbacksAndMessages(null);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the sensor or user decide orientation again; changeLayout adjusts when it changes.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_call_decline_btn:
			// avAnswer(0) rejects the call before the activity closes.
			NativeAgent.getInstance().avAnswer(0);
			getActivity().finish();
			break;
		case R.id.db20_call_accept_btn:
			// Reports item event "35" with the stored timestamp before answering with 1 and
			// showing fragment 0.
			sendSetHaveRead("35",timeStamp+"");
			NativeAgent.getInstance().avAnswer(1);
			DB20MainActivity activity=(DB20MainActivity) getActivity();
			activity.startFragment(0);
		
		default:
			break;
		}
		
	}
	
	/**
	 * POSTs {token, device_id, itemEvent, timeStamp} as JSON to the cloud alarm-info URL, using
	 * the SSL factory from SystemUtility. The token comes from the MemoryCache key "Cloud_token".
	 * If UTF-8 encoding fails nothing is sent, and replies are only passed on to the superclass
	 * handlers.
	 */
	private void sendSetHaveRead(String item_event, String timestamp) {
		String sIPAddress = SystemUtility.getCloudSetAlarmInfoUrl();
		AsyncHttpClient client;
		client = new AsyncHttpClient();
		SSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sslSocketFactory);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", MainApplication.getInstance()
					.getMemoryCache().get("Cloud_token"));
			 jsonObject.put("device_id", gid);
			jsonObject.put("itemEvent", item_event);
			jsonObject.put("timeStamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity se = null;
		try {
			se = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
			se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (se == null) {
			return;
		}
		client.post(mContext, sIPAddress, se, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
					}
				});
	}
	
	/**
	 * Returns true on every back press; what the host does with that value is defined alongside
	 * DB20Fragment.
	 */
	@Override
    public boolean onBack() {
        return true;
    }	
}
