/*
 * Shows and edits one keypad accessory: its name, its group ("where"), its indicator LED and its
 * stored key pattern. State comes from two caches held by SystemUy, the access-device cache and
 * the sensor node cache. Changes go back through the base class's send methods when the LED switch
 * flips, when a new key pattern arrives in onBrackPasswd, and when the user leaves via onBack.
 * Device refreshes and server replies arrive over the event bus. They are acted on only between
 * onResume and onStop, because of the isCheck flag.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.k1.custom.widget.K1KeypadWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1KeypadFragment extends K1BaseFragment implements View.OnClickListener{
    private View view;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    private TextView menuLeftName;

    private EditText access_name_ed;
    private ImageView access_name_ed_delete,access_name_ed_editx;
    private TextView where_tv;
    private RelativeLayout where_rl,new_key,check_key;
    private K1KeypadWheelPopupWindow menuWindow;
    private SwitchButton indicator_SwitchBtn;
    /**
     * LED state as a string: "1" means on and any other value means off. It keeps its last value
     * when the cache has no LED entry.
     */
    private String mLed;
    /**
     * When false, the switch listener ignores changes, so setChecked calls made while filling the
     * UI send no attribute update.
     */
    private boolean isUpdateCheck;
    private LinearLayout back_lyt;
    /**
     * Stays null until the where row is clicked. Once set, updateAssocDevice stops overwriting the
     * name field from the cache.
     */
    private String deviceName=null;
    /**
     * Last key pattern read from the memory cache under the current gid followed by "Passwd".
     */
    private String passwd;
    private K1DeviceListCache k1DeviceListCache;
    /**
     * The keypad node being edited. A new empty K1Sensor is used when the node cache returns null,
     * so later getUid and setUserName calls have an object to work on.
     */
    private K1Sensor kSensor;
    private static final Log LOG = Log.getLog();
    /**
     * True only between onResume and onStop. Both onEventMainThread handlers return early at any
     * other time.
     */
    private boolean isCheck;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the handlers stay subscribed for the
        // fragment's whole life. isCheck narrows the handling to the resumed period.
        EventBusFactory.getInstance().register(this);
        kSensor=SystemUy.getK1DevNodeChache();
        if (kSensor==null) kSensor=new K1Sensor();
        sendGetKPpasswd(kSensor.getUid());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.k1_fragemt_ac_keypad,null);
        // itinView also runs updateAssocDevice, so the fields are filled from the cache before the
        // view is returned.
        itinView();
        showActionTitle();
        initActionTitle();
        return view;
    }
    @Override
    public void onResume() {
        // Turns back on the switch listener and the event handlers that onStop turned off.
        isUpdateCheck=true;
        isCheck=true;
        super.onResume();
    }
    public void onEventMainThread(K1AssocDeviceEvent event) {
        if (!isCheck) return;
        updateAssocDevice();
    }
    @Override
    public void onStop() {
        isCheck=false;
        isUpdateCheck=false;
        super.onStop();
    }
    private void updateAssocDevice(){
        // Suppress the switch listener while the UI is filled from the cache
        isUpdateCheck=false;
        // Reloaded on every refresh, so the switch listener and onBack work on the latest access
        // cache object.
        k1DeviceListCache=SystemUy.getK1AccessChache();
        // Example: with one node in the list the field shows the device name. With two or more
        // nodes it shows the keypad's own user name.
        if (deviceName==null) {
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1)  access_name_ed.setText(k1DeviceListCache.getmDevName());
            else {
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        // Asks again for the keypad password on every refresh of the device data.
        sendGetKPpasswd(kSensor.getUid());
        // gid is parsed as a decimal number. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int where = Integer.valueOf(k1DeviceListCache.getmGid());

        String[] stringArray = getResources().getStringArray(com.module.base.R.array.where);
        // Group numbers start at 1 in the gid but at 0 in the array, so gid "3" shows
        // stringArray[2]. The gid must not exceed the array length, and a negative gid leaves the
        // label unchanged.
        if (where >= 1) where_tv.setText(stringArray[where - 1]);
        if (where == 0) where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        // Without an LED attribute id there is nothing to address in an update, so the switch is
        // made unclickable.
        if (k1DeviceListCache.getmLedID() == null) indicator_SwitchBtn.setClickable(false);
        else indicator_SwitchBtn.setClickable(true);
        // Trimmed so that a value like " 1" still counts as on.
        if (k1DeviceListCache.getmLed()!=null) mLed= k1DeviceListCache.getmLed().trim();
        if (mLed != null && mLed.equals("1")) indicator_SwitchBtn.setChecked(true);
        else indicator_SwitchBtn.setChecked(false);
        isUpdateCheck=true;
    }
    private void initActionTitle(){
        // These views belong to the activity's shared title bar, not to this fragment's layout, so
        // they are looked up through getActivity().
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBack=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView textCenter=(TextView)getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        textCenter.setVisibility(View.VISIBLE);
        textCenter.setText(com.module.base.R.string.k1_keypad);
        actionBack.setImageResource(R.drawable.k1_accessories_black_back);
        // Both title buttons route to this fragment's onClick, which tells them apart by view id.
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ImageButton actionRight=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setImageResource(R.drawable.k1_keypad_help);
        actionRight.setOnClickListener(this);
    }

    private void itinView(){
        back_lyt=(LinearLayout)view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed=(EditText)view.findViewById(R.id.access_name_ed);
        access_name_ed_delete=(ImageView)view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx=(ImageView)view.findViewById(R.id.access_name_ed_editx);
        // Starts in the unfocused state: edit icon shown, delete icon hidden. The focus listener
        // below swaps the two icons whenever the field gains or loses focus.
        access_name_ed_delete.setVisibility(View.GONE);
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        ByteLimitWatcher watcher=new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(watcher);

        access_name_ed.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, focus moves to back_lyt. The name field then loses focus, so the focus
                // listener swaps the icons back, and the keyboard is hidden. Returning false lets
                // the default Done handling still run.
                if (actionId== EditorInfo.IME_ACTION_DONE) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    access_name_ed_delete.setVisibility(View.VISIBLE);
                    access_name_ed_editx.setVisibility(View.GONE);
                }else {
                    access_name_ed_delete.setVisibility(View.GONE);
                    access_name_ed_editx.setVisibility(View.VISIBLE);
                }
            }
        });
        where_tv=(TextView)view.findViewById(R.id.where_tv);
        where_rl=(RelativeLayout)view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);
        check_key=(RelativeLayout)view.findViewById(R.id.ac_keypad_check);
        new_key=(RelativeLayout)view.findViewById(R.id.ac_keypad_new);
        check_key.setOnClickListener(this);
        new_key.setOnClickListener(this);
        indicator_SwitchBtn = (SwitchButton)view.findViewById(R.id.home_SwitchBtn);
        // Called before the switch listener is attached, so the first setChecked from the cache
        // cannot send an update.
        updateAssocDevice();
        indicator_SwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isUpdateCheck) return;
                if (isChecked) {
                    mLed="1";
                    indicator_SwitchBtn.setChecked(true);
                } else {
                    mLed="0";
                    indicator_SwitchBtn.setChecked(false);
                }
                // The cache keeps the new state even when no update can be sent.
                k1DeviceListCache.setmLed(mLed);
                // With no LED attribute id, the change stays only in the local cache.
                if (k1DeviceListCache.getmLedID() == null) return;
                // Sends a single attribute pair. For example, turning the switch on gives
                // [{"AttrID": led id, "AttrValue": "1"}].
                JSONObject attrs=new JSONObject();
                try {
                    attrs.put("AttrID",k1DeviceListCache.getmLedID());
                    attrs.put("AttrValue",mLed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray array=new JSONArray();
                array.put(attrs);
                sendSetUpdateAttrs(array);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles every clickable in this layout and in the shared title bar, told apart by view
        // id.
        switch (v.getId()){
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            // The help screen replaces the content frame and is put on the back stack, so system
            // back returns here.
            case com.module.cloud.R.id.action_right_right_image: {
                FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame,new K1keypadHelpFragment());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case R.id.back_lyt:
                // A tap outside the field uses the same focus move as the Done action: focus
                // leaves the name field and the keyboard is hidden.
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.where_rl: {
                // Saves the typed name first, so updateAssocDevice won't overwrite it from the
                // cache when this screen is shown again.
                deviceName=access_name_ed.getText().toString();
                FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                k1ACWhereFragment k1WhereFragment=new k1ACWhereFragment();
                Bundle bundle=new Bundle();
                bundle.putString("flag","0");
                k1WhereFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame,k1WhereFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case R.id.ac_keypad_check:
                ShowPasswd(1);
                break;
            case R.id.ac_keypad_new:
                // Opens the new-key picker only when the uid cached under the current gid plus
                // "UUID" equals this keypad's uid. That check ties the cached password to this
                // keypad. Otherwise the tap does nothing.
                if (!mApp.getMemoryCache().get(mApp.getCache().getGid() + "UUID").equals(kSensor.getUid()))return;
                passwd=mApp.getMemoryCache().get(mApp.getCache().getGid() + "Passwd");
                // The popup starts from the cached password and receives this fragment as its
                // second argument.
                menuWindow=new K1KeypadWheelPopupWindow(getActivity(),this,passwd);
                // Anchored at the bottom centre of the activity's RelativeLayout01 view.
                menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager inputManager =(InputMethodManager)access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(access_name_ed,0);
                break;

        }
    }

    /**
     * Takes a new key pattern. An empty pattern shows the error dialog: flag 0 falls into the last
     * branch of ShowPasswd. Any other pattern is sent for this keypad's uid.
     */
    public void onBrackPasswd(String passwd){
        if (passwd.length()==0)ShowPasswd(0);
        else sendSetKPpasswd(kSensor.getUid(),passwd);
    }
    // flag 1 shows the stored key pattern, 2 reports a new key was set, anything else an error
    private void ShowPasswd(int flag){
        // The dialog is shown first, and then its window is stretched to full screen and given the
        // password layout.
        final Dialog dialog=new Dialog(getActivity(),R.style.dialog);
        dialog.show();
        Window window=dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.k1_dialog_showpasswd);
        Button cancle =(Button) dialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        TextView textTitle=(TextView)dialog.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView textContent=(TextView) dialog.findViewById(R.id.login_wifi_content);
        LinearLayout keyPaswd=(LinearLayout) dialog.findViewById(R.id.show_passwd_ly);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (flag==1){
            // Read from the memory cache at the moment the dialog opens, not from the passwd
            // field's earlier value.
            passwd=mApp.getMemoryCache().get(mApp.getCache().getGid() + "Passwd");
            textTitle.setText(getString(com.module.base.R.string.k1_a_keypad_check_key_Pattern));
            textContent.setVisibility(View.GONE);
            keyPaswd.setVisibility(View.VISIBLE);
            ImageView keyImg_06=(ImageView)dialog.findViewById(R.id.show_key_06);
            ImageView keyImg_05=(ImageView)dialog.findViewById(R.id.show_key_05);
            ImageView keyImg_04=(ImageView)dialog.findViewById(R.id.show_key_04);
            ImageView keyImg_03=(ImageView)dialog.findViewById(R.id.show_key_03);
            ImageView keyImg_02=(ImageView)dialog.findViewById(R.id.show_key_02);
            ImageView keyImg_01=(ImageView)dialog.findViewById(R.id.show_key_01);
            // For an empty or missing password the title is already set, but no key images change.
            if (passwd == null || passwd.length() == 0) return;
            // Character i goes to key image i+1. For example, "1423" fills images 01 to 04.
            // Characters after the sixth have no image and are ignored.
            for (int i=0;i<passwd.length();i++){
                char psChar=passwd.charAt(i);
                switch (i){
                    case 0:
                        showCheck(psChar,keyImg_01);
                        break;
                    case 1:
                        showCheck(psChar,keyImg_02);
                        break;
                    case 2:
                        showCheck(psChar,keyImg_03);
                        break;
                    case 3:
                        showCheck(psChar,keyImg_04);
                        break;
                    case 4:
                        showCheck(psChar,keyImg_05);
                        break;
                    case 5:
                        showCheck(psChar,keyImg_06);
                        break;
                }
            }
        }else if (flag==2){
            textTitle.setText(getString(com.module.base.R.string.k1_reminder));
            textContent.setVisibility(View.VISIBLE);
            textContent.setText(getString(com.module.base.R.string.k1_a_keypad_new_key_been));
            keyPaswd.setVisibility(View.GONE);
        }else {
            textTitle.setText(getString(com.module.base.R.string.k1_reminder));
            textContent.setVisibility(View.VISIBLE);
            textContent.setText(getString(com.module.base.R.string.k1_a_keypad_new_key_error));
            keyPaswd.setVisibility(View.GONE);
        }

    }
    public void onEventMainThread(ResponseMessageEvent event) {
        if (!isCheck) return;
        try {
            // The reply is nested. The event text is JSON whose "message" field is a JSON string.
            // Its "response" field is another JSON string holding "action" and "status". Only a
            // successful smart_set_kp_passwd reply opens the confirmation dialog. Other replies
            // and parse failures show nothing.
            String response = new JSONObject(event.getMsg()).getString("message");
            String action = new JSONObject(response).getString("response");
            if (new JSONObject(action).getString("action").equals("smart_set_kp_passwd") && new JSONObject(action).getString("status").equals("ok")){
                ShowPasswd(2);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    // Shows the key image matching a password digit ('1'..'4')
    private void showCheck(char psChar,ImageView img){
        // -1 marks a character outside '1' to '4'. Such an image is still made visible but keeps
        // whatever source the layout gave it.
        int i=-1;
        img.setVisibility(View.VISIBLE);
        // Switches on a one-character string. For example, '3' gives i=2 and the k1_key_selected03
        // image.
        switch (psChar+""){
            case "1":
                i=0;
                break;
            case "2":
                i=1;
                break;
            case "3":
                i=2;
                break;
            case "4":
                i=3;
                break;
        }
        switch (i){
            case 0:
                img.setImageResource(R.drawable.k1_key_selected01);
                break;
            case 1:
                img.setImageResource(R.drawable.k1_key_selected02);
                break;
            case 2:
                img.setImageResource(R.drawable.k1_key_selected03);
                break;
            case 3:
                img.setImageResource(R.drawable.k1_key_selected04);
                break;
        }
    }
    @Override
    public boolean onBack() {
        // The keyboard is hidden first, and then the typed name decides which updates are sent.
        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
        String name = access_name_ed.getText().toString();
        // The device-level name changes only when the access device has at most one node. With
        // more nodes, only the node's own user name below is updated.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String devname=k1DeviceListCache.getmDevName();
            if (name!=null && !name.equals(devname)){
                JSONObject dev=new JSONObject();
                try {
                    dev.put("DevId",k1DeviceListCache.getmDeviceId());
                    dev.put("DevName",name);
                    dev.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cache entry is renamed and written into every slot of the group list at
                // SystemUy.GROUP_INDEX with the same device id. The map is then stored back before
                // the rename is sent.
                k1DeviceListCache.setmDevName(name);
                Map<String, List<K1DeviceListCache>> mDevList = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> GroupList = mDevList.get(SystemUy.GROUP_INDEX);
                for (int j = 0; j < GroupList.size(); j++) {
                    if (GroupList.get(j).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        GroupList.set(j, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(mDevList);
                sendSetDeviceGroup(dev);
            }
        }
        // Sends [{UUID, UserName}] only when the name differs, but the local sensor is renamed and
        // cached either way.
        if (!kSensor.getUserName().equals(name)) {
            JSONObject Node = new JSONObject();
            try {
                Node.put("UUID", kSensor.getUid());
                Node.put("UserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray Nodes = new JSONArray();
            Nodes.put(Node);
            sendSetUpdateNodes(Nodes);
        }
        kSensor.setUserName(name);
        SystemUy.setK1DevNodeChache(kSensor);
        // This screen pops itself before the base onBack runs.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The only place the fragment leaves the event bus, matching the registration in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
