/*
 * Stand-in for the devices an account holds (K1/K2 hub, PT180, PT180H camera, DB20, DB30
 * doorbell) as the app reaches them over MQTT: one Paho client on the stand-in broker (Broker)
 * that plays every device it is given, keeps each one's state in memory (Device, Hub) and answers
 * each command from that state.
 *
 * Topics (PushMsgService): the app publishes a device's commands on
 * "00s/01/x/300/<gid>/post/110|111", "00S/01/K/001/<gid>/post/110" (ids containing K001) or
 * "00S/01/P/180/<gid>/post/111", and listens on "<prefix><gid>/set/#" with prefix 00S/01/P/180/
 * for PT180 ids ("gw...") and 00s/01/x/300/ for all others. A device listens on all three post
 * trees and answers where the app listens: replies and the online notice on set/110 (hub) or
 * set/111, alarms on set/101. Account messages go to the user topic "/t0/s2c/<email>".
 *
 * A device tells the app it is online (and sends its whole state) when it starts and whenever the
 * app subscribes to its set topic (the broker reports subscriptions).
 *
 * Tests: Broker.start(); Devices.start(gids); then alarm(..), userMessage(..), setOnline(..),
 * addAccessory(..) to act as a device or the cloud, and received(..), lastRequest(..), state(..),
 * accessories(..) to see what a device got and holds. Settings: standin.mqtt.host (127.0.0.1),
 * standin.mqtt.port (8883), standin.keystore (target/standin.jks, trusted for TLS),
 * standin.keystore.password (changeit).
 */
package standin.device;

import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Devices {
    /** Where the running stand-in's stopper is kept across class loaders (Robolectric sandboxes). */
    private static final String STOPPER = "standin.device.devices.stopper";
    private static final int QOS = 1;

    private static MqttClient client;
    private static ExecutorService worker;
    private static Consumer<String> subscribeListener;
    private static final Map<String, Device> devices = new ConcurrentHashMap<>();

    private Devices() {
    }

    // ------------------------------------------------------------------ lifecycle

    /** Connects to the broker (once) and starts playing each gid. */
    public static synchronized void start(List<String> gids) throws Exception {
        if (client == null) connect();
        for (String gid : gids) add(gid);
    }

    /** Starts playing one more device: it subscribes to its command topics and reports online. */
    public static synchronized void add(String gid) throws MqttException {
        if (client == null) throw new IllegalStateException("Devices.start first");
        if (devices.containsKey(gid)) return;
        Device d = create(gid);
        devices.put(gid, d);
        subscribe(gid);
        publish(d, d.onlineNotice());
        publish(d, d.stateReport());
    }

    /** Stops playing a device: it reports offline and forgets its state. */
    public static synchronized void remove(String gid) throws MqttException {
        Device d = devices.remove(gid);
        if (d == null || client == null) return;
        for (String prefix : postPrefixes()) client.unsubscribe(prefix + gid + "/post/+");
        synchronized (d) {
            d.online = false;
        }
        publish(d, d.onlineNotice());
    }

    public static synchronized void stop() {
        System.getProperties().remove(STOPPER);
        if (subscribeListener != null) Broker.removeSubscribeListener(subscribeListener);
        subscribeListener = null;
        devices.clear();
        MqttClient c = client;
        client = null;
        if (worker != null) worker.shutdownNow();
        worker = null;
        if (c == null) return;
        try {
            c.disconnect(2000);
        } catch (MqttException e) {
            try {
                c.disconnectForcibly(0, 1000);
            } catch (MqttException ignored) {
            }
        }
        try {
            c.close();
        } catch (MqttException ignored) {
        }
    }

    // ------------------------------------------------------------------ acting as a device / the cloud

    /** The device goes offline (answers nothing) or back online; the app gets the notice. */
    public static void setOnline(String gid, boolean online) throws MqttException {
        Device d = device(gid);
        synchronized (d) {
            d.online = online;
        }
        publish(d, d.onlineNotice());
        if (online) publish(d, d.stateReport());
    }

    /** Publishes an alarm on the device's set/101 (e.g. itemEvent "35" = doorbell press). */
    public static void alarm(String gid, String itemEvent) throws MqttException {
        alarm(gid, itemEvent, null);
    }

    /** As alarm(gid, itemEvent), for a hub accessory (itemID = its DevId; its name is used). */
    public static void alarm(String gid, String itemEvent, String itemID) throws MqttException {
        Device d = device(gid);
        publish(d, d.alarm(itemEvent, null, itemID));
    }

    /** Publishes json on the user topic "/t0/s2c/<email>" (acc_login, logout_acc, devad, ...). */
    public static void userMessage(String email, String json) throws MqttException {
        MqttClient c = client();
        c.publish(PushMsgService.USER_TOPIC + email, json.getBytes(StandardCharsets.UTF_8), QOS, false);
    }

    /** Sends the device's whole state to the app (after setState, for example). */
    public static void report(String gid) throws MqttException {
        Device d = device(gid);
        publish(d, d.stateReport());
    }

    /** Changes a device's state key without telling the app; value is JSON text or plain text. */
    public static void setState(String gid, String key, String value) {
        Device d = device(gid);
        synchronized (d) {
            String v = value.trim();
            if (v.startsWith("{") || v.startsWith("[")) d.state.add(key, JsonParser.parseString(v));
            else d.state.addProperty(key, value);
        }
    }

    /** Presses the pairing button of a new accessory near a hub (zwave: a Z-Wave one); the hub learns it on its next add_device. Returns its DevId. */
    public static String pair(String gid, String funcType, String name, boolean zwave) {
        return hub(gid).pair(funcType, name, zwave);
    }

    /** Adds an accessory to a hub (funcType: SD door, SI motion, SM smoke, SF flood, CS siren, KP keypad, PS switch, ...); returns its DevId. */
    public static String addAccessory(String gid, String funcType, String name) {
        return hub(gid).addAccessory(funcType, name);
    }

    /** Adds an accessory to a hub given whole, as one DevicesList entry (JSON text); returns its DevId. */
    public static String addAccessory(String gid, String json) {
        Hub h = hub(gid);
        synchronized (h) {
            return h.addAccessory(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ what a device got and holds

    /** Every command text the device received, oldest first. */
    public static List<String> received(String gid) {
        Device d = device(gid);
        synchronized (d) {
            return new ArrayList<>(d.received);
        }
    }

    /** The request object (JSON text) of the last command with this action, or null. */
    public static String lastRequest(String gid, String action) {
        List<String> all = received(gid);
        for (int i = all.size() - 1; i >= 0; i--) {
            try {
                JsonObject o = JsonParser.parseString(all.get(i)).getAsJsonObject();
                JsonObject request = Device.object(Device.object(o.get("message")).get("request"));
                if (action.equals(Device.text(request.get("action"), null))) return request.toString();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** A state value as text (objects and arrays as JSON), or null. */
    public static String state(String gid, String key) {
        Device d = device(gid);
        synchronized (d) {
            JsonElement e = d.state.get(key);
            return e == null ? null : Device.text(e, null);
        }
    }

    // ------------------------------------------------------------------ a camera on its own access point

    private static Device apDevice;
    private static java.net.ServerSocket lan;

    /**
     * A new camera not yet on any network, playing its access point (the phone is on it): it answers
     * the Wi-Fi setup over the LAN (PT180, TCP frames as PT180Socket sends them: 01 03 02 len16
     * json; answers type cmd result len16 json) and over the P2P library (PT180H, NativeAgent:
     * apScan, apKey, apJoin). Given a network it joins the broker as add(gid) does. Returns the
     * LAN port on 127.0.0.1 (tests set selnevik.lan.192.168.1.1.port to it), 0 for a PT180H. A K1/K2
     * hub answers the same LAN frames (get_wireless_sitelist, passwd_fetch, set_wireless_profile).
     * A DB30 (WDB80) doorbell: once it joined a network it announces itself by a UDP datagram to
     * 127.0.0.1, port selnevik.lan.0.port (40001, the config port), and answers JSON messages
     * (passwd_fetch, server_set) on its LAN TCP port, returned here (tests set
     * selnevik.lan.127.0.0.1.port to it).
     */
    public static synchronized int accessPoint(String gid) throws java.io.IOException {
        apDevice = create(gid);
        if (SystemUy.isDB30Device(gid)) return doorbellLan();
        if (!SystemUy.isPT180Device(gid) && !(apDevice instanceof Hub)) return 0;
        if (lan == null) {
            lan = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
            Thread t = new Thread(Devices::serveLan, "standin-device-lan");
            t.setDaemon(true);
            t.start();
        }
        return lan.getLocalPort();
    }

    private static void serveLan() {
        while (true) {
            try {
                final java.net.Socket s = lan.accept();
                Thread t = new Thread(() -> lanSession(s), "standin-device-lan-session");
                t.setDaemon(true);
                t.start();
            } catch (java.io.IOException e) {
                return;
            }
        }
    }

    private static void lanSession(java.net.Socket s) {
        try (java.net.Socket sock = s) {
            java.io.DataInputStream in = new java.io.DataInputStream(sock.getInputStream());
            java.io.OutputStream out = sock.getOutputStream();
            while (true) {
                byte[] head = new byte[5];
                in.readFully(head);
                byte[] body = new byte[((head[3] & 0xff) << 8) | (head[4] & 0xff)];
                in.readFully(body);
                String payload = new String(body, StandardCharsets.UTF_8);
                Device d = apDevice;
                if (d == null || devices.containsKey(d.gid)) continue; // no longer on its access point
                List<Device.Out> answers = d.handle(payload);
                if (!answers.isEmpty()) {
                    byte[] a = answers.get(0).payload.getBytes(StandardCharsets.UTF_8);
                    out.write(new byte[]{1, 3, 0, (byte) (a.length >> 8), (byte) a.length});
                    out.write(a);
                    out.flush();
                }
                if (payload.contains("set_connect_ap") && !answers.get(0).payload.contains("FAIL")) join(d);
                if (payload.contains("set_wireless_profile") && (answers.isEmpty() || !answers.get(0).payload.contains("\"status\":\"fail\""))) join(d); // a hub (k1ToneGenFragment)
            }
        } catch (java.io.IOException e) {
            // the app closed the connection
        }
    }

    private static java.net.ServerSocket doorbellLan;

    private static int doorbellLan() throws java.io.IOException {
        if (doorbellLan == null) {
            doorbellLan = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        final java.net.Socket s = doorbellLan.accept();
                        Thread session = new Thread(() -> doorbellSession(s), "standin-doorbell-lan-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            }, "standin-doorbell-lan");
            t.setDaemon(true);
            t.start();
        }
        return doorbellLan.getLocalPort();
    }

    /** One JSON message after another, each answered by the doorbell that joined the network. */
    private static void doorbellSession(java.net.Socket s) {
        try (java.net.Socket sock = s) {
            com.google.gson.stream.JsonReader in = new com.google.gson.stream.JsonReader(
                    new java.io.InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            in.setLenient(true);
            java.io.OutputStream out = sock.getOutputStream();
            while (in.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
                String payload = JsonParser.parseReader(in).toString();
                Device d = apDevice;
                if (d == null || !devices.containsKey(d.gid)) continue; // not on the network yet
                for (Device.Out a : d.handle(payload)) out.write(a.payload.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (java.io.IOException | RuntimeException e) {
            // the app closed the connection
        }
    }

    /** A doorbell on the network tells the phone its address (the datagram's sender). */
    private static void announce(Device d) {
        try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
            byte[] b = ("{\"device_id\":\"" + d.gid + "\"}").getBytes(StandardCharsets.UTF_8);
            s.send(new java.net.DatagramPacket(b, b.length, java.net.InetAddress.getLoopbackAddress(),
                    Integer.getInteger("selnevik.lan.0.port", 40001)));
        } catch (java.io.IOException e) {
            System.err.println("standin devices: announce " + d.gid + ": " + e);
        }
    }

    /**
     * The networks the access-point camera sees (wifi_scan response), or null without one; a PT180
     * or a hub answers its setup over the LAN socket alone, not over P2P.
     */
    public static JsonObject apScan() {
        Device d = apDevice;
        if (d == null || devices.containsKey(d.gid) || SystemUy.isPT180Device(d.gid) || d instanceof Hub) return null;
        synchronized (d) {
            return d.scan("wifi_scan");
        }
    }

    /** The id of the camera on its access point, or null without one. */
    public static String apGid() {
        Device d = apDevice;
        return d == null ? null : d.gid;
    }

    /** Whether the camera left its access point for a network and is on the broker. */
    public static boolean joined(String gid) {
        return devices.containsKey(gid);
    }

    /** The access-point camera's binding key, or null without one. */
    public static String apKey() {
        Device d = apDevice;
        return d == null ? null : d.adminKey;
    }

    /** The access-point camera is given a network (wifi_config) and joins the broker; returns its answer, or null. */
    public static String apJoin(String ssid, String passwd, String authMode) {
        Device d = apDevice;
        if (d == null || devices.containsKey(d.gid)) return null;
        JsonObject request = new JsonObject();
        request.addProperty("action", "wifi_config");
        request.addProperty("ssid", ssid);
        request.addProperty("passwd", passwd);
        request.addProperty("auth_mode", authMode);
        JsonObject message = new JsonObject();
        message.addProperty("subject", "video");
        message.add("request", request);
        JsonObject o = new JsonObject();
        o.add("message", message);
        List<Device.Out> answers = d.handle(o.toString());
        if (!answers.isEmpty() && !answers.get(0).payload.contains("FAIL")) join(d);
        return answers.isEmpty() ? null : answers.get(0).payload;
    }

    private static synchronized void join(Device d) {
        if (client == null || devices.containsKey(d.gid)) return;
        devices.put(d.gid, d);
        try {
            subscribe(d.gid);
        } catch (MqttException e) {
            System.err.println("standin devices: subscribe " + d.gid + ": " + e);
        }
        publish(d, d.onlineNotice());
        publish(d, d.stateReport());
        if (SystemUy.isDB30Device(d.gid)) announce(d);
    }

    /** A camera's SD-card recordings (see Device.sdRecords), or null when no such device is online. */
    public static com.google.gson.JsonArray sdRecords(String gid) {
        Device d = devices.get(gid);
        if (d == null) return null;
        synchronized (d) {
            return d.online ? d.sdRecords.deepCopy() : null;
        }
    }

    /**
     * A command a camera gets over its P2P link (NativeAgent): kept with the received commands as
     * {"p2p":command, ..fields}; "mount_type" and "tz_name" also change the state the app is told.
     */
    public static void p2p(String gid, String command, String key, String value) {
        Device d = devices.get(gid);
        if (d == null) return;
        synchronized (d) {
            JsonObject o = new JsonObject();
            o.addProperty("p2p", command);
            if (key != null) o.addProperty(key, value);
            d.received.add(o.toString());
            if (key != null && d.state.has(key)) d.state.addProperty(key, value);
        }
        if (key != null && d.online) execute(() -> publish(d, d.stateReport()));
    }

    /** A hub's accessories as a JSON array in the DevicesList shape. */
    public static String accessories(String gid) {
        Hub h = hub(gid);
        synchronized (h) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            for (JsonObject o : h.accessories) a.add(o.deepCopy());
            return a.toString();
        }
    }

    /** A hub's event records (JSON array, oldest first). */
    public static String records(String gid) {
        Hub h = hub(gid);
        synchronized (h) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            for (JsonObject o : h.records) a.add(o.deepCopy());
            return a.toString();
        }
    }

    // ------------------------------------------------------------------ MQTT

    private static Device create(String gid) {
        // the kinds in the order PushMsgService picks a device's command topic
        if (SystemUy.isPT180Device(gid)) return new Device(gid, "PT180");
        if (SystemUy.isPT180HDevice(gid)) return new Device(gid, "PT180H");
        if (SystemUy.isK1Device(gid)) return new Hub(gid, "K1");
        if (SystemUy.isK2Device(gid)) return new Hub(gid, "K2");
        if (SystemUy.isDB20Device(gid)) return new Device(gid, "DB20");
        if (SystemUy.isDB30Device(gid)) return new Device(gid, "DB30");
        throw new IllegalArgumentException("no device kind for id " + gid);
    }

    private static String[] postPrefixes() {
        return new String[]{PushMsgService.NEW_TOPIC, PushMsgService.K1_TOPIC, PushMsgService.PT180_TOPIC};
    }

    /** Where the app listens for this device (PushMsgService.onConnectMqtt). */
    private static String setPrefix(String gid) {
        return SystemUy.isPT180Device(gid) ? PushMsgService.PT180_TOPIC : PushMsgService.NEW_TOPIC;
    }

    private static void connect() throws Exception {
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run(); // devices left by another class loader would answer too
        }
        String host = System.getProperty("standin.mqtt.host", "127.0.0.1");
        MqttClient c = new MqttClient("ssl://" + host + ":" + Broker.port(),
                "standin-devices-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setAutomaticReconnect(true);
        o.setSocketFactory(trust().getSocketFactory());
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "standin-devices");
            t.setDaemon(true);
            return t;
        });
        c.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (!reconnect) return;
                execute(() -> {
                    for (String gid : devices.keySet()) {
                        try {
                            subscribe(gid);
                        } catch (MqttException e) {
                            System.err.println("standin devices: resubscribe " + gid + ": " + e);
                        }
                    }
                });
            }

            @Override
            public void connectionLost(Throwable cause) {
                System.err.println("standin devices: connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String[] seg = topic.split("/");
                final Device d = seg.length > 4 ? devices.get(seg[4]) : null;
                if (d == null) return;
                final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                execute(() -> {
                    for (Device.Out out : d.handle(payload)) publish(d, out);
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        c.connect(o);
        client = c;
        subscribeListener = filter -> {
            // the app subscribed to "<prefix><gid>/set/#": the device tells it its state
            String[] seg = filter.split("/");
            final Device d = seg.length > 4 ? devices.get(seg[4]) : null;
            if (d == null || !filter.equals(setPrefix(d.gid) + d.gid + "/set/#")) return;
            execute(() -> {
                if (!d.online) return;
                publish(d, d.onlineNotice());
                publish(d, d.stateReport());
            });
        };
        Broker.onSubscribe(subscribeListener);
        Runnable stopper = Devices::stop;
        System.getProperties().put(STOPPER, stopper);
    }

    private static void subscribe(String gid) throws MqttException {
        for (String prefix : postPrefixes()) client().subscribe(prefix + gid + "/post/+", QOS);
    }

    private static void execute(Runnable r) {
        ExecutorService w = worker;
        if (w != null && !w.isShutdown()) w.execute(r);
    }

    /** A device's next step ms from now (a firmware update): runs on the devices' thread, sends what it gives. */
    static void later(Device d, long ms, java.util.function.Supplier<List<Device.Out>> step) {
        java.util.concurrent.CompletableFuture.delayedExecutor(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
                .execute(() -> execute(() -> {
                    if (devices.get(d.gid) != d) return; // no longer played
                    for (Device.Out out : step.get()) publish(d, out);
                }));
    }

    private static void publish(Device d, Device.Out out) {
        String topic = setPrefix(d.gid) + d.gid + "/set/" + out.channel;
        try {
            client().publish(topic, out.payload.getBytes(StandardCharsets.UTF_8), QOS, false);
        } catch (MqttException | IllegalStateException e) {
            System.err.println("standin devices: publish " + topic + " failed: " + e);
        }
    }

    private static MqttClient client() {
        MqttClient c = client;
        if (c == null) throw new IllegalStateException("Devices.start first");
        return c;
    }

    private static Device device(String gid) {
        Device d = devices.get(gid);
        if (d == null) throw new IllegalArgumentException("no device " + gid);
        return d;
    }

    private static Hub hub(String gid) {
        Device d = device(gid);
        if (!(d instanceof Hub)) throw new IllegalArgumentException(gid + " is not a hub");
        return (Hub) d;
    }

    /** TLS that trusts the stand-ins' own certificate. */
    private static SSLContext trust() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"))) {
            ks.load(in, System.getProperty("standin.keystore.password", "changeit").toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }
}
