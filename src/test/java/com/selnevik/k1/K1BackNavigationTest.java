package com.selnevik.k1;

import static org.junit.Assert.assertTrue;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K1BackNavigationTest {

    @Test
    public void backFromTheHubScreensLeadsHomeAndThenOut() throws Exception {
        K1MainActivity a = K1Hub.open().get();

        K1AccessoriesTest.openList(a);
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the list");

        a.findViewById(R.id.notification_list_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1RecordsFragment, 5000, "records");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the records");

        // back on the home leaves the hub
        a.onBackPressed();
        K1Hub.idle(300);
        assertTrue(a.isFinishing());
    }
}
