/*
 * Tests the event lists against alarms placed directly in the cloud's storage. The first test
 * seeds twelve events two to thirteen days old plus one from a minute ago. It checks three latest
 * rows on the live view and a first history page of ten, then a today-only filter that leaves one
 * row. Deleting that row must remove exactly that event from storage. The second test starts from
 * a fresh cloud, picks a day three days back in the calendar popup and expects only that day's
 * event.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.cloud.Storage;

@RunWith(RobolectricTestRunner.class)
public class DB20HistoryFragmentTest {

    @Test
    public void latestThreeOnLiveThenHistoryFilteredByDayAndDeleted() throws Exception {
        com.selnevik.StandIns.start();
        Storage cloud = CloudServer.get().storage();
        long now = System.currentTimeMillis() / 1000;
        // For i from 0 to 11, the offset is 86400 × (i + 2) seconds, so the events fall 2 to 13
        // days back and none are today.
        for (int i = 0; i < 12; i++) cloud.addAlarm(Db20Steps.GID, "36", now - 86400L * (i + 2));
        AlarmEvent today = cloud.addAlarm(Db20Steps.GID, "35", now - 60);
        // `all` counts every stored event for the device, including any already there, so the
        // later delete check compares against this total minus one.
        int all = cloud.alarms(Db20Steps.GID).size();
        DB20MainActivity a = Db20Steps.signInAndOpen().get();

        ListView latest = a.findViewById(R.id.db20_live_history_lv);
        // `count` leaves out header and footer rows, so this waits for three real event rows.
        Db20Steps.waitFor("latest 3", 8000, () -> latest.getAdapter() != null && count(latest) == 3);

        a.findViewById(R.id.db20history).performClick();
        Db20Steps.idle(300);
        ListView rows = a.findViewById(com.module.cloud.R.id.db20_history_lv);
        Db20Steps.waitFor("first page", 8000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);

        a.findViewById(R.id.db20_action_right_left_image).performClick();
        PopupWindow calendar = shadowOf(a.getApplication()).getLatestPopupWindow();
        // Confirming the calendar without picking a day filters on today, where only the event
        // from 60 seconds ago falls.
        calendar.getContentView().findViewById(R.id.w120_popwind_ok_btn).performClick();
        Db20Steps.waitFor("today only", 8000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(com.module.cloud.R.id.db20_history_search_time_rl).getVisibility());
        assertTrue(((TextView) a.findViewById(com.module.cloud.R.id.db20_history_search_time_tv)).getText().length() > 0);

        a.findViewById(R.id.db20_action_right_right_image).performClick();
        a.findViewById(R.id.db20_action_right_right_text).performClick();
        a.findViewById(com.module.cloud.R.id.db20_del_btn1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok).performClick();
        Db20Steps.waitFor("deleted", 8000, () -> rows.getAdapter().getCount() == 0);
        assertTrue(cloud.alarms(Db20Steps.GID).stream().noneMatch(e -> e.id == today.id));
        // Exactly one event leaves storage, and it is the one from today.
        assertEquals(all - 1, cloud.alarms(Db20Steps.GID).size());
    }

    @Test
    public void pickingADayInTheCalendarShowsOnlyThatDaysEvents() throws Exception {
        com.selnevik.StandIns.start();
        // no events left by another test on the days around the picked one
        Storage cloud = com.selnevik.StandIns.restartCloud().storage();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -3);
        day.set(java.util.Calendar.HOUR_OF_DAY, 12);
        day.set(java.util.Calendar.MINUTE, 0);
        // Noon three days back makes the events one day before and one day after fall clearly on
        // neighbouring days, away from midnight.
        long noon = day.getTimeInMillis() / 1000;
        cloud.addAlarm(Db20Steps.GID, "36", noon - 86400);
        AlarmEvent picked = cloud.addAlarm(Db20Steps.GID, "35", noon);
        cloud.addAlarm(Db20Steps.GID, "36", noon + 86400);
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20history).performClick();
        Db20Steps.idle(300);
        ListView rows = a.findViewById(com.module.cloud.R.id.db20_history_lv);
        Db20Steps.waitFor("first page", 8000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);

        a.findViewById(R.id.db20_action_right_left_image).performClick();
        Db20Steps.idle(100);
        PopupWindow calendar = shadowOf(a.getApplication()).getLatestPopupWindow();
        // the month pager shows this month as page 500, the month before as page 499
        boolean sameMonth = day.get(java.util.Calendar.MONTH) == java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
        // If the picked day is in the current month, the grid with id 500 is used, otherwise the
        // one with id 499.
        android.widget.GridView month = calendar.getContentView().findViewById(sameMonth ? 500 : 499);
        int cell = -1;
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            java.util.Date d = (java.util.Date) month.getAdapter().getItem(i);
            // Both day and month are matched because a month grid can show cells from the next or
            // previous month with the same day number. If nothing matches, `cell` stays -1.
            if (d.getDate() == day.get(java.util.Calendar.DAY_OF_MONTH) && d.getMonth() == day.get(java.util.Calendar.MONTH)) cell = i;
        }
        month.performItemClick(month.getChildAt(cell), cell, cell);
        calendar.getContentView().findViewById(R.id.w120_popwind_ok_btn).performClick();
        Db20Steps.waitFor("that day only", 8000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The single row left must be the event placed at noon on the picked day.
        assertEquals(picked.id, ((com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean.RowsBean) rows.getAdapter().getItem(0)).getId());
        assertEquals(View.VISIBLE, a.findViewById(com.module.cloud.R.id.db20_history_search_time_rl).getVisibility());
    }

    private static int count(ListView l) {
        // When a `ListView` has headers or footers, its adapter counts them too, so they are taken
        // off to get the number of data rows.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
