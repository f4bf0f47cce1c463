/*
 * Shared helpers for the cloud tests. openCloud signs in and walks the side menu into
 * CloudActivity, waiting until its device list has rows. openHistory then clicks one device's row
 * in that activity and waits for its recordings list. rowOf, text and button search the adapter or
 * a view tree. count tallies the requests CloudServer recorded, so a test can read it before an
 * action and wait for it to rise.
 */
package com.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.activity.CloudActivity;
import com.cloud.mvp.mode.CloudDeviceListBean;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import standin.cloud.CloudServer;

/** Steps the cloud tests share: the cloud manager from the side menu, a device's recordings. */
public final class CloudSteps {
    /**
     * Device ids matched by rowOf against each row bean's getDeviceID; tests also pass them to
     * CloudServer storage calls.
     */
    public static final String CAM = "0102A1B2C3D5";
    public static final String BELL = "0104A1B2C3D6";

    private CloudSteps() {
    }

    /** Signed in, and the side menu's cloud service: CloudActivity with its device list. */
    public static CloudActivity openCloud(String email, String password) throws Exception {
        MainActivity main = UserSteps.signIn(email, password);
        UserSteps.waitFor("avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        UserSteps.waitFor("side menu", 5000, () -> main.findViewById(R.id.tvSelnevikCloud) != null);
        main.findViewById(R.id.tvSelnevikCloud).performClick();
        CloudActivity cloud = UserSteps.next(CloudActivity.class, 10000);
        ListView devices = cloud.findViewById(R.id.lvCloudDevices);
        // Both checks matter: the adapter is null until the list is populated, and an empty
        // adapter would make a later rowOf fail with "not listed".
        UserSteps.waitFor("cloud devices", 10000, () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        return cloud;
    }

    /** The row of that device in the cloud device list, clicked: its recordings once they arrive. */
    public static PullToRefreshListView openHistory(CloudActivity cloud, String gid, boolean withRows) {
        ListView devices = cloud.findViewById(R.id.lvCloudDevices);
        int row = rowOf(devices, gid);
        // performItemClick needs a row view; getView with a null convertView builds a fresh one
        // for that position, and the row index is also passed as the id.
        devices.performItemClick(devices.getAdapter().getView(row, null, devices), row, row);
        UserSteps.waitFor("history page", 10000, () -> {
            PullToRefreshListView list = cloud.findViewById(R.id.PullToRefresh_lv);
            // With withRows false, any existing list ends the wait. With it true, the list must be
            // shown and hold more entries than its header rows; for example, 1 header and a count
            // of 3 means 2 recordings.
            return list != null && (!withRows || list.isShown()
                    && list.getRefreshableView().getCount() > list.getRefreshableView().getHeaderViewsCount());
        });
        return cloud.findViewById(R.id.PullToRefresh_lv);
    }

    /**
     * Scans the adapter in order, casting each item to DeviceListBean, and returns the first index
     * whose id equals gid. When none matches it fails the test with an AssertionError, so callers
     * never receive -1; gid must not be null since equals is called on it.
     */
    public static int rowOf(ListView devices, String gid) {
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (gid.equals(((CloudDeviceListBean.DeviceListBean) devices.getAdapter().getItem(i)).getDeviceID())) {
                return i;
            }
        }
        throw new AssertionError(gid + " not listed");
    }

    /** All shown text under v. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    /**
     * Depth-first in child order: a shown TextView's text is appended with a newline before any
     * children are visited, so Buttons, being TextViews, contribute too.
     */
    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The button under v that shows this text, or null. */
    public static Button button(View v, String text) {
        // contentEquals compares characters against any CharSequence, so styled text with the same
        // characters matches; unlike text(), visibility is not checked.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * A request counts if its string contains path anywhere, so longer paths that include it also
     * count.
     */
    public static long count(String path) {
        return CloudServer.get().requests().stream().filter(r -> r.contains(path)).count();
    }
}
