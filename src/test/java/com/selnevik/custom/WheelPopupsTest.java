/*
 * Opens the wheel pickers shown in popups: the K1 records day, the PT180 playback day and the DB20
 * chime start time. Each test taps one row below a wheel's centre to move its selection by one,
 * then submits. It then checks where the value ends up: the hub's command, the title text or the
 * start field. Each test also checks that the popup closed on submit.
 */
package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.fragment.DB20LinkedChimeFragment;
import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.selnevik.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

/** Wheel pickers in popups: the picked value reaches the screen that opened them. */
@RunWith(RobolectricTestRunner.class)
public class WheelPopupsTest {

    /** K1 records (WheelView on TosGallery/TosAdapterView): picking last month asks the hub for that day's records. */
    @Test
    public void recordsDayWheelAsksTheHubForThePickedDay() throws Exception {
        K1MainActivity k1 = Hosts.openDevice(Hosts.HUB, K1MainActivity.class);
        Hosts.show(k1, new K1RecordsFragment());
        // The hub's count of received commands before the popup opens; the search for
        // get_alarm_reocrds starts after it.
        int before = Devices.received(Hosts.HUB).size();

        // The right-hand image in the action bar opens the date popup.
        k1.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
        Hosts.idle(100);
        PopupWindow popup = Hosts.latestPopup();
        assertNotNull(popup);
        View content = popup.getContentView();
        WheelView months = content.findViewById(R.id.wheel_yearMonth);
        int row = months.getSelectedView().getHeight();
        // The tap lands one row height below the wheel's centre, which selects the next item, here
        // the month before the current one.
        Gestures.tap(months, months.getWidth() / 2f, months.getHeight() / 2f + row);
        content.findViewById(R.id.sd_playback_submit).performClick();
        Hosts.idle(300);

        Calendar day = Calendar.getInstance();
        // The expected day is today's date one month back. For example, on the 15th that is the
        // 15th of last month; Calendar clamps a day the earlier month lacks, such as the 31st.
        day.add(Calendar.MONTH, -1);
        String picked = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Midnight of that day is parsed in the JVM's default time zone and turned into epoch
        // seconds.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(picked + " 00:00").getTime() / 1000;
        JsonObject request = JsonParser.parseString(Hosts.waitForCommand(Hosts.HUB, "get_alarm_reocrds", before)).getAsJsonObject();
        assertEquals(start, request.get("StartTime").getAsLong());
        // The request spans exactly one day, 86400 seconds from StartTime.
        assertEquals(start + 24 * 3600, request.get("EndTime").getAsLong());
        assertFalse(popup.isShowing());
    }

    /** PT180 playback (PlaybackWheelPopupWindow): picking a day of last month shows it in the title. */
    @Test
    public void playbackDayWheelShowsThePickedDayInTheTitle() throws Exception {
        PT180MainActivity cam = Hosts.openDevice(Hosts.CAM, PT180MainActivity.class);
        cam.findViewById(R.id.pt180record).performClick();
        Hosts.idle(300);
        // The playback screen is reached through the record button, then the records view.
        cam.findViewById(R.id.records).performClick();
        Hosts.idle(300);
        TextView title = cam.findViewById(com.module.cloud.R.id.action_center_title_name);

        // Tapping the title opens the date popup.
        title.performClick();
        Hosts.idle(100);
        PopupWindow popup = Hosts.latestPopup();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        WheelView months = content.findViewById(R.id.wheel_yearMonth);
        WheelView days = content.findViewById(R.id.wheel_day);
        int row = months.getSelectedView().getHeight();
        // The month index before the tap; the wheel's indexes count months back from the current
        // one.
        int month = months.getSelectedItemPosition();
        Gestures.tap(months, months.getWidth() / 2f, months.getHeight() / 2f + row);
        // The tap must move the month wheel down by exactly one.
        assertEquals(month + 1, months.getSelectedItemPosition());
        // The day wheel's index is zero-based, so index 4 means the 5th.
        int day = days.getSelectedItemPosition() + 1;
        content.findViewById(R.id.sd_playback_submit).performClick();
        Hosts.idle(100);

        Calendar picked = Calendar.getInstance();
        // Month index m stands for m months back, so after the tap the expected month is month + 1
        // back. For example, index 0 becomes 1, last month.
        picked.add(Calendar.MONTH, -(month + 1));
        String y = "" + picked.get(Calendar.YEAR);
        // Calendar months are zero-based, hence +1, padded to two digits, for example "03".
        String m = String.format("%02d", picked.get(Calendar.MONTH) + 1);
        String d = String.format("%02d", day);
        String shown = title.getText().toString();
        // Year-first, month-first and day-first orders with slashes are all accepted.
        assertTrue(shown, shown.equals(y + "/" + m + "/" + d) || shown.equals(m + "/" + d + "/" + y)
                || shown.equals(d + "/" + m + "/" + y));
        assertFalse(popup.isShowing());
    }

    /** DB20 linked chime (aw1SetGroupTimeWheelPopupWindow): the picked start hour shows in the start field. */
    @Test
    public void chimeStartTimeWheelShowsThePickedTime() throws Exception {
        DB20MainActivity bell = Hosts.openDevice(Hosts.BELL, DB20MainActivity.class);
        Hosts.show(bell, R.id.db20_frame, new DB20LinkedChimeFragment());
        bell.findViewById(R.id.chime_week_time_start).performClick();
        Hosts.idle(100);
        PopupWindow popup = Hosts.latestPopup();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // format_day holds the hours and format_Math the minutes in this popup.
        WheelView hours = content.findViewById(R.id.format_day);
        WheelView minutes = content.findViewById(R.id.format_Math);
        int row = hours.getSelectedView().getHeight();
        int hour = hours.getSelectedItemPosition();

        Gestures.tap(hours, hours.getWidth() / 2f, hours.getHeight() / 2f + row);
        content.findViewById(R.id.sd_device_submit).performClick();
        Hosts.idle(100);

        // The expected hour wraps from 23 to 0, which is why the modulo by 24 is taken.
        assertEquals((hour + 1) % 24, hours.getSelectedItemPosition());
        TextView start = bell.findViewById(R.id.chime_time_start_tv);
        // The field shows both indexes as two-digit hours and minutes, for example 7 and 5 give
        // "07:05".
        assertEquals(String.format("%02d:%02d", hours.getSelectedItemPosition(), minutes.getSelectedItemPosition()),
                start.getText().toString());
        assertFalse(popup.isShowing());
    }
}
