/*
 * Drives the My Shares page and the share wizard against the local CloudServer. The wizard goes
 * through e-mail and name entry, then device choice, then access level, and each step is checked
 * by what the server stores or by the toast or dialog the app shows. The tests cover a new share
 * and an e-mail invitation for an unknown address. They also cover refusals for oneself, for
 * someone who already has a share, for a device at its share limit and for a user with no own
 * devices. The static helpers read the fragment in content_frame, click and wait, and build list
 * rows through the adapter.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ShareAddSharingActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MySharesFragmentTest {

    /**
     * Returns whichever fragment currently fills content_frame; the tests poll it to know which
     * wizard step is showing.
     */
    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks the view with the given id, then calls waitFor with a condition that already holds,
     * so this wait can never time out.
     */
    static void tap(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor("tap", 500, () -> true);
    }

    static void tap(View v) {
        v.performClick();
        waitFor("tap", 500, () -> true);
    }

    /**
     * Builds the row from the adapter with no recycled view, so it is a fresh row rather than the
     * one on screen; clicks on its children reach the listeners the adapter set on them.
     */
    static View rowOf(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myShareListAndSharingADeviceWithANewPerson() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        cloud.addAccount("friend@example.com", "Friend123", "Friend");
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvMyShares);
        ListView shares = main.findViewById(R.id.user_share_lv);
        // The seeded demo account has exactly one share, with the family account, checked on the
        // next line.
        waitFor("my shares", 8000, () -> shares.getAdapter().getCount() == 1);
        assertEquals("family@example.com",
                ((TextView) rowOf(shares, 0).findViewById(R.id.user_email)).getText().toString());

        tap(main, com.module.cloud.R.id.action_right_right_image);
        ShareAddSharingActivity share = UserSteps.next(ShareAddSharingActivity.class, 3000);

        // Not with oneself, and not again with someone who already has a share.
        UserSteps.type(share, R.id.user_email_et, "demo@example.com");
        UserSteps.type(share, R.id.user_name_et, "Me");
        tap(share, R.id.add_sharing_next_btn);
        // Each refusal is a toast that keeps the wizard on this step, so only the e-mail field is
        // retyped and the name typed before stays.
        assertEquals(UserSteps.text(com.module.base.R.string.selnevik_toast_bunengfenxianggeiziji), UserSteps.toast());
        UserSteps.type(share, R.id.user_email_et, "family@example.com");
        tap(share, R.id.add_sharing_next_btn);
        assertEquals(UserSteps.text(com.module.base.R.string.selnevik_left_share_share_already), UserSteps.toast());

        UserSteps.type(share, R.id.user_email_et, "friend@example.com");
        UserSteps.type(share, R.id.user_name_et, "Friend");
        tap(share, R.id.add_sharing_next_btn);
        waitFor("device choice", 8000, () -> shown(share) instanceof ChooseDeviceFragment);
        ListView devices = share.findViewById(R.id.choose_device_listView);
        // Three devices are offered; only the row named Front door gets its select icon tapped.
        assertEquals(3, devices.getAdapter().getCount());
        ListAdapter adapter = devices.getAdapter();
        // door stays -1 unless a Front door row is found and tapped; the assert after the loop
        // relies on that.
        int door = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = rowOf(devices, i);
            if ("Front door".equals(((TextView) row.findViewById(R.id.deviceName)).getText().toString())) {
                tap(row.findViewById(R.id.select_device_icon));
                door = i;
            }
        }
        assertTrue(door >= 0);
        tap(share, R.id.choose_device_next_btn);
        // No wait here: the access step is expected to show once the tap's own wait returns.
        assertTrue(shown(share) instanceof AcessSettingFragment);
        tap(share, R.id.admin_full);
        tap(share, R.id.access_set_next_btn);
        // The share counts as made when device(DOORBELL) appears on the friend's account;
        // admin_full is expected to be stored as auth "advance".
        waitFor("share made", 8000, () -> cloud.account("friend@example.com").device(DeviceList.DOORBELL) != null);
        assertEquals("advance", cloud.account("friend@example.com").device(DeviceList.DOORBELL).auth);
        waitFor("screen closes", 4000, share::isFinishing);
    }

    /** A device already shared as often as the server allows (the stand-in's 10) is not shared again: the code's message shows. */
    @Test
    public void sharingBeyondTheServersLimitShowsTheLimitMessage() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        cloud.addAccount("friend@example.com", "Friend123", "Friend");
        StringBuilder accounts = new StringBuilder();
        StringBuilder shares = new StringBuilder();
        // i runs from 1 to 9, so nine extra accounts and nine shares of DOORBELL are loaded; with
        // the family share the seeded cloud already holds, that makes the ten the assertion
        // expects.
        for (int i = 1; i < 10; i++) {
            String email = "user" + i + "@example.com";
            // Every entry but the first gets a leading comma, so the joined strings form valid
            // JSON arrays.
            accounts.append(i > 1 ? "," : "").append("{\"email\":\"").append(email).append("\",\"password\":\"User1234\"}");
            shares.append(i > 1 ? "," : "").append("{\"owner\":\"demo@example.com\",\"userEmail\":\"").append(email)
                    .append("\",\"deviceID\":\"").append(DeviceList.DOORBELL).append("\",\"auth\":\"advance\"}");
        }
        cloud.load("{\"accounts\":[" + accounts + "],\"shares\":[" + shares + "]}");
        assertEquals(10, cloud.shares(DeviceList.DOORBELL).size());

        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvMyShares);
        tap(main, com.module.cloud.R.id.action_right_right_image);
        ShareAddSharingActivity share = UserSteps.next(ShareAddSharingActivity.class, 3000);
        UserSteps.type(share, R.id.user_email_et, "friend@example.com");
        UserSteps.type(share, R.id.user_name_et, "Friend");
        tap(share, R.id.add_sharing_next_btn);
        waitFor("device choice", 8000, () -> shown(share) instanceof ChooseDeviceFragment);
        ListView devices = share.findViewById(R.id.choose_device_listView);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = rowOf(devices, i);
            if ("Front door".equals(((TextView) row.findViewById(R.id.deviceName)).getText().toString())) {
                tap(row.findViewById(R.id.select_device_icon));
            }
        }
        tap(share, R.id.choose_device_next_btn);
        tap(share, R.id.admin_full);
        tap(share, R.id.access_set_next_btn);

        // The expected dialog text is the device name, a colon, then the limit string resource,
        // e.g. "Front door:" followed by that resource's text.
        String limit = "Front door:" + UserSteps.text(com.module.base.R.string.selnevik_left_share_people);
        waitFor("limit message", 8000, () -> UserSteps.dialogText().contains(limit));
        // The refused share leaves the friend's account without the device.
        assertNull(cloud.account("friend@example.com").device(DeviceList.DOORBELL));
        // Clicking the limit dialog's OK is expected to close the share screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_ok_1).performClick();
        assertTrue(share.isFinishing());
    }

    /** Only one's own devices can be shared: a user who holds only shared ones gets the code's message. */
    @Test
    public void userWithOnlySharedDevicesHasNothingToShare() throws Exception {
        UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("family@example.com", "Family123", 1, null);
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvMyShares);
        View add = main.findViewById(com.module.cloud.R.id.action_right_right_image);
        // The add button stays visible for a user with only shared devices; the refusal comes on
        // tap, as a toast.
        assertEquals(View.VISIBLE, add.getVisibility());
        tap(add);
        assertEquals(UserSteps.text(com.module.base.R.string.selnevik_toast_meiyoukefenxiangshebei), UserSteps.toast());
        android.content.Intent next;
        // Drains started activities; an intent without a component is allowed, but none may open
        // ShareAddSharingActivity.
        while ((next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            assertTrue(next.getComponent() == null
                    || !ShareAddSharingActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** Someone without an activated account gets an invitation by e-mail instead. */
    @Test
    public void sharingWithSomeoneWithoutAnAccountSendsAnInvitation() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        // The activity is taken from DeviceList.main rather than from signIn's return value.
        MainActivity main = DeviceList.main.get();
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvMyShares);
        tap(main, com.module.cloud.R.id.action_right_right_image);
        ShareAddSharingActivity share = UserSteps.next(ShareAddSharingActivity.class, 3000);
        UserSteps.type(share, R.id.user_email_et, "stranger@example.com");
        UserSteps.type(share, R.id.user_name_et, "Stranger");
        tap(share, R.id.add_sharing_next_btn);
        // Polls until the screen finishes or the latest dialog is showing with its OK button; &&
        // binds tighter than ||, so the three dialog checks form one alternative.
        waitFor("invite dialog", 8000, () -> share.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_ok_1) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_ok_1).performClick();
        // The server keeps each invitation as a JSON object; exactly one is expected, and its
        // inviteEmail field must hold the typed address.
        waitFor("invitation mailed", 8000, () -> cloud.invites().size() == 1);
        assertEquals("stranger@example.com", cloud.invites().get(0).get("inviteEmail").getAsString());
    }
}
