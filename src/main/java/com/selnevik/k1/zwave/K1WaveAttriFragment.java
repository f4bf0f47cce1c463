/*
 * Shows a read-only attribute screen for one Z-Wave device held in a K1DeviceListCache passed to
 * the constructor. onCreateView inflates the layout and fills its rows from the cache's
 * air-temperature and power readings. It then sets the activity's shared action bar title and back
 * button. Both a back button click and onBack pop the fragment manager's back stack. The fragment
 * registers with the EventBusFactory bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

@SuppressLint("ValidFragment")
public class K1WaveAttriFragment extends K1BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private ImageButton actionBack;
    private View view;
    /**
     * Device snapshot whose getters supply every value shown; it is read once in initView, and the
     * text views are not updated afterwards.
     */
    private K1DeviceListCache mGItme;


    @SuppressLint("ValidFragment")
    public K1WaveAttriFragment(K1DeviceListCache mGItme) {
        super();
        this.mGItme = mGItme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus does not keep a reference to a
        // destroyed fragment.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied to the root
        // view; view must be assigned before initView, which looks up every row inside it.
        view = inflater.inflate(R.layout.fragment_k2_wave_attri,null);
        initView();
        showActionTitle();
        // Runs after showActionTitle and looks views up in the hosting activity rather than in
        // view, so the fragment must already be attached when onCreateView runs.
        initActionTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initActionTitle() {

        // The action bar belongs to the activity and the fan mode screen reuses the same ids, so
        // its icon, title and click listener are overwritten each time this screen is created.
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(com.module.base.R.string.k2_ac_set_thermostas_attri);

        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        final ImageButton rightImage = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        // Hides the right-hand action button, which the fan mode screen turns into a visible
        // confirm button.
        rightImage.setVisibility(View.GONE);

    }

    private void initView() {

        TextView tv_name1 = (TextView) view.findViewById(R.id.zwave_name1);
        TextView tv_name2 = (TextView) view.findViewById(R.id.zwave_name2);
        TextView tv_name3 = (TextView) view.findViewById(R.id.zwave_name3);
        TextView tv_name4 = (TextView) view.findViewById(R.id.zwave_name4);
        TextView tv_value1 = (TextView) view.findViewById(R.id.zwave_value1);
        TextView tv_value2 = (TextView) view.findViewById(R.id.zwave_value2);
        TextView tv_value3 = (TextView) view.findViewById(R.id.zwave_value3);
        TextView tv_value4 = (TextView) view.findViewById(R.id.zwave_value4);

        View view1 = view.findViewById(R.id.zwave_airtm_v1);
        View view2 = view.findViewById(R.id.zwave_airtm_v2);
        View view3 = view.findViewById(R.id.zwave_airtm_v3);

        RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.zwave_airtm_rl1);
        RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.zwave_airtm_rl2);
        RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.zwave_airtm_rl3);
        RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.zwave_airtm_rl4);

        // A null reading leaves its row as the layout defines it; each non-null reading writes a
        // label and value and sets some rows and dividers visible.
        String mAirTemperature = mGItme.getmAirTemperature();
        String mPower = mGItme.getmPower();
        String mPowerCurrent = mGItme.getmPowerCurrent();
        String mPowerMeter = mGItme.getmPowerMeter();
        String mPowerVoltage = mGItme.getmPowerVoltage();

        // Thermostat case: rows 1 to 3 get air temperature, fan and operating labels, with the
        // fixed texts Running and Idle for rows 2 and 3 rather than values from the cache.
        if(mAirTemperature!=null){
            tv_name1.setText(com.module.base.R.string.k1_zwave_air_temp);
            tv_name2.setText(com.module.base.R.string.k1_zwave_fan);
            tv_name3.setText(com.module.base.R.string.k1_zwave_operate);
            tv_value1.setText(mGItme.getmAirTemperature());
            tv_value2.setText("Running");
            tv_value3.setText("Idle");
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.VISIBLE);
        }
        // The power branches run after the thermostat branch and reuse rows 1 to 3, so any
        // non-null one replaces the label and value written above. With only mPower "12" and
        // mPowerVoltage "230", row 1 reads power 12, row 4 reads voltage 230, and view2, view3 and
        // rl4 are made visible.
        if(mPower!=null){
            tv_name1.setText(com.module.base.R.string.k1_zwave_power);
            tv_value1.setText(mPower);
            view2.setVisibility(View.VISIBLE);
        }
        if(mPowerCurrent!=null){
            tv_name2.setText(com.module.base.R.string.k1_zwave_powercurrent);
            tv_value2.setText(mPowerCurrent);
            view1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
        }
        if(mPowerMeter!=null){
            tv_name3.setText(com.module.base.R.string.k1_zwave_powermeter);
            tv_value3.setText(mPowerMeter);
            view2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.VISIBLE);
        }
        if(mPowerVoltage!=null){
            tv_name4.setText(com.module.base.R.string.k1_zwave_powervoltage);
            tv_value4.setText(mPowerVoltage);
            view3.setVisibility(View.VISIBLE);
            rl4.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }


    @Override
    public boolean onBack() {

        // Pops this fragment off the back stack before the base class handles the back event; the
        // base class result is returned unchanged.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the shared back button is routed here, since it is the sole view given this
        // listener.
        if(id == com.module.cloud.R.id.action_menuAndback){
            onBack();
        }

    }


}
