package com.belrazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.activity.Wdb80Steps;
import com.belrazo.activity.MainActivity;
import com.module.wdb80.R;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void theDoorbellOpensOnItsHistoryOfRingsWithItsName() throws Exception {
        MainActivity a = Wdb80Steps.openHome(3).get();
        assertTrue(Wdb80Steps.rows(a) >= 3);
        assertEquals(Wdb80Steps.NAME, ((TextView) a.findViewById(R.id.action_Name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.noReconds_iv).getVisibility());
    }

    @Test
    public void missedShowsOnlyUnansweredRings() throws Exception {
        Wdb80Steps.addDoorbell(3);
        java.util.List<standin.cloud.AlarmEvent> events = Wdb80Steps.events();
        for (standin.cloud.AlarmEvent e : events) {
            e.isAnswer = 1;
        }
        events.get(0).isAnswer = 0;
        events.get(1).isAnswer = 0;
        events.get(1).itemEvent = "15";
        int all = Math.min(10, events.size());
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class, Wdb80Steps.tapDoorbell()).setup().get();
        UserSteps.waitFor("the first page", 10000, () -> Wdb80Steps.rows(a) == all);

        ((RadioButton) a.findViewById(R.id.titleMissedRadioBtn)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Wdb80Steps.rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.noReconds_iv).getVisibility());

        ((RadioButton) a.findViewById(R.id.titleAllRadioBtn)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(all, Wdb80Steps.rows(a));
    }
}
