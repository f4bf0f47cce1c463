/*
 * Shows one Z-Wave child node, passed in with setData, and lets the user rename and control it.
 * initView picks the rows to show from the node's function type and fills them from the node's
 * stored value. Switch and slider changes are sent at once as "smart_sw_ctrl" commands carrying
 * the node's uid. The name field is refilled from the node on every resume; onBack sends a rename
 * only when the text differs from the stored name, then pops the fragment. setData must run before
 * the view is created, since initView and initActionTitle read the node.
 */
package com.selnevik.k1.zwave;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.base.database.K1Sensor;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1ZwaveChildrenNodesFragment extends K1BaseFragment implements
		OnClickListener {
	private static final Log LOG = Log.getLog();
	/**
	 * Node being shown; its user name is updated in place when onBack detects a rename.
	 */
	private K1Sensor mSensor;
	private View view;
	private ImageButton actionBack;
	private LinearLayout back_lyt;
	private ImageButton actionRightEdit;
	private K1ZwaveSetWindow menuWindow;
	private EditText access_name_ed;
	private ImageView access_name_ed_delete, access_name_ed_editx;
	private SwitchButton mSwitchBtn;
	private TextView seek_num_tv, ch_value_tv, name2_tv, name3_tv, value2_tv,
			value3_tv;
	private SeekBar seekbar;
	private RelativeLayout ch_node_rlt, ch_node_rlt2, ch_node_rlt3;
	private String mode, typeFun;
	/**
	 * Dimmer level in 0..100, kept in step with the slider so the value sent on release is the one
	 * last shown.
	 */
	private int mValue = 0;
	private int TMS = 0, TSP = 1, TFM = 2;

	public void setData(K1Sensor sensor) {
		// Must be called before onCreateView, which dereferences the node.
		this.mSensor = sensor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zwave_children_node, null);
		initView();
		showActionTitle();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Text typed before a pause is replaced by the stored name when the fragment resumes.
		updateAssocDevice();
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		// The title keeps its previous text when the node has no name.
		if (null != mSensor.getUserName()) {
			titleName.setText(mSensor.getUserName());
		}
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRightEdit.setVisibility(View.GONE);
	}

	private void initView() {
		back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(this);

		access_name_ed = (EditText) view.findViewById(R.id.zwave_name_ed);
		access_name_ed_delete = (ImageView) view
				.findViewById(R.id.zwave_delate_imagv);
		access_name_ed_editx = (ImageView) view
				.findViewById(R.id.zwave_name_imagv);
		ByteLimitWatcher nameLimitWatcher = new ByteLimitWatcher(access_name_ed);
		access_name_ed.addTextChangedListener(nameLimitWatcher);
		access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// On Done, focus moves to the container and the keyboard is hidden, so the field
				// loses focus and its icons swap back; returning false leaves the event
				// unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					back_lyt.setFocusable(true);
					back_lyt.setFocusableInTouchMode(true);
					back_lyt.requestFocus();
					back_lyt.findFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		access_name_ed.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The delete icon shows while editing and the pencil icon otherwise, so exactly
				// one of them is visible.
				if (hasFocus) {
					access_name_ed_delete.setVisibility(View.VISIBLE);
					access_name_ed_editx.setVisibility(View.GONE);
				} else {
					access_name_ed_delete.setVisibility(View.GONE);
					access_name_ed_editx.setVisibility(View.VISIBLE);
				}
			}
		});
		access_name_ed_editx.setOnClickListener(this);
		access_name_ed_delete.setOnClickListener(this);

		ch_node_rlt = (RelativeLayout) view.findViewById(R.id.ch_node_rlt);
		ch_node_rlt2 = (RelativeLayout) view.findViewById(R.id.ch_node_rlt2);
		ch_node_rlt3 = (RelativeLayout) view.findViewById(R.id.ch_node_rlt3);
		mSwitchBtn = (SwitchButton) view.findViewById(R.id.SwitchBtn);
		LinearLayout p_bright_llt = (LinearLayout) view
				.findViewById(R.id.p_bright_llt);
		seekbar = (SeekBar) view.findViewById(R.id.seekbar1);
		TextView ch_name_tv = (TextView) view.findViewById(R.id.ch_name_tv);
		seek_num_tv = (TextView) view.findViewById(R.id.seek_num_tv);
		ch_value_tv = (TextView) view.findViewById(R.id.ch_value_tv);
		name2_tv = (TextView) view.findViewById(R.id.name2_tv);
		name3_tv = (TextView) view.findViewById(R.id.name3_tv);
		value2_tv = (TextView) view.findViewById(R.id.value2_tv);
		value3_tv = (TextView) view.findViewById(R.id.value3_tv);
		ch_name_tv.setText(mSensor.getUserName());
		typeFun = mSensor.getFuncType();
		// A maximum of 100 matches the 0..100 clamp applied to dimmer values below.
		seekbar.setMax(100);
		// An absent value becomes an empty string, so the equals checks below need no null test.
		String model = "";
		String productModel = mSensor.getValue();
		if (null != productModel) {
			model = productModel;
		}
		// The function type is matched by substring in this order, and the first match wins: SD,
		// PS or LC, DM, TMS, TFM, TSP. A type containing none of these leaves the rows as the
		// layout defines them. getFuncType must not return null here.
		if (typeFun.contains("SD")) {
			ch_node_rlt.setVisibility(View.VISIBLE);
			ch_value_tv.setVisibility(View.VISIBLE);
			ch_name_tv.setVisibility(View.VISIBLE);
			ch_name_tv.setText("Value");
			// Any value other than "0" or "1" leaves the value text unset.
			if (model.equals("0")) {
				ch_value_tv.setText("Close");
			} else if (model.equals("1")) {
				ch_value_tv.setText("Open");
			}
		} else if (typeFun.contains("PS") || typeFun.contains("LC")) {
			ch_node_rlt.setVisibility(View.VISIBLE);
			ch_name_tv.setText("On/Off");
			p_bright_llt.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(View.VISIBLE);
			// Only "255" counts as on; "0", empty or any other value shows off, matching the 255
			// and 0 the switch sends.
			if (model.equals("255")) {
				mSwitchBtn.setChecked(true);
			} else {
				mSwitchBtn.setChecked(false);
			}
		} else if (typeFun.contains("DM")) {
			p_bright_llt.setVisibility(View.VISIBLE);
			ch_node_rlt.setVisibility(View.GONE);
			// The value must be a decimal integer string. For example, "150" becomes 100 and shows
			// "100%", and "-5" becomes 0; an empty value skips the label and leaves the progress
			// at 0.
			if (null != model && model.length() > 0) {
				mValue = Integer.valueOf(model);
				if (mValue < 0) {
					mValue = 0;
				}
				if (mValue > 100) {
					mValue = 100;
				}
				seek_num_tv.setText(mValue + "%");
			}
			// Set before the slider listener is attached, so the initial position sends no
			// command.
			seekbar.setProgress(mValue);
		} else if (typeFun.contains("TMS")) {
			ch_node_rlt.setVisibility(View.VISIBLE);
			ch_name_tv.setText("Mode");
			p_bright_llt.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(View.GONE);
			ch_value_tv.setVisibility(View.VISIBLE);
			mode = mSensor.getTHmode();
			if (null != mode && !mode.isEmpty()) {
				// Modes 1 to 4 map to Heat, Cool, Auto and Auxiliary/Emergency Heat; any other
				// number leaves the text unset.
				int modeInt = Integer.valueOf(mode);
				if (modeInt == 1) {
					ch_value_tv.setText("Heat");
				} else if (modeInt == 2) {
					ch_value_tv.setText("Cool");
				} else if (modeInt == 3) {
					ch_value_tv.setText("Auto");
				} else if (modeInt == 4) {
					ch_value_tv.setText("Auxiliary/Emergency Heat");
				}
			}
		} else if (typeFun.contains("TFM")) {
			ch_node_rlt.setVisibility(View.VISIBLE);
			ch_name_tv.setText("State");
			p_bright_llt.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(View.VISIBLE);
			ch_node_rlt2.setVisibility(View.VISIBLE);
			name2_tv.setText("Mode");
			// These row texts are fixed strings, not read from the node.
			value2_tv.setText("Low");
		} else if (typeFun.contains("TSP")) {
			ch_node_rlt.setVisibility(View.VISIBLE);
			ch_name_tv.setText("State");
			p_bright_llt.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(View.VISIBLE);
			ch_node_rlt2.setVisibility(View.VISIBLE);
			name2_tv.setText("Scale");
			value2_tv.setText("C");
			ch_node_rlt3.setVisibility(View.VISIBLE);
			name3_tv.setText("Value");
			value3_tv.setText("15");
		}

		// Attached after the initial setChecked above, so restoring the stored state sends
		// nothing; later toggles send 255 for on and 0 for off.
		mSwitchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean blean) {
						if (blean) {
							sendSetSmartSW("smart_sw_ctrl", mSensor.getUid(),
									"255");
						} else {
							sendSetSmartSW("smart_sw_ctrl", mSensor.getUid(),
									"0");
						}
					}
				});

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				// A command goes out only once, on release, with the last level from
				// onProgressChanged; for example, dragging to 40 sends "40".
				sendSetSmartSW("smart_sw_ctrl", mSensor.getUid(), "" + mValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {

			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				seek_num_tv.setText(progress + "%");
				// Also runs for programmatic setProgress calls, keeping the label and mValue in
				// step.
				mValue = progress;
			}
		});

		ch_node_rlt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ch_node_rlt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	private void updateAssocDevice() {
		access_name_ed.setText(mSensor.getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.module.cloud.R.id.action_menuAndback:
				onBack();
				break;
			case R.id.back_lyt:
				// Tapping the background moves focus off the name field and hides the keyboard,
				// the same as Done.
				back_lyt.setFocusable(true);
				back_lyt.setFocusableInTouchMode(true);
				back_lyt.requestFocus();
				back_lyt.findFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				break;
			case R.id.zwave_delate_imagv:
				access_name_ed.setText("");
				break;
			case R.id.zwave_name_imagv:
				// The pencil icon focuses the field, puts the cursor after the last character and
				// opens the keyboard.
				access_name_ed.setFocusable(true);
				access_name_ed.setFocusableInTouchMode(true);
				access_name_ed.requestFocus();
				access_name_ed.findFocus();
				access_name_ed.setSelection(access_name_ed.getText().length());
				InputMethodManager imms = (InputMethodManager) access_name_ed
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imms.showSoftInput(access_name_ed, 0);
				break;
			default:
				break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				default:
					break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onBack() {
		InputMethodManager imm11 = (InputMethodManager) access_name_ed
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving so it does not stay over the previous screen.
		imm11.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
		String ed_Name = access_name_ed.getText().toString();
		if (null == ed_Name) {
			ed_Name = "";
		}
		// Example: with stored "Lamp" and field text "Hall lamp", the node takes the new name and
		// one entry {"UUID": uid, "UserName": "Hall lamp"} is sent; an unchanged name sends
		// nothing. A JSONException from put is printed, and the entry is still sent.
		if (!ed_Name.equals(mSensor.getUserName())) {
			mSensor.setUserName(ed_Name);
			JSONArray updateArray = new JSONArray();
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("UUID", mSensor.getUid());
				jobj.put("UserName", ed_Name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateArray.put(jobj);
			sendSetUpdateNodes(updateArray);
		}
		// The fragment is popped whether or not a rename was sent.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

}
