package com.selnevik.fragment;

import static com.selnevik.UserSteps.dialogText;
import static com.selnevik.UserSteps.text;
import static com.selnevik.UserSteps.toast;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** The side menu's account page: nickname, password change, account delete. */
@RunWith(RobolectricTestRunner.class)
public class EditeAccountFragmentTest {

    /** Signs in, opens the side menu from the avatar and the account page from its title. */
    static MainActivity openAccountPage(String email, String password) throws Exception {
        MainActivity main = UserSteps.signIn(email, password);
        waitFor("device list avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("side menu", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
        main.findViewById(R.id.left_menu_title).performClick();
        waitFor("account page", 5000, () -> main.findViewById(R.id.tvChangePwd) != null);
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void nicknameEditedOnTheAccountPageReachesTheCloud() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        assertEquals("demo@example.com", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        type(main, R.id.UserName_ed, "Homeowner");
        main.findViewById(R.id.titleBack_iv).performClick();

        waitFor("nickname in the cloud", 10000, () -> "Homeowner".equals(cloud.account("demo@example.com").nickname));
        waitFor("side menu again", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
    }

    @Test
    public void passwordChangeChecksTheOldOneAndSetsTheNewOne() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.tvChangePwd).performClick();
        waitFor("old password form", 5000, () -> main.findViewById(R.id.edOldPassWord) != null);

        type(main, R.id.edOldPassWord, "Guess1234");
        main.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvWrongOldPwd).getVisibility());

        type(main, R.id.edOldPassWord, "Demo1234");
        main.findViewById(R.id.btnNext).performClick();
        waitFor("new password form", 5000, () -> main.findViewById(R.id.edNewPassword) != null);

        type(main, R.id.edNewPassword, "Better123");
        type(main, R.id.edReNewPassword, "Better124");
        main.findViewById(R.id.btnChangePwdDone).performClick();
        assertEquals(text(R.string.password_different),
                ((TextView) main.findViewById(R.id.tvPasswordSpecification)).getText().toString());

        type(main, R.id.edReNewPassword, "Better123");
        main.findViewById(R.id.btnChangePwdDone).performClick();
        waitFor("password changed message", 10000, () -> text(R.string.selnevik_toast_mimaxiugaichenggong).equals(toast()));
        assertEquals("Better123", cloud.account("demo@example.com").password);
        assertEquals("Better123", MainApplication.mApp.getCache().getPassword());
    }

    @Test
    public void deletedAccountIsGoneFromTheCloud() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.delAccount_tv).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.delete).performClick();

        waitFor("account deleted", 10000, () -> cloud.account("demo@example.com") == null);
        waitFor("deleted hint", 5000, () -> !popup.isShowing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(cloud.account("demo@example.com"));
    }
}
