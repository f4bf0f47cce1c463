package com.belrazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.activity.AddDeviceActivity;
import com.belrazo.activity.MainActivity;
import com.belrazo.activity.Wdb80Steps;
import com.module.wdb80.R;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import standin.cloud.CloudServer;
import standin.device.Devices;

/** Adding a new WDB80 over its access point: its network list, another network, the FunSDK AP config. */
@RunWith(RobolectricTestRunner.class)
public class ApAddDoorbellTest {
    private String NEW;
    private AddDeviceActivity add;
    private int lanPort;

    /** The doorbell home, a new doorbell on its access point, the user on the add step they pick. */
    private Fragment openStep(String gid, int choice) throws Exception {
        NEW = gid;
        MainActivity home = Wdb80Steps.openHome(1).get();
        lanPort = Devices.accessPoint(NEW);
        home.findViewById(R.id.addDeviceBtn_iv).performClick();
        add = UserSteps.next(AddDeviceActivity.class, 5000);
        ShadowLooper.idleMainLooper();
        add.findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
        return shown();
    }

    private Fragment shown() {
        return add.getSupportFragmentManager().findFragmentById(R.id.addDeviceMain_frame);
    }

    private boolean bound() {
        return CloudServer.get().account(Wdb80Steps.EMAIL).devices().stream().anyMatch(d -> NEW.equals(d.deviceID));
    }

    /** The doorbell's networks (after the 10 s wait), then "other network" as the last row. */
    private RecyclerView networks(String gid) throws Exception {
        RecyclerView list = openStep(gid, R.id.apModeConfig_ll).getView().findViewById(R.id.apWiFi_listView);
        UserSteps.advance("networks", 12, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aNetworkTheDoorbellSeesTakesItsPasswordAndTheDoorbellIsBoundAndShownAdded() throws Exception {
        RecyclerView list = networks("010dA1B2C3E8");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.apEnterWiFiPwd_et)).setText("standin-pass");
        pwd.findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();
        assertTrue(Devices.joined(NEW));
        UserSteps.advance("the doorbell bound", 6, this::bound);
        UserSteps.advance("the success page", 35, () -> shown() instanceof ApSuccessFullyFragment);
        // the cloud address reaches the doorbell in this flow too (server_set)
        String reach = ((com.selnevik.MainApplication) add.getApplication()).getCache().getAMReachNewIP();
        UserSteps.advance("the doorbell given the cloud address", 2, () -> reach.replace("https://", "").equals(Devices.state(NEW, "addr")));
    }

    @Test
    public void anotherNetworkIsTypedInAndTheDoorbellJoinsItAndIsBound() throws Exception {
        RecyclerView list = networks("010dA1B2C3E9");
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ApOthersFragment);
        ((EditText) add.findViewById(R.id.otherNetworkSsid_et)).setText("standin-wifi");
        ((EditText) add.findViewById(R.id.otherNetworkPwd_et)).setText("standin-pass");
        add.findViewById(R.id.otherNetworkOk_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Devices.joined(NEW));
        assertTrue(shown() instanceof ApWiFiFragment);
        UserSteps.advance("the doorbell bound", 6, this::bound);
    }

    /**
     * The doorbell joins, announces itself over UDP, hands its id and key over TCP (passwd_fetch) and
     * takes the cloud address (server_set); the app binds it with its key and shows the success page.
     */
    @Test
    public void theQuickSetupHandsTheNetworkToTheDoorbellWhichIsBoundAndShownAdded() throws Exception {
        // the phone's UDP socket for the announcements (the code's "0":40001) on a free port of this machine
        System.setProperty("selnevik.lan.0", "127.0.0.1");
        try (java.net.DatagramSocket free = new java.net.DatagramSocket(0)) {
            System.setProperty("selnevik.lan.0.port", String.valueOf(free.getLocalPort()));
        }
        Fragment step = openStep("010dA1B2C3EA", R.id.smartConfig_ll);
        assertTrue(step instanceof ApxmSdkWifiFragment);
        System.setProperty("selnevik.lan.127.0.0.1.port", String.valueOf(lanPort));
        ((EditText) add.findViewById(R.id.apxmsdkWifiSsid_et)).setText("standin-wifi");
        ((EditText) add.findViewById(R.id.apxmsdkWifipwd_et)).setText("standin-pass");
        add.findViewById(R.id.apxmsdkok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Devices.joined(NEW));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, add.findViewById(R.id.apxmsdkok_btn).isClickable());
        UserSteps.advance("the doorbell bound", 6, this::bound);
        // the key travels in the URL path, where the app writes its "/" as "_"
        assertEquals(Devices.apKey().replace("/", "_"), CloudServer.get().account(Wdb80Steps.EMAIL).device(NEW).bindKey);
        String reach = ((com.selnevik.MainApplication) add.getApplication()).getCache().getAMReachNewIP();
        assertEquals(reach.replace("https://", ""), Devices.state(NEW, "addr"));
        UserSteps.advance("the success page", 20, () -> shown() instanceof ApSuccessFullyFragment);
        assertEquals(NEW, shown().getArguments().getString("deviceId"));
    }
}
