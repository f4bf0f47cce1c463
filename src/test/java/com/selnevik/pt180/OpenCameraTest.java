package com.selnevik.pt180;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.NewLiveVideoFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class OpenCameraTest {

    @Test
    public void openingTheCameraShowsItsLiveScreen() throws Exception {
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        PT180MainActivity a = c.get();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("LiveVideoFragmentTag") instanceof NewLiveVideoFragment);
    }

    @Test
    public void theDeviceListRowOpensTheCamera() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, DeviceList.CAMERA);
        DeviceList.row(main, DeviceList.CAMERA).findViewById(R.id.nextDevice_btn).performClick();
        // UserSteps.next waits up to 3 s for the PT180MainActivity the row click started. The 300
        // ms idle lets it attach its live fragment.
        PT180MainActivity a = UserSteps.next(PT180MainActivity.class, 3000);
        Pt180Screens.idle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("LiveVideoFragmentTag") instanceof NewLiveVideoFragment);
    }

    @Test
    public void anotherDevicesAlarmAndALoginElsewherePopUpOverTheCamera() throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        DeviceList.foreground(true);
        // The doorbell alarm is sent only after the app reports the doorbell online, with up to 15
        // s allowed.
        Pt180Screens.waitFor(() -> DeviceList.online(DeviceList.DOORBELL), 15000); // the app listens to it
        Devices.alarm(DeviceList.DOORBELL, "36"); // the doorbell is pressed
        // The alarm counts as shown only when the latest dialog is showing and contains a
        // pushmsg_name view; the device name must then appear in the dialog text.
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.pushmsg_name) != null;
        }, 5000);
        assertTrue(UserSteps.dialogText().contains("Front door"));

        // A user message saying the same account logged in from another udid must bring up a
        // dialog with the login-elsewhere text.
        Devices.userMessage("demo@example.com",
                "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\",\"userEmail\":\"demo@example.com\"}}");
        String elsewhere = a.getString(R.string.selnevik_user_login);
        Pt180Screens.waitFor(() -> UserSteps.dialogText().contains(elsewhere), 5000);
    }
}
