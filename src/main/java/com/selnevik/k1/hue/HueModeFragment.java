/*
 * Edits one hub mode's Hue settings held in the shared mApp.k1HueSettingBean. onCreate makes sure
 * a bean exists and asks the bridge for its scenes. onCreateView draws the bean once, and each
 * later "hue" reply either replaces the bean or redraws it. The room and light checkboxes and the
 * scene radio group write into the bean as soon as they change. The linkage switch is copied into
 * the bean only at certain points: before a list reply redraws the screen, before the action
 * screen opens, and on back. onBack serialises the bean with buildSettings and sends it.
 */
package com.selnevik.k1.hue;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.k1.bean.HueLightBean;
import com.selnevik.k1.bean.HueModeSettingBean;
import com.selnevik.k1.bean.HueSceneBean;
import com.selnevik.k1.bean.HueWhereBean;
import com.selnevik.k1.fragment.k1SettingBaseFragment;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Hue lights do for one hub mode, given by the "mode" argument, which is also the event
 * number sent to the hub: "12" disarm, "13" arm, "14" home, "10" alarm. HueSecurityFragment has
 * already asked for this mode's settings (hue/get_settings); the reply's "settings" object is read
 * into mApp.k1HueSettingBean: islinkage (0/1), week (map), effect (1 flashing, 2 fade in, 3 fade
 * out), duration (1/3/5 minutes), rooms and lights (id arrays) and scene (scene seq_id). The
 * screen lets the user pick the rooms, lights and scene (from the maps HueSecurityFragment fills,
 * and the scene list asked for here), turn the linkage on or off, and open
 * HueFlashingActionFragment for the duration (alarm) or the light action (other modes). Leaving
 * the screen sends the bean back with hue/update_settings.
 */
public class HueModeFragment extends k1SettingBaseFragment implements View.OnClickListener {

    private View view;
    private String hueMode;
    /**
     * Id of the bridge taken from the shared Hue bean; it is used for the scene request and as
     * "bridgeid" in the update.
     */
    private int hueID;
    private SwitchButton hue_linkage_sw;
    private LinearLayout hue_rooms_ly, hue_lights_ly;
    private RadioGroup hue_scenes_rg;
    private RelativeLayout hue_action_rl;
    private TextView hue_action_tv, hue_action_value_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        // The "mode" argument must be set, because hueMode is compared with equals() in several
        // places and parsed as the event number in onBack.
        hueMode = getArguments().getString("mode");
        hueID = mApp.K1HueBean.getHueID();
        if (mApp.k1HueSettingBean == null) {
            // The fallback bean starts with effect 1 and duration 1; every other field is left at
            // whatever the bean's constructor sets.
            mApp.k1HueSettingBean = newDefaultBean();
        }
        // The scene list is only ever appended to, so it is emptied before it is asked for again.
        mApp.k1HueSceneList.clear();
        sendGetSceneInfo(hueID);
    }

    private HueModeSettingBean newDefaultBean() {
        HueModeSettingBean bean = new HueModeSettingBean();
        bean.setHueEffect(1);
        bean.setHueDuration(1);
        return bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hue_mode_fragment, null);
        initActionTitle();
        initView();
        // Draws what the bean and the shared maps hold right now; room, light and scene replies
        // redraw the screen later through onEventMainThread.
        updateView();
        return view;
    }

    private void initActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        // Any mode other than "12", "13" or "14" gets the alarm title, just as updateView treats
        // only "10" as the alarm case.
        if (hueMode.equals("12")) {
            titleName.setText(com.module.base.R.string.selnevik_hue_disarm);
        } else if (hueMode.equals("13")) {
            titleName.setText(com.module.base.R.string.selnevik_hue_arm);
        } else if (hueMode.equals("14")) {
            titleName.setText(com.module.base.R.string.selnevik_hue_home);
        } else {
            titleName.setText(com.module.base.R.string.selnevik_hue_alarm);
        }
        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        ImageButton actionRight = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRight.setVisibility(View.GONE);
    }

    private void initView() {
        ((TextView) view.findViewById(R.id.hue_linkage_tv)).setText(com.module.base.R.string.selnevik_hue_Interaction_with_Hue);
        ((TextView) view.findViewById(R.id.hue_rooms_tv)).setText(com.module.base.R.string.selnevik_hue_where_rooms);
        ((TextView) view.findViewById(R.id.hue_lights_tv)).setText(com.module.base.R.string.selnevik_hue_where_lights);
        ((TextView) view.findViewById(R.id.hue_scenes_tv)).setText(com.module.base.R.string.selnevik_hue_scene);
        hue_linkage_sw = (SwitchButton) view.findViewById(R.id.hue_linkage_sw);
        hue_rooms_ly = (LinearLayout) view.findViewById(R.id.hue_rooms_ly);
        hue_lights_ly = (LinearLayout) view.findViewById(R.id.hue_lights_ly);
        hue_scenes_rg = (RadioGroup) view.findViewById(R.id.hue_scenes_rg);
        hue_action_rl = (RelativeLayout) view.findViewById(R.id.hue_action_rl);
        hue_action_tv = (TextView) view.findViewById(R.id.hue_action_tv);
        hue_action_value_tv = (TextView) view.findViewById(R.id.hue_action_value_tv);
        hue_action_rl.setOnClickListener(this);
    }

    /**
     * Draws the bean and the bridge's rooms, lights and scenes.
     */
    private void updateView() {
        final HueModeSettingBean bean = mApp.k1HueSettingBean;
        // The switch is on only when islinkage is exactly 1.
        hue_linkage_sw.setChecked(bean.getHueIslinkage() == 1);

        // The alarm mode shows the duration: 5 shows five minutes, 3 shows three minutes, and any
        // other value, 1 included, shows one minute.
        if (hueMode.equals("10")) {
            hue_action_tv.setText(com.module.base.R.string.selnevik_hue_flashing_title);
            if (bean.getHueDuration() == 5) {
                hue_action_value_tv.setText(com.module.base.R.string.selnevik_hue_5_minute);
            } else if (bean.getHueDuration() == 3) {
                hue_action_value_tv.setText(com.module.base.R.string.selnevik_hue_3_minute);
            } else {
                hue_action_value_tv.setText(com.module.base.R.string.selnevik_hue_1_minute);
            }
        } else {
            hue_action_tv.setText(com.module.base.R.string.selnevik_hue_action_title);
            // Other modes show the effect: 2 is fade in and 3 is fade out, while 1 (flashing) or
            // any other value shows an empty label.
            if (bean.getHueEffect() == 2) {
                hue_action_value_tv.setText(com.module.base.R.string.selnevik_hue_fade_in);
            } else if (bean.getHueEffect() == 3) {
                hue_action_value_tv.setText(com.module.base.R.string.selnevik_hue_fade_out);
            } else {
                hue_action_value_tv.setText("");
            }
        }

        // The rows are rebuilt from nothing on each call, and clearing first stops a redraw from
        // adding the rooms twice.
        hue_rooms_ly.removeAllViews();
        for (final HueWhereBean room : mApp.k1HueWhereMap.values()) {
            CheckBox cb = new CheckBox(getActivity());
            cb.setText(room.getHueWhereName());
            // A room is ticked when the bean's room map holds its id, so rooms that readSettings
            // added as placeholders stay selected once the real room appears.
            cb.setChecked(bean.getHueWhereBeanMap().containsKey(room.getHueWhereID()));
            // The listener is attached after setChecked, so setting the box's starting state does
            // not write back into the bean.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bean.getHueWhereBeanMap().put(room.getHueWhereID(), room);
                    } else {
                        bean.getHueWhereBeanMap().remove(room.getHueWhereID());
                    }
                }
            });
            hue_rooms_ly.addView(cb);
        }

        hue_lights_ly.removeAllViews();
        for (final HueLightBean light : mApp.k1HueLightMap.values()) {
            CheckBox cb = new CheckBox(getActivity());
            cb.setText(light.getHueLightName());
            // The light selection is a collection of light ids, tested with contains and changed
            // with add and remove.
            cb.setChecked(bean.getHueLightBeanMap().contains(light.getHueLightID()));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Removing first and then adding on a check keeps at most one copy of the id,
                    // even when the box fires twice.
                    bean.getHueLightBeanMap().remove(light.getHueLightID());
                    if (isChecked) {
                        bean.getHueLightBeanMap().add(light.getHueLightID());
                    }
                }
            });
            hue_lights_ly.addView(cb);
        }

        // The group's listener is detached while the rebuild calls setChecked, so the saved scene
        // is not overwritten along the way.
        hue_scenes_rg.setOnCheckedChangeListener(null);
        hue_scenes_rg.removeAllViews();
        // The scene list only grows, so the same seq_id can appear more than once; only its first
        // entry gets a button. For example, seq_ids 4, 7, 4 give two buttons, 4 and 7.
        List<Integer> shown = new ArrayList<Integer>();
        for (HueSceneBean scene : mApp.k1HueSceneList) {
            if (shown.contains(scene.getSceneSepID())) {
                continue;
            }
            shown.add(scene.getSceneSepID());
            RadioButton rb = new RadioButton(getActivity());
            // Each button needs its own id so the RadioGroup can track which one is checked; the
            // tag carries the scene's seq_id back to the listener.
            rb.setId(View.generateViewId());
            rb.setTag(scene.getSceneSepID());
            rb.setText(scene.getSceneName());
            hue_scenes_rg.addView(rb);
            // Because duplicates are skipped, at most one button matches the bean's scene and is
            // checked.
            if (scene.getSceneSepID() == bean.getHueSceneSepID()) {
                rb.setChecked(true);
            }
        }
        hue_scenes_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The lookup can return null, so the bean changes only when a button is actually
                // found.
                View rb = group.findViewById(checkedId);
                if (rb != null) {
                    bean.setHueSceneSepID((Integer) rb.getTag());
                }
            }
        });
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        // Only replies that mention "hue" are handled, and only once the view exists, because
        // updateView touches the view fields.
        if (msg == null || !msg.contains("hue") || view == null) {
            return;
        }
        try {
            // "response" is read as a string and parsed again; getString also returns the text of
            // a nested object, so both forms parse.
            String res = new JSONObject(msg).getJSONObject("message").getString("response");
            JSONObject response = new JSONObject(res);
            if (response.has("settings")) {
                // A settings reply replaces the whole bean through readSettings, so any selections
                // made on screen but not yet sent are dropped.
                readSettings(new JSONObject(response.getString("settings")));
                updateView();
            } else if (msg.contains("respond_scenes_info") || msg.contains("respond_rooms_info")
                    || msg.contains("respond_lights_info")) {
                // The switch state is saved first, because updateView resets the switch from the
                // bean.
                mApp.k1HueSettingBean.setHueIslinkage(hue_linkage_sw.isChecked() ? 1 : 0);
                updateView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys fall back to islinkage 0, effect 1, duration 1 and scene 0. Week values are
     * stored as strings.
     */
    private void readSettings(JSONObject settings) throws JSONException {
        HueModeSettingBean bean = newDefaultBean();
        bean.setHueIslinkage(settings.optInt("islinkage", 0));
        bean.setHueEffect(settings.optInt("effect", 1));
        bean.setHueDuration(settings.optInt("duration", 1));
        bean.setHueSceneSepID(settings.optInt("scene", 0));
        JSONObject week = settings.optJSONObject("week");
        if (week != null) {
            Iterator<?> keys = week.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                bean.getHueWeekMap().put(key, week.getString(key));
            }
        }
        JSONArray rooms = settings.optJSONArray("rooms");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                String id = rooms.getString(i);
                // A room id that is not yet in the bridge's room map gets a placeholder bean
                // holding only the id, so buildSettings still sends it back.
                HueWhereBean room = mApp.k1HueWhereMap.get(id);
                if (room == null) {
                    room = new HueWhereBean();
                    room.setHueWhereID(id);
                }
                bean.getHueWhereBeanMap().put(id, room);
            }
        }
        JSONArray lights = settings.optJSONArray("lights");
        if (lights != null) {
            for (int i = 0; i < lights.length(); i++) {
                bean.getHueLightBeanMap().add(lights.getString(i));
            }
        }
        // The new bean is published only after everything has parsed; if a JSONException is thrown
        // part way through, the old bean stays in place.
        mApp.k1HueSettingBean = bean;
    }

    /**
     * The bean as the "settings" object of hue/update_settings, the same keys get_settings
     * answers with.
     */
    private JSONObject buildSettings() throws JSONException {
        // The keys mirror readSettings, so settings read and sent back unchanged round-trip. The
        // room order follows the map's iteration order.
        HueModeSettingBean bean = mApp.k1HueSettingBean;
        JSONObject settings = new JSONObject();
        settings.put("islinkage", bean.getHueIslinkage());
        settings.put("effect", bean.getHueEffect());
        settings.put("duration", bean.getHueDuration());
        settings.put("scene", bean.getHueSceneSepID());
        settings.put("week", new JSONObject(bean.getHueWeekMap()));
        JSONArray rooms = new JSONArray();
        for (String id : bean.getHueWhereBeanMap().keySet()) {
            rooms.put(id);
        }
        settings.put("rooms", rooms);
        JSONArray lights = new JSONArray();
        for (String id : bean.getHueLightBeanMap()) {
            lights.put(id);
        }
        settings.put("lights", lights);
        return settings;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.hue_action_rl) {
            // The switch is saved before leaving because the next screen edits the same bean. When
            // the user comes back, onCreateView redraws the screen from that bean.
            mApp.k1HueSettingBean.setHueIslinkage(hue_linkage_sw.isChecked() ? 1 : 0);
            HueFlashingActionFragment fragment = new HueFlashingActionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mode", hueMode);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The fragment is replaced and added to the back stack, so back returns here and
            // rebuilds this view.
            transaction.replace(R.id.content_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onBack() {
        // Leaving always sends the settings, even when nothing changed; the event number is the
        // mode parsed as an integer, for example "13" becomes 13.
        mApp.k1HueSettingBean.setHueIslinkage(hue_linkage_sw.isChecked() ? 1 : 0);
        try {
            JSONObject submit = new JSONObject();
            submit.put("bridgeid", hueID);
            submit.put("event", Integer.valueOf(hueMode));
            sendHueSystemSetting(submit, buildSettings());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The base class decides whether the back key is consumed.
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
