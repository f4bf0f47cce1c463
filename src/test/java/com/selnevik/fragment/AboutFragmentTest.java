/*
 * Signs in through DeviceList, opens the side menu from the avatar and taps through its items,
 * checking which fragment content_frame holds after each tap. shown reads that fragment, tap
 * clicks a view and runs one waitFor pass, and nextView drains started activities until it finds a
 * VIEW intent. The tests cover the menu pages, the About page's web link and mail feedback, and
 * device feedback received by the CloudServer. They also cover the Alexa store page and videos,
 * the cloud plan upgrade pages checked against the cloud's request log, and the Nest links.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu (LeftFragment) and the pages it opens: about, web pages, feedback by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Returns whatever fragment occupies content_frame, or null when none does. Every page check
     * compares its class.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The condition is true at once, so the 1000 ms limit is never reached.
        UserSteps.waitFor("tap", 1000, () -> true);
    }

    @Test
    public void sideMenuOpensItsPagesAndFeedbackGoesToTheMailApp() throws Exception {
        UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        assertTrue(shown(main) instanceof LeftFragment);

        // items and pages are parallel arrays: the item at index i must open the class at the same
        // index, so their order must match. For example, index 6 pairs tvAbout with AboutFragment.
        int[] items = {R.id.tvRules, R.id.tvCloudPlan, R.id.tvWorkwithNest, R.id.tvAmazonAlexa, R.id.tvHelp,
                R.id.tvMyShares, R.id.tvAbout};
        Class<?>[] pages = {RulesFragment.class, CloudPlanFragment.class, WorkwithNestFragment.class,
                AmazonAlexaFragment.class, HelpFragment.class, MySharesFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            tap(main, items[i]);
            assertEquals(pages[i], shown(main).getClass());
            // After each page except the last, the back stack is popped to return to the menu. The
            // last one, About, stays open because the next step taps its visit row.
            if (i < items.length - 1) {
                main.getSupportFragmentManager().popBackStack();
                waitFor("menu again", 2000, () -> shown(main) instanceof LeftFragment);
            }
        }

        // About: the web site opens in the app's web page.
        tap(main, R.id.visit_rl);
        assertTrue(shown(main) instanceof WebViewFragment);
        // Two pops are needed, one for the web page and one for About, before the menu is expected
        // again.
        main.getSupportFragmentManager().popBackStack();
        main.getSupportFragmentManager().popBackStack();
        waitFor("menu again", 2000, () -> shown(main) instanceof LeftFragment);

        // Account page → feedback: the mail app gets the message for the support address.
        tap(main, R.id.left_menu_title);
        tap(main, R.id.tvFeedBack);
        assertTrue(shown(main) instanceof FeedBackFragment);
        ((EditText) main.findViewById(R.id.title_et)).setText("Camera");
        ((EditText) main.findViewById(R.id.contents_et)).setText("The picture is dark");
        tap(main, com.module.wdb80.R.id.send_btn);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Started activities are drained in order until a chooser appears; any launch before it is
        // skipped.
        while (mail != null && !Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            mail = shadowOf(main).getNextStartedActivity();
        }
        // The chooser wraps the real send intent in EXTRA_INTENT, and the assertions below check
        // that inner intent.
        mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Camera", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is checked with contains rather than equals, so other text around the typed
        // message still passes.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The picture is dark"));
    }

    /** About → device feedback: the message goes to the cloud and the result dialog shows. */
    @Test
    public void deviceFeedbackFromTheAboutPageReachesTheCloud() throws Exception {
        // The cloud is kept so the test can read the feedbacks it records.
        standin.cloud.CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvAbout);
        tap(main, R.id.feedback_device_rl);
        assertTrue(shown(main) instanceof FeedbacksFragment);

        // Without a text the send button does nothing.
        ((EditText) main.findViewById(R.id.title_et)).setText("Hub");
        // Only the title is filled, so this send must leave cloud.feedbacks() empty.
        tap(main, R.id.btn_send);
        assertTrue(cloud.feedbacks().isEmpty());

        ((EditText) main.findViewById(R.id.et_feedback_input)).setText("The siren\nis quiet");
        // The product row picks the topic that must arrive as the about field "Product_sm".
        tap(main, R.id.product);
        tap(main, R.id.btn_send);
        waitFor("feedback received", 8000, () -> cloud.feedbacks().size() == 1);
        com.google.gson.JsonObject sent = cloud.feedbacks().get(0);
        assertEquals("demo@example.com", sent.get("userEmail").getAsString());
        assertEquals("Hub", sent.get("deviceType").getAsString());
        // The typed newline arrives as a space: "The siren\nis quiet" is expected as "The siren is
        // quiet".
        assertEquals("The siren is quiet", sent.get("msg").getAsString());
        assertEquals("Product_sm", sent.get("about").getAsString());
        waitFor("result dialog", 5000, () -> UserSteps.dialogText().contains(UserSteps.text(R.string.feedback_succ)));
        // The result dialog's button must bring the About page back.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        waitFor("about page again", 3000, () -> shown(main) instanceof AboutFragment);
    }

    /** Amazon Alexa: the Alexa app's store page, then the intro and skills videos, then back to the devices. */
    @Test
    public void amazonAlexaShowsTheAlexaAppAndTheSkillVideos() throws Exception {
        UserSteps.cloud(false);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvAmazonAlexa);
        tap(main, R.id.alexa_app_btn);
        assertTrue(shown(main) instanceof AlexaURLFragment);
        // The store page loads inside the app's own WebView, and the shadow records the last URL
        // loaded.
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.dee.app",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_frag)).getLastLoadedUrl());
        tap(main, R.id.titleBack_iv);
        waitFor("alexa page again", 2000, () -> shown(main) instanceof AmazonAlexaFragment);

        tap(main, R.id.alexa_help_btn);
        assertTrue(shown(main) instanceof AlexaHelpFragment);
        android.widget.VideoView video = main.findViewById(R.id.alexa_videoView);
        String pkg = "android.resource://" + main.getPackageName() + "/";
        assertEquals(pkg + com.module.base.R.raw.alexa_skill_control, shadowOf(video).getVideoPath());
        // Before the intro ends, both the finish button and the replay overlay are hidden.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.selnevik_alexa_finish).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.selnevik_play_end_rlt).getVisibility());
        // The intro ends: the replay overlay shows.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.selnevik_play_end_rlt).getVisibility());

        tap(main, R.id.selnevik_alexa_skills);
        // Tapping skills switches to the second clip and hides both the overlay and the skills
        // button itself.
        assertEquals(pkg + com.module.base.R.raw.alexa_skills_enable, shadowOf(video).getVideoPath());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.selnevik_play_end_rlt).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.selnevik_alexa_skills).getVisibility());
        tap(main, R.id.selnevik_alexa_finish);
        // Finish leads to the devices list rather than back to the Alexa page.
        assertTrue(shown(main) instanceof DevicesListFragment);
    }

    /** Cloud plan → upgrade: the QR page, the plan in use, the plan types; the pages buy nothing. */
    @Test
    public void cloudPlanUpgradePagesShowThePlanAndBuyNothing() throws Exception {
        standin.cloud.CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        // before is the request count after sign-in, so only requests made by the upgrade pages
        // are inspected at the end.
        int before = cloud.requests().size();
        tap(main, R.id.devicesHead_riv);
        tap(main, R.id.tvCloudPlan);
        tap(main, R.id.selnevik_cloud_upgrade_btn);
        assertTrue(shown(main) instanceof UpgradeCloudAccountFragment);
        tap(main, R.id.selnevik_cloud_qr);
        assertTrue(shown(main) instanceof UpgradeCloudQRFragment);
        tap(main, R.id.titleBack_iv);
        assertTrue(shown(main) instanceof UpgradeCloudAccountFragment);
        tap(main, R.id.selnevik_cloud_use);
        assertTrue(shown(main) instanceof UpgradeCloudUsedFragment);
        // The page for the plan in use shows the plan's name and price as plain text.
        assertEquals("Elite", ((android.widget.TextView) main.findViewById(R.id.cloud_name)).getText().toString());
        assertEquals("$0.00", ((android.widget.TextView) main.findViewById(R.id.cloud_money)).getText().toString());
        tap(main, R.id.selnevik_cloud_sendgift);
        assertTrue(shown(main) instanceof UpgradeCloudPlanFragment);
        tap(main, R.id.selnevik_cloud_use);
        assertTrue(shown(main) instanceof UpgradeCloudTypeFragment);
        // No request since sign-in may mention order or pay in any letter case; this is how the
        // test shows nothing was bought.
        assertTrue(cloud.requests().subList(before, cloud.requests().size()).stream()
                .noneMatch(r -> r.toLowerCase().contains("order") || r.toLowerCase().contains("pay")));
    }

    /** Work with Nest: the connect button and the menu's Nest item open the Nest site in the browser. */
    @Test
    public void workWithNestOpensTheNestSite() throws Exception {
        UserSteps.cloud(false);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        // The menu's Nest item launches an ACTION_VIEW intent instead of showing a fragment.
        tap(main, R.id.tvNest);
        assertEquals("https://home.nest.com/", nextView(main).getDataString());
        tap(main, R.id.tvWorkwithNest);
        tap(main, R.id.nest_connect_btn);
        assertEquals("https://home.nest.com/", nextView(main).getDataString());
    }

    /**
     * Skips started activities that are not ACTION_VIEW, and returns null if the queue empties
     * first.
     */
    static Intent nextView(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) {
            i = shadowOf(main).getNextStartedActivity();
        }
        return i;
    }
}
