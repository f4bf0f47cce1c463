/*
 * Checks the live view's low-battery banner against doorbell reports. Devices.setState changes the
 * doorbell's power_value, and Devices.report pushes it to the app; the banner appears at 15 with
 * the level in its text and hides again at 80.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20LiveVideoBatteryTest {

    /** The doorbell reports its battery at 15 %: the live view warns; charged again, the warning goes. */
    @Test
    public void aLowBatteryShowsTheBannerUntilItIsCharged() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        View banner = a.findViewById(R.id.db20_battery_below_rl);
        assertEquals(View.GONE, banner.getVisibility());

        // Each state change is followed by a report, and the banner is polled because the update
        // reaches the view asynchronously.
        Devices.setState(Db20Steps.GID, "power_value", "15");
        Devices.report(Db20Steps.GID);
        Db20Steps.waitFor("banner", 8000, () -> banner.getVisibility() == View.VISIBLE);
        // The text is the localized warning, a space and the reported level, for example " 15%".
        assertEquals(a.getString(R.string.db20_battery_below) + " 15%",
                ((TextView) a.findViewById(R.id.db20_battery_below_tv)).getText().toString());

        Devices.setState(Db20Steps.GID, "power_value", "80");
        Devices.report(Db20Steps.GID);
        Db20Steps.waitFor("banner gone", 8000, () -> banner.getVisibility() == View.GONE);
    }
}
