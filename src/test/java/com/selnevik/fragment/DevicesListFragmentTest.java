/*
 * Tests the signed-in device list: row contents, opening a device, the offline state after network
 * loss, deleting through the swipe menu, hub arm and SOS from a row, and shared devices inside and
 * outside their access window. The DeviceList helpers sign in, find a device's row and read
 * whether it is online. Devices changes the device side and records its requests, and
 * CloudServer.get() gives the cloud's accounts and shares. freshCloud sets up a new cloud before
 * each test, so one test's deletions or share edits do not carry into the next.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import static com.selnevik.DeviceList.*;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.selnevik.R;
import com.base.database.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DevicesListFragmentTest {
    @Before
    public void freshCloud() throws Exception {
        UserSteps.cloud(true);
    }

    @Test
    public void listsTheDevicesOpensAnOnlineOneAndGoesOfflineWithTheNetwork() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, DOORBELL);
        // With devices present, the empty-account panel is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.add_no_device_tv).getVisibility());
        View row = DeviceList.row(main, DOORBELL);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.devicesNikeName_tv)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.videoDeviceOffline_tv).getVisibility());

        row.findViewById(R.id.nextDevice_btn).performClick();
        // started waits up to 3000 ms for DB20MainActivity and returns its intent, whose gid extra
        // must be the doorbell.
        Intent open = UserSteps.started(DB20MainActivity.class, 3000);
        assertEquals(DOORBELL, open.getStringExtra("gid"));

        // The phone loses its network: every row turns offline and no longer opens.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection, and the
        // broadcast tells listeners to check again.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the doorbell and the hub must turn offline, not just the row that was tapped.
        waitFor("offline rows", 3000, () -> !DeviceList.online(DOORBELL) && !DeviceList.online(HUB));
        // The row is looked up again after the change rather than reusing the earlier view.
        row = DeviceList.row(main, DOORBELL);
        assertEquals(View.VISIBLE, row.findViewById(R.id.videoDeviceOffline_tv).getVisibility());
        row.findViewById(R.id.nextDevice_btn).performClick();
        // An offline row must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deviceOfflineNoticeAndDeleteAfterConfirm() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, CAMERA);
        // Taking the camera offline and back online checks that the list follows both changes
        // before the delete.
        Devices.setOnline(CAMERA, false);
        waitFor("camera offline", 5000, () -> !DeviceList.online(CAMERA));
        Devices.setOnline(CAMERA, true);
        waitFor("camera online", 5000, () -> DeviceList.online(CAMERA));

        ViewGroup swipeRow = (ViewGroup) DeviceList.row(main, CAMERA);
        ((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor("device unbound in the cloud", 5000,
                () -> CloudServer.get().account("demo@example.com").device(CAMERA) == null);
        SwipeMenuListView list = main.findViewById(R.id.devices_ptflv);
        // Removing the camera leaves two rows in the adapter.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(DeviceList.row(main, CAMERA));
    }

    @Test
    public void hubQuickModesAndSosFromTheList() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, HUB);
        DeviceList.row(main, HUB).findViewById(R.id.k1DeviceArm_iv).performClick();
        // The arm icon must send set_scene_current with "3" in it. String.valueOf turns a missing
        // request into "null", so the wait keeps polling instead of throwing.
        waitFor("arm sent", 5000, () -> String.valueOf(Devices.lastRequest(HUB, "set_scene_current")).contains("\"3\""));
        String armText = main.getString(R.string.newFragDevicesItem_armMode);
        // The row's mode text must then change to the arm-mode string.
        waitFor("row shows arm", 5000,
                () -> armText.equals(((TextView) DeviceList.row(main, HUB).findViewById(R.id.k1deviceMode_tv)).getText().toString()));

        View sos = DeviceList.row(main, HUB).findViewById(R.id.device_sswch);
        long t = SystemClock.uptimeMillis();
        // The SOS switch is driven by raw touches: a down and an up 10 ms later at x 1000, y 10.
        // The request must then carry "4".
        sos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 10, 0));
        sos.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1000, 10, 0));
        waitFor("SOS sent", 5000, () -> String.valueOf(Devices.lastRequest(HUB, "set_scene_current")).contains("\"4\""));
    }

    /** The shared user's own list: a shared device opens within the access window its owner set. */
    @Test
    public void sharedDeviceOpensWithinItsAccessWindow() throws Exception {
        // Every share of the doorbell gets a period reaching far ahead, the full-day time
        // 0000-2359 and all seven day digits, so the window is open.
        for (standin.cloud.Device d : CloudServer.get().shares(DOORBELL)) {
            d.period = "20240101-20991231";
            d.time = "0000-2359";
            d.day = "1234567";
        }
        MainActivity main = DeviceList.signIn("family@example.com", "Family123", 1, DOORBELL);
        View row = DeviceList.row(main, DOORBELL);
        // The share icon shows while the expired label stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.deviceShare_iv).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.deviceShare_tv).getVisibility());
        row.findViewById(R.id.nextDevice_btn).performClick();
        assertEquals(DOORBELL, UserSteps.started(DB20MainActivity.class, 3000).getStringExtra("gid"));
    }

    /** A shared device whose access period is over shows as expired and does not open. */
    @Test
    public void sharedDeviceOutsideItsAccessWindowDoesNotOpen() throws Exception {
        for (standin.cloud.Device d : CloudServer.get().shares(DOORBELL)) {
            // Only the period is changed, to one that is already over.
            d.period = "20200101-20201231";
        }
        MainActivity main = DeviceList.signIn("family@example.com", "Family123", 1, DOORBELL);
        View row = DeviceList.row(main, DOORBELL);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deviceShare_tv).getVisibility());
        row.findViewById(R.id.nextDevice_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // After the expired share is listed, the doorbell's account record has auth 2.
        assertTrue(MainApplication.AccountManager.getAccount(DOORBELL).getAuth() == 2);
    }
}
