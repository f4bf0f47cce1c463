package com.selnevik.db20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.jninative.MemoryCache;
import com.selnevik.MainApplication;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.fragment.DB20AlbumFragment;
import com.selnevik.db20.fragment.DB20HistoryFragment;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.db20.fragment.DB20SettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DB20MainActivityTest {

    @Test
    public void theDoorbellOpensOnItsLiveTabAndTheTabsSwitchScreens() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        assertTrue(current(a) instanceof DB20LiveVideoFragment);
        // On opening, both the tab bar and the live view's play image must be visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.db20mainRadioGroup_ll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fvImagePlay).getVisibility());

        tab(a, R.id.db20history);
        assertTrue(current(a) instanceof DB20HistoryFragment);
        tab(a, R.id.db20album);
        assertTrue(current(a) instanceof DB20AlbumFragment);
        tab(a, R.id.db20setting);
        assertTrue(current(a) instanceof DB20SettingFragment);
        // Besides showing its fragment, the settings tab's radio button must end up checked.
        assertTrue(((RadioButton) a.findViewById(R.id.db20setting)).isChecked());
        tab(a, R.id.db20livevideo);
        assertTrue(current(a) instanceof DB20LiveVideoFragment);
    }

    @Test
    public void enteringWithNewerFirmwareInTheCloudOffersTheUpdate() throws Exception {
        android.animation.ValueAnimator.setDurationScale(0f); // the update screen's endless fades end at once on the host
        com.selnevik.StandIns.start();
        // Version 1.0.1 is published for DB20 before sign-in, so opening the doorbell finds it
        // newer than the device.
        standin.cloud.CloudServer.get().setFirmware("DB20", "1.0.1", null, "fixes", false);
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        // The offer is recognised as a showing dialog with custom_dialog_ok_1.
        Db20Steps.waitFor("update offer", 8000, () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        });
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        Db20Steps.idle(300);
        // Accepting the offer puts DB20FirmwareUpdateFragment in the content frame.
        assertTrue(current(a) instanceof com.selnevik.db20.fragment.DB20FirmwareUpdateFragment);
        Db20Steps.waitFor("fw_up", 8000, () -> standin.device.Devices.lastRequest(Db20Steps.GID, "fw_up") != null);
        // The fw_up request sent to the doorbell must name the DB20-1.0.1.bin file.
        assertTrue(standin.device.Devices.lastRequest(Db20Steps.GID, "fw_up").contains("DB20-1.0.1.bin"));
        // the doorbell downloads and installs it, restarts and reports itself back on 1.0.1 (real time, the app's clock stands)
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !("1.0.1".equals(MemoryCache.getInstance().get(Db20Steps.GID + "fw_version"))
                && "0".equals(MemoryCache.getInstance().get(Db20Steps.GID + "fw_dl_inprogress"))); ) {
            // Results that other threads post to the main looper are run while real time passes.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more run after the loop picks up anything posted just as the condition became true.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("1.0.1", MemoryCache.getInstance().get(Db20Steps.GID + "fw_version"));
        assertEquals("1.0.1", standin.device.Devices.state(Db20Steps.GID, "fw_version"));
        // the ring then runs out (app time) to the success dialog; OK closes the doorbell
        android.app.Dialog done = null;
        // App time is advanced in 50 ms steps for up to 10 s, stopping at the first showing dialog
        // that has login_center.
        for (int ms = 0; ms < 10000 && done == null; ms += 50) {
            Db20Steps.idle(50);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.login_center) != null) done = d;
        }
        assertEquals(a.getString(com.module.base.R.string.pt180_set_other_update_success),
                ((TextView) done.findViewById(R.id.login_center)).getText().toString());
        // The success dialog's CANCEL_1 button closes the doorbell screen.
        done.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        Db20Steps.idle(600);
        assertTrue(a.isFinishing());
        // opened again, Settings > Other shows the new version
        DB20MainActivity b = Db20Steps.open(MainApplication.AccountManager.getAccount(Db20Steps.GID)).get();
        tab(b, R.id.db20setting);
        // settingLinearOthers is clicked inside the settings tab to reach Settings > Other.
        tab(b, R.id.settingLinearOthers);
        assertEquals("1.0.1", ((TextView) b.findViewById(R.id.firmware_version)).getText().toString());
    }

    /**
     * Clicks a view, then runs 300 ms of app time so the fragment switch it starts has taken place
     * before the caller checks it.
     */
    private static void tab(DB20MainActivity a, int id) {
        a.findViewById(id).performClick();
        Db20Steps.idle(300);
    }

    /**
     * The fragment currently filling db20_frame, the doorbell's content area.
     */
    private static Fragment current(DB20MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.db20_frame);
    }
}
