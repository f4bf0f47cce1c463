/*
 * A settings screen with two collapsible sections, temperature and humidity, each holding a switch
 * row and a seek bar row. Tapping a section header expands or collapses it, using the boolean
 * flags to remember its state. Each switch's listener shows or hides its seek bar row. A radio
 * group changes the temperature seek bar between Celsius and Fahrenheit. The back arrow in the
 * host activity's title bar and onBack both pop the fragment back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.tempSeekBarPressure;
import com.selnevik.selnevik.R;

public class k1HumiditySeneorFragment extends K1BaseFragment implements View.OnClickListener {

	private View view;
	private ImageButton actionBack;
	private SwitchButton temp_switch, humidity_switch;
	private RadioGroup teme_rg;
	private RadioButton temp_c, temp_f;
	private LinearLayout temp_SeekBar_rl;
	private RelativeLayout humidity_SeekBar_rl;
	private RelativeLayout temp_switch_rl, humidity_switch_rl;
	private tempSeekBarPressure mtemperatSeekBar;
	private RelativeLayout temp_rl, humidity_rl;
	// Whether the temperature / humidity sections are currently expanded
    private boolean temp_tage    = false, humidity_tage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so it is not attached here and its root's
		// layout params are not resolved against the container.
		view = inflater.inflate(R.layout.k1_fragemt_ac_temp, null);
		showActionTitle();
		// The fragment's own views are wired first; initActionTitle then changes views that belong
		// to the host activity, not to this layout.
		itinView();
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		// These ids are looked up in the activity, so the activity's layout must contain them or
		// the casts and calls below fail on null.
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView name = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		name.setVisibility(View.VISIBLE);
		name.setText(com.module.base.R.string.k1_temp);
		actionBack.setImageResource(R.drawable.k1_accessories_black_back);
		actionBack.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		((ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image)).setVisibility(View.GONE);
	}

	private void itinView() {
		mtemperatSeekBar        = (tempSeekBarPressure) view.findViewById(R.id.undercooling_seekBar);
		temp_rl                 = (RelativeLayout) view.findViewById(R.id.ac_temp_rl);
		humidity_rl             = (RelativeLayout) view.findViewById(R.id.ac_humidity_rl);
		temp_switch             = (SwitchButton) view.findViewById(R.id.temp_SwitchBtn);
		humidity_switch         = (SwitchButton) view.findViewById(R.id.humidity_SwitchBtn);
		temp_SeekBar_rl         = (LinearLayout) view.findViewById(R.id.ac_temp_SeekBarPressure_rl);
		humidity_SeekBar_rl     = (RelativeLayout) view.findViewById(R.id.ac_humidity_SeekBarPressure_rl);
		temp_switch_rl          = (RelativeLayout) view.findViewById(R.id.ac_temp_SwitchBtn_rl);
		humidity_switch_rl      = (RelativeLayout) view.findViewById(R.id.ac_humidity_SwitchBtn_rl);
		teme_rg                 = (RadioGroup) view.findViewById(R.id.teme_rg);
		temp_c                  = (RadioButton) view.findViewById(R.id.temp_c);
		temp_f                  = (RadioButton) view.findViewById(R.id.temp_f);
		temp_rl.setOnClickListener(this);
		humidity_rl.setOnClickListener(this);
		// All four detail rows start hidden, so both sections begin collapsed, matching the false
		// values of temp_tage and humidity_tage.
		temp_SeekBar_rl.setVisibility(View.GONE);
		humidity_SeekBar_rl.setVisibility(View.GONE);
		temp_switch_rl.setVisibility(View.GONE);
		humidity_switch_rl.setVisibility(View.GONE);
		// Celsius is checked before the group listener is attached, so no seek bar unit method
		// runs at startup.
		temp_c.setChecked(true);
		temp_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				// While a section is expanded, toggling its switch shows or hides the seek bar row
				// at once; the switch row itself stays as it is.
				if (!isChecked) {
					temp_SeekBar_rl.setVisibility(View.GONE);
				} else {
					temp_SeekBar_rl.setVisibility(View.VISIBLE);
				}
			}
		});
		humidity_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				if (!isChecked) {
					humidity_SeekBar_rl.setVisibility(View.GONE);
				} else {
					humidity_SeekBar_rl.setVisibility(View.VISIBLE);
				}
			}
		});
		teme_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tapping F calls setFahrenheit and tapping C calls setdegreeCentigrade; any other
				// id changes nothing.
				switch (checkedId) {
				case R.id.temp_c:
					temp_c.setChecked(true);
					temp_f.setChecked(false);
					mtemperatSeekBar.setdegreeCentigrade();
					break;
				case R.id.temp_f:
					temp_c.setChecked(false);
					temp_f.setChecked(true);
					mtemperatSeekBar.setFahrenheit();
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case com.module.cloud.R.id.action_menuAndback:
				getFragmentManager().popBackStack();
				break;
			// Trace: with temp_tage false, a tap shows the switch row and shows the seek bar only
			// if the switch is on, then sets the flag true. The next tap hides both rows and sets
			// it false again.
			case R.id.ac_temp_rl:
				if(temp_tage){
					temp_switch_rl.setVisibility(View.GONE);
					temp_SeekBar_rl.setVisibility(View.GONE);
				}else{
					temp_switch_rl.setVisibility(View.VISIBLE);
					if(temp_switch.isChecked()){
						temp_SeekBar_rl.setVisibility(View.VISIBLE);
					}
				}
				temp_tage = !temp_tage;
				break;
			// Works the same way as the temperature case, using humidity_tage, the humidity switch
			// and the humidity rows.
			case R.id.ac_humidity_rl:
				if(humidity_tage){
					humidity_switch_rl.setVisibility(View.GONE);
					humidity_SeekBar_rl.setVisibility(View.GONE);
				}else{
					humidity_switch_rl.setVisibility(View.VISIBLE);
					if(humidity_switch.isChecked()){
						humidity_SeekBar_rl.setVisibility(View.VISIBLE);
					}
				}
				humidity_tage = !humidity_tage;
				break;
		}
	}
	@Override
	public boolean onBack() {
		// The stack is popped here, and then the base class result is returned to the caller.
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
