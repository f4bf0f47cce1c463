/*
 * Stand-in for the LAN socket part of the native library behind NativeAgent (the quick setup of
 * a WDB80 doorbell): one UDP socket and one TCP link, over java.net.
 * - UDP: creatUdpSocket(host, port) binds it (host "0": every address of the phone);
 *   startUdpRecv() reads on its own thread and posts, for each datagram, MediaMsgEvent(100, the
 *   sender's address) on the main looper: a device on the network announcing itself.
 * - TCP: creatTcpSocket(host, port) connects; sendTcpMsg writes the message text; each JSON
 *   message the device writes back is posted as MediaMsgEvent(0, its text).
 * Addresses go through settings, as in PT180Socket: selnevik.lan.<host> and selnevik.lan.<host>.port
 * (defaults: the address and port given). Both creat* calls return 0 when open, -1 otherwise.
 */
package com.base.jninative;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.event.MediaMsgEvent;
import com.base.utils.EventBusFactory;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class LanLink {
    private static final String TAG = "LanLink";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static DatagramSocket udp;
    private static Socket tcp;

    private LanLink() {
    }

    private static void post(final Object event) {
        main.post(() -> EventBusFactory.getInstance().post(event));
    }

    private static String host(String host) {
        return System.getProperty("selnevik.lan." + host, host);
    }

    private static int port(String host, int port) {
        return Integer.getInteger("selnevik.lan." + host + ".port", port);
    }

    // ------------------------------------------------------------------ UDP

    static synchronized int openUdp(String host, int port) {
        closeUdp();
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.bind(new InetSocketAddress(InetAddress.getByName(host(host)), port(host, port)));
            udp = s;
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "udp " + host + ":" + port + " failed: " + e);
            return -1;
        }
    }

    static synchronized void startUdpRecv() {
        final DatagramSocket s = udp;
        if (s == null) return;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!s.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (IOException e) {
                    return; // closed
                }
                post(new MediaMsgEvent(100, p.getAddress().getHostAddress()));
            }
        }, "lan-udp");
        t.setDaemon(true);
        t.start();
    }

    static synchronized void closeUdp() {
        if (udp != null) udp.close();
        udp = null;
    }

    // ------------------------------------------------------------------ TCP

    static synchronized int openTcp(String host, int port) {
        closeTcp();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host(host), port(host, port)), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            Log.w(TAG, "tcp " + host + ":" + port + " failed: " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
        tcp = s;
        Thread t = new Thread(() -> {
            try {
                JsonReader in = new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                in.setLenient(true); // one JSON message after another
                while (in.peek() != JsonToken.END_DOCUMENT) {
                    post(new MediaMsgEvent(0, JsonParser.parseReader(in).toString()));
                }
            } catch (IOException | RuntimeException e) {
                // closed, or the device sent something unreadable
            }
        }, "lan-tcp");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    static synchronized void send(String msg, int len) {
        Socket s = tcp;
        if (s == null || msg == null) return;
        try {
            OutputStream out = s.getOutputStream();
            out.write(msg.substring(0, Math.min(len, msg.length())).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "tcp send failed: " + e);
        }
    }

    static synchronized void closeTcp() {
        if (tcp != null) {
            try {
                tcp.close();
            } catch (IOException ignored) {
            }
        }
        tcp = null;
    }
}
