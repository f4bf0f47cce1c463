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

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        UserSteps.waitFor("tap", 1000, () -> true);
    }

    @Test
    public void sideMenuOpensItsPagesAndFeedbackGoesToTheMailApp() throws Exception {
        UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.devicesHead_riv);
        assertTrue(shown(main) instanceof LeftFragment);

        int[] items = {R.id.tvRules, R.id.tvCloudPlan, R.id.tvWorkwithNest, R.id.tvAmazonAlexa, R.id.tvHelp,
                R.id.tvMyShares, R.id.tvAbout};
        Class<?>[] pages = {RulesFragment.class, CloudPlanFragment.class, WorkwithNestFragment.class,
                AmazonAlexaFragment.class, HelpFragment.class, MySharesFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            tap(main, items[i]);
            assertEquals(pages[i], shown(main).getClass());
            if (i < items.length - 1) {
                main.getSupportFragmentManager().popBackStack();
                waitFor("menu again", 2000, () -> shown(main) instanceof LeftFragment);
            }
        }

        // About: the web site opens in the app's web page.
        tap(main, R.id.visit_rl);
        assertTrue(shown(main) instanceof WebViewFragment);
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
        while (mail != null && !Intent.ACTION_SEND_MULTIPLE.equals(mail.getAction())) {
            mail = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Camera", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The picture is dark"));
    }
}
