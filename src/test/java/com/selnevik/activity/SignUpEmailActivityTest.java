/*
 * Drives the app from the launcher's login screen through e-mail sign-up, the forgotten-password
 * reset and the terms pages, checking each screen and the account state the CloudServer ends up
 * holding. Each test first prepares the cloud with UserSteps.cloud, then calls openLogin, which
 * opens the launcher before starting services; later steps take each following screen from next
 * and fill fields with type. The helpers find views and for-result starts under Robolectric: shown
 * tests real visibility, forResult drains the activity's queue of for-result starts, and button
 * searches a view tree by label.
 */
package com.selnevik.activity;

import static com.selnevik.UserSteps.dialogText;
import static com.selnevik.UserSteps.next;
import static com.selnevik.UserSteps.started;
import static com.selnevik.UserSteps.text;
import static com.selnevik.UserSteps.toast;
import static com.selnevik.UserSteps.type;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnevik.Launcher;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.cloud.CloudServer;

/** Sign-up in four steps, the reset of a forgotten password, and the terms pages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignUpEmailActivityTest {

    /**
     * isShown is true only when the view and all its ancestors are visible; an id missing from the
     * layout gives a null view and so a NullPointerException here.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** A picture as the gallery would hand it over. */
    private static File picture(Activity a) throws Exception {
        // A 64 x 48 RGB image with one red pixel at (10, 10) is enough to give a non-empty PNG
        // that the picker result can point at.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        // The name is fixed, so each call overwrites the same file in the activity's cache
        // directory.
        File file = new File(a.getCacheDir(), "gallery.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The last start-for-result of the activity that the test accepts. */
    private static ShadowActivity.IntentForResult forResult(Activity a, java.util.function.Predicate<Intent> which) {
        // Every queued for-result start is taken off the queue and the last one the predicate
        // accepts is kept; e.g. with [consent, PICK] queued and a PICK predicate, PICK is
        // returned. Because the queue is emptied, a later call sees only starts made after this
        // one.
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (which.test(r.intent)) {
                found = r;
            }
        }
        // Fails the test when no queued start matched.
        assertNotNull(found);
        return found;
    }

    /**
     * Depth-first search for the first Button whose text equals the label; returns null when there
     * is none, so callers that click the result fail with a NullPointerException.
     */
    private static View button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The launcher is opened before services are started; the login activity it returns is where
     * every test begins.
     */
    private static Activity openLogin() throws Exception {
        Activity login = Launcher.open();
        UserSteps.startServices();
        return login;
    }

    @Test
    public void signUpInFourStepsThenSignInWithTheNewPassword() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        Activity login = openLogin();
        // The sign-up link on the login screen leads to SignUpEmailActivity in its four-step mode.
        login.findViewById(R.id.signUp).performClick();

        SignUpEmailActivity email = next(SignUpEmailActivity.class, 5000);
        // The page label shows the four-step title here; the reset test sees the three-step title
        // on the same activity.
        assertEquals(text(R.string.selnevik_email_sinup_1of4), ((TextView) email.findViewById(R.id.signUpPage)).getText().toString());
        type(email, R.id.signUpEditEmail, "newbie@example.com");
        // service_icon is the terms tick; without this click Next sends no code, as the next test
        // shows.
        email.findViewById(R.id.service_icon).performClick();
        email.findViewById(R.id.signUpNext).performClick();

        SignUpCodeActivity code = next(SignUpCodeActivity.class, 10000);
        // The code the cloud mailed to this address is read back and must be exactly 6 characters
        // before it is typed in.
        String mailed = cloud.lastCode("newbie@example.com");
        assertEquals(6, mailed.length());
        type(code, R.id.signUpCode, mailed);
        code.findViewById(R.id.signUpNext).performClick();

        SignUpSetPwdActivity pwd = next(SignUpSetPwdActivity.class, 10000);
        type(pwd, R.id.signUpPwd, "Newbie123");
        type(pwd, R.id.reSignUpPwd, "Newbie123");
        pwd.findViewById(R.id.signUpNext).performClick();

        SignUpUserNameActivity name = next(SignUpUserNameActivity.class, 10000);
        type(name, R.id.signUpUserName, "Newbie");
        name.findViewById(R.id.signUpNext).performClick();

        // the optional photo: consent, the gallery's picture, cropped to 400 px in ClipHeaderActivity
        SignUpPhotoActivity photo = next(SignUpPhotoActivity.class, 10000);
        // The head icon first asks for consent in a dialog; only after OK does the chooser popup
        // with the pick-photo button appear.
        photo.findViewById(R.id.iv_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // Matching by ACTION_PICK skips any other start queued before the gallery request.
        ShadowActivity.IntentForResult pick = forResult(photo, i -> Intent.ACTION_PICK.equals(i.getAction()));
        // The gallery's answer is RESULT_OK with a file Uri of the generated PNG, which makes the
        // photo screen start the crop.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(photo))));
        // The crop start is found by its component class, since it carries no action.
        ShadowActivity.IntentForResult crop = forResult(photo, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(ClipHeaderActivity.class.getName()));
        // The default of 0 makes a missing side_length extra fail the check instead of passing
        // silently.
        assertEquals(400, crop.intent.getIntExtra("side_length", 0));
        // ClipHeaderActivity is built from the photo screen's own intent, so it gets the same
        // extras and picture Uri.
        ClipHeaderActivity clip = Robolectric.buildActivity(ClipHeaderActivity.class, crop.intent).setup().get();
        // The crop's OK button is found by the platform OK label rather than by id.
        button(clip.getWindow().getDecorView(), clip.getString(android.R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // A successful crop returns RESULT_OK with a Uri of a file that has content.
        assertTrue(new File(shadowOf(clip).getResultIntent().getData().getPath()).length() > 0);
        // (handing this result back to the photo screen is left out: its ImageView.setImageURI of a
        // file Uri cannot decode under Robolectric's legacy graphics)
        photo.findViewById(R.id.signUpNext).performClick();

        SignUpOKActivity ok = next(SignUpOKActivity.class, 5000);
        assertEquals(text(R.string.selnevik_email_sinup_congratulations), ((TextView) ok.findViewById(R.id.tips)).getText().toString());
        // Privacy acceptance reaches the cloud after the OK screen appears, so it is polled before
        // the account fields are checked.
        waitFor("privacy accepted", 10000, () -> cloud.account("newbie@example.com").privacyAccepted);
        standin.cloud.Account acc = cloud.account("newbie@example.com");
        assertEquals("Newbie123", acc.password);
        assertEquals("Newbie", acc.nickname);
        assertTrue(acc.activated);

        // The OK button starts LoginActivity with tlag set to "1"; the test builds that activity
        // from the same intent, since Robolectric does not launch started activities.
        ok.findViewById(R.id.registerBtnok).performClick();
        Intent back = started(LoginActivity.class, 5000);
        assertEquals("1", back.getStringExtra("tlag"));
        Activity form = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // With that intent the login form is already open and the new address is filled in, so
        // only the password has to be typed.
        assertTrue(shown(form, R.id.login_in_rl));
        assertEquals("newbie@example.com", ((TextView) form.findViewById(R.id.loginEditEmail)).getText().toString());
        type(form, R.id.loginEditPass, "Newbie123");
        form.findViewById(R.id.loginBtnLogin).performClick();
        // A successful sign-in starts MainActivity with from set to "login".
        Intent main = started(MainActivity.class, 15000);
        assertEquals("login", main.getStringExtra("from"));
    }

    @Test
    public void signUpFormMistakesShowTheCodesMessages() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        Activity login = openLogin();
        login.findViewById(R.id.signUp).performClick();
        SignUpEmailActivity email = next(SignUpEmailActivity.class, 5000);

        // the terms tick is off: Next does nothing
        type(email, R.id.signUpEditEmail, "other@example.com");
        // With the tick off, nothing is mailed; an empty mailbox for the address shows no code
        // request was made.
        email.findViewById(R.id.signUpNext).performClick();
        assertTrue(cloud.mailbox("other@example.com").isEmpty());

        email.findViewById(R.id.service_icon).performClick();
        // An address without a domain suffix is rejected locally with a toast, once the tick is
        // on.
        type(email, R.id.signUpEditEmail, "other@example");
        email.findViewById(R.id.signUpNext).performClick();
        assertEquals(text(R.string.selnevik_toast_youxianggeshibuzhengque), toast());

        // an e-mail that has an account: the "already exists" label
        type(email, R.id.signUpEditEmail, "demo@example.com");
        email.findViewById(R.id.signUpNext).performClick();
        waitFor("e-mail exists label", 10000, () -> shown(email, R.id.selnevik_sinUP_email));

        type(email, R.id.signUpEditEmail, "other@example.com");
        email.findViewById(R.id.signUpNext).performClick();
        SignUpCodeActivity code = next(SignUpCodeActivity.class, 10000);
        String right = cloud.lastCode("other@example.com");
        // The wrong code is always different from the mailed one: "000000", or "111111" when the
        // mailed code is "000000"; e.g. a mailed "483920" gives "000000".
        type(code, R.id.signUpCode, right.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.signUpNext).performClick();
        // A rejected code is reported in a dialog, not a toast, and the account must not become
        // active.
        waitFor("wrong code message", 10000, () -> dialogText().contains(text(R.string.selnevik_toast_status_yanzhengmacuowu)));
        assertFalse(cloud.account("other@example.com") != null && cloud.account("other@example.com").activated);

        // The right code on the same screen still works after a failed try.
        type(code, R.id.signUpCode, right);
        code.findViewById(R.id.signUpNext).performClick();
        SignUpSetPwdActivity pwd = next(SignUpSetPwdActivity.class, 10000);
        // Letters only with matching entries gives the letters-and-digits toast.
        type(pwd, R.id.signUpPwd, "abcdefgh");
        type(pwd, R.id.reSignUpPwd, "abcdefgh");
        pwd.findViewById(R.id.signUpNext).performClick();
        assertEquals(text(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng), toast());
        // Entries that differ in one letter give the mismatch toast, so when both rules fail the
        // mismatch message is the one shown.
        type(pwd, R.id.reSignUpPwd, "abcdefgi");
        pwd.findViewById(R.id.signUpNext).performClick();
        assertEquals(text(R.string.selnevik_toast_liangcimimashurubuyizhi), toast());

        type(pwd, R.id.signUpPwd, "Other123");
        type(pwd, R.id.reSignUpPwd, "Other123");
        pwd.findViewById(R.id.signUpNext).performClick();
        SignUpUserNameActivity name = next(SignUpUserNameActivity.class, 10000);
        // An empty user name is refused with a toast before anything is sent.
        name.findViewById(R.id.signUpNext).performClick();
        assertEquals(text(R.string.selnevik_toast_qingshuruyonghuming), toast());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        Activity login = openLogin();
        // login_btn opens the sign-in form, which holds the forgotten-password link.
        login.findViewById(R.id.login_btn).performClick();
        login.findViewById(R.id.loginForgetpwd).performClick();

        SignUpEmailActivity email = next(SignUpEmailActivity.class, 5000);
        // The reset reuses SignUpEmailActivity with the three-step title and the terms tick
        // hidden.
        assertEquals(text(R.string.selnevik_email_sinup_1of3), ((TextView) email.findViewById(R.id.signUpPage)).getText().toString());
        assertFalse(shown(email, R.id.service_icon));
        type(email, R.id.signUpEditEmail, "demo@example.com");
        email.findViewById(R.id.signUpNext).performClick();

        SignUpCodeActivity code = next(SignUpCodeActivity.class, 10000);
        type(code, R.id.signUpCode, cloud.lastCode("demo@example.com"));
        code.findViewById(R.id.signUpNext).performClick();

        SignUpSetPwdActivity pwd = next(SignUpSetPwdActivity.class, 10000);
        // The reset skips the user-name and photo steps: the password page is the last of three
        // and leads straight to the OK screen.
        assertEquals(text(R.string.selnevik_email_sinup_3of3), ((TextView) pwd.findViewById(R.id.signUpPage)).getText().toString());
        type(pwd, R.id.signUpPwd, "Fresh2024");
        type(pwd, R.id.reSignUpPwd, "Fresh2024");
        pwd.findViewById(R.id.signUpNext).performClick();

        SignUpOKActivity ok = next(SignUpOKActivity.class, 10000);
        assertEquals(text(R.string.selnevik_email_sinup_ok_new_password), ((TextView) ok.findViewById(R.id.tips)).getText().toString());
        // The cloud already holds the new password by the time the OK screen is shown.
        assertEquals("Fresh2024", cloud.account("demo@example.com").password);

        ok.findViewById(R.id.registerBtnok).performClick();
        Activity form = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class, 5000)).setup().get();
        // The old password is now refused with the unauthorized toast; the answer comes from the
        // cloud, so it is polled.
        type(form, R.id.loginEditPass, "Demo1234");
        form.findViewById(R.id.loginBtnLogin).performClick();
        waitFor("old password refused", 10000, () -> text(R.string.selnevik_toast_status_unauthorized).equals(toast()));
        type(form, R.id.loginEditPass, "Fresh2024");
        form.findViewById(R.id.loginBtnLogin).performClick();
        assertNotNull(started(MainActivity.class, 15000));
    }

    @Test
    public void termsAndPrivacyPagesOpenFromSignUp() throws Exception {
        // Only the terms pages are opened, so the cloud is prepared with false.
        UserSteps.cloud(false);
        Activity login = openLogin();
        login.findViewById(R.id.signUp).performClick();
        SignUpEmailActivity email = next(SignUpEmailActivity.class, 5000);

        // The terms link opens SeviceTermsActivity with its back bar and no accept button, loading
        // the terms page into its WebView, which the shadow reports as the last loaded URL.
        email.findViewById(R.id.terms_service_tv).performClick();
        SeviceTermsActivity terms = next(SeviceTermsActivity.class, 5000);
        assertTrue(shown(terms, R.id.menuAndback));
        assertFalse(shown(terms, R.id.accept_tv));
        assertEquals("http://www.vendor.example/Privacy_Terms_and_Conditions",
                shadowOf((WebView) terms.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
        // The back bar finishes the activity.
        terms.findViewById(R.id.menuAndback).performClick();
        assertTrue(terms.isFinishing());

        // The privacy link opens the same activity on the privacy page, with Decline gone.
        email.findViewById(R.id.privacy_poliy_tv).performClick();
        SeviceTermsActivity privacy = next(SeviceTermsActivity.class, 5000);
        assertEquals("http://www.vendor.example/Privacy",
                shadowOf((WebView) privacy.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
        assertEquals(View.GONE, privacy.findViewById(R.id.Decline_tv).getVisibility());
    }
}
