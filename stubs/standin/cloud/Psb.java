/*
 * Stand-in for the vendor cloud's push service (psb on psb.service.example, some paths also on the
 * uac host): per-user push settings of each device (getPsbInfo / setPsbInfo / setEmailSelect),
 * verified push e-mail addresses (pushEmailCode mails a code, pushEmailAdd checks it,
 * pushEmailDel), the phone's push subscription (setDcInfo / removeSub), and alarm comments.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Psb {
    private final CloudServer s;

    Psb(CloudServer s) {
        this.s = s;
    }

    CloudServer.Resp handle(Req q) {
        String name = q.at(2).equals("POST") || q.at(2).equals("GET") ? q.at(3) : q.at(2);
        switch (name) {
            case "getPsbInfo": return getPsbInfo(q);
            case "setPsbInfo": return setPsbInfo(q);
            case "setEmailSelect": return setEmailSelect(q);
            case "pushEmailCode": return pushEmailCode(q);
            case "pushEmailAdd": return pushEmailAdd(q);
            case "pushEmailDel": return pushEmailDel(q);
            case "setDcInfo": return setDcInfo(q);
            case "removeSub": return removeSub(q);
            case "setAlarminfo": return s.storage.setAlarmInfo(q);
            case "alarmListV": return s.storage.alarmListV(q);
            default: return null;
        }
    }

    /**
     * psb/getPsbInfo/<pkg>/android/<email>[/<device>]/<token>/<ts>: {"status":"200","data":[{deviceID,
     * notifyEn, emailEn, pushEn, smsEn, pushSms, tone, pushEmail, pushEmailArr:[{email,enable}]}]};
     * 467 when the user has none of those devices.
     */
    private CloudServer.Resp getPsbInfo(Req q) {
        Account acc = s.acc(q.at(5));
        String gid = q.seg.length >= 9 ? q.at(6) : null;
        JsonArray data = new JsonArray();
        if (acc != null) {
            for (Device d : acc.devices()) {
                if (gid != null && !gid.equals(d.deviceID)) {
                    continue;
                }
                data.add(toJson(s.pushSetting(acc, d.deviceID, true)));
            }
        }
        if (data.size() == 0) {
            return s.status("467", CloudServer.msg("no push information"));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return s.status("200", o);
    }

    private static JsonObject toJson(PushSetting p) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceID", p.deviceID);
        o.addProperty("notifyEn", p.notifyEn);
        o.addProperty("emailEn", p.emailEn);
        o.addProperty("pushEn", p.pushEn);
        o.addProperty("smsEn", p.smsEn);
        o.addProperty("pushSms", p.pushSms);
        o.addProperty("tone", p.tone);
        o.addProperty("pushEmail", p.pushEmail);
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, String> e : p.emails.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("email", e.getKey());
            m.addProperty("enable", e.getValue());
            arr.add(m);
        }
        o.add("pushEmailArr", arr);
        return o;
    }

    /** The user a psb POST is for: its userEmail, else the owner of its amToken. */
    private Account user(Req q) {
        Account acc = s.acc(q.str("userEmail"));
        if (acc == null) {
            String e = s.userOfToken(q.str("amToken"));
            acc = e == null ? null : s.acc(e);
        }
        return acc;
    }

    /**
     * POST psb/setPsbInfo/ {appID, userEmail, [amToken], timeStamp, devices:[{deviceID, pushEmail,
     * pushEn, notifyEn, emailEn, smsEn, tone}]}: stores the fields given, for the user's devices.
     */
    private CloudServer.Resp setPsbInfo(Req q) {
        Account acc = user(q);
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        JsonObject body = q.json();
        if (!body.has("devices") || !body.get("devices").isJsonArray()) {
            return s.status("400", CloudServer.msg("no devices"));
        }
        for (JsonElement e : body.getAsJsonArray("devices")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String gid = Req.str(o, "deviceID");
            if (acc.device(gid) == null) {
                continue;
            }
            PushSetting p = s.pushSetting(acc, gid, true);
            if (o.has("notifyEn")) p.notifyEn = Req.str(o, "notifyEn");
            if (o.has("emailEn")) p.emailEn = Req.str(o, "emailEn");
            if (o.has("pushEn")) p.pushEn = Req.str(o, "pushEn");
            if (o.has("smsEn")) p.smsEn = Req.str(o, "smsEn");
            if (o.has("pushSms")) p.pushSms = Req.str(o, "pushSms");
            if (o.has("tone")) p.tone = Req.str(o, "tone");
            if (o.has("pushEmail")) p.pushEmail = Req.str(o, "pushEmail");
        }
        return s.status("200");
    }

    /**
     * POST psb/setEmailSelect/ {appID, userEmail, timeStamp, deviceID, amToken, emails:[{email,
     * enable}]}: switches verified push addresses on or off.
     */
    private CloudServer.Resp setEmailSelect(Req q) {
        Account acc = user(q);
        String gid = q.str("deviceID");
        if (acc == null || acc.device(gid) == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        PushSetting p = s.pushSetting(acc, gid, true);
        JsonObject body = q.json();
        if (body.has("emails") && body.get("emails").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("emails")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                String mail = Req.str(e.getAsJsonObject(), "email");
                if (p.emails.containsKey(mail)) {
                    p.emails.put(mail, Req.str(e.getAsJsonObject(), "enable"));
                }
            }
        }
        return s.status("200");
    }

    /** The user and device of psb/pushEmail*&#47;<os or pkg>/<email>/<device>/<address>/...; null when unknown. */
    private PushSetting setting(Req q) {
        Account acc = s.acc(q.at(4));
        if (acc == null || acc.device(q.at(5)) == null) {
            return null;
        }
        return s.pushSetting(acc, q.at(5), true);
    }

    private static String codeKey(Req q) {
        return "push|" + CloudServer.key(q.at(4)) + "|" + q.at(5) + "|" + CloudServer.key(q.at(6));
    }

    /**
     * psb/pushEmailCode/<os or pkg>/<email>/<device>/<address>/<token>/dc/<lang>: mails a code to
     * the address; 463 = already bound.
     */
    private CloudServer.Resp pushEmailCode(Req q) {
        PushSetting p = setting(q);
        if (p == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        String address = q.at(6);
        if (address.isEmpty() || !address.contains("@")) {
            return s.status("400", CloudServer.msg("bad address"));
        }
        if (p.emails.containsKey(address)) {
            return s.status("463", CloudServer.msg("address already bound"));
        }
        s.issueCode(codeKey(q), address, "Confirm alarm e-mails for " + q.at(5));
        return s.status("200");
    }

    /**
     * psb/pushEmailAdd/<os or pkg>/<email>/<device>/<address>/<code>/<token>: binds the address
     * when the code is right; 460/461 = bad/expired code, 463 = already bound.
     */
    private CloudServer.Resp pushEmailAdd(Req q) {
        PushSetting p = setting(q);
        if (p == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        String address = q.at(6);
        if (p.emails.containsKey(address)) {
            return s.status("463", CloudServer.msg("address already bound"));
        }
        String r = s.useCode(codeKey(q), q.at(7));
        if (!r.equals("200")) {
            return s.status(r, CloudServer.msg(r.equals("461") ? "code expired" : "wrong code"));
        }
        p.emails.put(address, "1");
        return s.status("200");
    }

    /** psb/pushEmailDel/<os or pkg>/<email>/<device>/<address>/<token>. */
    private CloudServer.Resp pushEmailDel(Req q) {
        PushSetting p = setting(q);
        if (p == null || p.emails.remove(q.at(6)) == null) {
            return s.status("404", CloudServer.msg("no such address"));
        }
        return s.status("200");
    }

    /**
     * POST psb/setDcInfo/ {userEmail, udid, token, os, lang, appID, appVer, timeZone,
     * devices:[{deviceID, deviceAlias, pushInterval, type}]}: the phone's push subscription.
     */
    private CloudServer.Resp setDcInfo(Req q) {
        String udid = q.str("udid");
        if (udid.isEmpty()) {
            return s.status("400", CloudServer.msg("no udid"));
        }
        s.subscriptions.put(udid, q.json());
        return s.status("200");
    }

    /**
     * psb/POST/removeSub/<email or device>/<app>/<udid>/<push type>/android/<time>/30/0: drops the
     * phone's subscription (an e-mail), or one device from it.
     */
    private CloudServer.Resp removeSub(Req q) {
        String who = q.at(4);
        String udid = q.at(6);
        JsonObject sub = s.subscriptions.get(udid);
        if (sub == null) {
            return s.status("404", CloudServer.msg("no subscription"));
        }
        if (who.contains("@")) {
            s.subscriptions.remove(udid);
        } else if (sub.has("devices") && sub.get("devices").isJsonArray()) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : sub.getAsJsonArray("devices")) {
                if (!(e.isJsonObject() && who.equals(Req.str(e.getAsJsonObject(), "deviceID")))) {
                    kept.add(e);
                }
            }
            sub.add("devices", kept);
        }
        return s.status("200");
    }
}
