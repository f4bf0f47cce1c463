/*
 * Stand-in for the vendor cloud's account services: uib (userReg on reach.service.example /
 * dc11.cloud.example), uac (login, sign-up, passwords, user info and photo, device list, device
 * binding and sharing), ota (firmware info and files) and dcweb (time zones, lost-phone page), as
 * the app's URL builders (SystemUtility, APIURL) shape them. Paths are read by segment:
 * /uac/SET/<name>/00s/01/<app package>/<email>/... ; both package names the app uses are
 * accepted.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

final class Uac {
    private final CloudServer s;

    Uac(CloudServer s) {
        this.s = s;
    }

    CloudServer.Resp handle(Req q) {
        String svc = q.at(1);
        boolean verb = q.at(2).equals("GET") || q.at(2).equals("SET") || q.at(2).equals("POST");
        String name = verb ? q.at(3) : q.at(2);
        int at = verb ? 4 : 3;
        // the "DC" endpoints carry 00s/01/<package> before their own arguments
        Args a = new Args(q, at + 3);
        switch (svc) {
            case "uib":
                return name.equals("userReg") ? userReg(a) : null;
            case "ota":
                if (name.equals("fwInfo")) {
                    return fwInfo(q);
                }
                if (name.equals("file")) {
                    return fwFile(q);
                }
                return null;
            case "dcweb":
                return dcweb(q, name);
            default:
                break;
        }
        switch (name) {
            case "userLogin": return userLogin(q, a);
            case "logout": return logout(a);
            case "listDevice": return listDevice(a);
            case "getUserPhoto": return getUserPhoto(a);
            case "getUserInfo": return getUserInfo(q, a);
            case "userStatusInfo": return userStatusInfo(q, a);
            case "uResendAct": return uResendAct(a);
            case "uCreateAcc": return uCreateAcc(a);
            case "checkVerifyCode": return checkVerifyCode(a);
            case "setPw": return setPw(q, a);
            case "resetPw": return resetPw(a);
            case "delAcc": return delAcc(q, a);
            case "setPrivacy": return setPrivacy(new Args(q, at));
            case "changePw": return changePw(q);
            case "lostcode": return lostcode();
            case "lostphone": return lostphone(q);
            case "shareList": return shareList(a);
            case "setShareAlias": return setShareAlias(a);
            case "invite": return invite(q);
            case "userActivation": return userActivation(a);
            case "addDevice": return addDevice(a);
            case "delDevice": return delDevice(a);
            case "getDevInfo": return getDevInfo(a);
            case "setDevInfo": return setDevInfo(q);
            case "feedback": return feedback(q);
            default: return null;
        }
    }

    /** The arguments of an endpoint: segments from a start index. */
    static final class Args {
        final Req q;
        final int start;

        Args(Req q, int start) {
            this.q = q;
            this.start = start;
        }

        String get(int i) {
            return q.at(start + i);
        }

        /** Argument i as a name the app URL-encoded (nicknames, aliases). */
        String name(int i) {
            return q.name(start + i);
        }
    }

    // ---------------------------------------------------------------- uib

    /** uib/GET/userReg/00s/01/<pkg>/android/<uuid>/<ip>/<ms>: where the services are, and a login token. */
    private CloudServer.Resp userReg(Args a) {
        String token = s.token();
        s.loginTokens.add(token);
        JsonObject u = new JsonObject();
        u.addProperty("uacIP", s.hostPort(CloudServer.UAC_HOST));
        u.addProperty("psbIP", s.hostPort(CloudServer.PSB_HOST));
        u.addProperty("relayIP", CloudServer.RELAY_HOST);
        u.addProperty("relayPort", 10003);
        u.addProperty("p2pPort", 10000);
        u.addProperty("token", token);
        u.addProperty("uacDomain", s.base(CloudServer.LOST_HOST) + "/");
        JsonObject o = new JsonObject();
        o.add("uibReturn", u);
        return s.status("200", o);
    }

    // ---------------------------------------------------------------- sign in / out

    /**
     * uac/SET/userLogin/00s/01/<pkg>/<email>//<ver>/<uuid>/<login token>/<ts>/dc/<lang>/<app>,
     * password in "dcsn". 465 = login token not handed out by userReg, 462 = no such account,
     * 466 = account not activated, 401 = wrong password, 200 = token and prvt ("" until the
     * privacy terms are accepted).
     */
    private CloudServer.Resp userLogin(Req q, Args a) {
        String email = a.get(0);
        if (!s.loginTokens.contains(a.get(4))) {
            return s.status("465", CloudServer.msg("login token invalid"));
        }
        Account acc = s.acc(email);
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (!acc.activated) {
            return s.status("466", CloudServer.msg("account not activated"));
        }
        if (!q.dcsnMatches(acc.password)) {
            return s.status("401", CloudServer.msg("wrong password"));
        }
        String token = s.token();
        s.userTokens.put(token, acc.email);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("prvt", acc.privacyAccepted ? "1" : "");
        return s.status("200", o);
    }

    /** uac/SET/logout/00s/01/<pkg>/<email>/<ip>/<token>/<ts>: ends that session. */
    private CloudServer.Resp logout(Args a) {
        String token = a.get(2);
        String user = s.userOfToken(token);
        if (user != null && CloudServer.key(user).equals(CloudServer.key(a.get(0)))) {
            s.userTokens.remove(token);
        }
        return s.status("200");
    }

    // ---------------------------------------------------------------- user info

    /** uac/GET/listDevice/00s/01/<pkg>/<email>/<token>/<ts>: {"list":{"list":[...],"share":[...]}}. */
    private CloudServer.Resp listDevice(Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        JsonArray list = new JsonArray();
        JsonArray share = new JsonArray();
        for (Device d : acc.devices()) {
            JsonObject o = new JsonObject();
            o.addProperty("deviceID", d.deviceID);
            o.addProperty("deviceAlias", d.deviceAlias);
            o.addProperty("auth", d.auth);
            o.addProperty("enu_modelid", d.enuModelId);
            o.addProperty("productID", d.productID);
            o.addProperty("deviceOrder", d.deviceOrder);
            o.addProperty("cmdDomain", d.cmdDomain);
            o.addProperty("cmdIP", d.cmdIP);
            o.addProperty("period", d.period);
            o.addProperty("time", d.time);
            o.addProperty("day", d.day);
            o.addProperty("timezone", d.timezone);
            list.add(o);
            if (d.isAdmin()) {
                JsonObject so = new JsonObject();
                so.addProperty("deviceID", d.deviceID);
                so.addProperty("shared", String.valueOf(s.sharesOf(d.deviceID).size()));
                share.add(so);
            }
        }
        JsonObject inner = new JsonObject();
        inner.add("list", list);
        inner.add("share", share);
        JsonObject o = new JsonObject();
        o.add("list", inner);
        return s.status("200", o);
    }

    /** uac/GET/getUserPhoto/00s/01/<pkg>/<email>/admin/<token>/<ts>: {"user":{"userPhoto":b64}}. */
    private CloudServer.Resp getUserPhoto(Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        JsonObject u = new JsonObject();
        u.addProperty("userEmail", acc.email);
        u.addProperty("userPhoto", acc.photo == null ? "" : acc.photo);
        JsonObject o = new JsonObject();
        o.add("user", u);
        return s.status("200", o);
    }

    /** uac/GET/getUserInfo/00s/01/<pkg>/<email>//<token>/<ts>, "dcsn": {"user":{"userAlias":...}}. */
    private CloudServer.Resp getUserInfo(Req q, Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (!q.dcsnMatches(acc.password)) {
            return s.status("401", CloudServer.msg("wrong password"));
        }
        JsonObject u = new JsonObject();
        u.addProperty("userEmail", acc.email);
        u.addProperty("userAlias", acc.nickname == null ? "" : acc.nickname);
        JsonObject o = new JsonObject();
        o.add("user", u);
        return s.status("200", o);
    }

    /**
     * uac/SET/userStatusInfo/00s/01/<pkg>/<email>//<nick>/<phone>/<note>/android/<sdk>/<lang>/
     * <meta>/<ver>/<token>/<ts>, "dcsn": sets the nickname; a POST body {"userPhoto":b64} also
     * sets the photo.
     */
    private CloudServer.Resp userStatusInfo(Req q, Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (!q.dcsnMatches(acc.password)) {
            return s.status("401", CloudServer.msg("wrong password"));
        }
        // the nickname counted from the end: a photo's POST reaches here with "//" collapsed, so
        // the phone number would stand in its place (and with no nickname, the e-mail address)
        int at = q.seg.length - 10;
        String nick = at > a.start ? q.name(at) : "";
        if (!nick.isEmpty() && !nick.equals("null")) {
            acc.nickname = nick;
        }
        if (q.method.equals("POST") && q.json().has("userPhoto")) {
            acc.photo = q.str("userPhoto").replace("\n", "").replace("\r", "");
        }
        return s.status("200");
    }

    // ---------------------------------------------------------------- sign-up and passwords

    /** uac/SET/uResendAct/00s/01/<pkg>/<email>/<token>/<ts>/dc/<lang>: mails a sign-up code; 463 = taken. */
    private CloudServer.Resp uResendAct(Args a) {
        String email = a.get(0);
        Account acc = s.acc(email);
        if (acc != null && acc.activated) {
            return s.status("463", CloudServer.msg("user already exists"));
        }
        s.issueCode("acct|" + CloudServer.key(email), email, "Activate your account");
        return s.status("200");
    }

    /**
     * uac/SET/uCreateAcc/00s/01/<pkg>/<email>/<ip>/<code>/<token>/<ts>: checks the mailed code and
     * creates the (activated) account; the password follows with setPw. 460/461 = bad/expired code.
     */
    private CloudServer.Resp uCreateAcc(Args a) {
        String email = a.get(0);
        Account acc = s.acc(email);
        if (acc != null && acc.activated) {
            return s.status("463", CloudServer.msg("user already exists"));
        }
        String r = s.useCode("acct|" + CloudServer.key(email), a.get(2));
        if (!r.equals("200")) {
            return s.status(r, CloudServer.msg(r.equals("461") ? "code expired" : "wrong code"));
        }
        if (acc == null) {
            acc = new Account(email);
            s.accounts.put(CloudServer.key(email), acc);
        }
        acc.activated = true;
        s.verified.put(CloudServer.key(email), System.currentTimeMillis() + CloudServer.CODE_MILLIS);
        return s.status("201");
    }

    /** uac/SET/resetPw/00s/01/<pkg>/<email>/<token>/<ts>/dc/<lang>: mails a reset code. */
    private CloudServer.Resp resetPw(Args a) {
        String email = a.get(0);
        Account acc = s.acc(email);
        if (acc == null || !acc.activated) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        s.issueCode("acct|" + CloudServer.key(email), email, "Reset your password");
        return s.status("200");
    }

    /** uac/SET/checkVerifyCode/00s/01/<pkg>/<email>/<code>/<token>/<ts>: 200, or 460/461. */
    private CloudServer.Resp checkVerifyCode(Args a) {
        String email = a.get(0);
        if (s.acc(email) == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        String r = s.useCode("acct|" + CloudServer.key(email), a.get(1));
        if (!r.equals("200")) {
            return s.status(r, CloudServer.msg(r.equals("461") ? "code expired" : "wrong code"));
        }
        s.verified.put(CloudServer.key(email), System.currentTimeMillis() + CloudServer.CODE_MILLIS);
        return s.status("200");
    }

    /**
     * uac/SET/setPw/00s/01/<pkg>/<email>/<pw or "">/<token>/<ts>, new password in "dcsn": allowed
     * once after a code was checked (uCreateAcc / checkVerifyCode).
     */
    private CloudServer.Resp setPw(Req q, Args a) {
        String email = a.get(0);
        Account acc = s.acc(email);
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        Long until = s.verified.get(CloudServer.key(email));
        if (until == null || until < System.currentTimeMillis()) {
            return s.status("401", CloudServer.msg("no verified code for this account"));
        }
        String pw = q.dcsn != null ? q.dcsnPassword() : a.get(1);
        if (pw == null || pw.isEmpty()) {
            return s.status("400", CloudServer.msg("no password"));
        }
        acc.password = pw;
        s.verified.remove(CloudServer.key(email));
        return s.status("200");
    }

    /** uac/setPrivacy/<email>/<app>/<token>: the user accepted the privacy terms. */
    private CloudServer.Resp setPrivacy(Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        acc.privacyAccepted = true;
        return s.status("200");
    }

    /** POST uac/changePw/ {userEmail, oldPw, newPw}: 464 = old password wrong. */
    private CloudServer.Resp changePw(Req q) {
        Account acc = s.acc(q.str("userEmail"));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (acc.password == null || !acc.password.equals(q.str("oldPw"))) {
            return s.status("464", CloudServer.msg("old password wrong"));
        }
        String pw = q.str("newPw");
        if (pw.isEmpty()) {
            return s.status("400", CloudServer.msg("no password"));
        }
        acc.password = pw;
        return s.status("200");
    }

    /** uac/SET/delAcc/00s/01/<pkg>/<email>//<token>/<ts>/dc/<lang>, password in "dcsn". */
    private CloudServer.Resp delAcc(Req q, Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (!q.dcsnMatches(acc.password)) {
            return s.status("464", CloudServer.msg("wrong password"));
        }
        for (Device d : acc.devices()) {
            s.unbind(acc, d.deviceID);
        }
        s.accounts.remove(CloudServer.key(acc.email));
        s.userTokens.values().removeIf(e -> CloudServer.key(e).equals(CloudServer.key(acc.email)));
        s.cloudTokens.values().removeIf(e -> CloudServer.key(e).equals(CloudServer.key(acc.email)));
        s.push.keySet().removeIf(k -> k.startsWith(CloudServer.key(acc.email) + "|"));
        return s.status("200");
    }

    /** GET uac/lostcode: a captcha image (PNG) whose digits lostphone wants back. */
    private CloudServer.Resp lostcode() {
        String code = s.digits(4);
        s.captchas.put(code, System.currentTimeMillis() + CloudServer.CODE_MILLIS);
        return new CloudServer.Resp(200, "image/png", Png.captcha(code, s.random));
    }

    /**
     * POST uac/lostphone {user, pwd, code, type, lang}: the user reports the phone lost; every
     * session of the account is ended. Always HTTP 200 (the caller reads status and desc only from
     * a success): 460 bad captcha, 466 no such user, 464 wrong password, 200 done.
     */
    private CloudServer.Resp lostphone(Req q) {
        JsonObject o = new JsonObject();
        String status;
        Long until = s.captchas.get(q.str("code"));
        Account acc = s.acc(q.str("user"));
        if (until == null || until < System.currentTimeMillis()) {
            status = "460";
            o.addProperty("desc", "invalid code");
        } else if (acc == null) {
            status = "466";
            o.addProperty("desc", "user does not exist");
        } else if (acc.password == null || !acc.password.equals(q.str("pwd"))) {
            status = "464";
            o.addProperty("desc", "wrong password");
        } else {
            status = "200";
            o.addProperty("desc", "ok");
            s.userTokens.values().removeIf(e -> CloudServer.key(e).equals(CloudServer.key(acc.email)));
            s.cloudTokens.values().removeIf(e -> CloudServer.key(e).equals(CloudServer.key(acc.email)));
            s.mail(acc.email, "Lost phone", "All sessions of your account were signed out.", null);
        }
        if (until != null) {
            s.captchas.remove(q.str("code"));
        }
        o.addProperty("status", status);
        return s.json(200, o);
    }

    // ---------------------------------------------------------------- devices and sharing

    /**
     * uac/GET/shareList/00s/01/<pkg>/<email>/<token>/<ts>: the shares the user made, as
     * {"list":{"shareDevice":[{deviceID, deviceAlias, userEmail, auth, shareAlias, period, time,
     * day, timezone, modelID}]}}.
     */
    private CloudServer.Resp shareList(Args a) {
        Account owner = s.acc(a.get(0));
        if (owner == null) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        JsonArray arr = new JsonArray();
        for (Device own : owner.devices()) {
            if (!own.isAdmin()) {
                continue;
            }
            for (Device d : s.sharesOf(own.deviceID)) {
                Account sharee = s.holderOf(d);
                JsonObject o = new JsonObject();
                o.addProperty("deviceID", d.deviceID);
                o.addProperty("deviceAlias", own.deviceAlias);
                o.addProperty("userEmail", sharee == null ? "" : sharee.email);
                o.addProperty("auth", d.auth);
                o.addProperty("shareAlias", d.shareAlias);
                o.addProperty("period", d.period);
                o.addProperty("time", d.time);
                o.addProperty("day", d.day);
                o.addProperty("timezone", d.timezone);
                o.addProperty("modelID", own.enuModelId);
                arr.add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.add("shareDevice", arr);
        JsonObject o = new JsonObject();
        o.add("list", list);
        return s.status("200", o);
    }

    /** uac/SET/setShareAlias/00s/01/<pkg>/<sharee>/<device>/<alias>/<token>/<ts>: the owner's name for the sharee. */
    private CloudServer.Resp setShareAlias(Args a) {
        Account sharee = s.acc(a.get(0));
        Device d = sharee == null ? null : sharee.device(a.get(1));
        if (d == null) {
            return s.status("404", CloudServer.msg("no such share"));
        }
        if (!d.isAdmin()) {
            d.shareAlias = a.name(2);
        }
        return s.status("200");
    }

    /**
     * POST uac/invite/ {appID, inviteEmail, nick, userEmail, token, type, lang, appname}: mails an
     * invitation to sign up.
     */
    private CloudServer.Resp invite(Req q) {
        String to = q.str("inviteEmail");
        if (to.isEmpty()) {
            return s.status("400", CloudServer.msg("no inviteEmail"));
        }
        s.invites.add(q.json());
        String from = q.str("nick").isEmpty() ? q.str("userEmail") : q.str("nick");
        s.mail(to, "Invitation", from + " (" + q.str("userEmail") + ") invites you to " + q.str("appname"), null);
        return s.status("200");
    }

    /** uac/GET/userActivation/00s/01/<pkg>/<email>/<token>/<ts>: 200 when an activated account exists. */
    private CloudServer.Resp userActivation(Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null || !acc.activated) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        return s.status("200");
    }

    /**
     * uac/SET/addDevice/00s/01/<pkg>/<email>/<x/300 | P/180>/<device>/<auth>/<period>/<time>/<day>/
     * <time zone>/<token>/<ts>. auth "admin[:key]" binds the device to email (the caller's own
     * account); "advance"/"general" shares the caller's device with email, with the access window.
     * 401 = the device belongs to someone else, 600 = share limit reached.
     */
    private CloudServer.Resp addDevice(Args a) {
        String email = a.get(0);
        String pid = a.get(1) + "/" + a.get(2);
        String gid = a.get(3);
        String auth = a.get(4);
        // the token and time stamp close the path; a time zone id may still hold a "/"
        int n = a.q.seg.length;
        String token = a.q.at(n - 2);
        StringBuilder tz = new StringBuilder();
        for (int i = a.start + 8; i < n - 2; i++) {
            tz.append(tz.length() > 0 ? "/" : "").append(a.q.at(i));
        }
        Account acc = s.acc(email);
        if (acc == null || !acc.activated) {
            return s.status("462", CloudServer.msg("account not registered"));
        }
        if (gid.isEmpty()) {
            return s.status("400", CloudServer.msg("no device"));
        }
        if (auth.startsWith("admin")) {
            Account owner = s.ownerOf(gid);
            if (owner != null && owner != acc) {
                return s.status("401", CloudServer.msg("device is bound to another account"));
            }
            Device d = acc.device(gid);
            if (d == null) {
                d = s.newDevice(gid);
                d.productID = pid;
                d.deviceOrder = String.valueOf(CloudServer.nextOrder(acc));
                synchronized (acc) {
                    acc.devices.add(d);
                }
            }
            d.auth = "admin";
            d.owner = null;
            d.bindKey = auth.contains(":") ? auth.substring(auth.indexOf(':') + 1) : "";
            d.timezone = tz.toString();
            return s.status("200");
        }
        if (!auth.equals("advance") && !auth.equals("general")) {
            return s.status("400", CloudServer.msg("bad auth"));
        }
        Account owner = s.ownerOf(gid);
        String caller = s.userOfToken(token);
        if (owner == null || (caller != null && !CloudServer.key(caller).equals(CloudServer.key(owner.email)))) {
            return s.status("401", CloudServer.msg("not the device's admin"));
        }
        if (owner == acc) {
            return s.status("400", CloudServer.msg("cannot share with the owner"));
        }
        Device d = acc.device(gid);
        if (d == null) {
            if (s.sharesOf(gid).size() >= CloudServer.MAX_SHARES_PER_DEVICE) {
                return s.status("600", CloudServer.msg("share limit reached"));
            }
            Device od = owner.device(gid);
            d = s.newDevice(gid);
            d.deviceAlias = od.deviceAlias;
            d.enuModelId = od.enuModelId;
            d.productID = od.productID;
            d.cmdIP = od.cmdIP;
            d.cmdDomain = od.cmdDomain;
            d.deviceOrder = String.valueOf(CloudServer.nextOrder(acc));
            synchronized (acc) {
                acc.devices.add(d);
            }
        }
        d.owner = owner.email;
        d.auth = auth;
        d.period = a.get(5);
        d.time = a.get(6);
        d.day = a.get(7);
        d.timezone = tz.toString();
        return s.status("200");
    }

    /** uac/SET/delDevice/00s/01/<pkg>/<email>/<device>/<token>/<ts>: unbinds, or ends a share. */
    private CloudServer.Resp delDevice(Args a) {
        Account acc = s.acc(a.get(0));
        if (acc == null || acc.device(a.get(1)) == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        s.unbind(acc, a.get(1));
        return s.status("200");
    }

    /** uac/GET/getDevInfo/00s/01/<pkg>/<email>/<device>/<token>/<ts>. */
    private CloudServer.Resp getDevInfo(Args a) {
        Account acc = s.acc(a.get(0));
        Device d = acc == null ? null : acc.device(a.get(1));
        if (d == null) {
            return s.status("404", CloudServer.msg("no such device"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("deviceID", d.deviceID);
        o.addProperty("deviceAlias", d.deviceAlias);
        o.addProperty("auth", d.auth);
        o.addProperty("enu_modelid", d.enuModelId);
        o.addProperty("productID", d.productID);
        o.addProperty("cmdIP", d.cmdIP);
        o.addProperty("cmdDomain", d.cmdDomain);
        o.addProperty("period", d.period);
        o.addProperty("time", d.time);
        o.addProperty("day", d.day);
        o.addProperty("timezone", d.timezone);
        JsonObject r = new JsonObject();
        r.add("device", o);
        return s.status("200", r);
    }

    /**
     * POST uac/setDevInfo/ {userEmail, devices:[{deviceID, [userEmail], deviceAlias | deviceOrder |
     * auth, shareAlias, period, time, day, timezone}]}: renames, reorders, or (an entry naming a
     * sharee) changes a share's rights and access window.
     */
    private CloudServer.Resp setDevInfo(Req q) {
        JsonObject body = q.json();
        if (!body.has("devices") || !body.get("devices").isJsonArray()) {
            return s.status("400", CloudServer.msg("no devices"));
        }
        int changed = 0;
        for (JsonElement e : body.getAsJsonArray("devices")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String who = o.has("userEmail") ? Req.str(o, "userEmail") : Req.str(body, "userEmail");
            Account acc = s.acc(who);
            Device d = acc == null ? null : acc.device(Req.str(o, "deviceID"));
            if (d == null) {
                continue;
            }
            changed++;
            if (o.has("deviceAlias")) {
                String alias = Req.str(o, "deviceAlias");
                d.deviceAlias = alias;
                if (d.isAdmin()) {
                    for (Device sd : s.sharesOf(d.deviceID)) {
                        sd.deviceAlias = alias;
                    }
                }
            }
            if (o.has("deviceOrder")) d.deviceOrder = Req.str(o, "deviceOrder");
            if (!d.isAdmin()) {
                String auth = Req.str(o, "auth");
                if (auth.equals("advance") || auth.equals("general")) {
                    d.auth = auth;
                }
                if (o.has("shareAlias")) d.shareAlias = Req.str(o, "shareAlias");
                if (o.has("period")) d.period = Req.str(o, "period");
                if (o.has("time")) d.time = Req.str(o, "time");
                if (o.has("day")) d.day = Req.str(o, "day");
                if (o.has("timezone")) d.timezone = Req.str(o, "timezone");
            }
        }
        return changed > 0 ? s.status("200") : s.status("404", CloudServer.msg("no such device"));
    }

    /** POST uac/feedback {userEmail, deviceType, msg, app, about, attachPhotos}: kept. */
    private CloudServer.Resp feedback(Req q) {
        if (q.str("msg").isEmpty() && !q.json().has("attachPhotos")) {
            return s.status("400", CloudServer.msg("empty feedback"));
        }
        s.feedbacks.add(q.json());
        return s.status("200");
    }

    // ---------------------------------------------------------------- ota

    /**
     * ota/GET/fwInfo/00s/01/<x/300 | P/180>/<current version>/<device>/android/<ts>: the newest
     * firmware published for the device's type as {"mcuFW":{fwVer, url, summary, forceUpdate}};
     * 404 when none is published.
     */
    private CloudServer.Resp fwInfo(Req q) {
        int android = q.indexOf("android", 4);
        String gid = android > 0 ? q.at(android - 1) : "";
        JsonObject fw = s.firmware.get(CloudServer.typeOf(gid));
        if (fw == null) {
            return s.status("404", CloudServer.msg("no firmware for " + gid));
        }
        JsonObject o = new JsonObject();
        o.add("mcuFW", fw.deepCopy());
        return s.status("200", o);
    }

    /** ota/file/<name>: a firmware image (bytes derived from the name). */
    private CloudServer.Resp fwFile(Req q) {
        String name = q.at(3);
        for (JsonObject fw : s.firmware.values()) {
            if (Req.str(fw, "url").endsWith("/" + name)) {
                // Each matching name gets a synthetic 4096-byte image built only from the name:
                // byte i is the name's UTF-8 byte at i modulo the name's length, XORed with the
                // low eight bits of i. For the name "ab", bytes 0 to 3 are 0x61, 0x63, 0x63, 0x61.
                // This is unlike a real firmware service, which would send the published image
                // itself, so its length and content do not vary with the firmware entry.
                byte[] b = new byte[4096];
                byte[] n = name.getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) (n[i % n.length] ^ i);
                }
                return new CloudServer.Resp(200, "application/octet-stream", b);
            }
        }
        return s.status("404", CloudServer.msg("no such file"));
    }

    // ---------------------------------------------------------------- dcweb

    private CloudServer.Resp dcweb(Req q, String name) {
        switch (name) {
            case "checkzone": {
                // dcweb/checkzone?<zone id>
                String id = Req.pct(q.query == null ? "" : q.query);
                if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) {
                    return s.status("404", CloudServer.msg("unknown time zone " + id));
                }
                return s.status("200", zone(id));
            }
            case "zoneinfo": {
                // dcweb/zoneinfo/<zone id, may hold "/">
                StringBuilder id = new StringBuilder();
                for (int i = 3; i < q.seg.length; i++) {
                    id.append(i > 3 ? "/" : "").append(q.seg[i]);
                }
                if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(id.toString())) {
                    return s.status("404", CloudServer.msg("unknown time zone " + id));
                }
                return s.status("200", zone(id.toString()));
            }
            case "lostphone": {
                String html = "<html><head><title>Lost phone</title></head><body><h1>Lost phone</h1>"
                        + "<p>Sign out every phone of your account: open the app's lost phone page"
                        + " and enter your e-mail, password and the code shown.</p></body></html>";
                return new CloudServer.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            default:
                return null;
        }
    }

    private static JsonObject zone(String id) {
        TimeZone tz = TimeZone.getTimeZone(id);
        JsonObject o = new JsonObject();
        o.addProperty("zone", id);
        o.addProperty("rawOffset", tz.getRawOffset() / 1000);
        o.addProperty("offset", tz.getOffset(System.currentTimeMillis()) / 1000);
        o.addProperty("dst", tz.useDaylightTime() ? "1" : "0");
        o.addProperty("name", tz.getDisplayName(false, TimeZone.SHORT, java.util.Locale.US));
        return o;
    }
}
