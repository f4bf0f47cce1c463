package com.belrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.module.wdb80.R;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Signed in; the call screen of the doorbell open, its menu key pressed: the settings. */
    private static SettingsActivity openSettings() throws Exception {
        Wdb80Steps.addDoorbell(0);
        DeviceList.signIn(Wdb80Steps.EMAIL, Wdb80Steps.PASSWORD, 4, Wdb80Steps.GID);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
        i.putExtra("gid", Wdb80Steps.GID);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, i).setup().get();
        call.findViewById(R.id.callMenuSetting_iv).performClick();
        SettingsActivity s = UserSteps.next(SettingsActivity.class, 5000);
        ShadowLooper.idleMainLooper();
        return s;
    }

    @Test
    public void choosingDayFirstDatesShowsItAndTellsTheDoorbell() throws Exception {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.settingDateFormat_rl).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ddmmyy_tv).performClick();
        assertEquals(UserSteps.text(R.string.wdb80DateFrag_ddmmyy2),
                ((TextView) s.findViewById(R.id.settingDateFormat_tv)).getText().toString());
        UserSteps.waitFor("the doorbell told", 5000,
                () -> Devices.lastRequest(Wdb80Steps.GID, "date_format") != null);
        assertTrue(Devices.lastRequest(Wdb80Steps.GID, "date_format").contains("\"format_type\":2"));
    }

    @Test
    public void aboutShowsTheDoorbellsFirmwareAndMarksANewerOne() throws Exception {
        standin.cloud.CloudServer.get();
        SettingsActivity s = openSettings();
        standin.cloud.CloudServer.get().setFirmware("DB30", "9.9.9", null, "fixes", false);
        s.findViewById(R.id.settingAbout_rl).performClick();
        ShadowLooper.idleMainLooper();
        UserSteps.waitFor("the firmware version", 10000, () -> s.findViewById(R.id.deviceFwVersion_tv) != null
                && "1.0.0".equals(((TextView) s.findViewById(R.id.deviceFwVersion_tv)).getText().toString()));
        UserSteps.waitFor("the new-firmware mark", 10000,
                () -> s.findViewById(R.id.deviceFwNew_tv).getVisibility() == android.view.View.VISIBLE);
    }
}
