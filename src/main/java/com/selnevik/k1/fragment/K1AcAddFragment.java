/*
 * Lists the accessory types that can be added to the current gateway and opens the matching setup
 * screen when one is tapped. onCreate reads the gateway id. onCreateView inflates the list, wires
 * every row and the activity's title-bar back button to one onClick handler, and shows the Z-Wave
 * row when the cached capability JSON reports RF model 7. Most rows open a shared linkage guide
 * with a short type code as its argument, while Hue and Z-Wave open their own fragments. Each
 * choice replaces content_frame and is added to the back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.k1.hue.HueAddFragment;
import com.selnevik.selnevik.R;

import org.json.JSONException;
import org.json.JSONObject;

public class K1AcAddFragment extends k1AccessoriesBaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated list; initView looks up every row inside it, so it must be assigned
	 * before initView runs.
	 */
	private View view;
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	private RelativeLayout mContact_rl;
	private RelativeLayout mMontionDetection_rl;
	private RelativeLayout mSiren_rl;
	private TextView menuLeftName;
	private RelativeLayout mSmoke_rl;
	private RelativeLayout mWaterDetector_rl;
	private RelativeLayout mKeypad_rl;
	private RelativeLayout mReader_rl;
	private RelativeLayout mTemp_el;
	private RelativeLayout outdoor_leypad_rl;
	private RelativeLayout ir_beam_rl;
	private RelativeLayout outdoor_siren_rl;
	private RelativeLayout hue_rlt;
	private RelativeLayout glass_break_rl;
	private RelativeLayout mZWave_rl;
	/**
	 * Gateway id from the app cache; initView prefixes it to "device_cap" to find this gateway's
	 * capability JSON in the memory cache.
	 */
	private String deviceID;
	private K1AccessoriesDetectorCommonLinkageGuideFragment k1GuideFragment;
	private FragmentManager ftm;
	/**
	 * Started in onCreateView and reassigned and committed by the Hue and Z-Wave branches of
	 * onClick; startFragment uses its own local transaction instead.
	 */
	private FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the id is ready when initView builds the cache
		// key.
		deviceID = mApp.getCache().getGid();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView needs this view to find the rows, while initActionTitle reaches the title bar
		// through the activity instead.
		view = inflater.inflate(R.layout.k1_fragment_ac_add, null);
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();
		return view;
	}
	
	private void hideAccessorines(){
		mTemp_el.setVisibility(View.GONE);
		outdoor_leypad_rl.setVisibility(View.GONE);
		glass_break_rl.setVisibility(View.GONE);
	}

	private void initActionTitle() {
		showActionTitle();
		// These widgets belong to the activity's title bar, not to this fragment's layout, so they
		// are found through getActivity().
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		menuLeftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		menuLeftName.setVisibility(View.VISIBLE);
		menuLeftName.setText(com.module.base.R.string.k1_add_accessories);
		
		actionBack.setImageResource(R.drawable.k1_accessories_black_back);
		// With this fragment as listener, back taps reach the action_menuAndback case of onClick.
		actionBack.setOnClickListener(this);
		
		ImageButton rightAdd = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		rightAdd.setVisibility(View.GONE);
		
	}

	private void initView() {
		mContact_rl = (RelativeLayout) view.findViewById(R.id.contact_rl);
		mMontionDetection_rl = (RelativeLayout) view.findViewById(R.id.pir_rl);
		mSiren_rl = (RelativeLayout) view.findViewById(R.id.siren_rl);
		mReader_rl = (RelativeLayout) view.findViewById(R.id.rfid_rl);
		mTemp_el = (RelativeLayout) view.findViewById(R.id.temp_rl);
		mKeypad_rl = (RelativeLayout) view.findViewById(R.id.keypad_rl);
		mWaterDetector_rl = (RelativeLayout) view.findViewById(R.id.flood_rl);
		mSmoke_rl = (RelativeLayout) view.findViewById(R.id.smoke_rl); 
		mZWave_rl = (RelativeLayout) view.findViewById(R.id.zwave_rl);
		outdoor_leypad_rl = (RelativeLayout) view.findViewById(R.id.outdoor_keypad_rl);
		ir_beam_rl = (RelativeLayout) view.findViewById(R.id.ir_beam_rl);
		outdoor_siren_rl = (RelativeLayout) view.findViewById(R.id.outdoor_siren_rl);
		glass_break_rl = (RelativeLayout) view.findViewById(R.id.glass_break_rl);
		hue_rlt = (RelativeLayout) view.findViewById(R.id.hue_rl);
		// Every row shares this listener, and onClick tells the rows apart by view id.
		mContact_rl.setOnClickListener(this);
		mMontionDetection_rl.setOnClickListener(this);
		mSiren_rl.setOnClickListener(this);
		mReader_rl.setOnClickListener(this);
		mTemp_el.setOnClickListener(this);
		mKeypad_rl.setOnClickListener(this);
		mWaterDetector_rl.setOnClickListener(this);
		mSmoke_rl.setOnClickListener(this);
		mZWave_rl.setOnClickListener(this);
		outdoor_leypad_rl.setOnClickListener(this);
		ir_beam_rl.setOnClickListener(this);
		outdoor_siren_rl.setOnClickListener(this);
		glass_break_rl.setOnClickListener(this);
		hue_rlt.setOnClickListener(this);
		
		String rfModel;
		try {
			String mapCap = mApp.getMemoryCache().get(
					deviceID + "device_cap");
			// A missing or empty entry leaves rfModel null, so the Z-Wave row keeps the visibility
			// it has in the layout.
			if (mapCap == null || mapCap.length() == 0) {
				rfModel = null;
			} else {
				JSONObject mRfModelObject;
				mRfModelObject = new JSONObject(mapCap);
				// For {"rf_model":"7"} this yields "7" and the row is shown; if the key is absent,
				// getString throws JSONException, the catch below logs it and the row is left as
				// it is.
				rfModel = mRfModelObject.getString("rf_model");
			}
			// the Z-Wave entry is only shown for RF model 7
			if (rfModel != null && Integer.valueOf(rfModel) == 7) {
				mZWave_rl.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	private void startFragment(String guideName){
		// Each call needs a fresh transaction because a FragmentTransaction can be committed only
		// once.
		FragmentTransaction ft =  ftm.beginTransaction();
		Bundle data = new Bundle();
		k1GuideFragment = new K1AccessoriesDetectorCommonLinkageGuideFragment();
		ft.replace(R.id.content_frame, k1GuideFragment);
		// The accessory type code reaches the guide fragment as its "guideName" argument.
		data.putString("guideName", guideName);
		k1GuideFragment.setArguments(data);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The back stack entry lets Back pop the guide and show this list again.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		// Twelve rows pass a type code to the shared guide. Hue and Z-Wave open dedicated
		// fragments without arguments. The title-bar back button is handled here as well.
		switch (v.getId()) {
		case R.id.contact_rl:
			startFragment("SD");//add Magneatic
			break;
		case R.id.keypad_rl:
			startFragment("KP");//add keypad
			break;
		case R.id.pir_rl:
			startFragment("SI");//Add Pir
			break;
		case R.id.outdoor_keypad_rl:
			startFragment("1");//outdoor keypad
			break;
		case R.id.rfid_rl:
			startFragment("RF");//Add rfid
			break;
		case R.id.siren_rl:
			startFragment("CS");//siren
			break;
		case R.id.ir_beam_rl:
			startFragment("SG");//IR Beam
			break;
		case R.id.smoke_rl:
			startFragment("SM");//Smoke
			break;
		case R.id.temp_rl:
			startFragment("TPHU");//Temperature humidity
			break;
		case R.id.outdoor_siren_rl:
			startFragment("2");//Outdoor Siren
			break;
		case R.id.flood_rl:
			startFragment("SF");//Add watter detector
			break;
		case R.id.glass_break_rl:
			startFragment("3");//add glass break
			break;
		case R.id.hue_rl:
			// Uses the same replace, fade and back stack steps as startFragment, but with Hue's
			// own add screen.
			HueAddFragment hueAddFragment = new HueAddFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, hueAddFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.zwave_rl:
			K1AccessoriesZWaveLinkageGuideFragment k1AccessoriesZWaveLinkageGuideFragment = new K1AccessoriesZWaveLinkageGuideFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, k1AccessoriesZWaveLinkageGuideFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
			
		case com.module.cloud.R.id.action_menuAndback:
			// Back handling is delegated to the inherited onBack.
			onBack();
			break;

		default:
			break;
		}
	}

}
