/*
 * Keeps a way back to a doorbell call whose screen is in the background. On creation the service
 * first goes to the foreground with an ongoing notification, from Android O on, and then adds a
 * button window over other apps. The notification and the button launch the same intent from
 * backToCall. The overlay view is the only state kept between onCreate and onDestroy, which
 * removes it.
 */
package com.selnevik.db20.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.selnevik.R;

/**
 * Floating "call in progress" button shown over other apps while a doorbell call runs with its
 * screen in the background (DB20LiveVideoFragment starts it on back or Home during a call; the
 * live screen and DB20MainActivity stop it). Tapping the button brings DB20MainActivity back to
 * the front. From Android O on it runs in the foreground with an ongoing notification that does
 * the same.
 */
public class FxService extends Service {

    private static final String CHANNEL_ID = "db20_call";
    private static final int NOTIFICATION_ID = 20;

    private WindowManager mWindowManager;
    private View mFloatLayout;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service runs only between being started
        // and being stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs before the overlay is added. buildNotification is reached only here, because
            // NotificationChannel and this Notification.Builder constructor need API 26.
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        createFloatView();
    }

    private Intent backToCall() {
        Intent intent = new Intent(this, DB20MainActivity.class);
        // NEW_TASK is required to start an activity from a Service context. REORDER_TO_FRONT
        // brings an already running DB20MainActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        // Creating a channel with an id that already exists keeps a single channel, so running
        // this on every service creation is fine.
        manager.createNotificationChannel(channel);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, backToCall(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    private void createFloatView() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, app overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
            // is the type on older versions.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events, including back, keep going to the window below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.END | Gravity.TOP;
        params.x = 0;
        // With END|TOP gravity, x and y are pixel offsets from the top right corner: flush with
        // the right edge and 200 px down.
        params.y = 200;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = LayoutInflater.from(getApplication()).inflate(R.layout.db20_doorbell_float_window, null);
        mWindowManager.addView(mFloatLayout, params);
        Button floatButton = (Button) mFloatLayout.findViewById(R.id.db20_doorbell_float_bt);
        floatButton.setText(R.string.app_name);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(backToCall());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            // Resetting to null keeps a later call from removing the same view a second time.
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
    }
}
