/*
 * Stand-in for the JNI bridge com.base.jninative.NativeAgent, whose native library (P2P, MQTT,
 * player, LAN sockets) is not here. No System.loadLibrary.
 * - MQTT part: real, handed on to Eclipse Paho. NativeAddMqttClientDIB connects one client per key
 *   (a gid or the username) and subscribes to its topic; port 8883 is TLS through the JVM default
 *   SSLSocketFactory (the broker's certificate is trusted through the JVM trust store setting).
 *   Messages, connects and losses are posted on the main looper as OnMessageCallbackDIB,
 *   OnConnectCallbackDIB and OnDisconnectCallbackDIB through EventBusFactory.
 * - Video, audio, playback, device-list preview and a new camera's access point (Wi-Fi setup):
 *   handed on to CameraLink (a plain frame, the player events, the device stand-in's state).
 * - LAN scan: a plain stand-in that does nothing visible. TCP/UDP sockets (the WDB80 quick setup):
 *   handed on to LanLink (real java.net sockets; addresses through settings selnevik.lan.<ip>).
 *   snapshot() writes a plain grey PNG frame and startSave() creates the recording file where the
 *   callers look for them.
 */
package com.base.jninative;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.base.event.MediaMsgEvent;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.OnMessageCallbackDIB;
import com.base.utils.EventBusFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLSocketFactory;

public class NativeAgent {
    private static final String TAG = "NativeAgent";
    private static final int TLS_PORT = 8883;
    private static final int QOS = 1;
    private static final long RETRY_MS = 5000;

    private static NativeAgent instance;
    private static final Map<String, MqttLink> links = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Alarm thumbnails by record time (filled by the player library, cleared by the screens). */
    public Map<String, android.graphics.Bitmap> imageCache = new HashMap<>();
    private JinNativeCallBack jinNativeCallBack;

    public static synchronized NativeAgent getInstance() {
        if (instance == null) {
            instance = new NativeAgent();
        }
        return instance;
    }

    public static void LoadLibraries() {
    }

    public static void initNative() {
    }

    public void NativeSetCallBack() {
    }

    // ---------------------------------------------------------------- MQTT (Paho)

    public void NativeAddMqttClientDIB(String key, String host, int port, String user, String pass,
                                       String clientId, String topic) {
        if (key == null) return;
        MqttLink old = links.get(key);
        if (old != null && !old.closed && old.same(host, port, user, pass, topic)) {
            return;
        }
        MqttLink link = new MqttLink(key, host, port, user, pass, clientId, topic);
        links.put(key, link);
        if (old != null) old.close();
        link.start();
    }

    public void NativePublishMessage(String gid, String topic, String payload) {
        MqttLink link = gid == null ? null : links.get(gid);
        if (link == null || topic == null || payload == null) {
            Log.w(TAG, "publish dropped: no client for " + gid + " topic " + topic);
            return;
        }
        link.publish(topic, payload);
    }

    public static void destroyMqtt(String gid) {
        if (gid == null) return;
        MqttLink link = links.remove(gid);
        if (link != null) link.close();
    }

    public static void destroyAllMqtt() {
        for (String key : new ArrayList<>(links.keySet())) {
            destroyMqtt(key);
        }
    }

    private static void postEvent(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBusFactory.getInstance().post(event);
            }
        });
    }

    /** One Paho client; every blocking call runs on the link's own thread. */
    private static final class MqttLink implements MqttCallbackExtended {
        final String key, host, user, pass, clientId, topic;
        final int port;
        final ExecutorService exec;
        volatile boolean closed;
        volatile MqttClient client;

        MqttLink(String key, String host, int port, String user, String pass, String clientId,
                 String topic) {
            this.key = key;
            this.host = host;
            this.port = port;
            this.user = user;
            this.pass = pass;
            this.clientId = clientId;
            this.topic = topic;
            this.exec = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "mqtt-" + key);
                t.setDaemon(true);
                return t;
            });
        }

        boolean same(String host, int port, String user, String pass, String topic) {
            return this.port == port && Objects.equals(this.host, host) && Objects.equals(this.user, user)
                    && Objects.equals(this.pass, pass) && Objects.equals(this.topic, topic);
        }

        void start() {
            exec.execute(this::connect);
        }

        private void connect() {
            String uri = (port == TLS_PORT ? "ssl://" : "tcp://") + host + ":" + port;
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            if (user != null && !user.isEmpty()) options.setUserName(user);
            if (pass != null) options.setPassword(pass.toCharArray());
            if (port == TLS_PORT) options.setSocketFactory(SSLSocketFactory.getDefault());
            while (!closed) {
                try {
                    MqttClient c = new MqttClient(uri, clientId, new MemoryPersistence());
                    c.setCallback(this);
                    client = c;
                    c.connect(options);
                    subscribe();
                    return;
                } catch (Exception e) {
                    Log.w(TAG, "connect " + key + " to " + uri + " failed: " + e);
                    closeClient();
                    sleepUnlessClosed();
                }
            }
        }

        private void sleepUnlessClosed() {
            long end = System.currentTimeMillis() + RETRY_MS;
            while (!closed && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Subscribes (the session is clean, so again after every reconnect) and reports the link up. */
        private void subscribe() {
            MqttClient c = client;
            if (closed || c == null) return;
            try {
                if (topic != null) c.subscribe(topic, QOS);
                postEvent(new OnConnectCallbackDIB(key, user, 1));
            } catch (Exception e) {
                Log.w(TAG, "subscribe " + key + " " + topic + " failed: " + e);
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            if (reconnect) exec.execute(this::subscribe);
        }

        @Override
        public void connectionLost(Throwable cause) {
            if (closed) return;
            Log.w(TAG, "connection lost " + key + ": " + cause);
            postEvent(new OnDisconnectCallbackDIB(key, user));
        }

        @Override
        public void messageArrived(String t, MqttMessage message) {
            if (closed) return;
            postEvent(new OnMessageCallbackDIB(key, user, t,
                    new String(message.getPayload(), StandardCharsets.UTF_8)));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        void publish(final String t, final String payload) {
            exec.execute(() -> {
                MqttClient c = client;
                if (closed || c == null) return;
                try {
                    c.publish(t, payload.getBytes(StandardCharsets.UTF_8), QOS, false);
                } catch (Exception e) {
                    Log.w(TAG, "publish " + key + " " + t + " failed: " + e);
                }
            });
        }

        void close() {
            closed = true;
            exec.execute(this::closeClient);
            exec.shutdown();
        }

        private void closeClient() {
            MqttClient c = client;
            client = null;
            if (c == null) return;
            try {
                if (c.isConnected()) c.disconnect();
            } catch (Exception e) {
                try {
                    c.disconnectForcibly();
                } catch (Exception ignored) {
                }
            }
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- P2P / player (plain)

    public void avInit(String relayIp, int p2pPort, String relayIp2, int relayPort) {
    }

    /** The P2P link to the device comes up at once: P2PstatusEvent 20 (ready) for gid. */
    public void onConnect(String gid, int mode) {
        if (gid == null) return;
        postEvent(new com.base.event.P2PstatusEvent(gid, 20));
        CameraLink.gid = gid;
    }

    public void onDisConnect() {
        CameraLink.stopAll();
    }

    public void initOneABView(String gid, GLSurfaceView view) {
        CameraLink.bind(gid, view);
    }

    public void updateGlView(String gid) {
        if (gid != null) CameraLink.gid = gid;
    }

    public void InitView(int devType, int width, int height) {
    }

    public void StepView(float zoom, float dx, float dy) {
        CameraLink.drawFrame();
    }

    public void startPlayer() {
        CameraLink.startLive();
    }

    public void stopPlayer() {
        CameraLink.stopAll();
    }

    public void setAudioMute(int mute) {
        CameraLink.muted = mute != 0;
    }

    public void onStartAudio() {
        CameraLink.talking = true;
        CameraLink.tell("talk_start", null, null);
    }

    public void onStopAudio() {
        if (CameraLink.talking) CameraLink.tell("talk_stop", null, null);
        CameraLink.talking = false;
    }

    public static void avStartLive() {
    }

    public static void avStop() {
        CameraLink.stopAll();
    }

    public static void avSendPTZ(int channel, int position, int ptzOpt, int speed) {
        CameraLink.tell("ptz", "ptz_op", position + ":" + ptzOpt + ":" + speed);
    }

    /** A doorbell's call snapshot: a plain landscape frame (1280x720) as CallSnapEvent. */
    public static void avSnapshot() {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1280, 720,
                android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff606060);
        postEvent(new com.base.event.CallSnapEvent(frame));
    }

    public static void avAnswer(int answer) {
    }

    public static void avMountSet(int mount) {
        CameraLink.tell("mount_set", "mount_type", String.valueOf(mount));
    }

    public static void avTimeZone(String tzId) {
        CameraLink.tell("time_zone", "tz_name", tzId);
    }

    public static void avNotificationHistory(int page, int start, int end) {
        CameraLink.history(page, start, end);
    }

    public static void avGetPlaybackTimeRange(int day) {
        CameraLink.timeRange(day);
    }

    public static void avPausePlayback() {
        CameraLink.paused = true;
    }

    public static void avResumePlayback() {
        CameraLink.paused = false;
    }

    public void startPlayBack(String gid, int recOffset, int start, int end) {
        CameraLink.startPlayBack(gid, start, end);
    }

    public void avSeekPlayback(String gid, int time) {
        CameraLink.seek(time);
    }

    /** Writes a plain frame as PNG dir/fileName (there is no decoded video here). */
    public void snapshot(String dir, String fileName) {
        File file = prepare(dir, fileName);
        if (file == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(plainPng(320, 180));
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + file + " failed: " + e);
        }
    }

    /** Creates the recording file dir/fileName; nothing is recorded into it. */
    public void startSave(String dir, String fileName) {
        File file = prepare(dir, fileName);
        if (file == null) return;
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "startSave " + file + " failed: " + e);
        }
    }

    public void stopSave() {
    }

    public void DisplayImage(ImageView view, String recTime) {
        android.graphics.Bitmap bitmap = imageCache.get(recTime);
        if (view != null && bitmap != null) view.setImageBitmap(bitmap);
    }

    public Map<String, android.graphics.Bitmap> getImgaCacheMap() {
        return imageCache;
    }

    public void setJinNativeCallBack(JinNativeCallBack callBack) {
        this.jinNativeCallBack = callBack;
        CameraLink.frames = callBack;
    }

    public void onStartImagePlay(String gid) {
        CameraLink.startPreview(gid);
    }

    // ---------------------------------------------------------------- LAN / Wi-Fi setup (plain)

    public void AddLocalDevice(String gid) {
    }

    public void ScanLocalDevice() {
    }

    public void getWifiAndSetTimeZone(String gid, String timeZone) {
        CameraLink.apScan(timeZone);
    }

    public void sendWiFiSet(int cmd, String ssid, String pwd, String authMode, String email) {
        String answer = standin.device.Devices.apJoin(ssid, pwd, authMode);
        if (answer != null) CameraLink.post(new MediaMsgEvent(0, answer)); // the device's wifi_config answer
    }

    public void onGetPasswdFetch(String email, long utcSec) {
        CameraLink.apKey();
    }

    /** The LAN sockets of the quick setup: handed on to LanLink (0 = opened, -1 = not). */
    public int creatUdpSocket(String host, int port) {
        return LanLink.openUdp(host, port);
    }

    public void startUdpRecv() {
        LanLink.startUdpRecv();
    }

    public int creatTcpSocket(String host, int port) {
        return LanLink.openTcp(host, port);
    }

    public void sendTcpMsg(String msg, int len) {
        LanLink.send(msg, len);
    }

    public void closeTcpSockt() {
        LanLink.closeTcp();
    }

    public void closeUdpSockt() {
        LanLink.closeUdp();
    }

    // ---------------------------------------------------------------- helpers

    private static File prepare(String dir, String fileName) {
        if (dir == null || fileName == null) return null;
        File d = new File(dir);
        if (!d.isDirectory() && !d.mkdirs()) {
            Log.w(TAG, "cannot create " + d);
            return null;
        }
        return new File(d, fileName);
    }

    /** A grey RGB PNG of the given size. */
    private static byte[] plainPng(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            java.util.Arrays.fill(row, (byte) 0x60);
            row[0] = 0; // filter: none
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
