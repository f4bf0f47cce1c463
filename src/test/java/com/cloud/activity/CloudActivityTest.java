/*
 * Robolectric tests of CloudActivity reached through CloudSteps.openCloud, each after freshCloud.
 * One checks the device rows and the values left in the app's memory cache. The other two open
 * BELL's recordings with openHistory and compare the plan arrow for the owner account with a
 * second account's.
 */
package com.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.CloudSteps;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud manager opened from the side menu: the account's cameras with their plans, the plan arrow. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    @org.junit.Before
    public void freshCloud() throws Exception {
        UserSteps.cloud(true);
    }

    @Test
    public void theCloudServiceListsTheCamerasWithTheirPlans() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");

        ListView devices = cloud.findViewById(R.id.lvCloudDevices);
        // Two rows are expected, CAM and BELL, since the hub is not listed.
        assertEquals("the hub records nothing to the cloud", 2, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(CloudSteps.rowOf(devices, CloudSteps.CAM), null, devices);
        assertEquals("Living room", ((TextView) row.findViewById(R.id.tvCloudDeviceName)).getText().toString());
        assertEquals("Free", ((TextView) row.findViewById(R.id.tvCloudDevicePlan)).getText().toString());
        // Loading also leaves values in the app's memory cache: the plan text under
        // Cloud_PlanInfo1 and a non-empty Cloud_token; a null Cloud_token would fail this line
        // with an exception rather than an assertion.
        assertEquals("Free", com.selnevik.MainApplication.mApp.getMemoryCache().get("Cloud_PlanInfo1"));
        assertFalse(com.selnevik.MainApplication.mApp.getMemoryCache().get("Cloud_token").isEmpty());

        // Back on the device list finishes the activity instead of leading to another page.
        cloud.onBackPressed();
        assertTrue(cloud.isFinishing());
    }

    @Test
    public void theOwnerUpgradesTheDevicePlanFromItsRecordings() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        CloudSteps.openHistory(cloud, CloudSteps.BELL, true);

        // The arrow must be shown for the owner. Clicking it brings in the plan chooser, whose
        // current plan reads Free and whose Premium option is visible.
        View arrow = cloud.findViewById(R.id.ivSCarr);
        assertTrue(arrow.isShown());
        arrow.performClick();
        UserSteps.waitFor("plan chooser", 5000, () -> cloud.findViewById(R.id.tvPlanCurrent) != null);

        assertEquals("Free", ((TextView) cloud.findViewById(R.id.tvPlanCurrent)).getText().toString());
        assertTrue(cloud.findViewById(R.id.rlPlanPremium).isShown());
    }

    @Test
    public void aSharedUserGetsNoUpgradeArrow() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("family@example.com", "Family123");
        CloudSteps.openHistory(cloud, CloudSteps.BELL, true);

        // GONE rather than INVISIBLE, so it takes no space. openHistory with withRows true has
        // already proved the page loaded, so this is not just a page that never arrived.
        assertEquals(View.GONE, cloud.findViewById(R.id.ivSCarr).getVisibility());
    }
}
