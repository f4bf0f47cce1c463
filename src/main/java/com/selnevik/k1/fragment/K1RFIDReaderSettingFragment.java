/*
 * Starts and keeps in sync the data shown in the class comment. onCreate registers on the event
 * bus and asks for the card list. initView then fills the name, the location and, if the memory
 * cache holds one, a card list saved under gid + "RFIDCardsList". Replies to the request and
 * location-change events come in on the main thread. Each reply refreshes tagList, which the
 * adapter shows, and cardList, the raw card objects kept in the same order. On back, the name, the
 * node user name and any edited tag names are compared with what the screen loaded, and only the
 * changes are sent.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.adapter.RfidReaderListAdapter;
import com.selnevik.k1.bean.AccessoryLinkageBean;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for an RFID reader (node FuncType "RD"/"RF"): name and location as on the other
 * accessory screens, plus the RFID tags the hub knows. The tag list is asked for with
 * get_user_account_info (account_type RFID_ACCOUNT) and read from the reply's "RFIDCardsList"
 * array, one {card_id, card_name} object per tag. Tag names are edited in place and sent back
 * with set_user_account_info when leaving; "add tag" asks the hub to learn a tag on this reader
 * (add_user_account with reader_id), and the hub's next card list shows it.
 */
public class K1RFIDReaderSettingFragment extends K1BaseFragment implements View.OnClickListener {

    /**
     * Serves both as the field name in the hub's reply and as the suffix of the memory-cache key
     * (gid + RFID_CARDS).
     */
    private static final String RFID_CARDS = "RFIDCardsList";

    private View view;
    private RelativeLayout where_rl, add_rfid_rl;
    private TextView where_tv;
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    private LinearLayout back_lyt;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private EditText access_name_ed;
    private String deviceName = null;
    private ImageButton actionBack;
    private TextView titleName;
    private ListView rfid_tags_lv;
    private RfidReaderListAdapter adapter;
    /**
     * The adapter receives this exact list instance, so updateCards must clear and refill it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<AccessoryLinkageBean> tagList = new ArrayList<AccessoryLinkageBean>();
    /**
     * The card objects as the hub sent them, in the order of tagList.
     */
    private List<JSONObject> cardList = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering before the request is sent means a reply can be delivered. A reply that
        // lands before onCreateView is dropped by the view == null check, and initView falls back
        // on the cached card list.
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
        sendGetRFIDCardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root view's layout_* attributes are ignored.
        view = inflater.inflate(R.layout.k1_fragment_rfid_reader_setting, null);
        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        // These title-bar views belong to the activity's layout, not to this fragment's view.
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(com.module.base.R.string.k1_rfid);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ImageButton actionMore = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionMore.setVisibility(View.GONE);
    }

    private void initView() {
        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);
        access_name_ed.addTextChangedListener(new ByteLimitWatcher(access_name_ed));
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, focus moves to back_lyt, which makes the focus listener swap the icons
                // back, and the keyboard is hidden. Returning false lets the default editor
                // handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the name field has focus; the edit icon shows
                // only while it does not.
                access_name_ed_delete.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                access_name_ed_editx.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }
        });
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        // Starts in the unfocused state, matching the focus listener's output for hasFocus false.
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);
        where_tv = (TextView) view.findViewById(R.id.where_tv);
        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);
        add_rfid_rl = (RelativeLayout) view.findViewById(R.id.add_rfid_rl);
        add_rfid_rl.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.where_label_tv)).setText(com.module.base.R.string.k1_accessory_setting_where);
        ((TextView) view.findViewById(R.id.rfid_tags_tv)).setText(com.module.base.R.string.k1_a_rfid_tags);
        ((TextView) view.findViewById(R.id.add_rfid_tv)).setText(com.module.base.R.string.k1_set_rfid_tag);
        rfid_tags_lv = (ListView) view.findViewById(R.id.rfid_tags_lv);
        adapter = new RfidReaderListAdapter(getActivity(), tagList);
        rfid_tags_lv.setAdapter(adapter);
        // Name and location come from the shared caches before any card rows are filled.
        updateAssocDevice();
        String cards = mMemoryCache.get(getCache().getGid() + RFID_CARDS);
        // An absent or empty cached string leaves the list empty until the hub replies.
        if (cards != null && cards.length() != 0) {
            updateCards(cards);
        }
    }

    public void onEventMainThread(K1AssocDeviceEvent event) {
        // The refresh happens only when isCheckFlag() is true.
        if (!isCheckFlag()) {
            return;
        }
        updateAssocDevice();
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        // Replies without "user_account" in their text are ignored, as is anything that arrives
        // before the view exists.
        if (msg == null || view == null || !msg.contains("user_account")) {
            return;
        }
        try {
            // The envelope holds the reply as a JSON string, which is parsed a second time; e.g.
            // {"message":{"response":"{\"RFIDCardsList\":[...]}"}} yields res with the card array.
            String response = new JSONObject(msg).getJSONObject("message").getString("response");
            JSONObject res = new JSONObject(response);
            // A reply that carries the card list always replaces the rows. Otherwise only a failed
            // add_user_account shows a toast, and every other user_account reply is ignored.
            if (res.has(RFID_CARDS)) {
                updateCards(res.getString(RFID_CARDS));
            } else if (res.optString("action").equals("add_user_account")
                    && res.optString("result").equalsIgnoreCase("Failed")) {
                ToastUtil.showToast(getString(com.module.base.R.string.k1_ac_add_rfidcar_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateCards(String cards) {
        try {
            JSONArray array = new JSONArray(cards);
            // Both lists are cleared and refilled together, so row i in tagList always matches
            // card i in cardList; sendChangedTags relies on this.
            tagList.clear();
            cardList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.getJSONObject(i);
                cardList.add(card);
                // optString yields "" when a card has no card_name, so such a tag shows an empty
                // row.
                tagList.add(new AccessoryLinkageBean(card.optString("card_name")));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the name field and the location label from the shared accessory and node caches.
     */
    private void updateAssocDevice() {
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        // deviceName stays null until the location row is tapped. From then on the name field is
        // no longer overwritten from the cache when the view is rebuilt.
        if (deviceName == null) {
            // A device with zero or one node shows the device name; one with several nodes shows
            // this node's user name.
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else {
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        String[] where = getResources().getStringArray(com.module.base.R.array.where);
        // GID to label, e.g. "3" gives where[2] and "0" gives the default-group text; a negative
        // GID leaves the label unchanged.
        int gid = Integer.valueOf(k1DeviceListCache.getmGid());
        if (gid >= 1) {
            where_tv.setText(where[gid - 1]);
        }
        if (gid == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft;
        switch (v.getId()) {
            case R.id.where_rl:
                // The typed name is kept so the field is not reset from the cache when this screen
                // comes back.
                deviceName = access_name_ed.getText().toString();
                ft = getFragmentManager().beginTransaction();
                k1ACWhereFragment whereFragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                // With flag "0" the picker sends the new GID to the hub as soon as a row is
                // picked.
                bundle.putString("flag", "0");
                whereFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, whereFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.add_rfid_rl:
                // The cached device id is passed as the reader id; the resulting list or failure
                // arrives in onEventMainThread.
                sendAddRfidCard(k1DeviceListCache.getmDeviceId(), "add_user_account");
                break;
            case R.id.back_lyt:
                // Same as the Done action: moving focus away ends editing and hides the keyboard.
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                // Puts the field into editing with the caret at the end of the text and opens the
                // keyboard.
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(access_name_ed, 0);
                break;
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the tag names typed into the list rows, when any of them changed.
     */
    private void sendChangedTags() {
        boolean changed = false;
        // Only the row views the ListView currently holds as children are read. Each row's
        // EditText carries its list position as a tag, which links it back to tagList.
        for (int i = 0; i < rfid_tags_lv.getChildCount(); i++) {
            EditText ed = (EditText) rfid_tags_lv.getChildAt(i).findViewById(R.id.tv_accessory_rfid_name);
            if (ed == null || ed.getTag() == null) {
                continue;
            }
            int position = Integer.parseInt(ed.getTag().toString());
            String text = ed.getText().toString();
            // The size check skips a tag left from an older, longer list.
            if (position < tagList.size() && !text.equals(tagList.get(position).getContent())) {
                tagList.get(position).setContent(text);
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        // When any name changed, the whole list is sent, pairing cardList[i]'s card_id with
        // tagList[i]'s name; e.g. renaming row 1 of 3 still sends all 3 cards.
        JSONArray cards = new JSONArray();
        for (int i = 0; i < cardList.size(); i++) {
            JSONObject card = new JSONObject();
            try {
                card.put("card_id", cardList.get(i).optString("card_id"));
                card.put("card_name", tagList.get(i).getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cards.put(card);
        }
        sendSetRFID("set_user_account_info", cards);
    }

    @Override
    public boolean onBack() {
        // The keyboard is hidden before the screen closes.
        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
        String name = access_name_ed.getText().toString();
        // Only a device with zero or one node carries the name at device level; it is sent with
        // the current DevId and GID.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String devName = k1DeviceListCache.getmDevName();
            if (!name.equals(devName)) {
                JSONObject sendGroup = new JSONObject();
                try {
                    sendGroup.put("DevId", k1DeviceListCache.getmDeviceId());
                    sendGroup.put("DevName", name);
                    sendGroup.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cached device and its matching entry in the GROUP_INDEX list are updated
                // locally, so other screens show the new name without waiting for the hub.
                k1DeviceListCache.setmDevName(name);
                Map<String, List<K1DeviceListCache>> k1DeviceList = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> k1DeviceListCaches = k1DeviceList.get(SystemUy.GROUP_INDEX);
                if (k1DeviceListCaches != null) {
                    for (int i = 0; i < k1DeviceListCaches.size(); i++) {
                        if (k1DeviceListCaches.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                            k1DeviceListCaches.set(i, k1DeviceListCache);
                        }
                    }
                }
                sendSetDeviceGroup(sendGroup);
            }
        }
        // A null node user name always counts as changed, so the typed name is sent as a node
        // update keyed by UUID.
        if (kSensor.getUserName() == null || !kSensor.getUserName().equals(name)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UUID", kSensor.getUid());
                jsonObject.put("UserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            sendSetUpdateNodes(jsonArray);
        }
        // Tag renames go out after the device and node names, and before the screen is popped.
        sendChangedTags();
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so events stop reaching this
        // fragment once it is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }
}
