package com.selnevik.custom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** A finger on a view: drags in small steps, as the widget tests' users do. */
final class Gestures {
    private Gestures() {
    }

    /** Puts a finger down at (x0, y0) in the view, moves it to (x1, y1) in ten steps and lifts it. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            send(view, down, down + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(view, down, down + 200, MotionEvent.ACTION_UP, x1, y1);
        settle();
    }

    /** A short tap at (x, y) in the view. */
    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** Pulls down from near the top of the view by half its height. */
    static void pullDown(View view) {
        float x = view.getWidth() / 2f;
        drag(view, x, 10, x, 10 + Math.max(view.getHeight() / 2f, 600));
    }

    /** Lets the posted clicks run and the next frames draw (layout waits for the frame clock). */
    private static void settle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void send(View view, long downTime, long eventTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
