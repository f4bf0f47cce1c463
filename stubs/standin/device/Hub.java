/*
 * Stand-in for the K1/K2 alarm hub (part of the device stand-in, see Devices): its mode (scene),
 * settings, accessories with their nodes and attributes, Z-Wave manager and keypad passwords, its
 * event records, the RFID tags it learned, its Hue bridges and the networks it sees, all in
 * memory, answered in the shapes k1AnalyzeMsg and the K1 screens parse.
 *
 * Accessories are kept in the DevicesList shape (DevId, RF, GID, OFFLine, DevName, NoticeFlag,
 * Signal/Battery {AttrValue}, attributes {AttrID, AttrValue}, NodesList [{UUID, FuncType, FTCode,
 * Value, UserName, ...}]). Any command that changes an accessory is answered with a DevicesList
 * holding it (the screens wait for that).
 */
package standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Hub extends Device {
    /** Scene ids (CurrentSceneId) and the record events they leave: 1 home, 2 disarm, 3 arm. */
    private static final Map<String, String> SCENE_EVENT = new HashMap<>();

    static {
        SCENE_EVENT.put("1", "14");
        SCENE_EVENT.put("2", "12");
        SCENE_EVENT.put("3", "13");
    }

    /** Trigger sensors get FTCode 1..35, responders 37 and up (k1AnalyzeMsg sorts them by it). */
    private static final String[] TRIGGERS = {"SD", "SI", "SM", "SC", "SF", "SG", "GB", "KP", "RF", "RD", "HU", "TP"};
    private static final String[] RESPONDERS = {"CS", "CSO", "PS", "DM", "LC"};

    final List<JsonObject> accessories = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();
    private final Map<String, String> keypadPasswords = new HashMap<>();
    private String managerPassword = "123456";
    private int nextCardId = 1;
    private static final String ZWAVE_DSK = "34028-23669-20938-46346-33746-07431-56821-14553";
    /** The hub's own DSK, shown while it is in learn mode. */
    private static final String HOST_DSK = "11803-51224-60417-22935-40218-03362-48810-27741";
    /** The accessory whose pairing button was pressed last (not yet part of the hub until learned). */
    private JsonObject inRange;
    private int nextDevId = 1;
    private int nextAttrId = 1;
    private int nextRecordId = 1;

    Hub(String gid, String kind) {
        super(gid, kind);
    }

    @Override
    String channel() {
        return "110";
    }

    @Override
    String subject() {
        return "zwave";
    }

    @Override
    String reportAction() {
        return "auto_device_info";
    }

    @Override
    String resultKey() {
        return "status";
    }

    @Override
    String resultOk() {
        return "ok";
    }

    @Override
    void defaults() {
        put("CurrentSceneId", "2");
        put("online", "1");
        JsonObject info = new JsonObject();
        info.addProperty("fw_version", "1.0.0");
        info.addProperty("dev_timezone", "UTC");
        put("system_info", info);
        JsonObject net = new JsonObject();
        net.addProperty("ssid", "standin-wifi");
        net.addProperty("signal", "80");
        net.addProperty("ip", "127.0.0.1");
        put("network_status", net);
        JsonObject cap = new JsonObject();
        cap.addProperty("rf_model", "7");
        put("device_cap", cap);
        put("led_state", "1");
        put("sound_type", "0");
        put("ac_power_connected", "1");
        put("zwave_host_role", "1");
        put("JammingDetectEn", "0");
        put("AlarmDelayTime", "30");
        put("ArmDelayTime", "30");
        JsonArray groups = new JsonArray();
        for (int i = 0; i < 6; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("STMId", String.valueOf(i));
            g.addProperty("STMTime", "0800");
            g.addProperty("STMRepeat", "0");
            g.addProperty("STMEnable", "0");
            g.addProperty("STMScene", "0");
            g.addProperty("STMName", "");
            groups.add(g);
        }
        put("STMGroups", groups);
        // Philips Hue: the bridges bound to the hub (none until a test binds one), what the bridge
        // has, and the light action kept per hub event (hue_settings {"<bridge>/<event>": settings})
        put("hue_bridges", new JsonArray());
        put("hue_lights", com.google.gson.JsonParser.parseString("[{\"id\":\"1\",\"name\":\"Hall lamp\",\"type\":\"Extended color light\",\"modelid\":\"LCT015\"},"
                + "{\"id\":\"2\",\"name\":\"Porch light\",\"type\":\"Dimmable light\",\"modelid\":\"LWB010\"}]"));
        put("hue_rooms", com.google.gson.JsonParser.parseString("[{\"id\":\"1\",\"name\":\"Hall\",\"class\":\"Hallway\",\"lights\":[\"1\"]}]"));
        put("hue_scenes", com.google.gson.JsonParser.parseString("[{\"seq_id\":1,\"id\":\"sc-bright\",\"name\":\"Bright\"}]"));
        put("hue_settings", new JsonObject());
        // the Hue bridge on the hub's LAN, which a bind (bind_bridge, then get_bridge_username once
        // its link button is pressed) adds to hue_bridges
        put("hue_lan", com.google.gson.JsonParser.parseString("[{\"ip\":\"127.0.0.1\",\"uniqueid\":\"001788fffe000002\",\"nickname\":\"Hue bridge\"}]"));
        // Z-Wave associations {"<DevId>/<GroupId>": [DstDevId]} and configuration parameters
        // {"<DevId>/<ParmIndex>": {ParmLen, Value}} set from the device screens
        put("zwave_assocs", new JsonObject());
        put("zwave_config", new JsonObject());
        // the networks the hub sees
        wifi("standin-wifi", 80, "WPA2", "standin-pass");
        wifi("Neighbour", 45, "WPA2", "neighbour-pass");
        wifi("Cafe", 30, "OPEN", "");
    }

    @Override
    boolean command(String subject, String action, JsonObject message, JsonObject request, List<Out> out) {
        String usr = text(message.get("usr"), "");
        switch (action) {
            case "set_scene_current": {
                String scene = text(request.get("NewSceneId"), "");
                JsonObject r = response(action);
                Out report = null;
                if (scene.matches("[1-4]")) {
                    put("CurrentSceneId", scene);
                    // recorded and reported as an alarm (event 12-14) by the user who changed it,
                    // in test mode too (that mode reports tripped sensors, not mode changes)
                    if (SCENE_EVENT.containsKey(scene)) {
                        record(SCENE_EVENT.get(scene), usr);
                        report = super.alarm(SCENE_EVENT.get(scene), usr, null);
                    }
                    r.addProperty("status", "ok");
                } else {
                    r.addProperty("status", "fail");
                }
                r.add("CurrentSceneId", state.get("CurrentSceneId").deepCopy());
                out.add(reply(subject, r));
                if (report != null) out.add(report);
                if ("1".equals(scene)) {
                    // Home with a door or window open (an SD node at "1"): the hub warns
                    boolean open = false;
                    for (JsonObject a : accessories) {
                        for (JsonElement n : array(a.get("NodesList"))) {
                            JsonObject o = n.getAsJsonObject();
                            open |= "SD".equals(text(o.get("FuncType"), "")) && "1".equals(text(o.get("Value"), ""));
                        }
                    }
                    JsonObject w = response("UnlockDoorNotify");
                    w.addProperty("Enable", open ? "1" : "0");
                    out.add(reply(subject, w));
                }
                return true;
            }
            case "get_all_devices": {
                // page_flag "1" makes the app start its lists anew, "0" makes the list screen redraw
                JsonArray all = new JsonArray();
                for (JsonObject a : accessories) all.add(a.deepCopy());
                for (String flag : new String[]{"1", "0"}) {
                    JsonObject r = response(action);
                    r.addProperty("page_flag", flag);
                    r.add("DevicesList", all.deepCopy());
                    out.add(reply(subject, r));
                }
                return true;
            }
            case "update_device_setting": {
                JsonObject d = object(request.get("Device"));
                JsonObject a = accessory(text(d.get("DevId"), ""));
                if (a == null) return false;
                for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                    if (!"DevId".equals(e.getKey())) a.add(e.getKey(), e.getValue().deepCopy());
                }
                out.add(devicesList(subject, action, a));
                return true;
            }
            case "update_attrs_setting": {
                List<JsonObject> changed = new ArrayList<>();
                for (JsonElement e : array(request.get("AttrsList"))) {
                    JsonObject set = e.getAsJsonObject();
                    String id = text(set.get("AttrID"), "");
                    for (JsonObject a : accessories) {
                        for (Map.Entry<String, JsonElement> attr : a.entrySet()) {
                            if (attr.getValue().isJsonObject()
                                    && id.equals(text(attr.getValue().getAsJsonObject().get("AttrID"), null))) {
                                attr.getValue().getAsJsonObject().add("AttrValue", set.get("AttrValue").deepCopy());
                                if (!changed.contains(a)) changed.add(a);
                            }
                        }
                    }
                }
                out.add(devicesList(subject, action, changed.toArray(new JsonObject[0])));
                return true;
            }
            case "update_nodes_setting": {
                List<JsonObject> changed = new ArrayList<>();
                for (JsonElement e : array(request.get("NodesList"))) {
                    JsonObject set = e.getAsJsonObject();
                    JsonObject a = accessoryOfNode(text(set.get("UUID"), ""));
                    if (a == null) continue;
                    JsonObject node = node(a, text(set.get("UUID"), ""));
                    for (Map.Entry<String, JsonElement> f : set.entrySet()) {
                        if ("UUID".equals(f.getKey())) continue;
                        node.add(nodeKey(node, f.getKey()), f.getValue().deepCopy());
                    }
                    if (set.has("UserName")) node.addProperty("newNick", "1");
                    if (!changed.contains(a)) changed.add(a);
                }
                out.add(devicesList(subject, action, changed.toArray(new JsonObject[0])));
                return true;
            }
            case "clear_notice_flag": {
                List<JsonObject> changed = new ArrayList<>();
                for (JsonElement e : array(request.get("DevIdList"))) {
                    JsonObject a = accessory(e.getAsString());
                    if (a == null) continue;
                    a.addProperty("NoticeFlag", "0");
                    changed.add(a);
                }
                out.add(devicesList(subject, action, changed.toArray(new JsonObject[0])));
                return true;
            }
            case "smart_sw_on":
            case "smart_sw_off":
            case "smart_sw_ctrl": {
                String uuid = text(request.get("UUID"), "");
                JsonObject a = accessoryOfNode(uuid);
                if (a == null) return false;
                // a switch (socket, lock) reports "true"/"false", a dimmer its level
                if ("smart_sw_ctrl".equals(action)) node(a, uuid).add("Value", request.get("Value").deepCopy());
                else node(a, uuid).addProperty("Value", String.valueOf("smart_sw_on".equals(action)));
                out.add(devicesList(subject, action, a));
                return true;
            }
            case "del_device": {
                String id = text(request.get("DevId"), "");
                if ("0".equals(id) && "zwaveRF".equals(text(request.get("rfType"), ""))) {
                    // Z-Wave exclusion: the Z-Wave device whose button is pressed leaves its network
                    // (the hub forgets it if it was one of its own); nothing pressed yet: no answer
                    if (inRange == null || !"0".equals(text(inRange.get("RF"), ""))) return true;
                    id = text(inRange.get("DevId"), "");
                    inRange = null;
                    if (accessory(id) == null) {
                        JsonObject r = response(action);
                        r.addProperty("result", "Finish");
                        out.add(reply(subject, r));
                        return true;
                    }
                }
                JsonObject a = accessory(id);
                if (a == null) return false;
                accessories.remove(a);
                JsonObject gone = response("Del_Device");
                gone.addProperty("DevId", id);
                out.add(reply(subject, gone));
                JsonObject r = response(action);
                r.addProperty("result", "Finish");
                out.add(reply(subject, r));
                return true;
            }
            case "add_device": {
                // learn mode: the hub learns the accessory whose button was pressed (pair(...)) on the
                // radio asked for; a Z-Wave one first asks for its security keys and its DSK. Nothing
                // heard: no answer, the app's own timer ends the wait.
                JsonObject r = response(action);
                String passwd = text(request.get("passwd"), "");
                if (!passwd.isEmpty() && !passwd.equals(managerPassword)) {
                    r.addProperty("result", "Failed");
                    out.add(reply(subject, r));
                    return true;
                }
                boolean zwave = "zwaveRF".equals(text(request.get("rfType"), ""));
                if (inRange == null || zwave != "0".equals(text(inRange.get("RF"), ""))) return true;
                if (accessory(text(inRange.get("DevId"), "")) != null) {
                    r.addProperty("result", "ADD_DEVICE_REPEAT");
                    out.add(reply(subject, r));
                    return true;
                }
                if (!zwave) return learned(subject, "ALL_Finish", out);
                JsonObject s = response("report_zwave_security_level");
                s.addProperty("result", String.valueOf(0x80 | 0x01 | 0x02 | 0x04));
                out.add(reply(subject, s));
                return true;
            }
            case "set_zwave_security_level": {
                if (inRange == null) return false;
                int granted = Integer.parseInt(text(request.get("ZwaveSecurityLevel"), "0"));
                if ((granted & 0x0F) == 0) return learned(subject, "Finish", out);
                JsonObject r = response("get_zwave_dsk");
                r.addProperty("result", ZWAVE_DSK);
                out.add(reply(subject, r));
                return true;
            }
            case "set_zwave_dsk": {
                // the user types the first part of the DSK, the one the app does not show
                if (inRange == null) return false;
                if (!ZWAVE_DSK.startsWith(text(request.get("ZwaveDsk"), "-") + "-")) {
                    JsonObject down = response("add_device");
                    down.addProperty("result", "SecurityDown");
                    out.add(reply(subject, down));
                }
                return learned(subject, "Finish", out);
            }
            case "smart_host_enter_learn": {
                // learn mode: the hub shows its own DSK and is taken into the network of the controller
                // that includes it (it then is no longer the SIS); a hub with Z-Wave devices of its own fails
                boolean own = false;
                for (JsonObject e : accessories) own |= "0".equals(text(e.get("RF"), ""));
                JsonObject dsk = response("report_zwave_host_dsk");
                dsk.addProperty("result", HOST_DSK);
                out.add(reply(subject, dsk));
                if (!own) put("zwave_host_role", "0");
                JsonObject r = response("last_operation");
                r.addProperty("result", own ? "Failed" : "Finish");
                out.add(reply(subject, r));
                return true;
            }
            case "exit_learn_mode": {
                JsonObject r = response(action);
                r.addProperty("status", "ok");
                out.add(reply(subject, r));
                return true;
            }
            case "bind_bridge":
            case "get_bridge_username":
            case "force_add_bridge":
            case "cancel_bind_bridge": {
                // one bridge at most; the one on the LAN (hue_lan) not yet bound is bound when asked
                // for its user (get_bridge_username); Hue data left from an earlier bridge
                // (hue_settings) must be dropped first (force_add_bridge)
                JsonObject r = response("bind_bridge");
                JsonArray bound = state.getAsJsonArray("hue_bridges");
                JsonObject found = null;
                for (JsonElement e : state.getAsJsonArray("hue_lan")) {
                    boolean known = false;
                    for (JsonElement b : bound) known |= text(e.getAsJsonObject().get("uniqueid"), "").equals(text(b.getAsJsonObject().get("uniqueid"), null));
                    if (!known && found == null) found = e.getAsJsonObject();
                }
                if ("cancel_bind_bridge".equals(action)) {
                    r.addProperty("result", "canceled");
                } else if (bound.size() > 0) {
                    r.addProperty("result", "bridge_num_over");
                } else if (found == null) {
                    r.addProperty("result", "not_find_new_bridge");
                } else if ("bind_bridge".equals(action)) {
                    return true; // waits for the link button (get_bridge_username)
                } else if ("get_bridge_username".equals(action) && state.getAsJsonObject("hue_settings").size() > 0) {
                    r.addProperty("result", "bridge_hub_data_existed");
                } else {
                    put("hue_settings", new JsonObject());
                    JsonObject bridge = found.deepCopy();
                    bridge.addProperty("id", 1);
                    bridge.addProperty("username", Long.toHexString(new java.util.Random().nextLong()));
                    bound.add(bridge);
                    JsonObject info = response("add_bridge_info");
                    info.add("bridge", bound.deepCopy());
                    out.add(reply(subject, info));
                    r.addProperty("result", "successful");
                }
                out.add(reply(subject, r));
                return true;
            }
            case "get_all_bridges_info": {
                JsonObject r = response("return_bridges_info");
                r.add("bridge", state.get("hue_bridges").deepCopy());
                out.add(reply(subject, r));
                return true;
            }
            case "delete_bridge": {
                List<String> gone = new ArrayList<>();
                for (JsonElement e : array(request.get("bridge"))) gone.add(text(e, ""));
                JsonArray bridges = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("hue_bridges")) {
                    if (!gone.contains(text(e.getAsJsonObject().get("id"), ""))) bridges.add(e);
                }
                put("hue_bridges", bridges);
                out.add(reply(subject, response(action)));
                return true;
            }
            case "get_lights_info":
            case "get_rooms_info":
            case "get_scenes_info": {
                // what the bridge named by bridgeid has; a bridge the hub does not know is not in its LAN
                String kind = action.substring(4, action.length() - 5);
                JsonObject r = response("respond_" + kind + "_info");
                if (hueBridge(request.get("bridgeid")) == null) {
                    r.addProperty("result", "bridge not in LAN");
                } else {
                    r.add(kind, state.get("hue_" + kind).deepCopy());
                }
                out.add(reply(subject, r));
                return true;
            }
            case "get_settings":
            case "update_settings": {
                JsonObject submit = object(request.get("submit"));
                String key = text(submit.get("bridgeid"), "") + "/" + text(submit.get("event"), "");
                JsonObject all = state.getAsJsonObject("hue_settings");
                JsonObject r = response(action);
                if (hueBridge(submit.get("bridgeid")) == null) {
                    r.addProperty("result", "bridge not in LAN");
                } else if ("update_settings".equals(action)) {
                    all.add(key, object(request.get("settings")).deepCopy());
                    r.addProperty("status", "ok");
                } else {
                    JsonObject settings = all.has(key) ? all.getAsJsonObject(key).deepCopy() : new JsonObject();
                    if (!all.has(key)) {
                        settings.addProperty("islinkage", 0);
                        settings.addProperty("effect", 1);
                        settings.addProperty("duration", 1);
                        settings.addProperty("scene", 0);
                        settings.add("rooms", new JsonArray());
                        settings.add("lights", new JsonArray());
                    }
                    r.add("settings", settings);
                }
                out.add(reply(subject, r));
                return true;
            }
            case "get_user_account_info":
            case "add_user_account":
            case "set_user_account_info": {
                // RFID tags (state RFIDCardsList [{card_id, card_name, reader_id}]): add_user_account
                // learns the tag held to the reader; set renames by card_id
                if (!state.has("RFIDCardsList")) put("RFIDCardsList", new JsonArray());
                JsonArray rfidCards = state.getAsJsonArray("RFIDCardsList");
                JsonObject r = response(action);
                if ("add_user_account".equals(action)) {
                    JsonObject reader = accessory(text(request.get("reader_id"), ""));
                    if (reader == null) {
                        r.addProperty("result", "Failed");
                        out.add(reply(subject, r));
                        return true;
                    }
                    JsonObject card = new JsonObject();
                    card.addProperty("card_id", String.valueOf(nextCardId));
                    card.addProperty("card_name", "RFID tag " + nextCardId++);
                    card.add("reader_id", reader.get("DevId").deepCopy());
                    rfidCards.add(card);
                    r.addProperty("result", "Finish");
                } else if ("set_user_account_info".equals(action)) {
                    for (JsonElement e : array(request.get("RFIDCardsList"))) {
                        String id = text(e.getAsJsonObject().get("card_id"), "");
                        for (JsonElement c : rfidCards) {
                            if (id.equals(text(c.getAsJsonObject().get("card_id"), null))) {
                                c.getAsJsonObject().add("card_name", e.getAsJsonObject().get("card_name").deepCopy());
                            }
                        }
                    }
                    r.addProperty("status", "ok");
                }
                r.addProperty("account_type", "RFID_ACCOUNT");
                r.add("RFIDCardsList", rfidCards.deepCopy());
                out.add(reply(subject, r));
                return true;
            }
            case "get_zwave_manager_passwd":
            case "set_zwave_manager_passwd": {
                if (action.startsWith("set_")) managerPassword = text(request.get("passwd"), managerPassword);
                JsonObject r = response(action);
                r.addProperty("passwd", managerPassword);
                out.add(reply(subject, r));
                return true;
            }
            case "earse_devices": {
                // Z-Wave reset: with the manager password, every Z-Wave accessory (RF "0") is forgotten
                if (!managerPassword.equals(text(request.get("passwd"), ""))) return true;
                accessories.removeIf(e -> "0".equals(text(e.get("RF"), "")));
                JsonObject r = response(action);
                r.addProperty("result", "Finish");
                out.add(reply(subject, r));
                return true;
            }
            case "smart_del_sleep_device": {
                // a failed (unreachable) Z-Wave node is dropped from the network
                JsonObject a = accessory(text(request.get("DevId"), ""));
                if (a == null) return true;
                accessories.remove(a);
                JsonObject r = response("last_operation");
                r.addProperty("result", "Finish");
                out.add(reply(subject, r));
                return true;
            }
            case "smart_thrmo_set_mode":
            case "smart_thrmo_setpoint":
            case "smart_thrmo_set_fan_mode": {
                // a thermostat keeps its mode (THmode) on its TMS node, its setpoint type, value and
                // scale on TSP, its fan mode on TFM
                JsonObject a = accessory(text(request.get("DevId"), ""));
                String func = action.endsWith("set_mode") ? "TMS" : action.endsWith("setpoint") ? "TSP" : "TFM";
                JsonObject node = null;
                for (JsonElement n : a == null ? new JsonArray() : array(a.get("NodesList"))) {
                    if (func.equals(text(n.getAsJsonObject().get("FuncType"), ""))) node = n.getAsJsonObject();
                }
                if (node == null) return false;
                if (!text(request.get("mode"), "").isEmpty()) node.add("THmode", request.get("mode").deepCopy());
                if ("TSP".equals(func)) {
                    node.add("Value", request.get("Value").deepCopy());
                    node.add("Unit", request.get("Unit").deepCopy());
                }
                out.add(devicesList(subject, action, a));
                return true;
            }
            case "smart_basic_set": {
                // Basic Set: every node of the device takes the value (255 on, 0 off)
                JsonObject a = accessory(text(request.get("DevId"), ""));
                if (a == null) return false;
                for (JsonElement n : array(a.get("NodesList"))) n.getAsJsonObject().add("Value", request.get("Value").deepCopy());
                out.add(devicesList(subject, action, a));
                return true;
            }
            case "zwave_assoc_add":
            case "zwave_assoc_del": {
                String key = text(request.get("DevId"), "") + "/" + text(request.get("GroupId"), "");
                JsonElement dst = request.get("DstDevId");
                JsonObject all = state.getAsJsonObject("zwave_assocs");
                JsonObject r = response(action);
                if (accessory(text(request.get("DevId"), "")) == null || accessory(text(dst, "")) == null) {
                    r.addProperty("status", "fail");
                } else {
                    JsonArray members = all.has(key) ? all.getAsJsonArray(key) : new JsonArray();
                    members.remove(dst);
                    if (action.endsWith("_add")) members.add(dst.deepCopy());
                    if (members.size() > 0) all.add(key, members);
                    else all.remove(key);
                    r.addProperty("status", "ok");
                }
                out.add(reply(subject, r));
                return true;
            }
            case "smart_zwave_config": {
                // "default" puts the parameter back to the device's own value
                String key = text(request.get("DevId"), "") + "/" + text(request.get("ParmIndex"), "");
                JsonObject all = state.getAsJsonObject("zwave_config");
                JsonObject r = response(action);
                if (accessory(text(request.get("DevId"), "")) == null || text(request.get("ParmIndex"), "").isEmpty()) {
                    r.addProperty("status", "fail");
                } else {
                    if ("default".equals(text(request.get("Value"), ""))) {
                        all.remove(key);
                    } else {
                        JsonObject p = new JsonObject();
                        p.add("ParmLen", request.get("ParmLen").deepCopy());
                        p.add("Value", request.get("Value").deepCopy());
                        all.add(key, p);
                    }
                    r.addProperty("status", "ok");
                }
                out.add(reply(subject, r));
                return true;
            }
            case "smart_get_kp_passwd":
            case "smart_set_kp_passwd": {
                String uuid = text(request.get("UUID"), "");
                if (accessoryOfNode(uuid) == null) return false;
                if (action.startsWith("smart_set_")) keypadPasswords.put(uuid, text(request.get("Value"), ""));
                JsonObject r = response(action);
                if (action.startsWith("smart_set_")) r.addProperty("status", "ok");
                r.addProperty("UUID", uuid);
                r.addProperty("Passwd", keypadPasswords.containsKey(uuid) ? keypadPasswords.get(uuid) : "1234");
                out.add(reply(subject, r));
                return true;
            }
            case "get_last_N_reocrds": {
                int n = request.has("Num") ? request.get("Num").getAsInt() : -1;
                List<JsonObject> newest = new ArrayList<>();
                for (int i = records.size() - 1; i >= 0 && (n < 0 || newest.size() < n); i--) newest.add(records.get(i));
                out.add(records(subject, "LastNRecordsReport", request, newest));
                return true;
            }
            case "get_alarm_reocrds": {
                long start = request.has("StartTime") ? request.get("StartTime").getAsLong() : 0;
                long end = request.has("EndTime") ? request.get("EndTime").getAsLong() : Long.MAX_VALUE;
                List<JsonObject> found = new ArrayList<>();
                for (int i = records.size() - 1; i >= 0; i--) {
                    long t = Long.parseLong(records.get(i).get("timeStamp").getAsString());
                    if (t >= start && t <= end) found.add(records.get(i));
                }
                out.add(records(subject, "QueryRecordsReport", request, found));
                return true;
            }
            // settings module
            case "set_host_parm": {
                String key = text(request.get("HostParmKey"), "");
                String stateKey = "HostLed".equals(key) ? "led_state" : "HostSound".equals(key) ? "sound_type" : key;
                JsonObject r = response(action);
                put(stateKey, text(request.get("HostParmValue"), ""));
                r.addProperty("status", "ok");
                r.add(stateKey, state.get(stateKey).deepCopy());
                out.add(reply(subject, r));
                return true;
            }
            case "set_test_mode": {
                put("test_mode", text(request.get("enable"), "0"));
                JsonObject r = response("UpdateHostTMode");
                r.add("enable", state.get("test_mode").deepCopy());
                out.add(reply(subject, r));
                return true;
            }
            case "set_timeinfo": {
                state.getAsJsonObject("system_info").addProperty("dev_timezone", text(request.get("location"), "UTC"));
                put("tz_name", text(request.get("location"), "UTC"));
                JsonObject r = response(action);
                r.addProperty("status", "ok");
                r.add("system_info", state.get("system_info").deepCopy());
                out.add(reply(subject, r));
                return true;
            }
            case "device_do_fwupdate": {
                // downloads the image (stages 1..11 of 12), installs it (12/12) and reports the
                // result; the image's version is in its file name (<type>-<version>.bin)
                String url = text(request.get("url"), "");
                JsonObject r = response(action);
                r.addProperty("stage", "1/12");
                out.add(reply(subject, r));
                int size = 0;
                try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) size += n;
                } catch (Exception e) {
                    size = 0;
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+(\\.\\d+)+)\\.bin$").matcher(url);
                JsonObject done = response("fwupdate_result");
                if (size == 0 || !m.find()) {
                    done.addProperty("result", "fail");
                    out.add(reply(subject, done));
                    return true;
                }
                for (int i = 2; i <= 12; i++) {
                    JsonObject p = response(action);
                    p.addProperty("stage", i + "/12");
                    out.add(reply(subject, p));
                }
                state.getAsJsonObject("system_info").addProperty("fw_version", m.group(1));
                done.addProperty("result", "finish");
                done.add("system_info", state.get("system_info").deepCopy());
                out.add(reply(subject, done));
                return true;
            }
            case "get_wireless_sitelist": {
                // the networks it sees (over MQTT, or over the LAN while it is its own access point)
                JsonObject r = scan("request_ap_list");
                r.addProperty("action", "notify_wireless_sitelist");
                JsonArray aps = r.getAsJsonArray("aplist");
                for (int i = 0; i < aps.size(); i++) {
                    String mode = wifiAround.get(i).getAsJsonObject().get("auth_mode").getAsString();
                    aps.get(i).getAsJsonObject().addProperty("encrypt_type", "OPEN".equals(mode) ? "NONE" : mode);
                }
                out.add(reply(subject, r));
                return true;
            }
            case "passwd_fetch": {
                // its binding key, handed to the user who sets it up over its access point
                JsonObject r = response("passwd_resp");
                r.addProperty("passwd", adminKey);
                out.add(reply(subject, r));
                return true;
            }
            case "set_wireless_profile": {
                // the hub joins the new network (a wrong password: it stays where it is) and comes
                // back online on it
                JsonObject join = new JsonObject();
                join.addProperty("ssid", text(request.get("SSID"), ""));
                join.addProperty("passwd", text(request.get("Password"), ""));
                if (!canJoin(join)) {
                    JsonObject r = response(action);
                    r.addProperty("status", "fail");
                    out.add(reply(subject, r));
                    return true;
                }
                state.getAsJsonObject("network_status").addProperty("ssid", text(request.get("SSID"), ""));
                out.add(onlineNotice());
                out.add(stateReport());
                return true;
            }
            default:
                break;
        }
        if (get(subject, action, out)) return true;
        if (action.startsWith("set_") && ("settings".equals(subject) || state.has(action.substring(4))
                || "set_alarm_delay".equals(action) || "set_arm_delay".equals(action)
                || "set_jamming_detect_en".equals(action) || "set_scene_time_modes".equals(action))) {
            set(subject, action, request, out);
            return true;
        }
        return false;
    }

    /** The accessory in range joins the hub, new (NoticeFlag "1"); the app gets the result and the new device. */
    private boolean learned(String subject, String result, List<Out> out) {
        JsonObject a = inRange.deepCopy();
        a.addProperty("NoticeFlag", "1");
        accessories.add(a);
        JsonObject r = response("add_device");
        r.addProperty("result", result);
        out.add(reply(subject, r));
        out.add(devicesList(subject, "Add_Device", a));
        return true;
    }

    /** The bound Hue bridge with this id, or null. */
    private JsonObject hueBridge(JsonElement id) {
        String want = text(id, "");
        for (JsonElement e : state.getAsJsonArray("hue_bridges")) {
            if (want.equals(text(e.getAsJsonObject().get("id"), null))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject response(String action) {
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        return r;
    }

    private Out devicesList(String subject, String action, JsonObject... devices) {
        if (devices.length == 0) {
            // nothing of the hub changed; an empty DevicesList would make the app forget them all
            JsonObject r = response(action);
            r.addProperty("status", "fail");
            return reply(subject, r);
        }
        JsonArray list = new JsonArray();
        for (JsonObject d : devices) list.add(d.deepCopy());
        JsonObject r = response(action);
        r.add("DevicesList", list);
        return reply(subject, r);
    }

    private Out records(String subject, String report, JsonObject request, List<JsonObject> list) {
        JsonObject r = response(report);
        r.add("QueryId", request.has("QueryId") ? request.get("QueryId").deepCopy() : str("0"));
        r.addProperty("EndFlag", 1);
        r.addProperty("CurrentPage", 1);
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        r.add("RecordsList", a);
        return reply(subject, r);
    }

    /** Keeps an event in the hub's records (what get_last_N_reocrds/get_alarm_reocrds list). */
    synchronized void record(String itemEvent, String itemName) {
        JsonObject o = new JsonObject();
        o.addProperty("RecordId", String.valueOf(nextRecordId++));
        o.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("alarmType", "1");
        o.addProperty("itemName", itemName == null ? "" : itemName);
        o.addProperty("itemEvent", itemEvent);
        records.add(o);
    }

    @Override
    synchronized Out alarm(String itemEvent, String itemName, String itemID) {
        JsonObject a = itemID == null ? null : accessory(itemID);
        if (a != null && (itemName == null || itemName.isEmpty())) itemName = text(a.get("DevName"), "");
        if ("1".equals(text(state.get("test_mode"), "0"))) {
            // test mode: the tripped sensor is reported to the test screen instead of raising the alarm
            JsonObject r = new JsonObject();
            r.addProperty("itemName", itemName == null ? "" : itemName);
            r.addProperty("itemID", itemID == null ? "" : itemID);
            return reply("Alarm", r);
        }
        record(itemEvent, itemName);
        return super.alarm(itemEvent, itemName, itemID);
    }

    // ------------------------------------------------------------------ accessories

    /** Adds an accessory of the given node kind (FuncType, e.g. "SD" door, "SI" motion, "CS" siren). */
    synchronized String addAccessory(String funcType, String name) {
        JsonObject a = newAccessory(funcType, name);
        accessories.add(a);
        return text(a.get("DevId"), "");
    }

    /** An accessory of this kind is in range with its pairing button pressed (Z-Wave: RF "0"); returns its DevId. */
    synchronized String pair(String funcType, String name, boolean zwave) {
        inRange = newAccessory(funcType, name);
        if (zwave) {
            inRange.addProperty("RF", "0");
            for (JsonElement n : array(inRange.get("NodesList"))) n.getAsJsonObject().addProperty("RF", "0");
        }
        return text(inRange.get("DevId"), "");
    }

    private JsonObject newAccessory(String funcType, String name) {
        String id = String.valueOf(nextDevId++);
        JsonObject a = new JsonObject();
        a.addProperty("DevId", id);
        a.addProperty("RF", "1");
        a.addProperty("GID", "0");
        a.addProperty("OFFLine", "0");
        a.addProperty("DevName", name);
        a.addProperty("DevDefaultName", name);
        a.addProperty("Icon", funcType);
        a.addProperty("NoticeFlag", "0");
        a.addProperty("DisPush", "0");
        a.add("Signal", attr(null, "100"));
        a.add("Battery", attr(null, "100"));
        switch (funcType) {
            case "SI":
                a.add("Sensitivity", attr(nextAttrId++, "2"));
                a.add("RespSpeed", attr(nextAttrId++, "2"));
                break;
            case "SG":
                a.add("RespSpeed", attr(nextAttrId++, "1"));
                break;
            case "GB":
                a.add("CommonSensitivity", attr(nextAttrId++, "6"));
                break;
            case "SF":
                a.add("SensorVolume", attr(nextAttrId++, "3"));
                break;
            case "CS":
            case "CSO":
                a.add("Volume", attr(nextAttrId++, "1"));
                a.add("SoundTime", attr(nextAttrId++, "180"));
                a.add("IndicateBell", attr(nextAttrId++, "1"));
                break;
            case "KP":
                a.add("LED", attr(nextAttrId++, "1"));
                a.add("TamperEnable", attr(nextAttrId++, "1"));
                break;
            default:
                break;
        }
        JsonObject node = new JsonObject();
        node.addProperty("RF", "1");
        node.addProperty("FTCode", ftCode(funcType));
        node.addProperty("UUID", gid + "-" + id + "-1");
        node.addProperty("FuncType", funcType);
        node.addProperty("Value", "0");
        node.addProperty("Unit", "");
        node.addProperty("ModeEnableList", "3");
        node.addProperty("Chime", "0");
        node.addProperty("AlarmDelayEnable", "0");
        node.addProperty("UserName", name);
        node.addProperty("Update", "0");
        node.addProperty("Index", "1");
        node.addProperty("Ver", "1");
        node.addProperty("newNick", "1");
        JsonArray nodes = new JsonArray();
        nodes.add(node);
        a.add("NodesList", nodes);
        return a;
    }

    /** Adds an accessory given whole in the DevicesList shape (its DevId is kept). */
    synchronized String addAccessory(JsonObject a) {
        accessories.add(a);
        return text(a.get("DevId"), "");
    }

    private static int ftCode(String funcType) {
        for (int i = 0; i < TRIGGERS.length; i++) if (TRIGGERS[i].equals(funcType)) return i + 1;
        for (int i = 0; i < RESPONDERS.length; i++) if (RESPONDERS[i].equals(funcType)) return 37 + i;
        return 0;
    }

    private static JsonObject attr(Integer id, String value) {
        JsonObject o = new JsonObject();
        if (id != null) o.addProperty("AttrID", String.valueOf(id));
        o.addProperty("AttrValue", value);
        return o;
    }

    JsonObject accessory(String devId) {
        for (JsonObject a : accessories) if (devId.equals(text(a.get("DevId"), null))) return a;
        return null;
    }

    private JsonObject accessoryOfNode(String uuid) {
        for (JsonObject a : accessories) if (node(a, uuid) != null) return a;
        return null;
    }

    private static JsonObject node(JsonObject accessory, String uuid) {
        for (JsonElement n : array(accessory.get("NodesList"))) {
            if (uuid.equals(text(n.getAsJsonObject().get("UUID"), null))) return n.getAsJsonObject();
        }
        return null;
    }

    /** The node's own spelling of a field the app sends in another case (modeEnableList). */
    private static String nodeKey(JsonObject node, String key) {
        for (String k : node.keySet()) if (k.equalsIgnoreCase(key)) return k;
        return key;
    }
}
