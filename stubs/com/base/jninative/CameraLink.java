/*
 * Stand-in for the video part of the native P2P library and player behind NativeAgent (camera
 * live view, audio, talk, SD-card playback and alarm list). There is no decoder here: the "video"
 * is a plain grey frame, and the events the screens wait for are posted on the main looper as the
 * library would: PlayerEvent 1 (buffering) then 0 (frames flow), VideoSizeEvent, PlayerTimeEvent
 * each second while live; for playback PlayerPTSEvent / PlayerEvent 2 each played minute and
 * MediaMsgEvent "playback_finish" at the end. SD recordings and alarms come from the device
 * stand-in (standin.device.Devices.sdRecords), the device the link is open to.
 */
package com.base.jninative;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.base.avplayer.GLRenderer;
import com.base.database.sdTime;
import com.base.event.MediaMsgEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerPTSEvent;
import com.base.event.PlayerTimeEvent;
import com.base.event.VideoSizeEvent;
import com.base.utils.EventBusFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

final class CameraLink {
    static final int FRAME_W = 1280, FRAME_H = 720;
    private static final int PAGE = 10;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<GLSurfaceView, Boolean> bound = new WeakHashMap<>();

    static String gid;
    static GLSurfaceView view;
    static boolean live, muted = true, talking, paused;
    /** Playback: the range asked for and the second reached, epoch seconds. */
    static int pbStart, pbEnd, pbAt;

    private CameraLink() {
    }

    static void post(final Object event) {
        main.post(() -> EventBusFactory.getInstance().post(event));
    }

    /** A command over the link to the device (the device stand-in keeps it). */
    static void tell(String command, String key, String value) {
        if (gid != null) standin.device.Devices.p2p(gid, command, key, value);
    }

    // ------------------------------------------------------------------ live

    static void bind(String g, GLSurfaceView v) {
        if (g != null) gid = g;
        view = v;
        if (v != null && !bound.containsKey(v)) {
            bound.put(v, Boolean.TRUE);
            v.setEGLContextClientVersion(2);
            v.setRenderer(new GLRenderer(g));
        }
    }

    /** The plain frame: the surface cleared to grey. */
    static void drawFrame() {
        GLES20.glClearColor(0.376f, 0.376f, 0.376f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    static void startLive() {
        stopAll();
        live = true;
        post(new PlayerEvent(1L));
        main.postDelayed(firstFrame, 300);
    }

    private static final Runnable clock = new Runnable() {
        @Override
        public void run() {
            if (!live) return;
            post(new PlayerTimeEvent(System.currentTimeMillis()));
            main.postDelayed(this, 1000);
        }
    };

    private static final Runnable firstFrame = () -> {
        frameSize();
        post(new PlayerEvent(0L));
        clock.run();
    };

    /** The drawn picture: the frame fitted into the view, centred. */
    private static void frameSize() {
        int vw = view != null && view.getWidth() > 0 ? view.getWidth() : FRAME_W;
        int vh = view != null && view.getHeight() > 0 ? view.getHeight() : FRAME_H;
        int w = vw, h = vw * FRAME_H / FRAME_W;
        if (h > vh) {
            h = vh;
            w = vh * FRAME_W / FRAME_H;
        }
        post(new VideoSizeEvent(w, h, (vw - w) / 2, (vh - h) / 2));
    }

    static void stopAll() {
        live = false;
        paused = false;
        pbEnd = 0;
        main.removeCallbacks(firstFrame);
        main.removeCallbacks(clock);
        main.removeCallbacks(playback);
        main.removeCallbacks(preview);
    }

    // ------------------------------------------------------------------ device-list preview

    static JinNativeCallBack frames;
    private static final int PREVIEW_W = 320, PREVIEW_H = 180;

    /** Decoded frames for the list row: a plain grey RGB565 frame each second until stopped. */
    static void startPreview(String g) {
        stopAll();
        if (g != null) gid = g;
        live = true;
        main.postDelayed(preview, 300);
    }

    private static final Runnable preview = new Runnable() {
        @Override
        public void run() {
            if (!live || frames == null) return;
            byte[] buf = new byte[PREVIEW_W * PREVIEW_H * 2];
            for (int i = 0; i < buf.length; i += 2) {
                buf[i] = (byte) 0x0c; // RGB565 little-endian 0x630c, a mid grey
                buf[i + 1] = (byte) 0x63;
            }
            frames.onDecFrame(0, buf, buf.length, PREVIEW_W, PREVIEW_H, System.currentTimeMillis(), 0, 0);
            main.postDelayed(this, 1000);
        }
    };

    // ------------------------------------------------------------------ a camera's access point

    /** The networks the camera whose access point the phone is on sees (it also takes the zone). */
    static void apScan(String timeZone) {
        JsonObject r = standin.device.Devices.apScan();
        if (r == null) return;
        r.addProperty("timezone", timeZone);
        post(new MediaMsgEvent(0, wrap(r)));
    }

    static void apKey() {
        String key = standin.device.Devices.apKey();
        if (key == null) return;
        JsonObject r = new JsonObject();
        r.addProperty("passwd", key);
        post(new MediaMsgEvent(0, wrap(r)));
    }

    private static String wrap(JsonObject response) {
        JsonObject message = new JsonObject();
        message.add("response", response);
        JsonObject o = new JsonObject();
        o.add("message", message);
        return o.toString();
    }

    // ------------------------------------------------------------------ SD card

    /** The device's recordings [start, end, type] (epoch s) that overlap the GMT day yyyymmdd. */
    private static ArrayList<int[]> records(int from, int to) {
        ArrayList<int[]> out = new ArrayList<>();
        JsonArray all = gid == null ? null : standin.device.Devices.sdRecords(gid);
        if (all == null) return out;
        for (JsonElement e : all) {
            JsonObject r = e.getAsJsonObject();
            int s = r.get("start").getAsInt(), en = r.get("end").getAsInt();
            if (en >= from && s < to) out.add(new int[]{s, en, r.get("type").getAsInt()});
        }
        Collections.sort(out, (a, b) -> Integer.compare(a[0], b[0]));
        return out;
    }

    private static int dayStart(int yyyymmdd) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        c.clear();
        c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** One sdTime per recorded minute of the day; count is their number. */
    static void timeRange(int yyyymmdd) {
        int from = dayStart(yyyymmdd), to = from + 86400;
        ArrayList<sdTime> list = new ArrayList<>();
        for (int[] r : records(from, to)) {
            for (int m = Math.max(r[0], from) / 60 * 60; m < Math.min(r[1], to); m += 60) {
                sdTime t = new sdTime();
                t.setTime(m);
                t.setRecdType(r[2] == 2 ? "02" : "01");
                list.add(t);
            }
        }
        post(new PlayBackEvent(yyyymmdd, list.size(), list));
    }

    static void startPlayBack(String g, int start, int end) {
        stopAll();
        if (g != null) gid = g;
        pbStart = start;
        pbAt = start;
        pbEnd = end;
        post(new PlayerEvent(1L));
        main.postDelayed(() -> {
            frameSize();
            post(new PlayerEvent(0L));
            main.postDelayed(playback, 1000);
        }, 300);
    }

    /** Plays a second a second; a played minute gives PlayerPTSEvent and PlayerEvent 2. */
    private static final Runnable playback = new Runnable() {
        @Override
        public void run() {
            if (pbEnd == 0) return;
            if (!paused) {
                pbAt++;
                if ((pbAt - pbStart) % 60 == 0) {
                    post(new PlayerPTSEvent((pbAt - pbStart) / 60));
                    post(new PlayerEvent(2L));
                }
                if (pbAt >= pbEnd) {
                    pbEnd = 0;
                    post(new MediaMsgEvent(0, "{\"message\":{\"response\":{\"action\":\"playback_finish\"}}}"));
                    return;
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    static void seek(int sec) {
        if (pbEnd == 0) return;
        pbAt = Math.max(pbStart, Math.min(sec, pbEnd));
        post(new PlayerEvent(0L));
    }

    /** The alarm clips (type 2) between two GMT days (-1: the last days asked), PAGE rows a page. */
    private static int histFrom, histTo;

    static void history(int page, int startYmd, int endYmd) {
        if (startYmd > 0) histFrom = dayStart(startYmd);
        if (endYmd > 0) histTo = dayStart(endYmd) + 86400;
        ArrayList<int[]> alarms = new ArrayList<>();
        for (int[] r : records(histFrom, histTo)) if (r[2] == 2) alarms.add(r);
        int total = alarms.size();
        int pages = Math.max(1, (total + PAGE - 1) / PAGE);
        JsonArray rows = new JsonArray();
        for (int i = page * PAGE; i < Math.min(total, (page + 1) * PAGE); i++) {
            int[] r = alarms.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("index", i);
            o.addProperty("zone_dst", 0);
            o.addProperty("zone_hour", 0);
            o.addProperty("zone_minute", 0);
            o.addProperty("rec_time", r[0]);
            o.addProperty("rec_state", 1);
            o.addProperty("rec_offset", 0);
            o.addProperty("event_code", "A2");
            rows.add(o);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("action", "history_record_resp");
        resp.addProperty("page_index", page);
        resp.addProperty("content_num", rows.size());
        resp.addProperty("total_num", total);
        resp.addProperty("final_page", page >= pages - 1 ? 1 : 0);
        resp.add("his_array", rows);
        JsonObject message = new JsonObject();
        message.add("response", resp);
        JsonObject o = new JsonObject();
        o.add("message", message);
        post(new MediaMsgEvent(0, o.toString()));
    }
}
