/*
 * Tests of the lost-phone report screen, reached from the sign-in form, against a freshly
 * restarted server so its captcha list and mailbox start empty. open() goes from the launcher to
 * the sign-in panel and then the lost-phone link. It builds that activity from the intent the app
 * started and waits for the captcha image. The tests read back the captcha codes the server
 * issued, to type the right one or a wrong one.
 */
package com.selnevik.activity;

import static com.selnevik.UserSteps.next;
import static com.selnevik.UserSteps.text;
import static com.selnevik.UserSteps.toast;
import static com.selnevik.UserSteps.type;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.selnevik.Launcher;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LostMobileActivityTest {

    /**
     * Does not start the server itself; each test calls UserSteps.cloud(true) first.
     */
    private static LostMobileActivity open() throws Exception {
        Activity login = Launcher.open();
        UserSteps.startServices();
        login.findViewById(R.id.login_btn).performClick();
        login.findViewById(R.id.loginLost_Mobile).performClick();
        LostMobileActivity lost = next(LostMobileActivity.class, 5000);
        // A non-null drawable marks that the captcha download has finished. The captcha count
        // checks that follow rely on this wait.
        waitFor("captcha image", 10000, () -> ((ImageView) lost.findViewById(R.id.code_iv)).getDrawable() != null);
        return lost;
    }

    @Test
    public void lostPhoneReportSignsTheAccountOut() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        LostMobileActivity lost = open();
        // Opening the screen makes exactly one captcha request.
        assertEquals(1, cloud.captchaCodes().size());

        type(lost, R.id.lost_phone_email, "demo@example.com");
        type(lost, R.id.lost_phone_pwd, "Demo1234");
        type(lost, R.id.lost_phone_code, cloud.captchaCodes().get(0));
        lost.findViewById(R.id.lost_phone_send_bt).performClick();

        waitFor("success message", 10000, () -> text(R.string.lost_phone_status_sucess).equals(toast()));
        assertTrue(cloud.mailbox("demo@example.com").stream().anyMatch(m -> m.subject.equals("Lost phone")));
        // A successful report uses up the code, so the server's captcha list is empty again.
        assertTrue(cloud.captchaCodes().isEmpty());
    }

    @Test
    public void lostPhoneFormMistakesShowTheCodesMessages() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        LostMobileActivity lost = open();

        // Empty form: the toast is checked at once, before any request could return.
        lost.findViewById(R.id.lost_phone_send_bt).performClick();
        assertEquals(text(R.string.lost_phone_toast_no_email), toast());

        // tapping the image fetches a new captcha
        lost.findViewById(R.id.code_iv).performClick();
        // The count goes from one to two, which shows the tap fetched a new code rather than
        // showing the old one again.
        waitFor("second captcha", 10000, () -> cloud.captchaCodes().size() == 2);

        type(lost, R.id.lost_phone_email, "demo@example.com");
        type(lost, R.id.lost_phone_pwd, "Demo1234");
        // This code matches neither issued captcha, so the report is refused and no mail is sent.
        type(lost, R.id.lost_phone_code, "x1x");
        lost.findViewById(R.id.lost_phone_send_bt).performClick();
        waitFor("invalid code message", 10000, () -> text(R.string.lost_phone_status_invalid_code).equals(toast()));
        assertTrue(cloud.mailbox("demo@example.com").isEmpty());
    }
}
