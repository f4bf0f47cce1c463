package com.selnevik;

import android.app.Activity;
import android.content.Intent;

import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Opens the activity that the manifest declares as the launcher, as the system would. */
public final class Launcher {
    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    public static Activity open() throws Exception {
        freshProcess();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * What a new process of the app starts without, though Robolectric keeps it from the test before in
     * the same JVM: the event bus with its subscribers and the MQTT clients. Also the host's media
     * player: every clip the app plays lasts a second and is ready at once.
     */
    public static void freshProcess() throws Exception {
        NativeAgent.destroyAllMqtt();
        clear(EventBus.class, "defaultInstance");
        clear(EventBusFactory.class, "instance");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
