/*
 * Lets the user send one Z-Wave configuration parameter to the device whose id is given to the
 * constructor. Two K1ZwavePopupWindow menus set shared fields: one picks default or customize mode
 * (Default), the other picks the size code (size). The OK button in the activity title bar reads
 * the parameter-number and value fields, calls sendSmartZwaveConfig with arguments that depend on
 * the mode, then pops the back stack. The close button pops the back stack without sending
 * anything.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

@SuppressLint("ValidFragment")
public class k1ZwaveConfigurationFragment extends K1BaseFragment implements
		View.OnClickListener {
	private View view;
	private static final Log LOG = Log.getLog();
	private K1ZwavePopupWindow menuWindow;
	private ImageButton actionBack;
	private RelativeLayout value_rl ,size_rl;
	private TextView default_tv, size_tv;
	private EditText number,value_tv;
	private final String mDeviceId;
	/**
	 * Mode flag: 1 (the starting value) is customize and 0 is default; only itemsDefaultOnClick
	 * changes it.
	 */
	private int Default = 1;
	/**
	 * Size code sent in customize mode. It stays "0" until a button in the size popup is picked.
	 */
	private String size = "0";

	/**
	 * The id stays fixed for the fragment's life and is the first argument of every send.
	 */
	public k1ZwaveConfigurationFragment(String mDId) {
		this.mDeviceId = mDId;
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

		// initView must follow the inflate because it looks up the rows in view.
		view = inflater.inflate(R.layout.zwave_frag_configuration, null);
		initView();
		showActionTitle();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView centerTextView = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		centerTextView.setVisibility(View.VISIBLE);
		centerTextView.setTextColor(getResources().getColor(
                R.color.k1_actionbar_text));
		centerTextView.setText(com.module.base.R.string.k1_zwave_configuration);
		actionBack.setImageResource(R.drawable.k1_setting_close);
		actionBack.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
		actionBack.setOnClickListener(this);
		ImageButton actionRightEdit = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_right_right_image);
		// The shared right-hand title button is made visible here and turned into this screen's OK
		// button.
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setImageResource(R.drawable.k1_a_ok);
		actionRightEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default mode sends an empty size with the literal value "default". Customize
				// mode sends the chosen size code with the typed value. The screen closes after either
				// send.
				String value = value_tv.getText().toString();
				String Nub = number.getText().toString();
				String size1 = size;
				if (Nub == null)
					Nub = "";
				// Example: in default mode with parameter number "3", the call is (id, "3", "",
				// "default"). In customize mode with size "2" and value "10", it is (id, "3", "2",
				// "10").
				if (Default == 0) {
					sendSmartZwaveConfig(mDeviceId,Nub,"","default");
				} else {
					sendSmartZwaveConfig(mDeviceId,Nub,size1,value);
				}
				// Popping right after the send closes the screen whether or not the send succeeds.
				getFragmentManager().popBackStack();
			}
		});
	}

	private void initView() {
		RelativeLayout number_rl = (RelativeLayout) view
				.findViewById(R.id.parameterNub_rl);
		number = (EditText) view.findViewById(R.id.number_tv);
		RelativeLayout default_rl = (RelativeLayout) view
				.findViewById(R.id.default_rl);
		default_tv = (TextView) view.findViewById(R.id.default_tv);
		size_rl = (RelativeLayout) view.findViewById(R.id.size_rl);
		size_tv = (TextView) view.findViewById(R.id.size_tv);
		value_rl = (RelativeLayout) view.findViewById(R.id.value_rl);
		value_tv = (EditText) view.findViewById(R.id.value_tv);
		// Each tap builds a new popup with itemsOnClick and keeps it in menuWindow so the listener
		// can dismiss it.
		size_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化K1ZwavePopupWindow
				menuWindow = new K1ZwavePopupWindow(getActivity(), itemsOnClick, "1",1);
				// 显示窗口
				menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		// Same pattern as the size row, but it uses itemsDefaultOnClick to pick the mode.
		default_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化K1ZwavePopupWindow
				menuWindow = new K1ZwavePopupWindow(getActivity(), itemsDefaultOnClick, "0",0);
				// 显示窗口
				menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

	}
	/**
	 * Dismisses the popup, then maps the three buttons to size codes. Each code is the byte count
	 * shown beside its bit width, e.g. the third button gives "4" and "4:32bit". Any other id
	 * leaves size unchanged.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.ip116s_popwind_one_btn:
				size = "1";
				size_tv.setText("1:8bit");
				break;
			case R.id.ip116s_popwind_two_btn:
				size = "2";
				size_tv.setText("2:16bit");
				break;
			case R.id.ip116s_popwind_three_btn:
				size = "4";
				size_tv.setText("4:32bit");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The first button switches to default mode and hides the size and value rows; the second
	 * switches back to customize and shows them. Switching modes never resets size, so returning
	 * to customize keeps the earlier pick.
	 */
	private View.OnClickListener itemsDefaultOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.ip116s_popwind_one_btn:
				Default = 0;
				default_tv.setText(com.module.base.R.string.zwave_default);
				size_rl.setVisibility(View.GONE);
				value_rl.setVisibility(View.GONE);
				break;
			case R.id.ip116s_popwind_two_btn:
				Default = 1;
				default_tv.setText(com.module.base.R.string.zwave_customize);
				size_rl.setVisibility(View.VISIBLE);
				value_rl.setVisibility(View.VISIBLE);
				break;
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
	public void onDestroy() {
		super.onDestroy();
		// Balances the register in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		}
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}

}
