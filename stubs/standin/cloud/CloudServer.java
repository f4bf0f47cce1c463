/*
 * Stand-in for the vendor cloud: one small HTTPS server (JDK com.sun.net.httpserver) that answers
 * for every host the app names for HTTP(S): reach.service.example and dc11.cloud.example (uib
 * userReg), uac.service.example (uac, ota, dcweb), psb.service.example (psb),
 * lost.service.example (dcweb lost-phone page), cloud.service.example and dc18.cloud.example
 * (cloud storage). The JVM finds these names in build/hosts (-Djdk.net.hosts.file) and trusts the
 * server's certificate through -Djavax.net.ssl.trustStore; requests are told apart by path only.
 *
 * State is kept in memory: accounts, the codes it mails (into its own mailboxes), tokens, devices
 * per account with their sharing and access windows, push settings, alarm events, firmware,
 * plans and orders (never paid). Tests start it in-process with start(stateFile) and read it with
 * get().account(email), get().mailbox(email) and the other getters below.
 *
 * Settings: standin.cloud.port (443), standin.keystore (target/standin.jks),
 * standin.keystore.password (changeit).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    /** The hosts this server answers for; build/hosts maps each of them to this machine. */
    public static final String UAC_HOST = "uac.service.example";
    public static final String PSB_HOST = "psb.service.example";
    public static final String LOST_HOST = "lost.service.example";
    public static final String RELAY_HOST = "relay.service.example";
    public static final String CLOUD_HOST = "cloud.service.example";
    /** The MQTT broker a device's cmdIP names unless the state file says otherwise. */
    public static final String BROKER_HOST = "mqtt.broker.example";
    /** Verification codes stay valid this long (after that: 461). */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    /** How many users one device may be shared with (one more: status 600). */
    static final int MAX_SHARES_PER_DEVICE = 10;

    private static CloudServer running;

    private HttpsServer server;
    private ExecutorService pool;
    private Manuals manuals;
    final int port;
    final SecureRandom random = new SecureRandom();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state (guarded by this) ----
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, List<Mail>> mailboxes = new HashMap<>();
    /** "acct|email" or "push|user|device|address" -> code. */
    final Map<String, Code> codes = new HashMap<>();
    /** E-mail -> until when setPw is allowed (after a code was checked). */
    final Map<String, Long> verified = new HashMap<>();
    /** Login tokens handed out by userReg. */
    final Set<String> loginTokens = new HashSet<>();
    /** User token (userLogin) -> e-mail. */
    final Map<String, String> userTokens = new HashMap<>();
    /** Cloud storage token (login) -> e-mail. */
    final Map<String, String> cloudTokens = new HashMap<>();
    /** Lost-phone captcha code -> expiry. */
    final Map<String, Long> captchas = new HashMap<>();
    /** "user|device" -> push settings. */
    final Map<String, PushSetting> push = new LinkedHashMap<>();
    /** Phone udid -> its last setDcInfo body (push subscription). */
    final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> invites = new ArrayList<>();
    /** Device type (K1, K2, PT180H, PT180, DB20, DB30) -> {fwVer, url, summary, forceUpdate}. */
    final Map<String, JsonObject> firmware = new LinkedHashMap<>();
    final List<String> requestLog = new ArrayList<>();
    final Storage storage = new Storage(this);
    private final Uac uac = new Uac(this);
    private final Psb psb = new Psb(this);

    static final class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private CloudServer(int port) {
        this.port = port;
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the server (or returns the one already running in this JVM). stateFile, if not null,
     * is loaded first (see load).
     */
    public static synchronized CloudServer start(File stateFile) throws IOException {
        if (running != null) {
            return running;
        }
        CloudServer s = new CloudServer(Integer.getInteger("standin.cloud.port", 443));
        if (stateFile != null) {
            s.load(stateFile);
        }
        s.listen();
        running = s;
        return s;
    }

    /** The running server, or null. */
    public static synchronized CloudServer get() {
        return running;
    }

    public void stop() {
        synchronized (CloudServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (manuals != null) {
            manuals.stop();
            manuals = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** java standin.cloud.CloudServer [state.json]: serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        CloudServer s = start(args.length > 0 ? new File(args[0]) : null);
        System.out.println("cloud stand-in listening on 127.0.0.1:" + s.port + " with "
                + s.accounts.size() + " account(s)");
        synchronized (s) {
            while (running == s) {
                s.wait(1000);
            }
        }
    }

    private void listen() throws IOException {
        String path = System.getProperty("standin.keystore", "target/standin.jks");
        char[] pass = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(path)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cloud stand-in: cannot use key store " + path + ": " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        manuals = new Manuals();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One answer: HTTP code, content type, bytes. */
    static final class Resp {
        final int code;
        final String type;
        final byte[] bytes;

        Resp(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * A JSON answer carrying "status". Status 200/201 go out as HTTP 200; any other status is
     * also the HTTP code, so that callers which only read error statuses from failure bodies
     * (MainApplication's 462/466, the share limit 600) see them there.
     */
    Resp status(String status, JsonObject o) {
        if (o == null) {
            o = new JsonObject();
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        int code;
        try {
            code = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            code = 400;
        }
        if (code == 200 || code == 201) {
            code = 200;
        }
        return json(code, out);
    }

    Resp status(String status) {
        return status(status, null);
    }

    Resp json(int code, JsonElement e) {
        return new Resp(code, "application/json", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        Req q = null;
        try {
            q = new Req(ex);
            synchronized (this) {
                requestLog.add(q.toString());
                r = route(q);
            }
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "500");
            o.addProperty("msg", String.valueOf(e));
            r = json(500, o);
            System.err.println("cloud stand-in: " + q + ": " + e);
        }
        if (r == null) {
            r = status("404", msg("no such endpoint"));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(r.code, -1);
        } else {
            ex.sendResponseHeaders(r.code, r.bytes.length == 0 ? -1 : r.bytes.length);
            if (r.bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.bytes);
                }
            }
        }
        ex.close();
    }

    private Resp route(Req q) {
        switch (q.at(1)) {
            case "uib":
            case "uac":
            case "ota":
            case "dcweb":
                return uac.handle(q);
            case "psb":
                return psb.handle(q);
            default:
                return storage.handle(q);
        }
    }

    static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", text);
        return o;
    }

    // ------------------------------------------------------------------ helpers for the APIs

    /** "https://host" for a host this server answers for (with the port when not 443). */
    String base(String host) {
        return "https://" + hostPort(host);
    }

    String hostPort(String host) {
        return port == 443 ? host : host + ":" + port;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    Account acc(String email) {
        return accounts.get(key(email));
    }

    void mail(String to, String subject, String body, String code) {
        mailboxes.computeIfAbsent(key(to), k -> new ArrayList<>()).add(new Mail(to, subject, body, code));
    }

    /** Issues a code under codeKey and mails it to address. */
    String issueCode(String codeKey, String address, String subject) {
        String code = digits(6);
        codes.put(codeKey, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
        mail(address, subject, "Your verification code is " + code, code);
        return code;
    }

    /** "200" when code is the live code under codeKey (then used up), else "460" / "461". */
    String useCode(String codeKey, String code) {
        Code c = codes.get(codeKey);
        if (c == null || !c.value.equals(code)) {
            return "460";
        }
        if (c.expires < System.currentTimeMillis()) {
            return "461";
        }
        codes.remove(codeKey);
        return "200";
    }

    /** The e-mail a user token was handed to, or null. */
    String userOfToken(String token) {
        return token == null ? null : userTokens.get(token);
    }

    /** The account that holds deviceID as admin, or null. */
    Account ownerOf(String deviceID) {
        for (Account a : accounts.values()) {
            Device d = a.device(deviceID);
            if (d != null && d.isAdmin()) {
                return a;
            }
        }
        return null;
    }

    /** The entries of the users deviceID is shared with (owner's own entry excluded). */
    List<Device> sharesOf(String deviceID) {
        List<Device> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            Device d = a.device(deviceID);
            if (d != null && !d.isAdmin()) {
                out.add(d);
            }
        }
        return out;
    }

    /** The account holding a given device entry. */
    Account holderOf(Device d) {
        for (Account a : accounts.values()) {
            if (a.devices.contains(d)) {
                return a;
            }
        }
        return null;
    }

    /** Removes deviceID from account a; for the owner it goes from every account, with its push settings. */
    void unbind(Account a, String deviceID) {
        Device d = a.device(deviceID);
        if (d == null) {
            return;
        }
        synchronized (a) {
            a.devices.remove(d);
        }
        push.remove(a.email.toLowerCase(Locale.ROOT) + "|" + deviceID);
        if (d.isAdmin()) {
            for (Account other : accounts.values()) {
                Device od = other.device(deviceID);
                if (od != null) {
                    synchronized (other) {
                        other.devices.remove(od);
                    }
                    push.remove(key(other.email) + "|" + deviceID);
                }
            }
        }
    }

    PushSetting pushSetting(Account a, String deviceID, boolean create) {
        String k = key(a.email) + "|" + deviceID;
        PushSetting p = push.get(k);
        if (p == null && create) {
            p = new PushSetting(a.email, deviceID);
            push.put(k, p);
        }
        return p;
    }

    /** The device kind from its id, as the app tells them apart (SystemUtility.is*Device). */
    static String typeOf(String gid) {
        if (gid == null || gid.length() <= 4) {
            return "";
        }
        String p = gid.substring(0, 4);
        if (p.equals("h128") || p.equals("0100") || p.equals("K001")) {
            return "K1";
        }
        if (p.equals("0107")) {
            return "K2";
        }
        if (gid.contains("c135") || p.equals("0102")) {
            return "PT180H";
        }
        if (p.equals("0104")) {
            return "DB20";
        }
        if (p.equals("010d")) {
            return "DB30";
        }
        if (gid.substring(0, 2).contains("gw")) {
            return "PT180";
        }
        return "";
    }

    /** A device entry with the defaults a fresh binding gets. */
    Device newDevice(String gid) {
        Device d = new Device(gid);
        String type = typeOf(gid);
        d.enuModelId = type;
        d.productID = type.equals("PT180") ? "P/180" : "x/300";
        d.cmdIP = BROKER_HOST;
        d.cmdDomain = BROKER_HOST;
        return d;
    }

    static int nextOrder(Account a) {
        int max = 0;
        for (Device d : a.devices) {
            try {
                max = Math.max(max, Integer.parseInt(d.deviceOrder));
            } catch (NumberFormatException ignored) {
                // unordered
            }
        }
        return max + 1;
    }

    // ------------------------------------------------------------------ state file

    /**
     * Loads a state file (JSON) into the running state, adding to / replacing what is there:
     * <pre>
     * {"accounts":[{"email","password","nickname","activated":true,"privacy":true,"photo":"b64",
     *    "devices":[{"deviceID","deviceAlias","auth":"admin","enu_modelid","productID","deviceOrder",
     *                "cmdIP","cmdDomain","period","time","day","timezone","owner","shareAlias"}]}],
     *  "shares":[{"owner","userEmail","deviceID","auth":"general","shareAlias","period":"20240101-20301231",
     *             "time":"0800-1800","day":"12345","timezone"}],
     *  "push":[{"userEmail","deviceID","notifyEn","emailEn","tone","emails":[{"email","enable"}]}],
     *  "firmware":{"K1":{"fwVer","url","summary","forceUpdate"}},
     *  "alarms":[{"deviceID","itemEvent","timeStamp","timeZone","dst","itemName","alarmType","isVideo"}],
     *  "plans":[{"id","name","price","currency","length_term","storage_days","max_devices"}]}
     * </pre>
     */
    public synchronized void load(File stateFile) throws IOException {
        load(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
    }

    /** As load(File), from JSON text. */
    public synchronized void load(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("accounts")) {
            for (JsonElement e : root.getAsJsonArray("accounts")) {
                JsonObject o = e.getAsJsonObject();
                String email = Req.str(o, "email");
                Account a = new Account(email);
                a.password = o.has("password") ? Req.str(o, "password") : null;
                a.nickname = Req.str(o, "nickname");
                a.photo = Req.str(o, "photo");
                a.activated = !o.has("activated") || o.get("activated").getAsBoolean();
                a.privacyAccepted = o.has("privacy") ? o.get("privacy").getAsBoolean()
                        : o.has("privacyAccepted") && o.get("privacyAccepted").getAsBoolean();
                accounts.put(key(email), a);
                if (o.has("devices")) {
                    for (JsonElement de : o.getAsJsonArray("devices")) {
                        a.devices.add(deviceFrom(de.getAsJsonObject(), a));
                    }
                }
            }
        }
        if (root.has("shares")) {
            for (JsonElement e : root.getAsJsonArray("shares")) {
                JsonObject o = e.getAsJsonObject();
                Account sharee = acc(Req.str(o, "userEmail"));
                Account owner = acc(Req.str(o, "owner"));
                if (sharee == null) {
                    continue;
                }
                String gid = Req.str(o, "deviceID");
                Device d = deviceFrom(o, sharee);
                if (owner != null) {
                    d.owner = owner.email;
                    Device od = owner.device(gid);
                    if (od != null && !o.has("deviceAlias")) {
                        d.deviceAlias = od.deviceAlias;
                    }
                    if (od != null && !o.has("enu_modelid")) {
                        d.enuModelId = od.enuModelId;
                        d.productID = od.productID;
                        d.cmdIP = od.cmdIP;
                        d.cmdDomain = od.cmdDomain;
                    }
                }
                if (!o.has("auth")) {
                    d.auth = "general";
                }
                Device old = sharee.device(gid);
                if (old != null) {
                    sharee.devices.remove(old);
                }
                sharee.devices.add(d);
            }
        }
        // shared entries listed under accounts without an owner get the device's admin
        for (Account a : accounts.values()) {
            for (Device d : a.devices) {
                if (!d.isAdmin() && d.owner == null) {
                    Account owner = ownerOf(d.deviceID);
                    d.owner = owner == null ? null : owner.email;
                }
            }
        }
        if (root.has("push")) {
            for (JsonElement e : root.getAsJsonArray("push")) {
                JsonObject o = e.getAsJsonObject();
                Account a = acc(Req.str(o, "userEmail"));
                if (a == null) {
                    continue;
                }
                PushSetting p = pushSetting(a, Req.str(o, "deviceID"), true);
                if (o.has("notifyEn")) p.notifyEn = Req.str(o, "notifyEn");
                if (o.has("emailEn")) p.emailEn = Req.str(o, "emailEn");
                if (o.has("pushEn")) p.pushEn = Req.str(o, "pushEn");
                if (o.has("smsEn")) p.smsEn = Req.str(o, "smsEn");
                if (o.has("tone")) p.tone = Req.str(o, "tone");
                if (o.has("emails")) {
                    for (JsonElement m : o.getAsJsonArray("emails")) {
                        JsonObject mo = m.getAsJsonObject();
                        p.emails.put(Req.str(mo, "email"), mo.has("enable") ? Req.str(mo, "enable") : "1");
                    }
                }
            }
        }
        if (root.has("firmware")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("firmware").entrySet()) {
                firmware.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        storage.load(root);
    }

    private Device deviceFrom(JsonObject o, Account holder) {
        String gid = Req.str(o, "deviceID");
        Device d = newDevice(gid);
        if (o.has("deviceAlias")) d.deviceAlias = Req.str(o, "deviceAlias");
        if (o.has("auth")) d.auth = Req.str(o, "auth");
        if (o.has("enu_modelid")) d.enuModelId = Req.str(o, "enu_modelid");
        if (o.has("productID")) d.productID = Req.str(o, "productID");
        d.deviceOrder = o.has("deviceOrder") ? Req.str(o, "deviceOrder") : String.valueOf(nextOrder(holder));
        if (o.has("cmdIP")) d.cmdIP = Req.str(o, "cmdIP");
        if (o.has("cmdDomain")) d.cmdDomain = Req.str(o, "cmdDomain");
        if (o.has("period")) d.period = Req.str(o, "period");
        if (o.has("time")) d.time = Req.str(o, "time");
        if (o.has("day")) d.day = Req.str(o, "day");
        if (o.has("timezone")) d.timezone = Req.str(o, "timezone");
        if (o.has("owner")) d.owner = Req.str(o, "owner");
        if (o.has("shareAlias")) d.shareAlias = Req.str(o, "shareAlias");
        return d;
    }

    // ------------------------------------------------------------------ API for tests

    /** The account with this e-mail, or null. */
    public synchronized Account account(String email) {
        return acc(email);
    }

    /** Every account. */
    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Adds (or replaces) an activated account with privacy accepted. */
    public synchronized Account addAccount(String email, String password, String nickname) {
        Account a = new Account(email);
        a.password = password;
        a.nickname = nickname == null ? "" : nickname;
        a.activated = true;
        a.privacyAccepted = true;
        accounts.put(key(email), a);
        return a;
    }

    /** Binds deviceID to the account as its admin, as the app's addDevice would. */
    public synchronized Device addDevice(String email, String deviceID, String alias) {
        Account a = acc(email);
        if (a == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        Device d = a.device(deviceID);
        if (d == null) {
            d = newDevice(deviceID);
            d.deviceOrder = String.valueOf(nextOrder(a));
            synchronized (a) {
                a.devices.add(d);
            }
        }
        d.auth = "admin";
        d.owner = null;
        d.deviceAlias = alias == null ? "" : alias;
        return d;
    }

    /** The mails sent to this address, oldest first. */
    public synchronized List<Mail> mailbox(String email) {
        List<Mail> box = mailboxes.get(key(email));
        return box == null ? Collections.emptyList() : new ArrayList<>(box);
    }

    /** The code of the newest mail to this address that carries one, or null. */
    public synchronized String lastCode(String email) {
        List<Mail> box = mailboxes.get(key(email));
        if (box != null) {
            for (int i = box.size() - 1; i >= 0; i--) {
                if (box.get(i).code != null) {
                    return box.get(i).code;
                }
            }
        }
        return null;
    }

    /** Makes every open code for this address expired (the next check answers 461). */
    public synchronized void expireCodes(String email) {
        String k = key(email);
        for (Map.Entry<String, Code> e : codes.entrySet()) {
            String ck = e.getKey();
            if (ck.equals("acct|" + k) || ck.endsWith("|" + k)) {
                e.setValue(new Code(e.getValue().value, 0));
            }
        }
    }

    /** The lost-phone captcha codes issued and not yet used. */
    public synchronized List<String> captchaCodes() {
        return new ArrayList<>(captchas.keySet());
    }

    /** The users deviceID is shared with (their device entries). */
    public synchronized List<Device> shares(String deviceID) {
        return sharesOf(deviceID);
    }

    /** The name deviceID's owner gave it, "" when no account holds it as admin. */
    public synchronized String alias(String deviceID) {
        Account a = ownerOf(deviceID);
        return a == null ? "" : a.device(deviceID).deviceAlias;
    }

    /** The push settings of a user for a device, or null. */
    public synchronized PushSetting pushSetting(String email, String deviceID) {
        return push.get(key(email) + "|" + deviceID);
    }

    /** Push subscriptions (setDcInfo bodies) by phone udid. */
    public synchronized Map<String, JsonObject> subscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<JsonObject> invites() {
        return new ArrayList<>(invites);
    }

    /** Publishes firmware for a device type (K1, K2, PT180H, PT180, DB20, DB30). */
    public synchronized void setFirmware(String type, String fwVer, String url, String summary, boolean force) {
        JsonObject o = new JsonObject();
        o.addProperty("fwVer", fwVer);
        o.addProperty("url", url != null ? url : base(UAC_HOST) + "/ota/file/" + type + "-" + fwVer + ".bin");
        o.addProperty("summary", summary == null ? "" : summary);
        o.addProperty("forceUpdate", force ? "1" : "0");
        firmware.put(type, o);
    }

    /** Every request received so far, as "METHOD /path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** The cloud storage part (alarm events, plans, orders). */
    public Storage storage() {
        return storage;
    }
}
