/*
 * Edits one accessory linkage: a trigger sensor and a responder controller, each with an on/off
 * switch. ACCESSSENSOR_CTRL_ID chooses the layout: 0 shows only the add entry, 1 with a sensor
 * adds the sensor row, and 2 with both objects shows both rows and hides the add entry. The two
 * K1Sensor objects come from K1MainActivity's static fields, and the switch listeners write into
 * them directly: "true"/"false" for the sensor, "255"/"0" for the controller. onStop rewrites both
 * values from the switches and, in mode 2 only, sends them with ACCESSSENSOR_AID through
 * sendSetSmartAssocs.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1Sensor;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class K1AddAccessoryFragment extends K1BaseFragment implements
        View.OnClickListener {

    private static final Log LOG = Log.getLog();

    private View view;
    private FragmentManager ftm;
    private LinearLayout addAccessory;
    private RelativeLayout k1AddSensor, k1Add_ctrl;
    private TextView thenText, sensor_name, ctrl_name;
    private ImageView sensorIcon, ctrlIcon;
    private SwitchButton sensorSwbtn, ctrlSwbtn;
    /**
     * These are the same objects held in K1MainActivity's static fields, so every switch change
     * edits those shared objects in place.
     */
    private K1Sensor accessSensor, accessCtrl;
    // false while the switches are set from stored values, so the listeners ignore it
    private boolean isSwbtn = true;

    private ImageButton actionBack;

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
        view = inflater.inflate(R.layout.k1_fragment_add_accessory, null);
        initView();
        initActionTitle();
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);

        TextView actionText = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(com.module.base.R.string.k1_accessory_linkage_title);
        actionBack.setOnClickListener(this);


        ImageButton actionMenu = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionMenu.setVisibility(View.GONE);
    }

    private void initView() {

        addAccessory = (LinearLayout) view.findViewById(R.id.k1_add_sensor);
        k1AddSensor = (RelativeLayout) view.findViewById(R.id.k1_access_sensor);
        k1Add_ctrl = (RelativeLayout) view.findViewById(R.id.k1_access_ctrl);
        thenText = (TextView) view.findViewById(R.id.tv_accessory_then);
        sensorIcon = (ImageView) view.findViewById(R.id.k1_add_sensor_icon);
        sensorSwbtn = (SwitchButton) view.findViewById(R.id.tv_add_sensor_swbtn);
        sensor_name = (TextView) view.findViewById(R.id.tv_add_sensor_name);
        ctrlIcon = (ImageView) view.findViewById(R.id.k1_add_ctrl_icon);
        ctrl_name = (TextView) view.findViewById(R.id.tv_add_ctrl_name);
        ctrlSwbtn = (SwitchButton) view.findViewById(R.id.tv_add_ctrl_swbtn);

        addAccessory.setOnClickListener(this);

        // Either object may be null; modes 1 and 2 check for null before reading them, and a mode
        // whose objects are missing falls through with the layout's default visibility.
        accessSensor = K1MainActivity.access_sensor;
        accessCtrl = K1MainActivity.access_ctrl;

        // Example: the linkage screen's add button sets 0, so only the add entry shows; editing an
        // existing linkage sets 2, so both rows show and the add entry is hidden.
        if (ACCESSSENSOR_CTRL_ID == 0) {
            k1AddSensor.setVisibility(View.GONE);
            thenText.setVisibility(View.GONE);
            k1Add_ctrl.setVisibility(View.GONE);
            addAccessory.setVisibility(View.VISIBLE);
        } else if (ACCESSSENSOR_CTRL_ID == 1 && accessSensor != null) {
            k1AddSensor.setVisibility(View.VISIBLE);
            thenText.setVisibility(View.VISIBLE);
            k1Add_ctrl.setVisibility(View.GONE);
            addAccessory.setVisibility(View.VISIBLE);
            sensorIcon.setBackgroundResource(accessSensor.getIcon());
            sensor_name.setText(accessSensor.getUserName());
            String str = accessSensor.getFuncType();
            isSwbtn = false;
            // Only these five function types load the sensor switch from its stored value. For
            // other types, or a null value, the switch keeps its layout default, and any value
            // other than "false" counts as on.
            if (str.equals("SD") || str.equals("SI") || str.equals("SM") ||
                    str.equals("SC") || str.equals("SF")) {
                if (accessSensor.getAssocValue() != null) {
                    if (accessSensor.getAssocValue().equals("false")) {
                        sensorSwbtn.setChecked(false);
                    } else {
                        sensorSwbtn.setChecked(true);
                    }
                }
            }
            isSwbtn = true;
        } else if (ACCESSSENSOR_CTRL_ID == 2 && accessSensor != null && accessCtrl != null) {
            k1AddSensor.setVisibility(View.VISIBLE);
            thenText.setVisibility(View.VISIBLE);
            k1Add_ctrl.setVisibility(View.VISIBLE);
            addAccessory.setVisibility(View.GONE);
            sensorIcon.setBackgroundResource(accessSensor.getIcon());
            sensor_name.setText(accessSensor.getUserName());
            ctrlIcon.setBackgroundResource(accessCtrl.getIcon());
            ctrl_name.setText(accessCtrl.getUserName());
            String str = accessSensor.getFuncType();
            isSwbtn = false;
            if (str.equals("SD") || str.equals("SI") || str.equals("SM") ||
                    str.equals("SC") || str.equals("SF")) {
                if (accessSensor.getAssocValue() != null) {
                    if (accessSensor.getAssocValue().equals("false")) {
                        sensorSwbtn.setChecked(false);
                    } else {
                        sensorSwbtn.setChecked(true);
                    }
                }
            }

            // For the controller only "0" reads as off; any other stored value, such as "255",
            // turns the switch on.
            str = accessCtrl.getAssocValue();
            if (str != null) {
                if (str.equals("0")) {
                    ctrlSwbtn.setChecked(false);
                } else {
                    ctrlSwbtn.setChecked(true);
                }
            }
            isSwbtn = true;
        }
        // Each user toggle is written at once into the shared sensor object; a null or empty
        // condition is first set to "0" so the linkage always has one.
        sensorSwbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isSwbtn) return;
                if (accessSensor.getAssocCondition() == null || accessSensor.getAssocCondition().isEmpty())
                    accessSensor.setAssocCondition("0");
                if (isChecked) {
                    accessSensor.setAssocValue("true");
                } else {
                    accessSensor.setAssocValue("false");
                }
            }
        });

        // Writes "255" for on and "0" for off, the same values the load step above reads back.
        ctrlSwbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isSwbtn) return;
                if (isChecked) {
                    accessCtrl.setAssocValue("255");
                } else {
                    accessCtrl.setAssocValue("0");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The transaction is begun for every click but committed only when the add entry is
        // tapped.
        FragmentTransaction transaction = ftm.beginTransaction();
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.k1_add_sensor) {
            // The add entry leads to the accessory type list, with the change pushed onto the back
            // stack.
            transaction.replace(R.id.content_frame,
                    new K1ListAccessoryTypeFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whenever the screen stops, including on back or on opening another screen. It only
        // saves in mode 2 with both objects set. Both switch states are written again (the sensor's
        // only for the switch function types), so the sent values match the switches even after the
        // initial load, then sent with the stored aid.
        if (ACCESSSENSOR_CTRL_ID == 2 && accessSensor != null && accessCtrl != null) {
            String funcType = accessSensor.getFuncType();
            if (funcType.equals("SD") || funcType.equals("SI") || funcType.equals("SM") ||
                    funcType.equals("SC") || funcType.equals("SF")) {
                if (sensorSwbtn.isChecked()) {
                    accessSensor.setAssocValue("true");
                } else {
                    accessSensor.setAssocValue("false");
                }
            }
            if (ctrlSwbtn.isChecked()) {
                accessCtrl.setAssocValue("255");
            } else {
                accessCtrl.setAssocValue("0");
            }
            // The aid is the one stored when the editor was opened, so the update goes to the
            // linkage that is being edited.
            sendSetSmartAssocs(ACCESSSENSOR_AID, accessSensor, accessCtrl);
        }

    }

    @Override
    public boolean onBack() {
        // Replacing this fragment stops it, so onStop's save runs before the new linkage screen
        // resumes and fetches the list.
        FragmentTransaction transaction = ftm.beginTransaction();
        transaction.replace(R.id.content_frame, new K1AccessoryLinkageFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

}
