/*
 * Stand-in for one camera or doorbell (PT180, PT180H, DB20, DB30) as the app sees it over MQTT:
 * its settings state in memory and its answers to the app's commands (part of the device
 * stand-in, see Devices). The K1/K2 hub extends it (Hub).
 *
 * Request (BcpMessage): {"message":{"subject":S,["usr":..,"sessionId":..,]"request":{"action":A,..}}}.
 * Reply: {"message":{"subject":S,"response":{"action":A,..}}}; PushMsgService caches every
 * response key as MemoryCache[gid+key] and forwards the text to the screens.
 * A settings command stores its values under the state keys the screens read back (a few
 * commands name them differently, see SET) and answers with those keys and "result":"OK"; a get
 * command answers with the state keys it asks for (see GET).
 */
package standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Device {
    /** Request fields that are addressing, not settings. */
    static final Set<String> NOT_SETTINGS = new HashSet<>(Arrays.asList(
            "action", "SessionId", "sessionId", "usr", "usernick", "rfType", "url", "fw_url", "UserAccount"));

    /** Set commands whose fields go to differently named state keys: "field>key[,key]". */
    static final Map<String, String[]> SET = new HashMap<>();
    /** Get commands and the state keys they answer with. */
    static final Map<String, String[]> GET = new HashMap<>();
    /** Keys reported with a set command besides those it changed. */
    static final Map<String, String[]> ALSO = new HashMap<>();

    static {
        // doorbells (DB20/DB30) and PT180H
        SET.put("night_on", new String[]{"state>night_on_state"});
        SET.put("tamper_sw_set", new String[]{"state>tamper_sw"});
        SET.put("date_format", new String[]{"format_type>date_format"});
        SET.put("video_freq", new String[]{"state>video_freq"});
        SET.put("set_ext_dr_tone", new String[]{"tone>ext_dr_tone"});
        SET.put("set_ext_dr_vol", new String[]{"vol>ext_dr_vol"});
        SET.put("set_ext_dr_light_alert", new String[]{"en>ext_dr_light_alert"});
        SET.put("set_ext_dr_dndst", new String[]{"en>ext_dr_dndst_en", "week>ext_dr_dndst_week",
                "begin>ext_dr_dndst_begin", "end>ext_dr_dndst_end"});
        SET.put("pir_sensor_switch", new String[]{"state>pir_sn_mode"});
        SET.put("led_switch", new String[]{"state>led_sw"});
        SET.put("priv_mode", new String[]{"state>priv_mode"});
        SET.put("timezone_set", new String[]{"timezone>tz_name,timezone"});
        SET.put("wifi_config", new String[]{"passwd>wifi_passwd", "auth_mode>wifi_auth_mode"});
        SET.put("set_connect_ap", new String[]{"passwd>wifi_passwd"});
        ALSO.put("video_switch", new String[]{"ptz_round"});
        ALSO.put("priv_mode", new String[]{"priv_on_sec"});
        // PT180 (legacy commands)
        GET.put("get_device_info", new String[]{"fw_version", "wireless_signal", "ssid", "stage"});
        GET.put("get_pir_mode_center", new String[]{"center_enable", "pir_strength", "time_mode_enable", "time_mode"});
        GET.put("get_led_enable_mode", new String[]{"led_enable"});
        GET.put("get_timezone", new String[]{"timezone"});
        GET.put("get_priv_mode", new String[]{"priv_mode_enable"});
        GET.put("get_current_display_mode", new String[]{"display_mode"});
        GET.put("get_video_frequency", new String[]{"video_frequency"});
        // K1/K2 hub
        GET.put("device_info", new String[]{"system_info", "network_status", "device_cap", "led_state",
                "sound_type", "ac_power_connected", "zwave_host_role", "online"});
        GET.put("get_jamming_detect_en", new String[]{"JammingDetectEn"});
        GET.put("get_alarm_delay", new String[]{"AlarmDelayTime"});
        GET.put("get_arm_delay", new String[]{"ArmDelayTime"});
        GET.put("get_scene_current", new String[]{"CurrentSceneId"});
        GET.put("get_scene_time_modes", new String[]{"STMGroups"});
    }

    /** A message for the app: channel is the topic's last segment. */
    static final class Out {
        final String channel;
        final String payload;

        Out(String channel, String payload) {
            this.channel = channel;
            this.payload = payload;
        }
    }

    final String gid;
    final String kind;
    final JsonObject state = new JsonObject();
    final List<String> received = new ArrayList<>();
    /** A camera's SD-card recordings {start, end (epoch s), type 1 plain | 2 alarm}, read over P2P. */
    final JsonArray sdRecords = new JsonArray();
    /** The Wi-Fi networks a camera or doorbell sees: {ssid, rssi 0-100, auth_mode}. */
    final JsonArray wifiAround = new JsonArray();
    /** A camera's key for the cloud binding ("admin:<key>"), given out on its access point. */
    final String adminKey = java.util.Base64.getEncoder().encodeToString(
            java.nio.ByteBuffer.allocate(8).putLong(new java.util.Random().nextLong()).array());
    boolean online = true;
    /** A doorbell's or PT180H camera's firmware update under way: the version it installs (from the image's name), else null. */
    String installing;
    /** Set while it restarts on the firmware it installed. */
    boolean restarting;

    Device(String gid, String kind) {
        this.gid = gid;
        this.kind = kind;
        defaults();
    }

    /** The channel (post/n and set/n) the app uses for this kind: 110 for hubs, 111 otherwise. */
    String channel() {
        return "111";
    }

    String subject() {
        return "video";
    }

    void defaults() {
        put("fw_version", "1.0.0");
        put("online", "1");
        put("ssid", "standin-wifi");
        put("rssi", 80);
        put("wireless_signal", 80);
        put("date_format", "0");
        put("tz_name", "UTC");
        put("timezone", "UTC");
        put("video_mode", 0);
        put("video_freq", 0);
        put("video_frequency", "50Hz");
        put("power_type", "AC");
        put("power_value", 100);
        put("ac_power_connected", "1");
        put("pir_sn_mode", 1);
        put("pir_tm_state", 0);
        put("pir_start_tm", 2200);
        put("pir_end_tm", 600);
        put("pir_sensitivity", 1);
        put("fw_dl_inprogress", "0");
        put("fw_dl_percentage", "0");
        put("sd_card_state", "1");
        put("sd_enable", 1);
        if ("PT180H".equals(kind) || "PT180".equals(kind)) {
            put("mount_type", "0");
            put("ptz_round", "0");
            put("mirror_state", 0);
            put("flip_state", 0);
            put("led_sw", 1);
            put("led_enable", "1");
            put("priv_mode", 0);
            put("priv_on_sec", 0);
            put("priv_mode_enable", "0");
            put("display_mode", "16");
            put("channel_playback", "0");
            put("center_enable", "0");
            put("pir_strength", "1");
            put("time_mode_enable", "0");
            put("time_mode", new JsonArray());
            long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
            record(today + 8 * 3600, 600, 1);
            record(today + 12 * 3600 + 1800, 180, 2);
            record(today + 18 * 3600, 300, 1);
        } else {
            put("fw_time", "2401151230"); // the date of the firmware it runs, yyMMddHHmm
            put("night_on_state", 0);
            put("tamper_sw", "1");
            put("ring_index", 0);
            put("ext_dr_tone", 0);
            put("ext_dr_vol", 1);
            put("ext_dr_light_alert", 0);
            put("ext_dr_dndst_en", 0);
            put("ext_dr_dndst_begin", 2200);
            put("ext_dr_dndst_end", 700);
            put("ext_dr_dndst_week", 0);
        }
        // the networks a camera or doorbell sees
        wifi("standin-wifi", 80, "WPA2", "standin-pass");
        wifi("Neighbour", 45, "WPA2", "neighbour-pass");
        wifi("Cafe", 30, "OPEN", "");
    }

    final void record(long start, int seconds, int type) {
        JsonObject r = new JsonObject();
        r.addProperty("start", start);
        r.addProperty("end", start + seconds);
        r.addProperty("type", type);
        sdRecords.add(r);
    }

    final void wifi(String ssid, int rssi, String authMode, String passwd) {
        JsonObject w = new JsonObject();
        w.addProperty("passwd", passwd);
        w.addProperty("ssid", ssid);
        w.addProperty("rssi", rssi);
        w.addProperty("auth_mode", authMode);
        wifiAround.add(w);
    }

    /** A network it sees takes only its password (an open one any); one it does not see, any. */
    boolean canJoin(JsonObject request) {
        String ssid = text(request.get("ssid"), "");
        for (JsonElement e : wifiAround) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("ssid").getAsString().equals(ssid)) {
                return "OPEN".equals(w.get("auth_mode").getAsString())
                        || w.get("passwd").getAsString().equals(text(request.get("passwd"), ""));
            }
        }
        return !ssid.isEmpty();
    }

    /** The networks around: scan_result_array (wifi_scan) or, legacy, aplist of ssid/signal. */
    JsonObject scan(String action) {
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        r.addProperty("device_id", gid);
        JsonArray list = new JsonArray();
        for (JsonElement e : wifiAround) {
            JsonObject w = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("ssid", w.get("ssid").getAsString());
            if ("request_ap_list".equals(action)) {
                o.addProperty("signal", w.get("rssi").getAsString());
            } else {
                o.addProperty("rssi", w.get("rssi").getAsString());
                o.addProperty("auth_mode", w.get("auth_mode").getAsString());
            }
            list.add(o);
        }
        r.add("request_ap_list".equals(action) ? "aplist" : "scan_result_array", list);
        return r;
    }

    final void put(String key, Object value) {
        if (value instanceof JsonElement) state.add(key, (JsonElement) value);
        else if (value instanceof Number) state.addProperty(key, (Number) value);
        else state.addProperty(key, String.valueOf(value));
    }

    // ------------------------------------------------------------------ messages to the app

    /** What PushMsgService reads as the online notice ("msg" and "online", no "message"). */
    synchronized Out onlineNotice() {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "online");
        o.addProperty("param", online ? "1" : "0");
        o.addProperty("deviceID", gid);
        return new Out(channel(), o.toString());
    }

    /** The device's whole state, sent unasked when it comes online (the screens read it back). */
    synchronized Out stateReport() {
        JsonObject r = new JsonObject();
        r.addProperty("action", reportAction());
        for (Map.Entry<String, JsonElement> e : state.entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        return reply(subject(), r);
    }

    String reportAction() {
        return "status_report";
    }

    Out reply(String subject, JsonObject response) {
        JsonObject message = new JsonObject();
        message.addProperty("subject", subject == null ? subject() : subject);
        message.add("response", response);
        JsonObject o = new JsonObject();
        o.add("message", message);
        return new Out(channel(), o.toString());
    }

    /**
     * An alarm (or doorbell press) as alarmAnalyzeMsg reads it: time stamp now, the device's time
     * zone as offset and dst flag.
     */
    synchronized Out alarm(String itemEvent, String itemName, String itemID) {
        long now = System.currentTimeMillis();
        TimeZone tz = TimeZone.getTimeZone(text(state.get("tz_name"), "UTC"));
        int offMin = tz.getRawOffset() / 60000;
        String offset = String.format("%s%02d:%02d", offMin < 0 ? "-" : "+", Math.abs(offMin) / 60, Math.abs(offMin) % 60);
        JsonObject def = new JsonObject();
        def.addProperty("itemNameCode", "0");
        JsonObject r = new JsonObject();
        r.addProperty("deviceID", gid);
        r.addProperty("itemEvent", itemEvent);
        r.add("itemDef", def);
        r.addProperty("itemName", itemName == null ? "" : itemName);
        r.addProperty("itemID", itemID == null ? "" : itemID);
        r.addProperty("usr", "");
        r.addProperty("alarmType", "1");
        r.addProperty("timeStamp", now / 1000);
        r.addProperty("timeZone", offset);
        r.addProperty("dst", tz.inDaylightTime(new java.util.Date(now)) ? "1" : "0");
        standin.cloud.CloudServer cloud = standin.cloud.CloudServer.get();
        if ("35".equals(itemEvent) && ("DB20".equals(kind) || "DB30".equals(kind)) && cloud != null) {
            // a doorbell press enters the cloud's event list with the doorbell's name, as the cloud keeps a real doorbell's
            standin.cloud.AlarmEvent e = cloud.storage().addAlarm(gid, itemEvent, now / 1000);
            e.thingName = cloud.alias(gid);
            e.timeZone = offset;
            e.dst = r.get("dst").getAsString();
        }
        JsonObject message = new JsonObject();
        message.add("response", r);
        JsonObject o = new JsonObject();
        o.addProperty("tID", Long.toHexString(now) + gid.hashCode());
        o.add("message", message);
        o.addProperty("status", "2");
        o.addProperty("type", "internal");
        o.addProperty("cmd", "sendCmd");
        return new Out("101", o.toString());
    }

    // ------------------------------------------------------------------ commands from the app

    /** Answers one command text; an offline device or an unreadable command gets no answer. */
    synchronized List<Out> handle(String payload) {
        received.add(payload);
        List<Out> out = new ArrayList<>();
        if (!online) return out;
        JsonObject message, request;
        try {
            JsonObject o = JsonParser.parseString(payload).getAsJsonObject();
            message = object(o.get("message"));
            request = object(message.get("request"));
        } catch (RuntimeException e) {
            System.err.println("standin device " + gid + ": unreadable command " + payload);
            return out;
        }
        String subject = text(message.get("subject"), subject());
        String action = text(request.get("action"), "");
        if (!command(subject, action, message, request, out)) {
            System.err.println("standin device " + gid + ": no answer for " + subject + "/" + action);
        }
        return out;
    }

    /** Adds the answers to out; false when this device does not know the command. */
    boolean command(String subject, String action, JsonObject message, JsonObject request, List<Out> out) {
        if (action.isEmpty()) return false;
        if ("priv_mode".equals(action)) {
            boolean on = "1".equals(text(request.get("state"), "0"));
            put("priv_on_sec", on ? System.currentTimeMillis() / 1000 : 0);
        }
        if (("wifi_config".equals(action) || "set_connect_ap".equals(action)) && !canJoin(request)) {
            JsonObject r = new JsonObject();
            r.addProperty("action", action);
            r.addProperty(resultKey(), "FAIL");
            out.add(reply(subject, r));
            return true;
        }
        if ("wifi_scan".equals(action) || "request_ap_list".equals(action)) {
            out.add(reply(subject, scan(action)));
            return true;
        }
        if ("passwd_fetch".equals(action)) {
            // a doorbell's id and binding key, asked over the LAN after it joined (quick setup)
            JsonObject r = new JsonObject();
            r.addProperty("action", action);
            r.addProperty("device_id", gid);
            r.addProperty("passwd", adminKey);
            out.add(reply(subject, r));
            return true;
        }
        if ("fw_up".equals(action) && ("DB20".equals(kind) || "DB30".equals(kind) || "PT180H".equals(kind))) {
            out.add(reply(subject, fwUp(text(request.get("fw_url"), ""))));
            return true;
        }
        if ("device_reset".equals(action)) {
            // factory reset: every setting back to its starting value (the firmware it runs stays)
            JsonElement fw = state.get("fw_version"), fwTime = state.get("fw_time");
            for (String k : new ArrayList<>(state.keySet())) state.remove(k);
            for (Map.Entry<String, JsonElement> e : new Device(gid, kind).state.entrySet()) state.add(e.getKey(), e.getValue());
            state.add("fw_version", fw);
            if (fwTime != null) state.add("fw_time", fwTime);
        }
        if (get(subject, action, out)) return true;
        set(subject, action, request, out);
        if ("wifi_config".equals(action) || "set_connect_ap".equals(action)) {
            // the device leaves for the new network and comes back online on it
            out.add(onlineNotice());
            out.add(stateReport());
        }
        return true;
    }

    /** Ms between the steps of a firmware update. */
    static final long FW_STEP = 700;

    /**
     * fw_up: fetches the image (its version is in its name, <type>-<version>.bin) and starts the
     * update, or refuses an image it can't have; the update goes on in steps (fwStep).
     */
    JsonObject fwUp(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+(\\.\\d+)+)\\.bin$").matcher(url);
        int size = 0;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) size += n;
        } catch (Exception e) {
            size = 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("action", "fw_up");
        boolean ok = installing == null && size > 0 && m.find();
        r.addProperty(resultKey(), ok ? resultOk() : "FAIL");
        if (ok) {
            installing = m.group(1);
            put("fw_dl_inprogress", "1");
            put("fw_dl_percentage", "0");
            Devices.later(this, FW_STEP, this::fwStep);
        }
        r.add("fw_dl_inprogress", state.get("fw_dl_inprogress").deepCopy());
        r.add("fw_dl_percentage", state.get("fw_dl_percentage").deepCopy());
        return r;
    }

    /**
     * One step of the update from its state: the download in quarters (fw_dl_percentage < 100),
     * the install (100), then the restart: offline, and back online on the new fw_version with
     * fw_dl_inprogress and fw_dl_percentage "0" (the whole state sent again).
     */
    synchronized List<Out> fwStep() {
        List<Out> out = new ArrayList<>();
        if (installing == null) return out;
        if (restarting) {
            restarting = false;
            installing = null;
            online = true;
            out.add(onlineNotice());
            out.add(stateReport());
            return out;
        }
        int percentage = Integer.parseInt(text(state.get("fw_dl_percentage"), "0"));
        if (percentage >= 100) {
            put("fw_version", installing);
            // the image's name carries no date: a doorbell's new firmware is dated by its install
            if (state.has("fw_time")) put("fw_time", new java.text.SimpleDateFormat("yyMMddHHmm").format(new java.util.Date()));
            put("fw_dl_inprogress", "0");
            put("fw_dl_percentage", "0");
            restarting = true;
            online = false;
            out.add(onlineNotice());
        } else {
            put("fw_dl_percentage", String.valueOf(Math.min(100, percentage + 25)));
            JsonObject r = new JsonObject();
            r.addProperty("action", "fw_up");
            r.add("fw_dl_inprogress", state.get("fw_dl_inprogress").deepCopy());
            r.add("fw_dl_percentage", state.get("fw_dl_percentage").deepCopy());
            out.add(reply(subject(), r));
        }
        Devices.later(this, FW_STEP, this::fwStep);
        return out;
    }

    /** A get command (GET, or "get_<key>" for a key in the state). */
    final boolean get(String subject, String action, List<Out> out) {
        String[] keys = GET.get(action);
        if (keys == null && action.startsWith("get_") && state.has(action.substring(4))) {
            keys = new String[]{action.substring(4)};
        }
        if (keys == null) return false;
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        for (String k : keys) {
            if (state.has(k)) r.add(k, state.get(k).deepCopy());
        }
        out.add(reply(subject, r));
        return true;
    }

    /** A settings command: every field to its state key; the answer reports the new values. */
    final void set(String subject, String action, JsonObject request, List<Out> out) {
        Map<String, String[]> renames = new HashMap<>();
        String[] rules = SET.get(action);
        if (rules != null) {
            for (String rule : rules) {
                String[] p = rule.split(">");
                renames.put(p[0], p[1].split(","));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        r.addProperty(resultKey(), resultOk());
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            if (NOT_SETTINGS.contains(e.getKey())) continue;
            String[] keys = renames.containsKey(e.getKey()) ? renames.get(e.getKey()) : new String[]{e.getKey()};
            for (String k : keys) {
                state.add(k, e.getValue().deepCopy());
                if (!k.startsWith("wifi_")) r.add(k, e.getValue().deepCopy());
            }
        }
        String[] also = ALSO.get(action);
        if (also != null) {
            for (String k : also) if (state.has(k)) r.add(k, state.get(k).deepCopy());
        }
        out.add(reply(subject, r));
    }

    String resultKey() {
        return "result";
    }

    String resultOk() {
        return "OK";
    }

    // ------------------------------------------------------------------ JSON helpers

    /** An object, or JSON text holding one (the app's builders nest either). */
    static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonObject()) return e.getAsJsonObject();
        return JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        return JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    static String text(JsonElement e, String dflt) {
        if (e == null || e.isJsonNull()) return dflt;
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }
}
