/*
 * Signs in, walks the side menu, the About page and the service terms page, then taps the privacy
 * policy row. It checks the SeviceTermsActivity this opens: the URL its WebView loaded last, the
 * accept text hidden, and the back control finishing the page.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.next;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.SeviceTermsActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTermsFragmentTest {

    @Test
    public void privacyPolicyOpensFromTheSideMenusAboutPage() throws Exception {
        MainActivity main = UserSteps.signIn("demo@example.com", "Demo1234");
        waitFor("device list avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        // Each step polls for the next view id before clicking, so a page that never shows fails
        // with a named wait instead of a null view.
        waitFor("side menu", 5000, () -> main.findViewById(R.id.tvAbout) != null);
        main.findViewById(R.id.tvAbout).performClick();
        waitFor("about page", 5000, () -> main.findViewById(R.id.service_terms_rl) != null);
        main.findViewById(R.id.service_terms_rl).performClick();
        waitFor("terms rows", 5000, () -> main.findViewById(R.id.privacy_poliy) != null);

        main.findViewById(R.id.privacy_poliy).performClick();
        SeviceTermsActivity page = next(SeviceTermsActivity.class, 5000);
        assertEquals("http://www.vendor.example/Privacy",
                shadowOf((WebView) page.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
        // Opened this way from the menu, the page is expected to show no accept control.
        assertEquals(View.GONE, page.findViewById(R.id.accept_tv).getVisibility());
        // menuAndback serves as the page's back: clicking it must finish the activity.
        page.findViewById(R.id.menuAndback).performClick();
        assertTrue(page.isFinishing());
    }
}
