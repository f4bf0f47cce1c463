/*
 * Stand-in for the vendor's cloud storage service (cloud.service.example, also reached as
 * dc18.cloud.example): cloud sign-in, the devices with their storage plans, alarm events with
 * snapshots and clips (event list, flow pages, read marks, bookmarks, comments, deletion), the plan
 * catalogue with prices, and orders. Orders are created but payment is never made: they stay
 * unpaid ("0") and grant no plan; the payment page says so.
 * Every answer is HTTP 200 with an integer "status" in the body, as the callers read it.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Storage {
    private final CloudServer s;
    // ---- state (guarded by s) ----
    private final List<AlarmEvent> alarms = new ArrayList<>();
    private int nextAlarmId = 1;
    /** Plan catalogue: {id, name}. */
    private final List<JsonObject> plans = new ArrayList<>();
    /** Prices: {id, plan_id, name "monthly"|"yearly", price, currency}. */
    private final List<JsonObject> prices = new ArrayList<>();
    /** Device id -> its plan {bs_service_plan_id, plan_name, length_term, due_time}. */
    private final Map<String, JsonObject> devicePlans = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrderId = 1;
    /** Cloud user ids, handed out at first sign-in. */
    private final Map<String, Integer> userIds = new HashMap<>();

    Storage(CloudServer s) {
        this.s = s;
        plan(1, "Free");
        plan(2, "Basic");
        plan(3, "Premium");
        price(21, 2, "monthly", "2.99");
        price(22, 2, "yearly", "29.99");
        price(31, 3, "monthly", "5.99");
        price(32, 3, "yearly", "59.99");
    }

    private void plan(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        plans.add(o);
    }

    private void price(int id, int planId, String name, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("plan_id", planId);
        o.addProperty("name", name);
        o.addProperty("price", price);
        o.addProperty("currency", "USD");
        prices.add(o);
    }

    /** "alarms", "plans", "prices" and "devicePlans" of a state file. */
    void load(JsonObject root) {
        if (root.has("alarms")) {
            for (JsonElement e : root.getAsJsonArray("alarms")) {
                JsonObject o = e.getAsJsonObject();
                AlarmEvent a = addAlarm(Req.str(o, "deviceID"), Req.str(o, "itemEvent"),
                        o.has("timeStamp") ? o.get("timeStamp").getAsLong() : System.currentTimeMillis() / 1000);
                if (o.has("timeZone")) a.timeZone = Req.str(o, "timeZone");
                if (o.has("dst")) a.dst = Req.str(o, "dst");
                if (o.has("thingName")) a.thingName = Req.str(o, "thingName");
                if (o.has("alarmType")) a.alarmType = Req.str(o, "alarmType");
                if (o.has("itemID")) a.itemID = Req.str(o, "itemID");
                if (o.has("itemName")) a.itemName = Req.str(o, "itemName");
                if (o.has("itemNumber")) a.itemNumber = Req.str(o, "itemNumber");
                if (o.has("isVideo")) a.isVideo = o.get("isVideo").getAsInt();
                if (o.has("is_answer")) a.isAnswer = o.get("is_answer").getAsInt();
                if (o.has("isBookmark")) a.isBookmark = o.get("isBookmark").getAsInt();
            }
        }
        if (root.has("plans")) {
            plans.clear();
            for (JsonElement e : root.getAsJsonArray("plans")) {
                plans.add(e.getAsJsonObject());
            }
        }
        if (root.has("prices")) {
            prices.clear();
            for (JsonElement e : root.getAsJsonArray("prices")) {
                prices.add(e.getAsJsonObject());
            }
        }
        if (root.has("devicePlans")) {
            for (JsonElement e : root.getAsJsonArray("devicePlans")) {
                JsonObject o = e.getAsJsonObject();
                devicePlans.put(Req.str(o, "deviceID"), o);
            }
        }
    }

    // ------------------------------------------------------------------ API for tests

    /** Records an alarm event a device uploaded; returns it (its id is what the app deletes by). */
    public AlarmEvent addAlarm(String deviceID, String itemEvent, long timeStampSec) {
        synchronized (s) {
            AlarmEvent a = new AlarmEvent(nextAlarmId++, deviceID);
            a.itemEvent = itemEvent;
            a.timeStamp = timeStampSec;
            alarms.add(a);
            return a;
        }
    }

    /** The stored events of a device (every device when deviceID is null), oldest first. */
    public List<AlarmEvent> alarms(String deviceID) {
        synchronized (s) {
            List<AlarmEvent> out = new ArrayList<>();
            for (AlarmEvent a : alarms) {
                if (deviceID == null || a.deviceID.equals(deviceID)) {
                    out.add(a);
                }
            }
            return out;
        }
    }

    /** The orders of a user (all orders when email is null). */
    public List<Order> orders(String email) {
        synchronized (s) {
            List<Order> out = new ArrayList<>();
            for (Order o : orders.values()) {
                if (email == null || CloudServer.key(o.userEmail).equals(CloudServer.key(email))) {
                    out.add(o);
                }
            }
            return out;
        }
    }

    /** The storage plan a device holds ({bs_service_plan_id, plan_name, length_term, due_time}), or null. */
    public JsonObject devicePlan(String deviceID) {
        synchronized (s) {
            JsonObject p = devicePlans.get(deviceID);
            return p == null ? null : p.deepCopy();
        }
    }

    /** Places an unpaid order as /postPay does, for tests that start from an existing order. */
    public Order placeOrder(String email, int priceId, String... deviceIDs) {
        synchronized (s) {
            JsonObject price = findPrice(String.valueOf(priceId));
            JsonObject plan = findPlan(Req.str(price, "plan_id"));
            Order o = new Order(String.valueOf(nextOrderId++), email, plan.get("id").getAsInt(), Req.str(plan, "name"),
                    priceId, Req.str(price, "name"), 1, Req.str(price, "price"));
            o.deviceIds.addAll(java.util.Arrays.asList(deviceIDs));
            orders.put(o.id, o);
            return o;
        }
    }

    /** Adds the complimentary order a camera comes with: the Free plan for "0.00", complete, not renewing. */
    public Order complimentaryOrder(String email, String deviceID) {
        synchronized (s) {
            Order o = new Order(String.valueOf(nextOrderId++), email, 1, "Free", 0, "Free", 1, "0.00");
            o.status = "1";
            o.deviceIds.add(deviceID);
            orders.put(o.id, o);
            return o;
        }
    }

    // ------------------------------------------------------------------ HTTP

    CloudServer.Resp handle(Req q) {
        String path = q.rawPath.replaceAll("/+$", "");
        switch (path) {
            case "/login": return login(q);
            case "/logout": return logout(q);
            case "/device/cloud/list": return deviceList(q);
            case "/alerm/event/list": return eventList(q, false);
            case "/alerm/flowPageList": return eventList(q, true);
            case "/alerm/set/info": return setInfo(q);
            case "/alerm/del": return del(q);
            case "/alerm/video/bookmark": return bookmark(q);
            case "/alerm/video/comments/list": return comments(q, false);
            case "/alerm/video/comments/add": return comments(q, true);
            case "/plan/list": return planList(q);
            case "/plan/price": return planPrice(q);
            case "/postPay": return postPay(q);
            case "/postPay/paypal/approve": return payPage(q);
            case "/postPay/paypal/return": return payReturn(q);
            case "/order/app/list": return orderList(q);
            case "/order/app/del": return orderDel(q);
            case "/order/schedule/active": return scheduleActive(q);
            default:
                break;
        }
        if (q.at(1).equals("media")) {
            return media(q);
        }
        return null;
    }

    private CloudServer.Resp ok(JsonObject o) {
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.addProperty("msg", "ok");
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return s.json(200, out);
    }

    private CloudServer.Resp fail(int status, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        return s.json(200, out);
    }

    /** The account a cloud token belongs to, or null. */
    private Account user(Req q) {
        String email = s.cloudTokens.get(q.str("token"));
        return email == null ? null : s.acc(email);
    }

    /** POST /login {email, password} (JSON or form): isLogin, token, user{id, name, email}. */
    private CloudServer.Resp login(Req q) {
        Account a = s.acc(q.str("email"));
        JsonObject out = new JsonObject();
        if (a == null || !a.activated || a.password == null || !a.password.equals(q.str("password"))) {
            out.addProperty("status", 401);
            out.addProperty("msg", "wrong e-mail or password");
            out.addProperty("isLogin", false);
            return s.json(200, out);
        }
        String token = s.token();
        s.cloudTokens.put(token, a.email);
        Integer id = userIds.computeIfAbsent(CloudServer.key(a.email), k -> userIds.size() + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id));
        user.addProperty("name", a.nickname == null ? "" : a.nickname);
        user.addProperty("email", a.email);
        out.addProperty("status", 200);
        out.addProperty("msg", "ok");
        out.addProperty("isLogin", true);
        out.addProperty("token", token);
        out.addProperty("tocken", token);
        out.add("user", user);
        return s.json(200, out);
    }

    private CloudServer.Resp logout(Req q) {
        if (s.cloudTokens.remove(q.str("token")) == null) {
            return fail(401, "token invalid");
        }
        return ok(null);
    }

    /** Device kinds that record to the cloud. */
    private static boolean isCamera(String gid) {
        String t = CloudServer.typeOf(gid);
        return t.equals("DB20") || t.equals("DB30") || t.equals("PT180H") || t.equals("PT180");
    }

    /** A plan still running (Free never ends). */
    private JsonObject livePlan(String gid) {
        JsonObject p = devicePlans.get(gid);
        if (p == null) {
            return null;
        }
        if (p.has("due_time") && !"Free".equals(Req.str(p, "plan_name"))
                && p.get("due_time").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return p;
    }

    /**
     * The plan the device list shows: the stored one while it runs, else the newest paid order's
     * (a month or a year from the order), else the Free plan every camera has.
     */
    private JsonObject shownPlan(String gid) {
        JsonObject p = livePlan(gid);
        if (p != null) {
            return p;
        }
        for (Order o : orders.values()) {
            if (o.isPaid() && o.deviceIds.contains(gid)) {
                long term = "yearly".equals(o.priceName) ? 365L : 30L;
                p = new JsonObject();
                p.addProperty("bs_service_plan_id", o.planId);
                p.addProperty("plan_name", o.planName);
                p.addProperty("length_term", "yearly".equals(o.priceName) ? 12 : 1);
                p.addProperty("due_time", o.createTime + term * 24 * 3600 * 1000);
            }
        }
        if (p != null) {
            return p;
        }
        for (JsonObject plan : plans) {
            if ("Free".equals(Req.str(plan, "name"))) {
                p = new JsonObject();
                p.addProperty("bs_service_plan_id", plan.get("id").getAsInt());
                p.addProperty("plan_name", "Free");
                p.addProperty("length_term", 0);
            }
        }
        return p;
    }

    /** POST /device/cloud/list {token}: the user's cameras and their storage plans. */
    private CloudServer.Resp deviceList(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonArray list = new JsonArray();
        for (Device d : a.devices()) {
            if (!isCamera(d.deviceID)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("deviceID", d.deviceID);
            o.addProperty("deviceAlias", d.deviceAlias);
            o.addProperty("auth", d.auth);
            JsonObject p = shownPlan(d.deviceID);
            o.addProperty("planType", p == null ? 0 : p.get("bs_service_plan_id").getAsInt());
            if (p != null) {
                o.add("plan", p.deepCopy());
            }
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return ok(out);
    }

    /** The device ids the user may see events of. */
    private List<String> visible(Account a) {
        List<String> ids = new ArrayList<>();
        for (Device d : a.devices()) {
            ids.add(d.deviceID);
        }
        return ids;
    }

    /**
     * POST /alerm/event/list (rows, count, checkPlan) and /alerm/flowPageList (list of {id,
     * video{imgPath, videoPath}, ...}): {token, cursor (last id shown, 0 = first page), size,
     * sortName "id", sortOrder, [range{key "timeStamp", begin, end}], values{device_id,
     * [isBookmark]}}.
     */
    private CloudServer.Resp eventList(Req q, boolean flow) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonObject body = q.json();
        JsonObject values = body.has("values") && body.get("values").isJsonObject()
                ? body.getAsJsonObject("values") : new JsonObject();
        String gid = Req.str(values, "device_id");
        List<String> allowed = visible(a);
        if (!gid.isEmpty() && !allowed.contains(gid)) {
            return fail(403, "not your device");
        }
        long cursor = body.has("cursor") ? body.get("cursor").getAsLong() : 0;
        int size = body.has("size") ? body.get("size").getAsInt() : 10;
        boolean desc = !"asc".equalsIgnoreCase(Req.str(body, "sortOrder"));
        long begin = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;
        if (body.has("range") && body.get("range").isJsonObject()) {
            JsonObject r = body.getAsJsonObject("range");
            if (r.has("begin")) begin = r.get("begin").getAsLong();
            if (r.has("end")) end = r.get("end").getAsLong();
        }
        boolean onlyBookmarks = values.has("isBookmark") && "1".equals(Req.str(values, "isBookmark"));
        List<AlarmEvent> match = new ArrayList<>();
        for (AlarmEvent e : alarms) {
            if ((gid.isEmpty() ? allowed.contains(e.deviceID) : e.deviceID.equals(gid))
                    && e.timeStamp >= begin && e.timeStamp <= end
                    && (!onlyBookmarks || e.isBookmark == 1)) {
                match.add(e);
            }
        }
        match.sort(Comparator.comparingInt((AlarmEvent e) -> e.id));
        if (desc) {
            java.util.Collections.reverse(match);
        }
        JsonArray rows = new JsonArray();
        for (AlarmEvent e : match) {
            if (cursor > 0 && (desc ? e.id >= cursor : e.id <= cursor)) {
                continue;
            }
            if (rows.size() >= size) {
                break;
            }
            rows.add(flow ? flowRow(e) : row(e));
        }
        JsonObject out = new JsonObject();
        if (flow) {
            out.add("list", rows);
        } else {
            out.addProperty("count", String.valueOf(match.size()));
            out.addProperty("checkPlan", gid.isEmpty() || livePlan(gid) == null ? 0 : 1);
            out.add("rows", rows);
        }
        return ok(out);
    }

    private String imgUrl(AlarmEvent e) {
        return s.base(CloudServer.CLOUD_HOST) + "/media/" + e.id + ".png";
    }

    private String videoUrl(AlarmEvent e) {
        return s.base(CloudServer.CLOUD_HOST) + "/media/" + e.id + ".mp4";
    }

    private JsonObject row(AlarmEvent e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("timeStamp", String.valueOf(e.timeStamp));
        o.addProperty("itemEvent", e.itemEvent);
        o.addProperty("deviceID", e.deviceID);
        o.addProperty("timeZone", e.timeZone);
        o.addProperty("dst", e.dst);
        o.addProperty("thingName", e.thingName);
        o.addProperty("alarmType", e.alarmType);
        o.addProperty("itemID", e.itemID);
        o.addProperty("itemName", e.itemName);
        o.addProperty("itemNumber", e.itemNumber);
        o.addProperty("imgUrl", imgUrl(e));
        o.addProperty("videoUrl", e.isVideo == 1 ? videoUrl(e) : "");
        o.addProperty("isVideo", e.isVideo);
        o.addProperty("is_answer", e.isAnswer);
        return o;
    }

    private JsonObject flowRow(AlarmEvent e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("isVideo", e.isVideo);
        o.addProperty("isBookmark", e.isBookmark);
        JsonObject v = new JsonObject();
        v.addProperty("imgPath", imgUrl(e));
        if (e.isVideo == 1) {
            v.addProperty("videoPath", videoUrl(e)); // left out without a clip: the app plays when not null
        }
        o.add("video", v);
        o.addProperty("comments_count", e.comments.size());
        o.addProperty("timeStamp", String.valueOf(e.timeStamp));
        o.addProperty("deviceID", e.deviceID);
        o.addProperty("timeZone", e.timeZone);
        o.addProperty("dst", e.dst);
        o.addProperty("thingName", e.thingName);
        o.addProperty("itemEvent", e.itemEvent);
        return o;
    }

    private AlarmEvent alarm(int id) {
        for (AlarmEvent e : alarms) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private static int toInt(JsonElement e) {
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            return -1;
        }
    }

    /** POST /alerm/set/info {token, device_id, itemEvent, timeStamp}: marks the event answered / read. */
    private CloudServer.Resp setInfo(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        String gid = q.str("device_id");
        if (!visible(a).contains(gid)) {
            return fail(403, "not your device");
        }
        int n = 0;
        for (AlarmEvent e : alarms) {
            if (e.deviceID.equals(gid) && e.itemEvent.equals(q.str("itemEvent"))
                    && String.valueOf(e.timeStamp).equals(q.str("timeStamp"))) {
                e.isAnswer = 1;
                n++;
            }
        }
        return n > 0 ? ok(null) : fail(404, "no such event");
    }

    /** POST /alerm/del {token, alarm_ids:[id...]}: deletes events of devices the user owns or shares with "advance" rights. */
    private CloudServer.Resp del(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonElement ids = q.json().get("alarm_ids");
        List<Integer> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                list.add(toInt(e));
            }
        } else if (ids != null && ids.isJsonPrimitive()) {
            for (String p : ids.getAsString().split(",")) {
                try {
                    list.add(Integer.parseInt(p.trim()));
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        // a "general" share only looks; the owner and "advance" users may delete
        List<String> allowed = new ArrayList<>();
        for (Device d : a.devices()) {
            if (!d.auth.equals("general")) {
                allowed.add(d.deviceID);
            }
        }
        int n = 0;
        for (int id : list) {
            AlarmEvent e = alarm(id);
            if (e != null && allowed.contains(e.deviceID)) {
                alarms.remove(e);
                n++;
            }
        }
        return n > 0 ? ok(null) : fail(404, "no such event");
    }

    /** POST /alerm/video/bookmark {token, alarm_id, isBookmark}. */
    private CloudServer.Resp bookmark(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        AlarmEvent e = q.json().has("alarm_id") ? alarm(toInt(q.json().get("alarm_id"))) : null;
        if (e == null || !visible(a).contains(e.deviceID)) {
            return fail(404, "no such event");
        }
        e.isBookmark = "1".equals(q.str("isBookmark")) ? 1 : 0;
        return ok(null);
    }

    /**
     * POST /alerm/video/comments/list {token, alarm_id} and /add {token, comments{content, user_id,
     * alarm_id, user_email}}.
     */
    private CloudServer.Resp comments(Req q, boolean add) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonObject c = add && q.json().has("comments") && q.json().get("comments").isJsonObject()
                ? q.json().getAsJsonObject("comments") : q.json();
        AlarmEvent e = c.has("alarm_id") ? alarm(toInt(c.get("alarm_id"))) : null;
        if (e == null || !visible(a).contains(e.deviceID)) {
            return fail(404, "no such event");
        }
        if (add) {
            e.comments.add(Req.str(c, "content"));
            return ok(null);
        }
        JsonArray list = new JsonArray();
        for (String text : e.comments) {
            JsonObject o = new JsonObject();
            o.addProperty("alarm_id", e.id);
            o.addProperty("content", text);
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return ok(out);
    }

    /** psb/setAlarminfo/ {amToken, cmd "set_cmt", id, param:[{e, t, u, c}]}: comments on an event. */
    CloudServer.Resp setAlarmInfo(Req q) {
        AlarmEvent e = q.json().has("id") ? alarm(toInt(q.json().get("id"))) : null;
        if (e == null) {
            return s.status("404", CloudServer.msg("no such event"));
        }
        JsonElement p = q.json().get("param");
        if (p != null && p.isJsonArray()) {
            for (JsonElement x : p.getAsJsonArray()) {
                if (x.isJsonObject()) {
                    e.comments.add(Req.str(x.getAsJsonObject(), "c"));
                }
            }
        }
        return s.status("200");
    }

    /** psb/alarmListV/<device>/<email>/<token>/<updateTime>/<timeout>/<start>/<end>: a device's events. */
    CloudServer.Resp alarmListV(Req q) {
        String gid = q.at(3);
        Account a = s.acc(q.at(4));
        if (a == null || a.device(gid) == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        long start = parse(q.at(8), Long.MIN_VALUE);
        long end = parse(q.at(9), Long.MAX_VALUE);
        JsonArray data = new JsonArray();
        for (AlarmEvent e : alarms) {
            if (e.deviceID.equals(gid) && e.timeStamp >= start && e.timeStamp <= end) {
                data.add(row(e));
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return s.status("200", o);
    }

    private static long parse(String v, long dflt) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** GET /media/<id>.png (snapshot) and /media/<id>.mp4 (clip) of a stored event. */
    private CloudServer.Resp media(Req q) {
        String name = q.at(2);
        int dot = name.lastIndexOf('.');
        AlarmEvent e = dot > 0 ? alarm((int) parse(name.substring(0, dot), -1)) : null;
        if (e == null) {
            return fail(404, "no such file");
        }
        if (name.endsWith(".png")) {
            return new CloudServer.Resp(200, "image/png", Png.frame(320, 180, e.id));
        }
        if (name.endsWith(".mp4") && e.isVideo == 1) {
            return new CloudServer.Resp(200, "video/mp4", clip(e));
        }
        return fail(404, "no such file");
    }

    /** A short MP4 container header ("ftyp" + "free" boxes) standing for the event's clip. */
    private static byte[] clip(AlarmEvent e) {
        byte[] tag = ("event " + e.id + " " + e.deviceID + " " + e.timeStamp).getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + tag.length);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(512).put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + tag.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(tag);
        return b.array();
    }

    // ------------------------------------------------------------------ plans and orders

    /** POST /plan/list {token}: {list:[{id, name}]}. */
    private CloudServer.Resp planList(Req q) {
        if (user(q) == null) {
            return fail(401, "token invalid");
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : plans) {
            list.add(p.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return ok(out);
    }

    /** POST /plan/price {token, plan_id}: {list:[{id, plan_id, name "monthly"|"yearly", price, currency}]}. */
    private CloudServer.Resp planPrice(Req q) {
        if (user(q) == null) {
            return fail(401, "token invalid");
        }
        String planId = q.str("plan_id");
        JsonArray list = new JsonArray();
        for (JsonObject p : prices) {
            if (Req.str(p, "plan_id").equals(planId)) {
                list.add(p.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return ok(out);
    }

    private JsonObject findPlan(String id) {
        for (JsonObject p : plans) {
            if (Req.str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject findPrice(String id) {
        for (JsonObject p : prices) {
            if (Req.str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private String payUrl(Order o) {
        return s.base(CloudServer.CLOUD_HOST) + "/postPay/paypal/approve?order_id=" + o.id;
    }

    /**
     * POST /postPay {token, plan_id, price_id, quantity, [device_ids]}: places an unpaid order
     * (for the given devices, else every camera of the user); with order_id it hands out the
     * payment page of that order. Either way nothing is paid.
     */
    private CloudServer.Resp postPay(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonObject out = new JsonObject();
        String orderId = q.str("order_id");
        if (!orderId.isEmpty()) {
            Order o = orders.get(orderId);
            if (o == null || !CloudServer.key(o.userEmail).equals(CloudServer.key(a.email))) {
                return fail(404, "no such order");
            }
            o.payAttempts++;
            out.addProperty("order_id", o.id);
            out.addProperty("url", payUrl(o));
            return ok(out);
        }
        JsonObject plan = findPlan(q.str("plan_id"));
        JsonObject price = findPrice(q.str("price_id"));
        if (plan == null || price == null || !Req.str(price, "plan_id").equals(Req.str(plan, "id"))) {
            return fail(400, "no such plan or price");
        }
        int quantity;
        try {
            quantity = Math.max(1, Integer.parseInt(q.str("quantity").isEmpty() ? "1" : q.str("quantity")));
        } catch (NumberFormatException e) {
            return fail(400, "bad quantity");
        }
        List<String> devices = new ArrayList<>();
        JsonElement ids = q.json().get("device_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                devices.add(e.getAsString());
            }
        } else if (ids != null && ids.isJsonPrimitive() && !ids.getAsString().isEmpty()) {
            for (String p : ids.getAsString().split(",")) {
                devices.add(p.trim());
            }
        }
        if (devices.isEmpty()) {
            for (Device d : a.devices()) {
                if (isCamera(d.deviceID)) {
                    devices.add(d.deviceID);
                }
            }
        }
        List<String> mine = visible(a);
        for (String d : devices) {
            if (!mine.contains(d)) {
                return fail(403, "not your device: " + d);
            }
        }
        double unit = Double.parseDouble(Req.str(price, "price"));
        Order o = new Order(String.valueOf(nextOrderId++), a.email, plan.get("id").getAsInt(), Req.str(plan, "name"),
                price.get("id").getAsInt(), Req.str(price, "name"), quantity,
                String.format(Locale.US, "%.2f", unit * quantity));
        o.deviceIds.addAll(devices);
        orders.put(o.id, o);
        out.addProperty("order_id", o.id);
        out.addProperty("url", payUrl(o));
        return ok(out);
    }

    /** GET /postPay/paypal/approve?order_id=...: the payment page; payment cannot be made. */
    private CloudServer.Resp payPage(Req q) {
        String id = q.query == null ? "" : q.query.replaceAll(".*order_id=([^&]*).*", "$1");
        Order o = orders.get(Req.pct(id));
        String text = o == null ? "No such order."
                : "Order " + o.id + " (" + o.planName + " " + o.priceName + " x" + o.quantity + ", $" + o.amount
                + "): payment is not available here. The order stays unpaid.";
        String html = "<html><head><title>Payment</title></head><body><h1>Payment</h1><p>" + text + "</p></body></html>";
        return new CloudServer.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** /postPay/paypal/return: the payment provider never confirms a payment here. */
    private CloudServer.Resp payReturn(Req q) {
        return fail(402, "payment not completed; the order stays unpaid");
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("status", o.status);
        j.addProperty("plan_id", String.valueOf(o.planId));
        j.addProperty("plan_name", o.planName);
        j.addProperty("auto_pay", o.autoPay);
        j.addProperty("amount", o.amount);
        j.addProperty("payment", o.payment);
        j.addProperty("create_time", String.valueOf(o.createTime));
        j.addProperty("device_ids", String.join(",", o.deviceIds));
        JsonArray planList = new JsonArray();
        List<String> devs = o.deviceIds.isEmpty() ? java.util.Collections.singletonList("") : o.deviceIds;
        for (String d : devs) {
            JsonObject p = new JsonObject();
            p.addProperty("order_id", o.id);
            p.addProperty("plan_id", String.valueOf(o.planId));
            p.addProperty("price_id", String.valueOf(o.priceId));
            p.addProperty("plan_name", o.planName);
            p.addProperty("price_name", o.priceName);
            p.addProperty("device_id", d);
            p.addProperty("quantity", o.quantity);
            planList.add(p);
        }
        j.add("planList", planList);
        return j;
    }

    /** POST /order/app/list {token}: the user's orders, newest first. */
    private CloudServer.Resp orderList(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        List<Order> mine = orders(a.email);
        java.util.Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (Order o : mine) {
            list.add(orderJson(o));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return ok(out);
    }

    /** POST /order/app/del {token, order_ids: id, "a,b" or [ids]}. */
    private CloudServer.Resp orderDel(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        JsonElement ids = q.json().get("order_ids");
        List<String> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                list.add(e.getAsString());
            }
        } else if (ids != null && ids.isJsonPrimitive()) {
            for (String p : ids.getAsString().split(",")) {
                list.add(p.trim());
            }
        }
        int n = 0;
        for (String id : list) {
            Order o = orders.get(id);
            if (o != null && CloudServer.key(o.userEmail).equals(CloudServer.key(a.email))) {
                orders.remove(id);
                n++;
            }
        }
        return n > 0 ? ok(null) : fail(404, "no such order");
    }

    /**
     * POST /order/schedule/active {token, order_id, auto_pay}: automatic renewal needs the payment
     * provider's approval, so the answer is the payment page; auto_pay itself does not change.
     */
    private CloudServer.Resp scheduleActive(Req q) {
        Account a = user(q);
        if (a == null) {
            return fail(401, "token invalid");
        }
        Order o = orders.get(q.str("order_id"));
        if (o == null || !CloudServer.key(o.userEmail).equals(CloudServer.key(a.email))) {
            return fail(404, "no such order");
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", payUrl(o));
        return ok(out);
    }
}
